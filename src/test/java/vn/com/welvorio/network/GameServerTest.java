/*
 * Starts a fresh GameServer for every test and drives it over real sockets, encoding and decoding
 * with the app's own Package and ProtocolHandler through the nested Client. Tests build their
 * state with helpers that chain in a fixed order: connect authenticates, signUp creates an account
 * and lands in the hall, seat moves to a table, and play readies both players and starts the game.
 * Client.expect skips any message that is not the one asked for, so tests assert only on the
 * replies they name. When a test must show that something did not arrive, seen uses a PING and its
 * ACK as a barrier.
 */
package vn.com.welvorio.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vn.com.welvorio.authenticator.SecureInfo;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.protocolutil.Protocol;
import vn.com.welvorio.protocolutil.ProtocolHandler;
import vn.com.welvorio.stub.server.GameServer;

/** The game-server stand-in, spoken to through the client's own Package and ProtocolHandler. */
public class GameServerTest {
    private GameServer server;
    /**
     * Holds every connection made by connect, so stop can close them all before the server is
     * closed.
     */
    private final List<Client> clients = new ArrayList<>();

    @Before
    public void start() throws IOException {
        // connect reads the port back through server.port(), so no other code depends on the
        // number passed here.
        server = GameServer.start(0);
    }

    @After
    public void stop() throws IOException {
        for (Client c : clients) c.close();
        server.close();
    }

    @Test
    public void signUpThenSignInGetsAccountAndItemFiles() throws Exception {
        // signUp leaves its own session open. This second connection signs in to the same account,
        // so the ids must match.
        int id = signUp("alice").id;
        Client c = connect();
        c.send(Protocol.SIGN_IN, "username", "alice", "password", "pw-alice", "imei", "");
        assertEquals(id, c.expect(Protocol.SIGN_IN_ACCEPTED).get("id"));
        // Sign-in is followed by USER_INFO and then FRIEND_LIST. The email is the one signUpOn
        // built from the name.
        assertEquals("alice@mail.example", c.expect(Protocol.USER_INFO).get("email"));
        c.expect(Protocol.FRIEND_LIST);
        c.send(Protocol.GET_SHOP_ITEM_LIST, "highlevel_screen_size", 2, "lowlevel_screen_size", 2);
        HashMap<String, Object> list = c.expect(Protocol.SHOP_ITEM_LIST);
        // Takes the first file named in the shop list and requests its content.
        String file = ((String[]) list.get("file_list"))[0];
        c.send(Protocol.REQUEST_SHOP_ITEM, "file_name", file, "type", 2, "size", 2);
        int[] bytes = (int[]) c.expect(Protocol.SHOP_ITEM).get("file_content");
        // Arrays.copyOf cuts both arrays to 20 entries, padding with zeros if either is shorter,
        // so only the first 20 values of tags and file content are compared.
        assertArrayEquals(Arrays.copyOf((int[]) list.get("tags"), 20), Arrays.copyOf(bytes, 20));
    }

    @Test
    public void takenNameOrEmailAndWrongPasswordAreDenied() throws Exception {
        signUp("bob");
        Client c = connect();
        // Names are compared without regard to case: BOB clashes with the existing bob, so sign-up
        // is refused with -3.
        c.send(Protocol.SIGN_UP, "username", "BOB", "password", "x", "email", "new@mail.example", "sex", true,
                "imei", "", "pid", "", "address", "");
        assertEquals(-3, c.expect(Protocol.SIGN_UP_DENIED).get("errorcode"));
        // A new name with bob's email is refused with -2 instead.
        c.send(Protocol.SIGN_UP, "username", "bobby", "password", "x", "email", "bob@mail.example", "sex", true,
                "imei", "", "pid", "", "address", "");
        assertEquals(-2, c.expect(Protocol.SIGN_UP_DENIED).get("errorcode"));
        // pw-alice is not bob's password, because signUpOn gives each account pw- plus its own
        // name. Sign-in is therefore denied with -1.
        c.send(Protocol.SIGN_IN, "username", "bob", "password", "pw-alice", "imei", "");
        assertEquals(-1, c.expect(Protocol.SIGN_IN_DENIED).get("errorcode"));
    }

    @Test
    public void passwordRequestKnowsTheEmail() throws Exception {
        signUp("carol");
        Client c = connect();
        // A known email is answered with 1 and an unknown one with -12.
        c.send(Protocol.REQUEST_PASSWORD, "email", "carol@mail.example");
        assertEquals(1, c.expect(Protocol.REPLY_PASSWORD_REQUEST).get("errorcode"));
        c.send(Protocol.REQUEST_PASSWORD, "email", "nobody@mail.example");
        assertEquals(-12, c.expect(Protocol.REPLY_PASSWORD_REQUEST).get("errorcode"));
    }

    @Test
    public void roomsListedAndTableSeatTakenButStartRefusedUntilReady() throws Exception {
        Client a = signUp("dave");
        // dave enters room 2 before listing rooms, so he is the one user counted at index 2 of
        // current_user_num.
        a.send(Protocol.REQUEST_MOVE_SECTION, "section", Section.ROOM.ordinal(), "sectionID", 2);
        a.expect(Protocol.MOVE_TO_SECTION);
        a.send(Protocol.GET_ROOM_LIST);
        assertEquals(1, ((int[]) a.expect(Protocol.ROOM_LIST).get("current_user_num"))[2]);
        // With erin at table 203, that table is the only non-empty one in room 2, while bet_money
        // still has 20 entries.
        Client b = seat("erin", 203);
        a.send(Protocol.GET_TABLE_LIST, "roomid", 2);
        HashMap<String, Object> list = a.expect(Protocol.TABLE_LIST);
        assertArrayEquals(new int[]{203}, (int[]) list.get("non_empty_tableid"));
        assertEquals(20, ((long[]) list.get("bet_money")).length);
        a.send(Protocol.REQUEST_MOVE_SECTION, "section", Section.TABLE.ordinal(), "sectionID", 203);
        // Joining table 203 is answered with a sectionID of 2030, so the test compares against
        // what the server sends back rather than the number requested.
        assertEquals(2030, a.expect(Protocol.MOVE_TO_SECTION).get("sectionID"));
        a.send(Protocol.GET_TABLE_INFO_FOR_COMING_PLAYER);
        // The seat list puts the player who was already at the table first and the newcomer
        // second.
        assertArrayEquals(new int[]{b.id, a.id}, (int[]) a.expect(Protocol.TABLE_INFO).get("useridlist"));
        // Only erin has declared ready and dave never has, so her start request is refused with
        // -11.
        b.send(Protocol.REQUEST_READY_STATE, "readystate", true);
        b.send(Protocol.REQUEST_START_GAME);
        assertEquals(-11, b.expect(Protocol.CANNOT_START_GAME).get("errorcode"));
    }

    @Test
    public void coTuongMovesAreRelayedAndResignPaysTheWinner() throws Exception {
        // The first player seated acts as host, and the host's moves come back with posintable 0.
        Client host = seat("frank", 105), opp = seat("gina", 105);
        play(host, opp);
        host.send(Protocol.REQUEST_MOVE, "frompos", 0xC7, "topos", 0xB7);
        for (Client c : new Client[]{host, opp}) {
            HashMap<String, Object> move = c.expect(Protocol.MOVE);
            // Each position comes back sign-extended from a byte, to both players: 0xC7 (199)
            // becomes 199 - 256 = -57, and 0xB7 becomes -73.
            assertEquals(Arrays.asList(0, 0xC7 - 256, 0xB7 - 256),
                    Arrays.asList(move.get("posintable"), move.get("frompos"), move.get("topos")));
        }
        host.send(Protocol.REQUEST_MOVE, "frompos", 1, "topos", 2); // not host's turn: dropped
        // The PING and its ACK make sure the server has handled the dropped move before the
        // opponent moves.
        host.send(Protocol.PING, "recvid", -1);
        host.expect(Protocol.ACK);
        opp.send(Protocol.REQUEST_MOVE, "frompos", 3, "topos", 4);
        // The next MOVE the host sees is the opponent's, with posintable 1.
        assertEquals(1, host.expect(Protocol.MOVE).get("posintable"));
        opp.send(Protocol.REQUEST_LOSE);
        HashMap<String, Object> end = host.expect(Protocol.END_GAME);
        // The opponent resigns with REQUEST_LOSE. The winner gains 90 money and 10 exp, the loser
        // pays 110 and gains no exp, and reason 3 marks this kind of ending.
        assertEquals(Arrays.asList(0, 90L, 10L, -110L, 0L, 3), Arrays.asList(end.get("result"),
                end.get("host_money_change"), end.get("host_exp_change"), end.get("opp_money_change"),
                end.get("opp_exp_change"), end.get("reason")));
        host.send(Protocol.RATE, "userid", opp.id, "rating", 5);
        host.send(Protocol.GET_PLAYER_INFO, "userid", opp.id);
        HashMap<String, Object> info = host.expect(Protocol.PLAYER_INFO);
        // Every account starts with 5000, as the ranking test shows, so the loser now has 5000 -
        // 110 = 4890, one loss, and the single rating of 5 counted at index 4.
        assertEquals(Arrays.asList(4890L, 1, 1), Arrays.asList(info.get("money"), info.get("lose"),
                ((int[]) info.get("rating"))[4]));
    }

    @Test
    public void playerLeavingARunningGameLosesIt() throws Exception {
        Client host = seat("pete", 112), opp = seat("quin", 112);
        play(host, opp);
        // Leaving the table for a room while the game is running forfeits it. The opponent gets
        // END_GAME with result 1 and reason 2, then USER_OUT naming the host.
        host.send(Protocol.REQUEST_MOVE_SECTION, "section", Section.ROOM.ordinal(), "sectionID", 1);
        assertEquals(Section.ROOM.ordinal(), host.expect(Protocol.MOVE_TO_SECTION).get("section"));
        HashMap<String, Object> end = opp.expect(Protocol.END_GAME);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(end.get("result"), end.get("reason")));
        assertEquals(host.id, opp.expect(Protocol.USER_OUT).get("userid"));
    }

    @Test
    public void drawOfferIsForwardedAndAnswered() throws Exception {
        Client host = seat("hana", 7), opp = seat("ivan", 7);
        play(host, opp);
        host.send(Protocol.REQUEST_DRAW);
        opp.expect(Protocol.REQUEST_DRAW);
        // A refused offer is only passed back to the player who made it. The game goes on, so the
        // other player can then offer a draw in turn.
        opp.send(Protocol.REPLY_DRAW_REQUEST, "isaccepted", false);
        assertEquals(false, host.expect(Protocol.REPLY_DRAW_REQUEST).get("isaccepted"));
        opp.send(Protocol.REQUEST_DRAW);
        host.expect(Protocol.REQUEST_DRAW);
        host.send(Protocol.REPLY_DRAW_REQUEST, "isaccepted", true);
        // An accepted draw ends the game with result 2.
        assertEquals(2, opp.expect(Protocol.END_GAME).get("result"));
    }

    @Test
    public void clockRunningOutEndsTheGame() throws Exception {
        Client host = seat("jack", 110), opp = seat("kate", 110);
        // A time per game of 1 is set before the start. No move is ever made, and END_GAME arrives
        // with result 1 and reason 1 without any further request.
        host.send(Protocol.REQUEST_TIME_PER_GAME, "timepergame", 1);
        play(host, opp);
        HashMap<String, Object> end = opp.expect(Protocol.END_GAME);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(end.get("result"), end.get("reason")));
    }

    @Test
    public void observerOfRunningCoUpGetsLayoutThenStatusThenMoves() throws Exception {
        Client host = seat("liam", 301), opp = seat("mona", 301);
        // Game type 1 is set before the start. The observer's messages must later include
        // CAPSIZE_RANDOME_POS with 30 entries.
        host.send(Protocol.REQUEST_GAME_TYPE, "gametype", 1);
        play(host, opp);
        // The host's move must be handled before the observer arrives, so that it appears in the
        // observer's move list.
        host.send(Protocol.REQUEST_MOVE, "frompos", 0x93, "topos", 0x83);
        host.expect(Protocol.MOVE);
        // A third player seated at the same table joins as the observer.
        Client obs = seat("nora", 301);
        obs.send(Protocol.GET_TABLE_INFO_FOR_COMING_PLAYER);
        List<Protocol> order = new ArrayList<>();
        HashMap<String, Object> last;
        // Reads every message up to TABLE_PLAYING_STATUS and records the protocol of each, so the
        // check below can compare the order they arrived in.
        do {
            last = obs.next();
            order.add(obs.last);
            if (obs.last == Protocol.TIME_PER_GAME) assertTrue((Integer) last.get("timepergame") > 0);
            if (obs.last == Protocol.CAPSIZE_RANDOME_POS) assertEquals(30, ((int[]) last.get("randompos")).length);
        } while (obs.last != Protocol.TABLE_PLAYING_STATUS);
        assertTrue(order.indexOf(Protocol.TIME_PER_GAME) < order.indexOf(Protocol.CAPSIZE_RANDOME_POS));
        // The turn has passed to seat 1. The move list packs the host's move into one short, with
        // topos in the high byte and frompos in the low byte: (short) 0x8393 = 33683 - 65536 =
        // -31853.
        assertEquals(Arrays.asList(1, (int) (short) 0x8393), Arrays.asList(last.get("turn"), ((int[]) last.get("movelist"))[0]));
        opp.send(Protocol.REQUEST_MOVE, "frompos", 0x03, "topos", 0x13);
        // Moves made after the observer joined reach it too, tagged with the mover's seat.
        assertEquals(1, obs.expect(Protocol.MOVE).get("posintable"));
    }

    @Test
    public void reconnectResendsWhatTheClientLacksThenResumes() throws Exception {
        Client a = connect();
        signUpOn(a, "olga");                 // sent: AUTHENTICATE 0, SIGN_UP 1
        a.send(Protocol.PING, "recvid", 1);  // 2
        // The ACK echoes the recvid of the PING, which is the client's third message, so 2.
        assertEquals(2, a.expect(Protocol.ACK).get("recvid"));
        a.sock.close();                      // processed UPDATE_REQUIRED 0 .. USER_INFO 2, then dropped
        Client b = connect();
        // A new socket takes over olga's session and reports that server messages up to 2 were
        // handled. The server must resend 3 to 5 (FRIEND_LIST, MOVE_TO_SECTION, ACK) in order,
        // then RESUME carrying 2, the last client message it received.
        b.send(Protocol.RECONNECT, "userid", a.id, "recvid", 2);
        assertEquals(Protocol.FRIEND_LIST, nextProtocol(b));
        assertEquals(Protocol.MOVE_TO_SECTION, nextProtocol(b));
        assertEquals(Protocol.ACK, nextProtocol(b));
        assertEquals(2, b.expect(Protocol.RESUME).get("recvid"));
    }

    @Test
    public void publicChatReachesTheOthersAtTheTableNotTheRoom() throws Exception {
        Client a = seat("rosa", 404), b = seat("sam", 404), r = signUp("tess");
        // r goes to room 4 itself while a and b sit at table 404, so only b should get the chat.
        r.send(Protocol.REQUEST_MOVE_SECTION, "section", Section.ROOM.ordinal(), "sectionID", 4);
        r.expect(Protocol.MOVE_TO_SECTION);
        a.send(Protocol.REQUEST_PUBLIC_CHAT, "content", "hi");
        HashMap<String, Object> chat = b.expect(Protocol.PUBLIC_CHAT);
        assertEquals(Arrays.asList("rosa", "hi"), Arrays.asList(chat.get("fromname"), chat.get("content")));
        // seen reads up to the reply to a new PING, so a chat sent earlier would have arrived
        // before it. Neither the room user nor the sender gets one.
        assertFalse(seen(r).contains(Protocol.PUBLIC_CHAT));
        assertFalse(seen(a).contains(Protocol.PUBLIC_CHAT));
    }

    @Test
    public void privateChatReachesTheNamedUserAndAnUnknownNameIsAnswered() throws Exception {
        Client a = signUp("uma"), b = signUp("vic");
        // The target name is matched without regard to case, so VIC finds vic. An unknown name is
        // answered to the sender with USER_NOT_FOUND and -4.
        a.send(Protocol.REQUEST_PRIVATE_CHAT, "toname", "VIC", "content", "psst");
        assertEquals("uma", b.expect(Protocol.PRIVATE_CHAT).get("fromname"));
        a.send(Protocol.REQUEST_PRIVATE_CHAT, "toname", "nobody", "content", "psst");
        assertEquals(-4, a.expect(Protocol.USER_NOT_FOUND).get("errorcode"));
    }

    @Test
    public void acceptedFriendRequestListsEachAtTheOtherAndTellsWhereTheyAre() throws Exception {
        Client a = signUp("wes"), b = signUp("xena");
        a.send(Protocol.REQUEST_ADD_FRIEND, "friendid", b.id, "friendname", "xena");
        // The request reaches b carrying the sender's id. b's acceptance then gives a errorcode 1,
        // and each side gets a FRIEND_LIST holding just the other.
        assertEquals(a.id, b.expect(Protocol.REQUEST_ADD_FRIEND).get("friendid"));
        b.send(Protocol.ACCEPT_FRIEND, "friendid", a.id);
        assertEquals(1, a.expect(Protocol.ADD_FRIEND_RESULT).get("errorcode"));
        assertArrayEquals(new int[]{b.id}, (int[]) a.expect(Protocol.FRIEND_LIST).get("friendid"));
        assertArrayEquals(new int[]{a.id}, (int[]) b.expect(Protocol.FRIEND_LIST).get("friendid"));
        // a is then told that b is online.
        assertArrayEquals(new boolean[]{true}, (boolean[]) a.expect(Protocol.FRIEND_STATUS).get("isonline"));
        b.send(Protocol.REQUEST_MOVE_SECTION, "section", Section.ROOM.ordinal(), "sectionID", 2);
        HashMap<String, Object> status = a.expect(Protocol.FRIEND_STATUS);
        // When b enters room 2, a is told b's new section and a sectionid of 200.
        assertEquals(Arrays.asList(Section.ROOM.ordinal(), 200),
                Arrays.asList(((int[]) status.get("section"))[0], ((int[]) status.get("sectionid"))[0]));
        b.send(Protocol.DISCONNECT);
        // b's DISCONNECT sends a a FRIEND_OFFLINE carrying b's name.
        assertEquals("xena", a.expect(Protocol.FRIEND_OFFLINE).get("friendname"));
    }

    @Test
    public void mailIsInTheInboxThenReadThenDeletedForTheReaderOnly() throws Exception {
        Client a = signUp("yuri"), b = signUp("zoe");
        a.send(Protocol.REQUEST_SEND_MESSAGE, "toname", "zoe", "content", "hello");
        // Mail is addressed by name. Sending is answered with 1 and leaves zoe one unread message.
        assertEquals(1, a.expect(Protocol.SEND_MESSAGE_RESULT).get("errorcode"));
        assertEquals(1, unread(b));
        b.send(Protocol.GET_INBOX_MESSAGE_LIST);
        HashMap<String, Object> inbox = b.expect(Protocol.INBOX_MESSAGE_LIST);
        assertArrayEquals(new String[]{"yuri"}, (String[]) inbox.get("fromnamelist"));
        int id = ((int[]) inbox.get("messageidlist"))[0];
        b.send(Protocol.GET_MESSAGE_CONTENT, "messageid", id);
        // Opening the message returns its content and brings the unread count down to 0.
        assertEquals("hello", b.expect(Protocol.MESSAGE_CONTENT).get("content"));
        assertEquals(0, unread(b));
        b.send(Protocol.REQUEST_DELETE_MESSAGE, "messageid", id);
        assertEquals(1, b.expect(Protocol.DELETE_MESSAGE_RESULT).get("errorcode"));
        b.send(Protocol.GET_INBOX_MESSAGE_LIST);
        // After the delete, b's inbox reply has no messageidlist at all rather than an empty one,
        // while a's outbox still lists the message.
        assertNull(b.expect(Protocol.INBOX_MESSAGE_LIST).get("messageidlist"));
        a.send(Protocol.GET_OUTBOX_MESSAGE_LIST);
        assertArrayEquals(new int[]{id}, (int[]) a.expect(Protocol.OUTBOX_MESSAGE_LIST).get("messageidlist"));
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTheNewOneSignsIn() throws Exception {
        Client a = signUp("abe");
        a.send(Protocol.REQUEST_CHANGE_PASSWORD, "oldpass", "wrong", "newpass", "new-abe");
        // A wrong old password gets -14. The account's real one is pw-abe, from signUpOn.
        assertEquals(-14, a.expect(Protocol.CHANGE_PASSWORD_RESULT).get("errorcode"));
        a.send(Protocol.REQUEST_CHANGE_PASSWORD, "oldpass", "pw-abe", "newpass", "new-abe");
        assertEquals(1, a.expect(Protocol.CHANGE_PASSWORD_RESULT).get("errorcode"));
        // A new connection shows the new password is stored for the account, not just for the
        // session.
        Client c = connect();
        c.send(Protocol.SIGN_IN, "username", "abe", "password", "new-abe", "imei", "");
        assertEquals(a.id, c.expect(Protocol.SIGN_IN_ACCEPTED).get("id"));
    }

    @Test
    public void buyingNeedsTheMoneyAKnownCodeAddsOnceAndTheItemIsInTheCart() throws Exception {
        // Registers a code worth 5000 before any client connects.
        server.addTopUpCode("SMS-1", 5000);
        Client a = signUp("ben");
        a.send(Protocol.REQUEST_BUY_ITEM, "itemid", 2);
        // A new account's 5000 is not enough for item 2, so the purchase is refused with -2 and
        // the balance is unchanged.
        assertEquals(Arrays.asList(-2, 5000L), result(a.expect(Protocol.BUY_ITEM_RESULT)));
        for (int i = 0; i < 2; i++) a.send(Protocol.ACTIVATE_SMS_CODE, "code", "SMS-1");
        // The same code is sent twice. The first use adds 5000, giving 10000; the second returns 0
        // and leaves the balance at 10000.
        assertEquals(Arrays.asList(1, 10000L), result(a.expect(Protocol.ACTIVATE_SMS_CODE_RESULT)));
        assertEquals(Arrays.asList(0, 10000L), result(a.expect(Protocol.ACTIVATE_SMS_CODE_RESULT)));
        a.send(Protocol.REQUEST_BUY_ITEM, "itemid", 2);
        // Item 2 now costs 10000 - 2000 = 8000, and it shows in the cart with a remaining value of
        // 30.
        assertEquals(Arrays.asList(1, 2000L), result(a.expect(Protocol.BUY_ITEM_RESULT)));
        a.send(Protocol.GET_USER_CART);
        HashMap<String, Object> cart = a.expect(Protocol.USER_CART);
        assertArrayEquals(new int[]{2, 30}, new int[]{((int[]) cart.get("item_list"))[0], ((int[]) cart.get("remaining"))[0]});
    }

    @Test
    public void moneyRankingListsRichestFirstAndFindsAPlayersRank() throws Exception {
        server.addTopUpCode("SMS-2", 700);
        Client c = signUp("cleo"), d = signUp("dan");
        // Only dan redeems the 700 code, so dan with 5700 ranks above cleo with 5000.
        d.send(Protocol.ACTIVATE_SMS_CODE, "code", "SMS-2");
        d.expect(Protocol.ACTIVATE_SMS_CODE_RESULT);
        c.send(Protocol.GET_PLAYER_MONEY_RANK_LIST, "page", 1);
        HashMap<String, Object> list = c.expect(Protocol.PLAYER_MONEY_RANK_LIST);
        assertArrayEquals(new String[]{"dan", "cleo"}, (String[]) list.get("name"));
        assertArrayEquals(new long[]{5700, 5000}, (long[]) list.get("money"));
        c.send(Protocol.GET_PLAYER_MONEY_RANK, "username", "cleo");
        // A rank lookup is also answered with PLAYER_MONEY_RANK_LIST. cleo's 2 is in the second
        // rank entry, and an unknown name gets no rank array at all.
        assertEquals(2L, ((long[]) c.expect(Protocol.PLAYER_MONEY_RANK_LIST).get("rank"))[1]);
        c.send(Protocol.GET_PLAYER_MONEY_RANK, "username", "nobody");
        assertNull(c.expect(Protocol.PLAYER_MONEY_RANK_LIST).get("rank"));
    }

    @Test
    public void uploadedReplayIsListedFoundByItsUploaderAndCountsViews() throws Exception {
        Client a = signUp("eve");
        // The fresh server holds only this replay, so the first entry in the list is this one.
        int id = upload(a);
        a.send(Protocol.GET_REPLAY_LIST, "order", 0, "page", 1);
        assertArrayEquals(new int[]{id}, (int[]) a.expect(Protocol.REPLAY_LIST).get("replayid"));
        // Uploader names match on part of the name and without regard to case, so EV finds eve.
        // The other text filters are sent as single spaces.
        a.send(Protocol.SEARCH_REPLAY, "page", 1, "order", 1, "replaytype", 0, "name1", " ", "name2", " ",
                "uploadername", "EV", "contentinfo", " ");
        assertArrayEquals(new int[]{id}, (int[]) a.expect(Protocol.SEARCH_REPLAY_RESULT).get("replayid"));
        a.send(Protocol.SEARCH_REPLAY, "page", 1, "order", 1, "replaytype", 2, "name1", " ", "name2", " ",
                "uploadername", "eve", "contentinfo", " ");
        // With replaytype 2, the same uploader finds nothing, because the upload used type 1.
        assertNull(a.expect(Protocol.SEARCH_REPLAY_RESULT).get("replayid"));
        // Each GET_REPLAY_INFO counts a view before it answers, so viewcount reads 1 and then 2,
        // and the content comes back exactly as uploaded.
        for (int views = 1; views <= 2; views++) {
            a.send(Protocol.GET_REPLAY_INFO, "replayid", id);
            HashMap<String, Object> info = a.expect(Protocol.REPLAY_INFO);
            assertEquals(views, info.get("viewcount"));
            assertArrayEquals(new int[]{1, 2, 3, 4}, (int[]) info.get("content"));
        }
    }

    @Test
    public void commentWithAttachedMovesIsListedAndItsMovesFetched() throws Exception {
        Client a = signUp("finn");
        int id = upload(a);
        // The attached move list is sent as ints and must come back unchanged when fetched through
        // the comment id taken from the list.
        a.send(Protocol.POST_REPLAY_COMMENT, "replayid", id, "content", "try this", "attached_move_list", new int[]{5, 0, 0x23, 0x34});
        a.send(Protocol.GET_REPLAY_COMMENT_LIST, "replayid", id, "page", 1);
        HashMap<String, Object> list = a.expect(Protocol.REPLAY_COMMENT_LIST);
        assertArrayEquals(new boolean[]{true}, (boolean[]) list.get("is_have_attached_move_list"));
        // The single comment is the whole list, so isend is true.
        assertEquals(true, list.get("isend"));
        int comment = ((int[]) list.get("commentid"))[0];
        a.send(Protocol.GET_ATTACHED_MOVES, "commentid", comment);
        assertArrayEquals(new int[]{5, 0, 0x23, 0x34}, (int[]) a.expect(Protocol.ATTACHED_MOVES).get("attached_moves"));
    }

    @Test
    public void likeAndBookmarkChangeTheCountsAndTheBookmarkList() throws Exception {
        int id = upload(signUp("gus"));
        Client b = signUp("hal");
        // gus uploads the replay, and hal, a different user, likes it and bookmarks it.
        b.send(Protocol.REQUEST_LIKE_REPLAY, "replayid", id);
        assertEquals(1, b.expect(Protocol.LIKE_REPLAY_RESULT).get("likecount"));
        b.send(Protocol.REQUEST_BOOKMARK_REPLAY, "replayid", id);
        assertEquals(true, b.expect(Protocol.BOOKMARK_REPLAY_RESULT).get("isbookmarked"));
        b.send(Protocol.REQUEST_BOOKMARK_REPLAY_LIST, "page", 1);
        assertArrayEquals(new int[]{id}, (int[]) b.expect(Protocol.BOOKMARK_REPLAY_LIST).get("replayid"));
        b.send(Protocol.GET_REPLAY_INFO, "replayid", id);
        HashMap<String, Object> info = b.expect(Protocol.REPLAY_INFO);
        // REPLAY_INFO shows both the like and the bookmark for hal. Disliking then brings the like
        // count back to 0.
        assertEquals(Arrays.asList(1, true, true), Arrays.asList(info.get("likecount"), info.get("isliked"), info.get("isbookmarked")));
        b.send(Protocol.REQUEST_DISLIKE_REPLAY, "replayid", id);
        assertEquals(0, b.expect(Protocol.LIKE_REPLAY_RESULT).get("likecount"));
    }

    /** A classic replay "p1 vs p2" with 4 content bytes; its id. */
    private static int upload(Client c) throws Exception {
        // The upload must be acknowledged with 1 before listing. The first id on page 1 in order 0
        // is then taken as the new replay.
        c.send(Protocol.UPLOAD_REPLAY, "replaytype", 1, "desc", "opening", "details", "a sharp one", "name1", "p1",
                "name2", "p2", "content", new int[]{1, 2, 3, 4});
        assertEquals(1, c.expect(Protocol.UPLOAD_REPLAY_RESULT).get("errorcode"));
        c.send(Protocol.GET_REPLAY_LIST, "order", 0, "page", 1);
        return ((int[]) c.expect(Protocol.REPLAY_LIST).get("replayid"))[0];
    }

    private static int unread(Client c) throws Exception {
        c.send(Protocol.GET_UNREAD_MESSAGE_NUM);
        return (Integer) c.expect(Protocol.UNREAD_MESSAGE_NUM).get("unread_message_num");
    }

    private static List<Object> result(HashMap<String, Object> m) {
        // Pairs errorcode with money, the two fields that both purchase and code replies carry.
        return Arrays.asList(m.get("errorcode"), m.get("money"));
    }

    /** What reaches c before the answer to a PING. */
    private static List<Protocol> seen(Client c) throws Exception {
        c.send(Protocol.PING, "recvid", -1);
        List<Protocol> r = new ArrayList<>();
        while (nextProtocol(c) != Protocol.ACK) r.add(c.last);
        return r;
    }

    private static Protocol nextProtocol(Client c) throws Exception {
        // next sets last through SetProtocol, so last now names the message just read.
        c.next();
        return c.last;
    }

    /** Both players ready, the host starts, both confirm: START_GAME. */
    private void play(Client host, Client opp) throws Exception {
        host.send(Protocol.REQUEST_READY_STATE, "readystate", true);
        // The host waits for its own ready state before the opponent readies, so the two ready
        // messages cannot overtake each other.
        host.expect(Protocol.TABLE_READY_STATE);
        opp.send(Protocol.REQUEST_READY_STATE, "readystate", true);
        while (!(Boolean) host.expect(Protocol.TABLE_READY_STATE).get("isoppready")) continue;
        host.send(Protocol.REQUEST_START_GAME);
        // Each player must get READY and answer IS_READY before either START_GAME is expected.
        for (Client c : new Client[]{host, opp}) {
            c.expect(Protocol.READY);
            c.send(Protocol.IS_READY);
        }
        host.expect(Protocol.START_GAME);
        opp.expect(Protocol.START_GAME);
    }

    private Client seat(String name, int table) throws Exception {
        Client c = signUp(name);
        // Goes straight from the hall to the given table. play treats whoever was seated first as
        // host.
        c.send(Protocol.REQUEST_MOVE_SECTION, "section", Section.TABLE.ordinal(), "sectionID", table);
        c.expect(Protocol.MOVE_TO_SECTION);
        return c;
    }

    /** A new account; the sign-up session itself goes on to the hall. */
    private Client signUp(String name) throws Exception {
        Client c = connect();
        signUpOn(c, name);
        // Waiting for MOVE_TO_SECTION reads past the sign-up traffic, so callers start from the
        // hall.
        c.expect(Protocol.MOVE_TO_SECTION);
        return c;
    }

    private void signUpOn(Client c, String name) throws Exception {
        // The password and email are built from the name, and other tests sign in and search with
        // that pattern.
        c.send(Protocol.SIGN_UP, "username", name, "password", "pw-" + name, "email", name + "@mail.example",
                "sex", true, "imei", "", "pid", "", "address", "");
        // Keeps the server-assigned id on the client for tests that address this user.
        c.id = (Integer) c.expect(Protocol.SIGN_UP_ACCEPTED).get("id");
    }

    /** Connects by the name the app uses (the hosts file maps it here) and authenticates. */
    private Client connect() throws Exception {
        Client c = new Client(new Socket("game-server.example", server.port()));
        // The client is registered at once, so @After closes it even if authentication fails.
        clients.add(c);
        String otv = "ABCDEFGHI";
        // The signature is GenSignature over a fixed key, the access code, the one-time value otv
        // and a second fixed string, and the server accepts it.
        c.send(Protocol.AUTHENTICATE, "otv", otv, "accesscode", "chess", "signature",
                new SecureInfo().GenSignature("111111", "chess", otv, "222222"), "version", 1);
        // Authentication is answered with UPDATE_REQUIRED, whose version must be -1 here.
        assertEquals(-1, c.expect(Protocol.UPDATE_REQUIRED).get("version"));
        return c;
    }

    /**
     * A blocking test client that is its own IMessage. send fills last and params for
     * ProtocolHandler.Pack to read, and next lets UnPack write them back.
     */
    static final class Client implements Closeable, IMessage {
        final Socket sock;
        private final DataInputStream in;
        /**
         * Set by signUpOn and 0 until then.
         */
        int id;
        /**
         * The protocol of the last message sent or read. seen and nextProtocol read it after each
         * next.
         */
        Protocol last;
        /**
         * Rebuilt on each send and read, so the map expect returns belongs to the matching
         * message.
         */
        private HashMap<String, Object> params;

        Client(Socket sock) throws IOException {
            this.sock = sock;
            // A 5 s read timeout makes a missing reply fail the test instead of hanging it.
            sock.setSoTimeout(5000);
            in = new DataInputStream(sock.getInputStream());
        }

        void send(Protocol p, Object... keysAndValues) throws Exception {
            last = p;
            params = new HashMap<>();
            // Arguments alternate between key and value. An odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < keysAndValues.length; i += 2) params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            Package pkg = new Package(null);
            ProtocolHandler.Pack(this, pkg);
            sock.getOutputStream().write(pkg.GetBytes());
        }

        HashMap<String, Object> next() throws IOException {
            byte[] len = new byte[4];
            in.readFully(len);
            // Each frame is a 4-byte length followed by that many bytes. readFully blocks until
            // all of them arrive or the timeout fires.
            byte[] data = new byte[BitConverter.ToInt32(len, 0)];
            in.readFully(data);
            params = new HashMap<>();
            ProtocolHandler.UnPack(new Package(data, null), this);
            return params;
        }

        HashMap<String, Object> expect(Protocol p) throws IOException {
            // Messages with any other protocol are read and thrown away. expect therefore returns
            // the first match from now on and cannot show that something was never sent.
            do next(); while (last != p);
            return params;
        }

        @Override public Protocol GetProtocol() { return last; }
        @Override public void SetProtocol(Protocol p) { last = p; }
        @Override public HashMap<String, Object> GetParam() { return params; }
        @Override public void SetParam(HashMap<String, Object> p) { params = p; }
        @Override public IMessage newMessage() { return null; }
        @Override public void close() throws IOException { sock.close(); }
    }
}
