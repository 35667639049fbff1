/*
 * Declares each message kind of a client–server protocol as an enum constant that carries two
 * parallel arrays: parameter names, and Field tags giving each parameter's type in the same order.
 * Other code can walk a message's parameters by index, taking the name from GetParamName() and the
 * type from GetPackageStruct() at the same position. Constants built with null for both arrays
 * carry no parameters, and both getters then return null. The arrays are created once, when the
 * enum class initializes, and are shared by every caller for the life of the class.
 */
package vn.com.welvorio.protocolutil;

/**
 * Constants get ordinals from their position in this list, and values() returns them in this
 * order. Inserting, removing or reordering a constant changes the ordinal of every constant after
 * it.
 */
public enum Protocol {

    /**
     * The two arrays are read by index. For example, GetParamName()[1] is "password" and
     * GetPackageStruct()[1] is Field.STRING, so parameter 1 is a string named password.
     */
    SIGN_IN(new String[]{"username", "password", "imei"},
            new Field[]{
                    Field.STRING, Field.STRING, Field.STRING
            }),
    SIGN_IN_ACCEPTED(new String[]{"id"},
            new Field[]{
                    Field.INT
            }),
    /**
     * errorcode is a SHORT here but an INT in SIGN_UP_DENIED and REPLY_PASSWORD_REQUEST. Code that
     * reads an error code has to take its type from this constant's struct rather than assume one
     * type for all errorcode parameters.
     */
    SIGN_IN_DENIED(new String[]{"errorcode"},
            new Field[]{
                    Field.SHORT
            }),
    IS_BANNED(new String[]{"date", "reason"},
            new Field[]{
                    Field.STRING, Field.STRING
            }),
    /**
     * Passing null for both arrays marks a message with no parameters. Both getters then return
     * null, not an empty array, so a caller that loops over the result must test for null before
     * reading length.
     */
    SIGN_IN_ON_ANOTHER_LOCATION(null, null),
    /**
     * Seven names pair with seven tags. "sex" at index 3 is the only BOOL; the other six
     * parameters are strings.
     */
    SIGN_UP(new String[]{"username", "password", "email", "sex", "imei", "pid", "address"},
            new Field[]{
                    Field.STRING, Field.STRING, Field.STRING,
                    Field.BOOL, Field.STRING, Field.STRING, Field.STRING
            }),
    SIGN_UP_ACCEPTED(new String[]{"id"},
            new Field[]{
                    Field.INT
            }),
    SIGN_UP_DENIED(new String[]{"errorcode"},
            new Field[]{
                    Field.INT
            }),

    REQUEST_PASSWORD(new String[]{"email"},
            new Field[]{
                    Field.STRING
            }),
    /**
     * The reply to REQUEST_PASSWORD carries only an INT error code, the same shape as
     * SIGN_UP_DENIED.
     */
    REPLY_PASSWORD_REQUEST(new String[]{"errorcode"},
            new Field[]{
                    Field.INT
            }),

    GET_SYSTEM_INFO(null, null),
    SYSTEM_INFO(new String[]{"info"},
            new Field[]{
                    Field.STRING
            }),

    GET_USER_INFO(new String[]{"id"},
            new Field[]{
                    Field.INT
            }),
    GET_USER_INFO_BY_NAME(new String[]{"username"},
            new Field[]{
                    Field.STRING
            }),
    /**
     * Nine entries. "rating" at index 7 is an INT_ARRAY, while USER_IN sends rating as a
     * BYTE_ARRAY. Code that decodes both messages must follow each struct separately.
     */
    USER_INFO(new String[]{"id", "username", "email", "sex", "money", "joindate", "emotion", "rating", "board"},
            new Field[]{
                    Field.INT, Field.STRING, Field.STRING, Field.BOOL, Field.LONG, Field.SHORT, Field.BYTE, Field.INT_ARRAY, Field.BYTE
            }),
    USER_NOT_FOUND(new String[]{"errorcode"},
            new Field[]{
                    Field.INT
            }),

    /**
     * MOVE_TO_SECTION and REQUEST_MOVE_SECTION have identical layouts (BYTE section, SHORT
     * sectionID), so the same positional reader fits either one.
     */
    MOVE_TO_SECTION(new String[]{"section", "sectionID"},
            new Field[]{
                    Field.BYTE, Field.SHORT
            }),
    REQUEST_MOVE_SECTION(new String[]{"section", "sectionID"},
            new Field[]{
                    Field.BYTE, Field.SHORT
            }),

    /**
     * These four constants and the two that follow carry no parameters. The constant alone is the
     * whole message.
     */
    ROOM_IS_FULL(null, null),
    INVALID_ROOM(null, null),

    TABLE_IS_FULL(null, null),
    INVALID_TABLE(null, null),

    INVALID_REQUEST(new String[]{"errorcode"},
            new Field[]{
                    Field.SHORT
            }),
    GET_ROOM_LIST(null, null),
    /**
     * The first entry is a single SHORT and the other two are arrays, so per-room values travel as
     * elements of current_user_num and full_level.
     */
    ROOM_LIST(new String[]{"max_user_in_room", "current_user_num", "full_level"},
            new Field[]{
                    Field.SHORT, Field.SHORT_ARRAY, Field.BYTE_ARRAY
            }),
    GET_TABLE_LIST(new String[]{"roomid"},
            new Field[]{
                    Field.BYTE
            }),
    /**
     * Eleven entries. Index 8 (bet_money) is a LONG_ARRAY, while fee at index 9 is a single LONG
     * and win_exp at index 10 a single SHORT. A new parameter must be added at the same index in
     * both arrays.
     */
    TABLE_LIST(new String[]{"max_user_in_table", "table_num", "non_empty_tableid", "hostlevel", "opplevel", "observer_num", "table_state", "chess_type", "bet_money", "fee", "win_exp"},
            new Field[]{
                    Field.BYTE, Field.BYTE, Field.SHORT_ARRAY, Field.BYTE_ARRAY, Field.BYTE_ARRAY, Field.BYTE_ARRAY, Field.BYTE_ARRAY, Field.BYTE_ARRAY, Field.LONG_ARRAY, Field.LONG, Field.SHORT
            }),

    GET_TABLE_USER_INFO(new String[]{"tableid"},
            new Field[]{
                    Field.SHORT
            }),
    /**
     * The trailing comma after "observernum" is legal in a Java array initializer and adds no
     * element, so four names still match four tags.
     */
    TABLE_USER_INFO(new String[]{"tableid", "hostlevel", "opplevel", "observernum",},
            new Field[]{
                    Field.SHORT, Field.BYTE, Field.BYTE, Field.BYTE
            }),
    GET_TABLE_INFO_FOR_COMING_PLAYER(null, null),

    USER_OUT(new String[]{"userid"},
            new Field[]{
                    Field.INT
            }),
    /**
     * Six entries. This reuses names from USER_INFO but leaves out email, emotion and board, and
     * gives rating a different array type.
     */
    USER_IN(new String[]{"id", "username", "sex", "money", "joindate", "rating"},
            new Field[]{
                    Field.INT, Field.STRING, Field.BOOL, Field.LONG, Field.SHORT, Field.BYTE_ARRAY
            }),

    /**
     * Both AUTHENTICATE forms share the same first three STRING entries. The variant on the next
     * constant drops only the trailing SHORT "version", so a reader of the first three positions
     * works for both.
     */
    AUTHENTICATE(new String[]{"otv", "accesscode", "signature", "version"},
            new Field[]{
                    Field.STRING, Field.STRING, Field.STRING, Field.SHORT
            }),
    AUTHENTICATE_NOT_CHECK_VERSION(new String[]{"otv", "accesscode", "signature"},
            new Field[]{
                    Field.STRING, Field.STRING, Field.STRING
            }),
    /**
     * Carries one SHORT, the same type as AUTHENTICATE's version parameter.
     */
    UPDATE_REQUIRED(new String[]{"version"},
            new Field[]{
                    Field.SHORT
            }),

    REQUEST_PUBLIC_CHAT(new String[]{"content"},
            new Field[]{
                    Field.STRING
            }),
    REQUEST_PRIVATE_CHAT(new String[]{"toname", "content"},
            new Field[]{
                    Field.STRING, Field.STRING
            }),
    PUBLIC_CHAT(new String[]{"fromname", "content"},
            new Field[]{
                    Field.STRING, Field.STRING
            }),
    PRIVATE_CHAT(new String[]{"fromname", "content"},
            new Field[]{
                    Field.STRING, Field.STRING
            }),
    USER_NOT_ONLINE(null, null),

    GET_USERS_IN_ROOM(new String[]{"roomid"},
            new Field[]{
                    Field.BYTE
            }),
    /**
     * Five parallel arrays. FREE_USERS_IN_ROOM and USERS_IN_TABLE use the same first four names
     * and tags and leave out userlocationlist.
     */
    USERS_IN_ROOM(new String[]{"useridlist", "usernamelist", "userlevellist", "useremotionlist", "userlocationlist"},
            new Field[]{
                    Field.INT_ARRAY, Field.STRING_ARRAY, Field.INT_ARRAY, Field.INT_ARRAY, Field.INT_ARRAY
            }),
    GET_FREE_USERS_IN_ROOM(new String[]{"roomid"},
            new Field[]{
                    Field.BYTE
            }),
    FREE_USERS_IN_ROOM(new String[]{"useridlist", "usernamelist", "userlevellist", "useremotionlist"},
            new Field[]{
                    Field.INT_ARRAY, Field.STRING_ARRAY, Field.INT_ARRAY, Field.INT_ARRAY
            }),

    /**
     * tableid is a SHORT here, matching GET_TABLE_INFO and the other table requests.
     */
    INVITE(new String[]{"fromid", "fromname", "toid", "tableid"},
            new Field[]{Field.INT, Field.STRING, Field.INT, Field.SHORT}),
    GET_USERS_IN_TABLE(new String[]{"tableid"},
            new Field[]{
                    Field.SHORT
            }),
    USERS_IN_TABLE(new String[]{"useridlist", "usernamelist", "userlevellist", "useremotionlist"},
            new Field[]{
                    Field.INT_ARRAY, Field.STRING_ARRAY, Field.INT_ARRAY, Field.INT_ARRAY
            }),
    POSITION_IN_TABLE(new String[]{"userid", "position"},
            new Field[]{
                    Field.INT, Field.BYTE
            }),
    REQUEST_CHANGE_POSITION_IN_TABLE(new String[]{"position"},
            new Field[]{
                    Field.BYTE
            }),
    REQUEST_READY_STATE(new String[]{"readystate"},
            new Field[]{
                    Field.BOOL
            }),
    READY_STATE(new String[]{"userid", "readystate"},
            new Field[]{Field.INT, Field.BOOL}),
    /**
     * Four scalars. chess_type is a single BYTE here, while TABLE_LIST carries it as a BYTE_ARRAY.
     */
    TABLE_STATE(new String[]{"tableid", "tablestate", "chess_type", "money"},
            new Field[]{
                    Field.SHORT, Field.BYTE, Field.BYTE, Field.LONG
            }),
    GET_TABLE_INFO(new String[]{"tableid"},
            new Field[]{Field.SHORT}),
    TABLE_INFO(new String[]{"max_user_in_table", "useridlist", "usernamelist", "tablestate"},
            new Field[]{
                    Field.BYTE, Field.INT_ARRAY, Field.STRING_ARRAY, Field.BYTE
            }),
    GET_TABLE_READY_STATE(new String[]{"tableid"},
            new Field[]{Field.SHORT}),
    TABLE_READY_STATE(new String[]{"ishostready", "isoppready"},
            new Field[]{
                    Field.BOOL, Field.BOOL
            }),

    GET_TABLE_BET_MONEY(new String[]{"tableid"},
            new Field[]{Field.SHORT}),
    TABLE_BET_MONEY(new String[]{"betmoney"},
            new Field[]{Field.LONG}),
    REQUEST_BET_MONEY(new String[]{"betmoney"},
            new Field[]{Field.LONG}),

    GET_GAME_TYPE(new String[]{"tableid"},
            new Field[]{Field.SHORT}),
    GAME_TYPE(new String[]{"gametype"},
            new Field[]{Field.BYTE}),
    REQUEST_GAME_TYPE(new String[]{"gametype"},
            new Field[]{Field.BYTE}),

    CANNOT_PLAY(new String[]{"errorcode"},
            new Field[]{Field.SHORT}),

    GET_PLAYER_INFO(new String[]{"userid"},
            new Field[]{Field.INT}),
    /**
     * Twelve entries. The first seven follow USER_INFO's order with email removed, then exp
     * (LONG), win, lose and draw (INT each) and level (BYTE) are appended.
     */
    PLAYER_INFO(new String[]{"id", "username", "sex", "money", "joindate", "emotion", "rating", "exp", "win", "lose", "draw", "level"},
            new Field[]{
                    Field.INT, Field.STRING, Field.BOOL, Field.LONG, Field.SHORT, Field.BYTE, Field.INT_ARRAY, Field.LONG, Field.INT, Field.INT, Field.INT, Field.BYTE
            }),

    GET_TIME_PER_GAME(null, null),
    REQUEST_TIME_PER_GAME(new String[]{"timepergame"},
            new Field[]{Field.INT}),
    TIME_PER_GAME(new String[]{"timepergame"},
            new Field[]{Field.INT}),

    GET_TIME_PER_MOVE(null, null),
    REQUEST_TIME_PER_MOVE(new String[]{"timepermove"},
            new Field[]{Field.INT}),
    TIME_PER_MOVE(new String[]{"timepermove"},
            new Field[]{Field.INT}),

    GET_TABLE_PASSWORD(null, null),
    /**
     * password is an INT in the table-password messages but a STRING in SIGN_IN and ADMIN_SIGN_IN,
     * so the two kinds cannot share a reader.
     */
    REQUEST_TABLE_PASSWORD(new String[]{"password"},
            new Field[]{Field.INT}),
    TABLE_PASSWORD(new String[]{"password"},
            new Field[]{Field.INT}),

    REQUEST_START_GAME(null, null),
    START_GAME(null, null),

    /**
     * Carries one INT_ARRAY and nothing else.
     */
    CAPSIZE_RANDOME_POS(new String[]{"randompos"}, new Field[]{Field.INT_ARRAY}),

    IS_READY(null, null),

    /**
     * READY is a single BYTE turn plus a SHORT timepermove. The per-move time settings themselves
     * use INT in TIME_PER_MOVE.
     */
    READY(new String[]{"turn", "timepermove"}, new Field[]{Field.BYTE, Field.SHORT}),
    CANNOT_START_GAME(new String[]{"errorcode"}, new Field[]{Field.SHORT}),

    REQUEST_MOVE(new String[]{"frompos", "topos"},
            new Field[]{Field.BYTE, Field.BYTE}),

    /**
     * frompos and topos are BYTEs, as in REQUEST_MOVE. This message prepends posintable and
     * appends two SHORT clock values, for five entries in all.
     */
    MOVE(new String[]{"posintable", "frompos", "topos", "hosttime", "opptime"},
            new Field[]{
                    Field.BYTE, Field.BYTE, Field.BYTE, Field.SHORT, Field.SHORT
            }),

    /**
     * Six entries: a BYTE result, four LONG money and exp changes, then a BYTE reason.
     */
    END_GAME(new String[]{"result", "host_money_change", "host_exp_change", "opp_money_change", "opp_exp_change", "reason"},
            new Field[]{Field.BYTE, Field.LONG, Field.LONG, Field.LONG, Field.LONG, Field.BYTE}),

    GET_PLAYING_STATUS(new String[]{"tableid"},
            new Field[]{Field.SHORT}),
    /**
     * Four scalars followed by one SHORT_ARRAY movelist. Positional readers take the array last.
     */
    TABLE_PLAYING_STATUS(new String[]{"turn", "hosttime", "opptime", "movetime", "movelist"},
            new Field[]{Field.BYTE, Field.SHORT, Field.SHORT, Field.SHORT, Field.SHORT_ARRAY}),

    RATE(new String[]{"userid", "rating"},
            new Field[]{Field.INT, Field.BYTE}),

    REQUEST_LOSE(null, null),
    REQUEST_DRAW(null, null),
    REPLY_DRAW_REQUEST(new String[]{"isaccepted"},
            new Field[]{
                    Field.BOOL
            }),

    REQUEST_KICK(new String[]{"userid"},
            new Field[]{
                    Field.INT
            }),
    HAS_BEEN_KICKED(null, null),

    REQUEST_ADD_FRIEND(new String[]{"friendid", "friendname"},
            new Field[]{Field.INT, Field.STRING}),
    ACCEPT_FRIEND(new String[]{"friendid"},
            new Field[]{Field.INT}),
    ADD_FRIEND_RESULT(new String[]{"errorcode", "friendname"},
            new Field[]{Field.INT, Field.STRING}),
    REQUEST_DEL_FRIEND(new String[]{"friendid"},
            new Field[]{Field.INT}),
    GET_FRIEND_STATUS(null, null),
    /**
     * Two parallel arrays. FRIEND_STATUS on the next constant carries four arrays but no ids or
     * names.
     */
    FRIEND_LIST(new String[]{"friendid", "friendname"},
            new Field[]{Field.INT_ARRAY, Field.STRING_ARRAY}),
    FRIEND_STATUS(new String[]{"isonline", "section", "sectionid", "emotion"},
            new Field[]{Field.BOOL_ARRAY, Field.BYTE_ARRAY, Field.SHORT_ARRAY, Field.BYTE_ARRAY}),
    FRIEND_ONLINE(new String[]{"friendname"},
            new Field[]{Field.STRING}),
    FRIEND_OFFLINE(new String[]{"friendname"},
            new Field[]{Field.STRING}),

    //ADMIN
    ADMIN_SIGN_IN(new String[]{"username", "password"},
            new Field[]{Field.STRING, Field.STRING}),
    /**
     * Seven scalars of mixed widths: BYTE, BYTE, SHORT, BYTE, SHORT, INT, INT, in that order.
     */
    ADMIN_RUNTIME_CONFIG(new String[]{"room_num", "table_num", "max_users_in_room", "max_users_in_table", "version", "secret_key", "secure_extension"},
            new Field[]{Field.BYTE, Field.BYTE, Field.SHORT, Field.BYTE, Field.SHORT, Field.INT, Field.INT}),
    ADMIN_CCU(new String[]{"ccu"},
            new Field[]{Field.INT}),

    // CHANGE PASSWORD
    REQUEST_CHANGE_PASSWORD(new String[]{"oldpass", "newpass"},
            new Field[]{Field.STRING, Field.STRING}),
    CHANGE_PASSWORD_RESULT(new String[]{"errorcode"},
            new Field[]{Field.INT}),

    // CHANGE EMAIL
    REQUEST_CHANGE_EMAIL(new String[]{"newemail"},
            new Field[]{Field.STRING}),
    CHANGE_EMAIL_RESULT(new String[]{"errorcode"},
            new Field[]{Field.INT}),

    // CHANGE EMOTION
    REQUEST_CHANGE_EMOTION(new String[]{"emotion"},
            new Field[]{Field.BYTE}),
    CHANGE_EMOTION(new String[]{"userid", "emotion"},
            new Field[]{Field.INT, Field.BYTE}),

    // PING ACK
    PING(new String[]{"recvid"},
            new Field[]{Field.INT}),
    ACK(new String[]{"recvid"},
            new Field[]{Field.INT}),

    // FEEDBACK
    REQUEST_FEEDBACK(new String[]{"content"},
            new Field[]{Field.STRING}),
    FEEDBACK_RESULT(new String[]{"errorcode"},
            new Field[]{Field.INT}),

    // MESSAGE
    REQUEST_SEND_MESSAGE(new String[]{"toname", "content"},
            new Field[]{Field.STRING, Field.STRING}),
    /**
     * Unlike most results, this one returns a STRING after the INT errorcode.
     */
    SEND_MESSAGE_RESULT(new String[]{"errorcode", "toname"},
            new Field[]{Field.INT, Field.STRING}),
    REQUEST_DELETE_MESSAGE(new String[]{"messageid"},
            new Field[]{Field.INT}),
    DELETE_MESSAGE_RESULT(new String[]{"errorcode"},
            new Field[]{Field.INT}),
    GET_UNREAD_MESSAGE_NUM(null, null),
    UNREAD_MESSAGE_NUM(new String[]{"unread_message_num"},
            new Field[]{Field.INT}),
    GET_INBOX_MESSAGE_LIST(null, null),
    /**
     * datelist is a STRING_ARRAY here and in OUTBOX_MESSAGE_LIST, while the replay lists send
     * dates as INT_ARRAY.
     */
    INBOX_MESSAGE_LIST(new String[]{"messageidlist", "fromnamelist", "datelist", "isreadlist"},
            new Field[]{
                    Field.INT_ARRAY, Field.STRING_ARRAY, Field.STRING_ARRAY,
                    Field.BOOL_ARRAY
            }),
    GET_OUTBOX_MESSAGE_LIST(null, null),
    OUTBOX_MESSAGE_LIST(new String[]{"messageidlist", "tonamelist", "datelist"},
            new Field[]{
                    Field.INT_ARRAY, Field.STRING_ARRAY, Field.STRING_ARRAY
            }),
    GET_MESSAGE_CONTENT(new String[]{"messageid"},
            new Field[]{Field.INT}),
    MESSAGE_CONTENT(new String[]{"messageid", "content"},
            new Field[]{Field.INT, Field.STRING}),

    // REPLAY
    GET_REPLAY_LIST(new String[]{"order", "page"},
            new Field[]{Field.BYTE, Field.SHORT}),
    /**
     * page and order are INT here, while GET_REPLAY_LIST sends order as BYTE and page as SHORT,
     * and SEARCH_REPLAY sends page as SHORT and order as INT.
     */
    REPLAY_LIST(new String[]{"page", "order", "replayid", "name", "desc", "uploader", "date", "viewcount", "replaytype", "likecount", "commentcount"},
            new Field[]{
                    Field.INT, Field.INT, Field.INT_ARRAY, Field.STRING_ARRAY, Field.STRING_ARRAY, Field.STRING_ARRAY,
                    Field.INT_ARRAY, Field.INT_ARRAY, Field.BYTE_ARRAY, Field.INT_ARRAY, Field.INT_ARRAY
            }),
    UPLOAD_REPLAY(new String[]{"replaytype", "desc", "details", "name1", "name2", "content"},
            new Field[]{Field.BYTE, Field.STRING, Field.STRING, Field.STRING, Field.STRING, Field.BYTE_ARRAY}),
    UPLOAD_REPLAY_RESULT(new String[]{"errorcode"},
            new Field[]{
                    Field.INT
            }),

    // RANK
    GET_PLAYER_RANK_LIST(new String[]{"page"},
            new Field[]{Field.INT}),
    PLAYER_RANK_LIST(new String[]{"page", "rank", "id", "name", "level", "exp"},
            new Field[]{
                    Field.INT, Field.LONG_ARRAY, Field.INT_ARRAY,
                    Field.STRING_ARRAY, Field.BYTE_ARRAY, Field.LONG_ARRAY
            }),
    GET_PLAYER_RANK(new String[]{"username"},
            new Field[]{Field.STRING}),

    // REPLAY INFO
    GET_REPLAY_INFO(new String[]{"replayid"},
            new Field[]{Field.INT}),
    /**
     * date is a single INT here, matching REPLAY_LIST's INT_ARRAY element type. content is a
     * BYTE_ARRAY, followed by two BOOL flags.
     */
    REPLAY_INFO(new String[]{"replayid", "replaytype", "name", "uploadername", "date", "details", "viewcount", "likecount", "commentcount", "content", "isbookmarked", "isliked"},
            new Field[]{
                    Field.INT, Field.BYTE, Field.STRING, Field.STRING, Field.INT, Field.STRING, Field.INT, Field.INT, Field.INT,
                    Field.BYTE_ARRAY, Field.BOOL, Field.BOOL
            }),

    // ACTIVATE SMS CODE
    ACTIVATE_SMS_CODE(new String[]{"code"},
            new Field[]{Field.STRING}),
    /**
     * Same two-entry shape as BUY_ITEM_RESULT: an INT errorcode followed by a LONG money.
     */
    ACTIVATE_SMS_CODE_RESULT(new String[]{"errorcode", "money"},
            new Field[]{Field.INT, Field.LONG}),

    // REPLAY COMMENT
    POST_REPLAY_COMMENT(new String[]{"replayid", "content", "attached_move_list"},
            new Field[]{Field.INT, Field.STRING, Field.BYTE_ARRAY}),
    GET_REPLAY_COMMENT_LIST(new String[]{"replayid", "page"},
            new Field[]{Field.INT, Field.INT}),
    /**
     * Ten entries: an INT page, eight parallel arrays, then a single BOOL isend at index 9.
     */
    REPLAY_COMMENT_LIST(new String[]{"page", "commentid", "userid", "username", "content", "date", "is_have_attached_move_list", "likecount", "isliked", "isend"},
            new Field[]{
                    Field.INT, Field.INT_ARRAY, Field.INT_ARRAY, Field.STRING_ARRAY,
                    Field.STRING_ARRAY, Field.INT_ARRAY, Field.BOOL_ARRAY, Field.INT_ARRAY, Field.BOOL_ARRAY, Field.BOOL
            }),
    /**
     * The single-comment counterpart of REPLAY_COMMENT_LIST's arrays, without page and isend. Its
     * eight entries follow that list's order from commentid on.
     */
    TOP_REPLAY_COMMENT(new String[]{"commentid", "userid", "username", "content", "date", "is_have_attached_move_list", "likecount", "isliked"},
            new Field[]{Field.INT, Field.INT, Field.STRING, Field.STRING, Field.INT, Field.BOOL, Field.INT, Field.BOOL}),
    GET_ATTACHED_MOVES(new String[]{"commentid"},
            new Field[]{Field.INT}),
    ATTACHED_MOVES(new String[]{"commentid", "attached_moves"},
            new Field[]{Field.INT, Field.BYTE_ARRAY}),

    // REPLAY COMMENT LIKE
    REQUEST_LIKE_COMMENT(new String[]{"replayid", "commentid"},
            new Field[]{Field.INT, Field.INT}),
    REQUEST_DISLIKE_COMMENT(new String[]{"replayid", "commentid"},
            new Field[]{Field.INT, Field.INT}),
    LIKE_COMMENT_RESULT(new String[]{"commentid", "isliked", "likecount"},
            new Field[]{Field.INT, Field.BOOL, Field.INT}),

    // REPLAY LIKE
    REQUEST_DISLIKE_REPLAY(new String[]{"replayid"},
            new Field[]{Field.INT}),
    REQUEST_LIKE_REPLAY(new String[]{"replayid"},
            new Field[]{Field.INT}),
    LIKE_REPLAY_RESULT(new String[]{"replayid", "isliked", "likecount"},
            new Field[]{Field.INT, Field.BOOL, Field.INT}),

    // BOOKMARK REPLAY
    REQUEST_REMOVE_BOOKMARK_REPLAY(new String[]{"replayid"},
            new Field[]{Field.INT}),
    REQUEST_BOOKMARK_REPLAY(new String[]{"replayid"},
            new Field[]{Field.INT}),
    BOOKMARK_REPLAY_RESULT(new String[]{"replayid", "isbookmarked"},
            new Field[]{Field.INT, Field.BOOL}),
    REQUEST_BOOKMARK_REPLAY_LIST(new String[]{"page"},
            new Field[]{Field.INT}),
    /**
     * Matches REPLAY_LIST from replayid onward but has no "order" entry. Its ten entries sit one
     * index lower than REPLAY_LIST's, so an index-based reader shared with REPLAY_LIST would
     * shift.
     */
    BOOKMARK_REPLAY_LIST(new String[]{"page", "replayid", "name", "desc", "uploader", "date", "viewcount", "replaytype", "likecount", "commentcount"},
            new Field[]{
                    Field.INT, Field.INT_ARRAY, Field.STRING_ARRAY, Field.STRING_ARRAY, Field.STRING_ARRAY,
                    Field.INT_ARRAY, Field.INT_ARRAY, Field.BYTE_ARRAY, Field.INT_ARRAY, Field.INT_ARRAY
            }),

    // SEARCH
    SEARCH_REPLAY_RESULT(new String[]{"page", "order", "replayid", "name", "desc", "uploader", "date", "viewcount", "replaytype", "likecount", "commentcount"},
            new Field[]{
                    Field.INT, Field.INT, Field.INT_ARRAY, Field.STRING_ARRAY,
                    Field.STRING_ARRAY, Field.STRING_ARRAY, Field.INT_ARRAY,
                    Field.INT_ARRAY, Field.BYTE_ARRAY, Field.INT_ARRAY, Field.INT_ARRAY
            }),
    /**
     * Seven entries. name1 and name2 are strings, like UPLOAD_REPLAY's name1 and name2.
     */
    SEARCH_REPLAY(new String[]{"page", "order", "replaytype", "name1", "name2", "uploadername", "contentinfo"},
            new Field[]{
                    Field.SHORT, Field.INT, Field.BYTE, Field.STRING,
                    Field.STRING, Field.STRING, Field.STRING
            }),

    // CHANGE LOG
    GET_CHANGE_LOG(null, null),
    CHANGE_LOG(new String[]{"changelog", "link"},
            new Field[]{Field.STRING, Field.STRING}),

    // ADMIN
    ADMIN_REQUEST_SYSTEM_ANNOUNCEMENT(new String[]{"content"},
            new Field[]{
                    Field.STRING
            }),
    SYSTEM_ANNOUNCEMENT(new String[]{"content"},
            new Field[]{
                    Field.STRING
            }),

    // STATISTICS
    ADMIN_GET_STATISTICS(null, null),
    ADMIN_STATISTICS(new String[]{"statistics"},
            new Field[]{Field.INT_ARRAY}),

    // QUERY
    ADMIN_QUERY(new String[]{"query"},
            new Field[]{Field.STRING}),
    ADMIN_QUERY_RESULT(new String[]{"query_result"},
            new Field[]{Field.STRING}),

    // MESSAGE
    ADMIN_GET_INBOX(null, null),
    ADMIN_INBOX(new String[]{"inbox_content"},
            new Field[]{Field.STRING}),

    // ANNOUNCEMENT
    ADMIN_GET_ANNOUNCEMENT(null, null),
    ADMIN_ANNOUNCEMENT(new String[]{"announcement"},
            new Field[]{Field.STRING}),
    ADMIN_SET_ANNOUNCEMENT(new String[]{"announcement"},
            new Field[]{Field.STRING}),
    ADMIN_TURN_ON_ANNOUNCEMENT(null, null),
    ADMIN_TURN_OFF_ANNOUNCEMENT(null, null),

    // DISCONNECT
    DISCONNECT(null, null),
    /**
     * recvid is an INT, as in PING, ACK and RESUME.
     */
    RECONNECT(new String[]{"userid", "recvid"},
            new Field[]{Field.INT, Field.INT}),
    IS_LAG(null, null),
    RESUME(new String[]{"recvid"},
            new Field[]{Field.INT}),

    /**
     * room_level is an INT, and FIND_TABLE_RESULT returns tableid as an INT, while the table
     * messages above use SHORT for tableid.
     */
    FIND_TABLE(new String[]{"chess_type", "room_level"},
            new Field[]{Field.BYTE, Field.INT}),
    FIND_TABLE_RESULT(new String[]{"tableid"},
            new Field[]{Field.INT}),

    // RANK cho gold
    GET_PLAYER_MONEY_RANK_LIST(new String[]{"page"},
            new Field[]{Field.INT}),
    PLAYER_MONEY_RANK_LIST(new String[]{"page", "rank", "id", "name", "level", "money"},
            new Field[]{
                    Field.INT, Field.LONG_ARRAY, Field.INT_ARRAY,
                    Field.STRING_ARRAY, Field.BYTE_ARRAY, Field.LONG_ARRAY
            }),
    GET_PLAYER_MONEY_RANK(new String[]{"username"},
            new Field[]{Field.STRING}),

    // SHOP
    GET_SHOP_ITEM_LIST(new String[]{"highlevel_screen_size", "lowlevel_screen_size"},
            new Field[]{Field.BYTE, Field.BYTE}),
    /**
     * Four parallel arrays with no scalar header.
     */
    SHOP_ITEM_LIST(new String[]{"id", "file_list", "tags", "folder"},
            new Field[]{Field.INT_ARRAY, Field.STRING_ARRAY, Field.BYTE_ARRAY, Field.BYTE_ARRAY}),
    REQUEST_SHOP_ITEM(new String[]{"file_name", "type", "size"},
            new Field[]{Field.STRING, Field.BYTE, Field.BYTE}),
    SHOP_ITEM(new String[]{"file_name", "file_content"},
            new Field[]{Field.STRING, Field.BYTE_ARRAY}),
    REQUEST_SHOP_INFO(null, null),
    SHOP_INFO(new String[]{"id", "name", "info", "price", "term", "type", "filename"},
            new Field[]{Field.INT_ARRAY, Field.STRING_ARRAY, Field.STRING_ARRAY,
                    Field.INT_ARRAY, Field.INT_ARRAY, Field.BYTE_ARRAY, Field.STRING_ARRAY}),
    GET_USER_CART(null, null),
    USER_CART(new String[]{"item_list", "remaining"},
            new Field[]{Field.INT_ARRAY, Field.INT_ARRAY}),
    REQUEST_BUY_ITEM(new String[]{"itemid"},
            new Field[]{Field.INT}),
    BUY_ITEM_RESULT(new String[]{"errorcode", "money"},
            new Field[]{Field.INT, Field.LONG}),
    REQUEST_USE_ITEM(new String[]{"itemid"},
            new Field[]{Field.INT}),
    USE_ITEM_RESULT(new String[]{"errorcode"},
            new Field[]{Field.INT}),
    REQUEST_STOP_USING_ITEM(new String[]{"default_itemid", "item_type"},
            new Field[]{Field.INT, Field.INT}),
    /**
     * The semicolon after this constant ends the constant list. New constants must go before it,
     * and each earlier constant needs a trailing comma.
     */
    STOP_USING_ITEM_RESULT(new String[]{"errorcode"},
            new Field[]{Field.INT});

    /**
     * Parameter names in send order, or null for a message with no parameters. The field is
     * package-private and not final, so code in this package can replace it after initialization,
     * and every later GetParamName() caller then sees the replacement.
     */
    String[] paramName;
    /**
     * Field tags parallel to paramName, with index i giving the type of parameter i, or null when
     * paramName is null. The same access rule applies as for paramName.
     */
    Field[] pckStruct;

    /**
     * Enum constructors run once per constant during class initialization. The arrays are stored
     * as passed, with no copy and no length check between the two.
     */
    private Protocol(String[] paramName, Field[] pckStruct) {
        this.paramName = paramName;
        this.pckStruct = pckStruct;
    }

    /**
     * Returns the stored array itself, so a write into it changes the struct for every later
     * caller. Returns null for parameterless constants such as START_GAME.
     */
    public Field[] GetPackageStruct() {
        return pckStruct;
    }

    /**
     * Returns the stored name array itself, not a copy, with the same null result for
     * parameterless constants. Its indexes line up with GetPackageStruct().
     */
    public String[] GetParamName() {
        return paramName;
    }
}
