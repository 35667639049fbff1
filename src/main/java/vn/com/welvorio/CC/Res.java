/*
 * Holds the constants that identify the game's resources. They are a table of asset file names,
 * integer indexes into that table for images, one sprite file, music and sound effects, frame
 * numbers inside the clock-number sprite, and integer IDs for text strings. The resource indexes
 * and k_strFileName must stay in step. k_strFileName[k_iSND_CHECK] yields "snd_check.mp3" only
 * because both the array and the constant put that file at 26. The sprite frame numbers and the
 * text IDs are separate numbering schemes that each start again at 0 and do not index
 * k_strFileName.
 */
package vn.com.welvorio.CC;

/**
 * Declared as an interface with only fields, so every member is implicitly public, static and
 * final and no instance exists. The explicit modifiers below repeat what the language already
 * applies, and a class can reach the constants by the interface name or by implementing it.
 */
public interface Res 
{
	/**
	 * Asset file names, one per resource index, where position in the array is the resource's
	 * identity. Inserting, removing or reordering an entry shifts the file that every later k_i
	 * index names unless the constants below are renumbered to match. Slots 0 to 23 are images
	 * plus the single sprite file at 10, 24 and 25 are music, and 26 to 29 are sound effects. The
	 * length, 30, has to equal k_iRESOURCE_NUM, and the trailing comments record which constant
	 * points at each slot.
	 */
	static final String[] k_strFileName ={
        "aim.png", //IMG[ 0] == k_iIMG_AIM
        "aim_zoom.png", //IMG[ 1] == k_iIMG_AIM_ZOOM
        "board.png", //IMG[ 2] == k_iIMG_BOARD
        "board_zoom.png", //IMG[ 3] == k_iIMG_BOARD_ZOOM
        "capsize_piece.png", //IMG[ 4] == k_iIMG_CAPSIZE_PIECE
        "capsize_piece_zoom.png", //IMG[ 5] == k_iIMG_CAPSIZE_PIECE_ZOOM
        "check_eff.png", //IMG[ 6] == k_iIMG_CHECK_EFF
        "check_eff_zoom.png", //IMG[ 7] == k_iIMG_CHECK_EFF_ZOOM
        "clock.png", //IMG[ 8] == k_iIMG_CLOCK
        "clocknumber.png", //IMG[ 9] == k_iIMG_CLOCKNUMBER
        "clocknumber.sprites", //SPRITE[ 0] == k_iSPRITE_CLOCKNUMBER
        "curr.png", //IMG[11] == k_iIMG_CURR
        "curr_zoom.png", //IMG[12] == k_iIMG_CURR_ZOOM
        "flip.png", //IMG[13] == k_iIMG_FLIP
        "flip_zoom.png", //IMG[14] == k_iIMG_FLIP_ZOOM
        "game_title.png", //IMG[15] == k_iIMG_GAME_TITLE
        "loading.png", //IMG[16] == k_iIMG_LOADING
        "pieces.png", //IMG[17] == k_iIMG_PIECES
        "pieces_zoom.png", //IMG[18] == k_iIMG_PIECES_ZOOM
        "pre.png", //IMG[19] == k_iIMG_PRE
        "pre_zoom.png", //IMG[20] == k_iIMG_PRE_ZOOM
        "select.png", //IMG[21] == k_iIMG_SELECT
        "select_zoom.png", //IMG[22] == k_iIMG_SELECT_ZOOM
        "title.png", //IMG[23] == k_iIMG_TITLE
        "msc_endgame.mp3", //MSC[24] == k_iMSC_ENDGAME
        "msc_mainmenu.mp3", //MSC[25] == k_iMSC_MAINMENU
        "snd_check.mp3", //SND[26] == k_iSND_CHECK
        "snd_move.mp3", //SND[27] == k_iSND_MOVE
        "snd_newgame.mp3", //SND[28] == k_iSND_NEWGAME
        "snd_select.mp3", //SND[29] == k_iSND_SELECT
    };
	
	/**
	 * Image indexes into k_strFileName. Where an image has a zoom file, its _ZOOM constant is the
	 * base index plus one, e.g. k_iIMG_BOARD is 2 and k_iIMG_BOARD_ZOOM is 3, matching "board.png"
	 * and "board_zoom.png" in the array.
	 */
	public final static int k_iIMG_AIM = 0;
    public final static int k_iIMG_AIM_ZOOM = 1;
    public final static int k_iIMG_BOARD = 2;
    public final static int k_iIMG_BOARD_ZOOM = 3;
    /**
     * The capsize piece image and its zoom partner take 4 and 5, keeping the base-plus-one pairing
     * that aim and board use at 0/1 and 2/3.
     */
    public final static int k_iIMG_CAPSIZE_PIECE = 4;
    public final static int k_iIMG_CAPSIZE_PIECE_ZOOM = 5;
    public final static int k_iIMG_CHECK_EFF = 6;
    public final static int k_iIMG_CHECK_EFF_ZOOM = 7;
    /**
     * Clock and clock-number images, 8 and 9, have no zoom entries, so the base-plus-one pairing
     * does not hold here: k_iIMG_CLOCK + 1 is the clock-number image.
     */
    public final static int k_iIMG_CLOCK = 8;
    public final static int k_iIMG_CLOCKNUMBER = 9;
    /**
     * The image indexes skip 10, because slot 10 of k_strFileName holds "clocknumber.sprites",
     * which k_iSPRITE_CLOCKNUMBER names. k_strFileName[k_iIMG_CURR] is k_strFileName[11],
     * "curr.png", and reading slot 10 as an image would fetch the sprite file instead.
     */
    public final static int k_iIMG_CURR = 11;
    public final static int k_iIMG_CURR_ZOOM = 12;
    /**
     * Flip image and its zoom file at 13 and 14, one more base-plus-one pair after curr at 11 and
     * 12.
     */
    public final static int k_iIMG_FLIP = 13;
    public final static int k_iIMG_FLIP_ZOOM = 14;
    /**
     * Game title and loading images sit at 15 and 16 with no zoom partner. k_iIMG_GAME_TITLE + 1
     * is therefore the loading image, not a zoomed title.
     */
    public final static int k_iIMG_GAME_TITLE = 15;
    public final static int k_iIMG_LOADING = 16;
    /**
     * Pieces, pre and select images continue the pairing at 17/18, 19/20 and 21/22, each zoom file
     * directly after its base file in k_strFileName.
     */
    public final static int k_iIMG_PIECES = 17;
    public final static int k_iIMG_PIECES_ZOOM = 18;
    public final static int k_iIMG_PRE = 19;
    public final static int k_iIMG_PRE_ZOOM = 20;
    public final static int k_iIMG_SELECT = 21;
    public final static int k_iIMG_SELECT_ZOOM = 22;
    /**
     * k_iIMG_TITLE, 23, is the last image slot, and the music constants start right after it at
     * 24.
     */
    public final static int k_iIMG_TITLE = 23;
    /**
     * Music indexes 24 and 25 name the two "msc_" mp3 files at the matching positions of
     * k_strFileName.
     */
    public final static int k_iMSC_ENDGAME = 24;
    public final static int k_iMSC_MAINMENU = 25;
    /**
     * Sound-effect indexes 26 to 29 name the "snd_" mp3 files. For example,
     * k_strFileName[k_iSND_MOVE] is k_strFileName[27], "snd_move.mp3".
     */
    public final static int k_iSND_CHECK = 26;
    public final static int k_iSND_MOVE = 27;
    public final static int k_iSND_NEWGAME = 28;
    public final static int k_iSND_SELECT = 29;
    /**
     * Count of entries in k_strFileName, one past the highest resource index 29, so a loop bounded
     * by it visits 0 to 29. It is a literal rather than k_strFileName.length, so adding a file
     * means raising it by hand along with the new index.
     */
    public final static int k_iRESOURCE_NUM = 30;
    /**
     * Index of the sprite file in k_strFileName. It is declared after the count, but its value,
     * 10, lies inside the image range between k_iIMG_CLOCKNUMBER and k_iIMG_CURR.
     */
    public final static int k_iSPRITE_CLOCKNUMBER = 10;
    /**
     * Frame numbers inside the clock-number sprite, not indexes into k_strFileName.
     * k_iCLOCKNUMBER_n_SPRITE_n equals n for n from 0 to 10, giving 11 frames. The numbers overlap
     * resource indexes, so k_iCLOCKNUMBER_10_SPRITE_10 and k_iSPRITE_CLOCKNUMBER are both 10 yet
     * refer to different things.
     */
    public final static int k_iCLOCKNUMBER_0_SPRITE_0 = 0;
    /**
     * Frame 10 is declared between frames 0 and 1. Declaration order has no effect on the values,
     * so pick a frame by the number in its name, not by its place in this list.
     */
    public final static int k_iCLOCKNUMBER_10_SPRITE_10 = 10;
    public final static int k_iCLOCKNUMBER_1_SPRITE_1 = 1;
    public final static int k_iCLOCKNUMBER_2_SPRITE_2 = 2;
    public final static int k_iCLOCKNUMBER_3_SPRITE_3 = 3;
    public final static int k_iCLOCKNUMBER_4_SPRITE_4 = 4;
    public final static int k_iCLOCKNUMBER_5_SPRITE_5 = 5;
    public final static int k_iCLOCKNUMBER_6_SPRITE_6 = 6;
    public final static int k_iCLOCKNUMBER_7_SPRITE_7 = 7;
    public final static int k_iCLOCKNUMBER_8_SPRITE_8 = 8;
    public final static int k_iCLOCKNUMBER_9_SPRITE_9 = 9;
    /**
     * Text string IDs, a third numbering that restarts at 0 and has nothing to do with
     * k_strFileName. The declared IDs fill 0 through 497, and k_iTEXT_NUM below gives their count.
     */
    public static final int k_iTEXT_APPNAME_ID = 0;
    /**
     * DRAW is declared before WIN and LOSE but takes 3, after them. By value the order is 0 app
     * name, 1 win, 2 lose, 3 draw, and a new ID must not reuse any of these.
     */
    public static final int k_iTEXT_DRAW_ID = 3;
    public static final int k_iTEXT_WIN_ID = 1;
    public static final int k_iTEXT_LOSE_ID = 2;
    public static final int k_iTEXT_USERNAME_ID = 4;
    public static final int k_iTEXT_PASSWORD_ID = 5;
    public static final int k_iTEXT_REMEMBER_PASSWORD_ID = 6;
    public static final int k_iTEXT_SIGNIN_ID = 7;
    public static final int k_iTEXT_HAVE_NO_ACCOUNT_ID = 8;
    public static final int k_iTEXT_CREATE_ACCOUNT_ID = 9;
    public static final int k_iTEXT_WRONG_SIGN_IN_INFO_ID = 10;
    /**
     * Connection and sign-in progress texts take consecutive IDs 11 to 14: cannot connect,
     * connecting, authenticating and getting account info, as named.
     */
    public static final int k_iTEXT_CANNOT_CONNECT_TO_SERVER_ID = 11;
    public static final int k_iTEXT_CONNECT_TO_SERVER_ID = 12;
    public static final int k_iTEXT_AUTHENTICATE_ID = 13;
    public static final int k_iTEXT_GET_ACCOUNT_INFO_ID = 14;
    public static final int k_iTEXT_TERMS_OF_USE_CONTENT_ID = 15;
    public static final int k_iTEXT_RETYPE_PASSWORD_ID = 16;
    public static final int k_iTEXT_MALE_ID = 17;
    public static final int k_iTEXT_FEMALE_ID = 18;
    public static final int k_iTEXT_SIGN_UP_ID = 19;
    public static final int k_iTEXT_SEND_SIGNUP_INFO_ID = 20;
    /**
     * Each sign-up field's help text sits directly below its error text: username 21 and 22,
     * password 23 and 24, email 25 and 26. The error ID is the help ID plus one.
     */
    public static final int k_iTEXT_USERNAME_HELP_ID = 21;
    public static final int k_iTEXT_USERNAME_ERROR_ID = 22;
    public static final int k_iTEXT_PASSWORD_HELP_ID = 23;
    public static final int k_iTEXT_PASSWORD_ERROR_ID = 24;
    public static final int k_iTEXT_EMAIL_HELP_ID = 25;
    public static final int k_iTEXT_EMAIL_ERROR_ID = 26;
    public static final int k_iTEXT_PASSWORD_NOT_MATCH_ID = 27;
    public static final int k_iTEXT_SIGN_UP_SUCCESSFULLY_ID = 28;
    public static final int k_iTEXT_AGREE_ID = 29;
    public static final int k_iTEXT_TERMS_OF_USE_ID = 30;
    public static final int k_iTEXT_EMAIL_ADDRESS_ID = 31;
    /**
     * Forgot-password texts run from 32 to 38, covering the label, the info text, the request, two
     * failure texts, the sending text and the sent confirmation.
     */
    public static final int k_iTEXT_FORGOT_PASSWORD_ID = 32;
    public static final int k_iTEXT_FORGOT_PASSWORD_INFO_ID = 33;
    public static final int k_iTEXT_REQUEST_PASSWORD_ID = 34;
    public static final int k_iTEXT_EMAIL_DOES_NOT_EXISTS_ID = 35;
    public static final int k_iTEXT_CANNOT_SEND_EMAIL_ID = 36;
    public static final int k_iTEXT_SEND_REQUEST_ID = 37;
    public static final int k_iTEXT_EMAIL_SENT_ID = 38;
    public static final int k_iTEXT_MUST_AGREE_ID = 39;
    public static final int k_iTEXT_CONNECT_ID = 40;
    /**
     * Sign-up conflict texts for an existing email and an existing username are 41 and 42, and 43
     * is the general unknown-error text that follows them.
     */
    public static final int k_iTEXT_SIGNUP_EMAIL_ALREADY_EXISTS_ID = 41;
    public static final int k_iTEXT_SIGNUP_USERNAME_ALREADY_EXISTS_ID = 42;
    public static final int k_iTEXT_UNKNOWN_ERROR_ID = 43;
    public static final int k_iTEXT_DISCONNECTED_ID = 44;
    public static final int k_iTEXT_ROOM_ID = 45;
    public static final int k_iTEXT_LOADING_ID = 46;
    public static final int k_iTEXT_USER_ONLINE_ID = 47;
    public static final int k_iTEXT_USER_OFFLINE_ID = 48;
    public static final int k_iTEXT_USER_NOT_EXIST_ID = 49;
    public static final int k_iTEXT_USER_NOT_ONLINE_ID = 50;
    public static final int k_iTEXT_SIGN_IN_ON_ANOTHER_LOCATION_ID = 51;
    public static final int k_iTEXT_NOT_UPDATE_YET_ID = 52;
    public static final int k_iTEXT_HALL_ID = 53;
    public static final int k_iTEXT_EDIT_INFO_ID = 54;
    public static final int k_iTEXT_TABLE_ID = 55;
    public static final int k_iTEXT_OFFLINE_ID = 56;
    public static final int k_iTEXT_FRIEND_ID = 57;
    public static final int k_iTEXT_NOT_HAVE_FRIEND_YET_ID = 58;
    public static final int k_iTEXT_FRIEND_CHAT_ID = 59;
    /**
     * Friend texts 57 to 65: the friend label, the empty-list text, the chat, delete, add and info
     * actions, the delete confirmation, info content and the loading text, in that value order.
     */
    public static final int k_iTEXT_FRIEND_DELETE_ID = 60;
    public static final int k_iTEXT_FRIEND_ADD_ID = 61;
    public static final int k_iTEXT_FRIEND_INFO_ID = 62;
    public static final int k_iTEXT_DELETE_FRIEND_CONFIRM_ID = 63;
    public static final int k_iTEXT_FRIEND_INFO_CONTENT_ID = 64;
    public static final int k_iTEXT_GET_FRIEND_INFO_ID = 65;
    /**
     * Level names: k_iTEXT_LEVEL_n_ID is 65 + n for n from 1 to 20, so level 7 maps to 72. A level
     * turned into an ID this way must keep n inside 1 to 20, since 86 already belongs to
     * k_iTEXT_RATING_0_ID.
     */
    public static final int k_iTEXT_LEVEL_1_ID = 66;
    public static final int k_iTEXT_LEVEL_2_ID = 67;
    public static final int k_iTEXT_LEVEL_3_ID = 68;
    public static final int k_iTEXT_LEVEL_4_ID = 69;
    public static final int k_iTEXT_LEVEL_5_ID = 70;
    public static final int k_iTEXT_LEVEL_6_ID = 71;
    public static final int k_iTEXT_LEVEL_7_ID = 72;
    public static final int k_iTEXT_LEVEL_8_ID = 73;
    public static final int k_iTEXT_LEVEL_9_ID = 74;
    public static final int k_iTEXT_LEVEL_10_ID = 75;
    public static final int k_iTEXT_LEVEL_11_ID = 76;
    public static final int k_iTEXT_LEVEL_12_ID = 77;
    public static final int k_iTEXT_LEVEL_13_ID = 78;
    public static final int k_iTEXT_LEVEL_14_ID = 79;
    public static final int k_iTEXT_LEVEL_15_ID = 80;
    public static final int k_iTEXT_LEVEL_16_ID = 81;
    public static final int k_iTEXT_LEVEL_17_ID = 82;
    public static final int k_iTEXT_LEVEL_18_ID = 83;
    public static final int k_iTEXT_LEVEL_19_ID = 84;
    public static final int k_iTEXT_LEVEL_20_ID = 85;
    /**
     * Rating names: k_iTEXT_RATING_n_ID is 86 + n for n from 0 to 5, e.g. rating 3 is 89. The next
     * ID, 92, is the unrelated name label.
     */
    public static final int k_iTEXT_RATING_0_ID = 86;
    public static final int k_iTEXT_RATING_1_ID = 87;
    public static final int k_iTEXT_RATING_2_ID = 88;
    public static final int k_iTEXT_RATING_3_ID = 89;
    public static final int k_iTEXT_RATING_4_ID = 90;
    public static final int k_iTEXT_RATING_5_ID = 91;
    /**
     * Field labels 92 to 102, as named: name, sex, join date, money, rating, level, experience,
     * win rate, and the win, lose and draw counts.
     */
    public static final int k_iTEXT_NAME_ID = 92;
    public static final int k_iTEXT_SEX_ID = 93;
    public static final int k_iTEXT_JOIN_DATE_ID = 94;
    public static final int k_iTEXT_MONEY_ID = 95;
    public static final int k_iTEXT_RATING_ID = 96;
    public static final int k_iTEXT_LEVEL_ID = 97;
    public static final int k_iTEXT_EXP_ID = 98;
    public static final int k_iTEXT_WIN_RATE_ID = 99;
    public static final int k_iTEXT_WIN_NUM_ID = 100;
    public static final int k_iTEXT_LOSE_NUM_ID = 101;
    public static final int k_iTEXT_DRAW_NUM_ID = 102;
    public static final int k_iTEXT_CHANGE_PASSWORD_ID = 103;
    public static final int k_iTEXT_CHANGE_EMAIL_ID = 104;
    public static final int k_iTEXT_PURCHASE_MONEY_INFO_ID = 105;
    public static final int k_iTEXT_GET_THIS_USER_INFO_ID = 106;
    /**
     * Change-password and change-email texts occupy 103 to 116. They cover the new and old field
     * labels at 107 to 110, their errors at 111 and 112, and the request and done texts in pairs
     * at 113/114 and 115/116.
     */
    public static final int k_iTEXT_NEW_PASSWORD_ID = 107;
    public static final int k_iTEXT_RETYPE_NEW_PASSWORD_ID = 108;
    public static final int k_iTEXT_OLD_PASSWORD_ID = 109;
    public static final int k_iTEXT_NEW_EMAIL_ID = 110;
    public static final int k_iTEXT_NEW_PASSWORD_ERROR_ID = 111;
    public static final int k_iTEXT_OLD_PASSWORD_ERROR_ID = 112;
    public static final int k_iTEXT_REQUEST_CHANGE_PASSWORD_ID = 113;
    public static final int k_iTEXT_CHANGE_PASSWORD_DONE_ID = 114;
    public static final int k_iTEXT_REQUEST_CHANGE_EMAIL_ID = 115;
    public static final int k_iTEXT_CHANGE_EMAIL_DONE_ID = 116;
    public static final int k_iTEXT_WELCOME_ID = 117;
    public static final int k_iTEXT_TOUCH_TO_PLAY_ID = 118;
    public static final int k_iTEXT_WATCH_REPLAY_ID = 119;
    public static final int k_iTEXT_SD_CARD_ID = 120;
    public static final int k_iTEXT_SD_CARD_NOT_FOUND_ID = 121;
    public static final int k_iTEXT_CHOOSE_YOUR_FILE_ID = 122;
    public static final int k_iTEXT_LOAD_REPLAY_ID = 123;
    public static final int k_iTEXT_FILE_WRONG_FORMAT_ID = 124;
    /**
     * Result and vote texts, 125 to 129, each pair a message followed by its title in ID order,
     * e.g. vote message 128 then vote title 129.
     */
    public static final int k_iTEXT_RESULT_MSG_ID = 125;
    public static final int k_iTEXT_STATISTICS_RESULT_ID = 126;
    public static final int k_iTEXT_RESULT_TITLE_ID = 127;
    public static final int k_iTEXT_VOTE_MSG_ID = 128;
    public static final int k_iTEXT_VOTE_TITLE_ID = 129;
    /**
     * Side names are adjacent, 130 red and 131 black, so k_iTEXT_RED_SIDE_ID plus a side offset of
     * 0 or 1 reaches either.
     */
    public static final int k_iTEXT_RED_SIDE_ID = 130;
    public static final int k_iTEXT_BLACK_SIDE_ID = 131;
    public static final int k_iTEXT_SAVE_REPLAY_ID = 132;
    public static final int k_iTEXT_TYPE_FILE_NAME_TO_SAVE_ID = 133;
    public static final int k_iTEXT_ASK_REQUEST_DRAW_ID = 134;
    public static final int k_iTEXT_REQUEST_DRAW_DENIED_ID = 135;
    public static final int k_iTEXT_GAME_OVER_ID = 136;
    public static final int k_iTEXT_VSCOM_ID = 137;
    public static final int k_iTEXT_VSPLAYER_ID = 138;
    public static final int k_iTEXT_CONTINUE_GAME_ID = 139;
    public static final int k_iTEXT_ASK_CONTINUE_GAME_ID = 140;
    public static final int k_iTEXT_PLAY_BEFORE_ID = 141;
    public static final int k_iTEXT_PLAYER_ID = 142;
    public static final int k_iTEXT_COM_BEFORE_ID = 143;
    public static final int k_iTEXT_COM_LEVEL_ID = 144;
    /**
     * Difficulty names are consecutive: 145 easy, 146 normal, 147 hard. An offset of 0, 1 or 2
     * from k_iTEXT_EASY_ID reaches each in turn.
     */
    public static final int k_iTEXT_EASY_ID = 145;
    public static final int k_iTEXT_NORMAL_ID = 146;
    public static final int k_iTEXT_HARD_ID = 147;
    public static final int k_iTEXT_PLAY_ID = 148;
    public static final int k_iTEXT_TITLE_OPTION_ID = 149;
    public static final int k_iTEXT_GO_TO_MAINMENU_ID = 150;
    public static final int k_iTEXT_QUIT_ID = 151;
    public static final int k_iTEXT_AGAIN_ID = 152;
    public static final int k_iTEXT_PLAY_OFFLINE_ID = 153;
    public static final int k_iTEXT_PLAY_ONLINE_ID = 154;
    public static final int k_iTEXT_LANGUAGE_ID = 155;
    public static final int k_iTEXT_SOUND_ID = 156;
    public static final int k_iTEXT_L_VN_ID = 157;
    public static final int k_iTEXT_L_EN_ID = 158;
    public static final int k_iTEXT_ABOUT_TITLE_ID = 159;
    public static final int k_iTEXT_EXIT_ID = 160;
    public static final int k_iTEXT_QUESTION_EXIT_ID = 161;
    public static final int k_iTEXT_S_ON_ID = 162;
    public static final int k_iTEXT_S_OFF_ID = 163;
    public static final int k_iTEXT_ABOUT_ID = 164;
    public static final int k_iTEXT_GAME_DESCRIPTION_ID = 165;
    public static final int k_iTEXT_GAME_DESCRIPTION_TITLE_ID = 166;
    public static final int k_iTEXT_END_GAME_ID = 167;
    public static final int k_iTEXT_QUESTION_ENDGAME_ID = 168;
    public static final int k_iTEXT_LIST_PLAYERS_IN_ROOM_ID = 169;
    public static final int k_iTEXT_LIST_PLAYERS_IN_TABLE_ID = 170;
    public static final int k_iTEXT_TABLE_NAME_ID = 171;
    /**
     * Table-management texts from 171 to 176: table name, kicked, no action, kick, full table and
     * not host, in value order.
     */
    public static final int k_iTEXT_KICKED_ID = 172;
    public static final int k_iTEXT_NOT_ACTION_ID = 173;
    public static final int k_iTEXT_KICK_ID = 174;
    public static final int k_iTEXT_FULL_TABLE_ID = 175;
    public static final int k_iTEXT_IS_NOT_HOST_ID = 176;
    public static final int k_iTEXT_MINUTES_ID = 177;
    public static final int k_iTEXT_TIME_PER_GAME_ID = 178;
    public static final int k_iTEXT_BET_MONEY_ID = 179;
    public static final int k_iTEXT_TYPE_CHESS_ID = 180;
    public static final int k_iTEXT_OK_ID = 181;
    public static final int k_iTEXT_CANCEL_ID = 182;
    public static final int k_iTEXT_CHESS_TUONG_ID = 183;
    public static final int k_iTEXT_CHESS_UP_ID = 184;
    public static final int k_iTEXT_NOT_FILL_INFO_ID = 185;
    public static final int k_iTEXT_NOT_ENOUGH_MONEY_ID = 186;
    public static final int k_iTEXT_OVER_TIME_PER_GAME_ID = 187;
    public static final int k_iTEXT_NOT_ENOUGH_MONEY_TO_PLAY_ID = 188;
    public static final int k_iTEXT_NOT_CHANGE_POSITION_ID = 189;
    public static final int k_iTEXT_EMOTION_ID = 190;
    public static final int k_iTEXT_CHANGE_EMOTION_ID = 191;
    public static final int k_iTEXT_USER_IN_ID = 192;
    public static final int k_iTEXT_USER_OUT_ID = 193;
    public static final int k_iTEXT_WAITING_FEEDBACK_ID = 194;
    public static final int k_iTEXT_ADD_FRIEND_SUSSCESS_ID = 195;
    public static final int k_iTEXT_ADD_FRIEND_FAIL_ID = 196;
    public static final int k_iTEXT_REQUEST_ADDFRIEND_ID = 197;
    public static final int k_iTEXT_YIELD_ID = 198;
    public static final int k_iTEXT_GO_OUT_ID = 199;
    public static final int k_iTEXT_QUESTION_GOOUT_ID = 200;
    public static final int k_iTEXT_TO_DRAW_ID = 201;
    public static final int k_iTEXT_DISCONNECT_ID = 202;
    public static final int k_iTEXT_QUESTION_DISCONNECT_ID = 203;
    public static final int k_iTEXT_INVITE_ID = 204;
    public static final int k_iTEXT_INVITE_CONTENT_ID = 205;
    public static final int k_iTEXT_NOT_IN_TABLE_ID = 206;
    public static final int k_iTEXT_CHANGE_POSITION_ID = 207;
    public static final int k_iTEXT_CANNOT_PLAY_ID = 208;
    public static final int k_iTEXT_CANNOT_START_GAME_ID = 209;
    public static final int k_iTEXT_SEND_TO_ID = 210;
    /**
     * The three chat audiences are consecutive, 211 hall, 212 room and 213 table, just after the
     * "send to" label at 210.
     */
    public static final int k_iTEXT_ALL_IN_HALL_ID = 211;
    public static final int k_iTEXT_ALL_IN_ROOM_ID = 212;
    public static final int k_iTEXT_ALL_IN_TABLE_ID = 213;
    public static final int k_iTEXT_CHAT_CONTENT_HINT_ID = 214;
    public static final int k_iTEXT_SEND_MESSAGE_HINT_ID = 215;
    public static final int k_iTEXT_SEND_MESSAGE_ID = 216;
    public static final int k_iTEXT_UPDATE_REQUIRED_ID = 217;
    public static final int k_iTEXT_UPDATE_REQUIRED_CONTENT_ID = 218;
    public static final int k_iTEXT_SEND_MESSAGE_CONFIRMED_ID = 219;
    public static final int k_iTEXT_SEND_MESSAGE_ERROR_ID = 220;
    public static final int k_iTEXT_SAVE_REPLAY_CAPSIZE_TAG_ID = 221;
    /**
     * Feedback and message-box texts 222 to 231. The three delete-message texts come last in the
     * order action 229, question 230 and error 231.
     */
    public static final int k_iTEXT_FEEDBACK_ID = 222;
    public static final int k_iTEXT_SYSTEM_ID = 223;
    public static final int k_iTEXT_FEEDBACK_CONFIRMED_ID = 224;
    public static final int k_iTEXT_NO_MESSAGE_ID = 225;
    public static final int k_iTEXT_TO_ID = 226;
    public static final int k_iTEXT_FROM_ID = 227;
    public static final int k_iTEXT_REPLY_ID = 228;
    public static final int k_iTEXT_DELETE_MESSAGE_ID = 229;
    public static final int k_iTEXT_QUESTION_DELETE_MESSAGE_ID = 230;
    public static final int k_iTEXT_ERROR_DELETE_MESSAGE_ID = 231;
    public static final int k_iTEXT_HELP_ID = 232;
    public static final int k_iTEXT_BACK_ID = 233;
    /**
     * Per-screen help texts take single IDs 234 to 245, one per screen as named, before the title
     * and content pairs start at 246.
     */
    public static final int k_iTEXT_HALL_HELP_ID = 234;
    public static final int k_iTEXT_USER_INFO_HELP_ID = 235;
    public static final int k_iTEXT_ROOM_HELP_ID = 236;
    public static final int k_iTEXT_TABLE_HELP_ID = 237;
    public static final int k_iTEXT_ONLINE_GAME_HELP_ID = 238;
    public static final int k_iTEXT_ONLINE_CAPSIZE_GAME_HELP_ID = 239;
    public static final int k_iTEXT_GAME_HELP_ID = 240;
    public static final int k_iTEXT_VSHUMAN_HELP_ID = 241;
    public static final int k_iTEXT_REPLAY_HELP_ID = 242;
    public static final int k_iTEXT_CAPSIZE_GAME_HELP_ID = 243;
    public static final int k_iTEXT_VSHUMAN_CAPSIZE_HELP_ID = 244;
    public static final int k_iTEXT_GUI_HELP_ID = 245;
    /**
     * From 246 to 311, help texts come as title and content pairs. In this stretch the content ID
     * is the title ID plus one and each title is even, e.g. option help is 246 and 247 and load
     * help is 310 and 311.
     */
    public static final int k_iTEXT_OPTIONHELPTITLE_ID = 246;
    public static final int k_iTEXT_OPTIONHELPCONTENT_ID = 247;
    public static final int k_iTEXT_USERINFOHELPTITLE_ID = 248;
    public static final int k_iTEXT_USERINFOHELPCONTENT_ID = 249;
    public static final int k_iTEXT_FRIENDLISTHELPTITLE_ID = 250;
    public static final int k_iTEXT_FRIENDLISTHELPCONTENT_ID = 251;
    public static final int k_iTEXT_PINGHELPTITLE_ID = 252;
    public static final int k_iTEXT_PINGHELPCONTENT_ID = 253;
    public static final int k_iTEXT_CHATHELPTITLE_ID = 254;
    public static final int k_iTEXT_CHATHELPCONTENT_ID = 255;
    public static final int k_iTEXT_CHATSENDBTNHELPTITLE_ID = 256;
    public static final int k_iTEXT_CHATSENDBTNHELPCONTENT_ID = 257;
    public static final int k_iTEXT_CHATEMOTIONHELPTITLE_ID = 258;
    public static final int k_iTEXT_CHATEMOTIONHELPCONTENT_ID = 259;
    public static final int k_iTEXT_CHATSHOWCHATLOGHELPTITLE_ID = 260;
    public static final int k_iTEXT_CHATSHOWCHATLOGHELPCONTENT_ID = 261;
    public static final int k_iTEXT_USERSLISTHELPTITLE_ID = 262;
    public static final int k_iTEXT_USERLISTHELPCONTENT_ID = 263;
    public static final int k_iTEXT_TABLEHELPTITLE_ID = 264;
    public static final int k_iTEXT_TABLEHELPCONTENT_ID = 265;
    public static final int k_iTEXT_OPPHELPTITLE_ID = 266;
    public static final int k_iTEXT_OPPHELPCONTENT_ID = 267;
    public static final int k_iTEXT_HOSTHELPTITLE_ID = 268;
    public static final int k_iTEXT_HOSTHELPCONTENT_ID = 269;
    public static final int k_iTEXT_OBSHELPTITLE_ID = 270;
    public static final int k_iTEXT_OBSHELPCONTENT_ID = 271;
    public static final int k_iTEXT_PLAYHELPTITLE_ID = 272;
    public static final int k_iTEXT_PLAYHELPCONTENT_ID = 273;
    public static final int k_iTEXT_LEVELHELPTITLE_ID = 274;
    public static final int k_iTEXT_LEVELHELPCONTENT_ID = 275;
    public static final int k_iTEXT_HOSTPOSHELPTITLE_ID = 276;
    public static final int k_iTEXT_HOSTPOSHELPCONTENT_ID = 277;
    public static final int k_iTEXT_OPPPOSHELPTITLE_ID = 278;
    public static final int k_iTEXT_OPPPOSHELPCONTENT_ID = 279;
    public static final int k_iTEXT_OBSPOSHELPTITLE_ID = 280;
    public static final int k_iTEXT_OBSPOSHELPCONTENT_ID = 281;
    public static final int k_iTEXT_KEYHELPTITLE_ID = 282;
    public static final int k_iTEXT_KEYHELPCONTENT_ID = 283;
    public static final int k_iTEXT_READYHELPTITLE_ID = 284;
    public static final int k_iTEXT_READYHELPCONTENT_ID = 285;
    public static final int k_iTEXT_MONEYHELPTITLE_ID = 286;
    public static final int k_iTEXT_MONEYHELPCONTENT_ID = 287;
    public static final int k_iTEXT_RATINGHELPTITLE_ID = 288;
    public static final int k_iTEXT_RATINGHELPCONTENT_ID = 289;
    public static final int k_iTEXT_HOSTOPTIONHELPTITLE_ID = 290;
    public static final int k_iTEXT_HOSTOPTIONHELPCONTENT_ID = 291;
    public static final int k_iTEXT_STARTHELPTITLE_ID = 292;
    public static final int k_iTEXT_STARTHELPCONTENT_ID = 293;
    public static final int k_iTEXT_CLOCKHELPTITLE_ID = 294;
    public static final int k_iTEXT_CLOCKHELPCONTENT_ID = 295;
    public static final int k_iTEXT_TIMERPERTURNHELPTITLE_ID = 296;
    public static final int k_iTEXT_TIMERPERTURNHELPCONTENT_ID = 297;
    public static final int k_iTEXT_TIMERHELPTITLE_ID = 298;
    public static final int k_iTEXT_TIMERHELPCONTENT_ID = 299;
    public static final int k_iTEXT_UNDOHELPTITLE_ID = 300;
    public static final int k_iTEXT_UNDOHELPCONTENT_ID = 301;
    public static final int k_iTEXT_FIRSTMOVEHELPTITLE_ID = 302;
    public static final int k_iTEXT_FIRSTMOVEHELPCONTENT_ID = 303;
    public static final int k_iTEXT_PREMOVEHELPTITLE_ID = 304;
    public static final int k_iTEXT_PREMOVEHELPCONTENT_ID = 305;
    public static final int k_iTEXT_NEXTMOVEHELPTITLE_ID = 306;
    public static final int k_iTEXT_NEXTMOVEHELPCONTENT_ID = 307;
    public static final int k_iTEXT_LASTMOVEHELPTITLE_ID = 308;
    public static final int k_iTEXT_LASTMOVEHELPCONTENT_ID = 309;
    public static final int k_iTEXT_LOADHELPTITLE_ID = 310;
    public static final int k_iTEXT_LOADHELPCONTENT_ID = 311;
    public static final int k_iTEXT_BAN_ACCOUNT_ID = 312;
    public static final int k_iTEXT_NEVER_LIFT_ID = 313;
    public static final int k_iTEXT_INVALID_MOVE_INDEX_ID = 314;
    public static final int k_iTEXT_INPUT_NAME_ID = 315;
    public static final int k_iTEXT_INPUT_HOST_NAME_ID = 316;
    public static final int k_iTEXT_INPUT_OPP_NAME_ID = 317;
    /**
     * Replay sort orders are consecutive, 318 newest to 321 most viewed. An order index of 0 to 3
     * added to k_iTEXT_NEWEST_ID selects one.
     */
    public static final int k_iTEXT_NEWEST_ID = 318;
    public static final int k_iTEXT_MOST_LIKED_ID = 319;
    public static final int k_iTEXT_MOST_COMMENTED_ID = 320;
    public static final int k_iTEXT_MOST_VIEWED_ID = 321;
    public static final int k_iTEXT_SEARCH_ID = 322;
    public static final int k_iTEXT_ORDER_BY_ID = 323;
    public static final int k_iTEXT_TXTDESCSEARCH_ID = 324;
    public static final int k_iTEXT_SEARCH_INFO_ID = 325;
    public static final int k_iTEXT_UPLOADER_ID = 326;
    /**
     * Challenging-replay texts are spread across 327 to 338 and again at 332 to 334. The two
     * general checks are 335 face off and 336 missing, both sitting between save and create.
     */
    public static final int k_iTEXT_CHALLENGING_REPLAY_ID = 327;
    public static final int k_iTEXT_REPLAY_NOT_FOUND_ID = 328;
    public static final int k_iTEXT_DESCRIPTION_ID = 329;
    public static final int k_iTEXT_GO_TO_PAGE_ID = 330;
    public static final int k_iTEXT_PAGE_INDEX_INPUT_ID = 331;
    public static final int k_iTEXT_SAVE_CHALLENGING_REPLAY_ID = 332;
    public static final int k_iTEXT_INVALID_CHALLENGING_REPLAY_ID = 333;
    public static final int k_iTEXT_CHALLENGING_REPLAY_NAME_ID = 334;
    public static final int k_iTEXT_GENERAL_FACE_OFF_ID = 335;
    public static final int k_iTEXT_GENERAL_IS_MISSING_ID = 336;
    public static final int k_iTEXT_CREATE_CHALLENGING_REPLAY_ID = 337;
    public static final int k_iTEXT_SOLVE_CHALLENGING_REPLAY_ID = 338;
    public static final int k_iTEXT_FILE_NAME_ID = 339;
    public static final int k_iTEXT_UPLOAD_REPLAY_ID = 340;
    public static final int k_iTEXT_DETAILS_ID = 341;
    public static final int k_iTEXT_INVALID_FORMAT_ID = 342;
    public static final int k_iTEXT_UPLOAD_REPLAY_SUCCESSFULLY_ID = 343;
    public static final int k_iTEXT_UPLOAD_REPLAY_FAILED_ID = 344;
    public static final int k_iTEXT_POST_COMMENT_ID = 345;
    /**
     * Recharge texts 346 to 349 follow the order action, info, success, failure. Success and
     * failure are adjacent, so the result can be chosen by adding 0 or 1 to 348.
     */
    public static final int k_iTEXT_RECHARGE_ID = 346;
    public static final int k_iTEXT_RECHARGE_INFO_ID = 347;
    public static final int k_iTEXT_RECHARGE_SUCCESSFUL_ID = 348;
    public static final int k_iTEXT_RECHARGE_FAIL_ID = 349;
    public static final int k_iTEXT_REPLAY_ID = 350;
    public static final int k_iTEXT_REPLAY_INFO_ID = 351;
    public static final int k_iTEXT_NOT_HAVE_COMMENT_YET_ID = 352;
    /**
     * Comment texts run from 352 to 361. Like is 359 and dislike is 361, with remove comment at
     * 360 between them, so they are not adjacent.
     */
    public static final int k_iTEXT_COMMENT_ID = 353;
    public static final int k_iTEXT_TOP_COMMENT_ID = 354;
    public static final int k_iTEXT_ATTACH_MOVE__ID = 355;
    public static final int k_iTEXT_REMOVE_ATTACHED_MOVES_ID = 356;
    public static final int k_iTEXT_COMMENTATOR_INFO_ID = 357;
    public static final int k_iTEXT_WATCH_ATTACH_MOVE_ID = 358;
    public static final int k_iTEXT_LIKE_ID = 359;
    public static final int k_iTEXT_REMOVE_COMMENT_ID = 360;
    public static final int k_iTEXT_DISLIKE_ID = 361;
    public static final int k_iTEXT_FIRST_PLAYER_ID = 362;
    public static final int k_iTEXT_SECOND_PLAYER_ID = 363;
    public static final int k_iTEXT_ALL_TYPE_OF_CHESS_ID = 364;
    public static final int k_iTEXT_SEARCH_RESULT_ID = 365;
    public static final int k_iTEXT_REPLAYTUBE_ID = 366;
    /**
     * Rank-search texts 367 to 370: name prompt, info, player not found and no rank, in value
     * order.
     */
    public static final int k_iTEXT_FIND_RANK_NAME_ID = 367;
    public static final int k_iTEXT_FIND_RANK_INFO_ID = 368;
    public static final int k_iTEXT_NOT__FOUND_PLAYER_NAME_ID = 369;
    public static final int k_iTEXT_NO_RANK_ID = 370;
    /**
     * In the help block from 371 to 414, most titles are followed by their content at title plus
     * one. The IDs 371, 379, 384, 385 and 398 stand alone with no partner, and 378 is an unrelated
     * uploader-name label.
     */
    public static final int k_iTEXT_TXTINFOTABHELPCONTENT_ID = 371;
    public static final int k_iTEXT_TXTRANKTABHELPTITLE_ID = 372;
    public static final int k_iTEXT_TXTRANKTABHELPCONTENT_ID = 373;
    public static final int k_iTEXT_TXTINBOXTABHELPTITLE_ID = 374;
    public static final int k_iTEXT_TXTINBOXTABHELPCONTENT_ID = 375;
    public static final int k_iTEXT_TXTOUTBOXTABHELPTITLE_ID = 376;
    public static final int k_iTEXT_TXTOUTBOXTABHELPCONTENT_ID = 377;
    public static final int k_iTEXT_UPLOADER_NAME_ID = 378;
    public static final int k_iTEXT_TXTCREATECHALLENGINGREPLAYHELP_ID = 379;
    public static final int k_iTEXT_TXTREMOVEHELPTITLE_ID = 380;
    public static final int k_iTEXT_TXTREMOVEHELPCONTENT_ID = 381;
    public static final int k_iTEXT_TXTSAVEHELPTITLE_ID = 382;
    public static final int k_iTEXT_TXTSAVEHELPCONTENT_ID = 383;
    public static final int k_iTEXT_TXTSOLVECHALLENGINGREPLAYHELP_ID = 384;
    public static final int k_iTEXT_TXTREPLAYTUBEHELP_ID = 385;
    public static final int k_iTEXT_TXTUPLOADHELPTITLE_ID = 386;
    public static final int k_iTEXT_TXTUPLOADHELPCONTENT_ID = 387;
    public static final int k_iTEXT_TXTREFRESHHELPTITLE_ID = 388;
    public static final int k_iTEXT_TXTREFRESHHELPCONTENT_ID = 389;
    public static final int k_iTEXT_TXTREPLAYLISTHELPTITLE_ID = 390;
    public static final int k_iTEXT_TXTREPLAYLISTHELPCONTENT_ID = 391;
    public static final int k_iTEXT_TXTSEARCHHELPTITLE_ID = 392;
    public static final int k_iTEXT_TXTSEARCHHELPCONTENT_ID = 393;
    public static final int k_iTEXT_TXTBOOKMARKHELPTITLE_ID = 394;
    public static final int k_iTEXT_TXTBOOKMARKHELPCONTENT_ID = 395;
    public static final int k_iTEXT_TXTREPLAYHELPTITLE_ID = 396;
    public static final int k_iTEXT_TXTREPLAYHELPCONTENT_ID = 397;
    public static final int k_iTEXT_TXTONLINEREPLAYHELP_ID = 398;
    /**
     * After the lone 398, the pairs start again with odd titles, 399 and 400 for record help.
     * Parity no longer tells a title from its content here.
     */
    public static final int k_iTEXT_TXTRECORDHELPTITLE_ID = 399;
    public static final int k_iTEXT_TXTRECORDHELPCONTENT_ID = 400;
    public static final int k_iTEXT_TXTBTNBOOKMARKHELPTITLE_ID = 401;
    public static final int k_iTEXT_TXTBTNBOOKMARKHELPCONTENT_ID = 402;
    public static final int k_iTEXT_TXTLIKEHELPTITLE_ID = 403;
    public static final int k_iTEXT_TXTLIKEHELPCONTENT_ID = 404;
    public static final int k_iTEXT_TXTRECORDSTATUSHELPTITLE_ID = 405;
    public static final int k_iTEXT_TXTRECORDSTATUSHELPCONTENT_ID = 406;
    public static final int k_iTEXT_TXTSAVEDSTATUSHELPTITLE_ID = 407;
    public static final int k_iTEXT_TXTSAVEDSTATUSHELPCONTENT_ID = 408;
    public static final int k_iTEXT_TXTATTACHHELPTITLE_ID = 409;
    public static final int k_iTEXT_TXTATTACHHELPCONTENT_ID = 410;
    public static final int k_iTEXT_TXTRESETHELPTITLE_ID = 411;
    public static final int k_iTEXT_TXTRESETHELPCONTENT_ID = 412;
    public static final int k_iTEXT_TXTSAVEREPLAYHELPTITLE_ID = 413;
    public static final int k_iTEXT_TXTSAVEREPLAYHELPCONTENT_ID = 414;
    public static final int k_iTEXT_REPLAY_HAS_BEEN_SAVED_TO_SDCARD_ID = 415;
    public static final int k_iTEXT_END_REPLAY_ID = 416;
    public static final int k_iTEXT_OPPONENT_ID = 417;
    public static final int k_iTEXT_CHOOSE_TYPE_CHESS_ID = 418;
    public static final int k_iTEXT_UPDATE_CONFIRM_ID = 419;
    public static final int k_iTEXT_TOUCH_SUPPPORT_ID = 420;
    /**
     * The two time-out texts are adjacent, 421 for move time and 422 for game time. The leave and
     * request-lose texts follow at 423 and 424.
     */
    public static final int k_iTEXT_RUN_OUT_OF_MOVE_TIME_ID = 421;
    public static final int k_iTEXT_RUN_OUT_OF_GAME_TIME_ID = 422;
    public static final int k_iTEXT_GO_OUT_OF_GAME_ID = 423;
    public static final int k_iTEXT_REQUEST_LOSE_ID = 424;
    /**
     * Training-room texts 425 to 427: the label, the login refusal and the room rules. 428
     * reconnect and 429 to 431, the cannot-draw, cannot-play and cannot-leave texts, come after
     * them.
     */
    public static final int k_iTEXT_TRAIN_ID = 425;
    public static final int k_iTEXT_NOT_ALLOW_LOGIN_TRAIN_ROOM_ID = 426;
    public static final int k_iTEXT_LAW_TRAIN_ROOM_ID = 427;
    public static final int k_iTEXT_RECONNECT_ID = 428;
    public static final int k_iTEXT_CANNOT_REQUEST_DRAW_ID = 429;
    public static final int k_iTEXT_CANNOT_PLAY_GAME_ID = 430;
    public static final int k_iTEXT_CANNOT_GO_OUT_ID = 431;
    /**
     * How-to-move choices: by value, fast move 433 comes before confirmed move 434, though the
     * declarations list confirmed first. Use the constants, not the line order, when stepping
     * through these.
     */
    public static final int k_iTEXT_HOW_TO_MOVE_ID = 432;
    public static final int k_iTEXT_CONFIRMED_MOVE_ID = 434;
    public static final int k_iTEXT_FAST_MOVE_ID = 433;
    public static final int k_iTEXT_QUICK_PLAY_ID = 435;
    /**
     * Money thresholds 436 to 440 rise in the order of the numbers in their names, and
     * k_iTEXT_ALL_ID follows at 441. Adding 0 to 5 to 436 covers the five thresholds and then all.
     */
    public static final int k_iTEXT_MORE_THAN_1000_ID = 436;
    public static final int k_iTEXT_MORE_THAN_10000_ID = 437;
    public static final int k_iTEXT_MORE_THAN_20000_ID = 438;
    public static final int k_iTEXT_MORE_THAN_50000_ID = 439;
    public static final int k_iTEXT_MORE_THAN_100000_ID = 440;
    public static final int k_iTEXT_ALL_ID = 441;
    public static final int k_iTEXT_TABLE_NOT_FOUND_ID = 442;
    public static final int k_iTEXT_CAPTURED_PIECES_ID = 443;
    /**
     * Piece names are 444 to 450, with cannon at 445 and horse at 446, the reverse of their
     * declaration order. The full value order is chariot, cannon, horse, elephant, advisor,
     * general, pawn.
     */
    public static final int k_iTEXT_CHARIOT_ID = 444;
    public static final int k_iTEXT_HORSE_ID = 446;
    public static final int k_iTEXT_CANNON_ID = 445;
    public static final int k_iTEXT_ELEPHANT_ID = 447;
    public static final int k_iTEXT_ADVISOR_ID = 448;
    public static final int k_iTEXT_GENERAL_ID = 449;
    public static final int k_iTEXT_PAWN_ID = 450;
    public static final int k_iTEXT_VIBRATE_ID = 451;
    public static final int k_iTEXT_SIGN_UP_ONCE_PER_DAY_ID = 452;
    public static final int k_iTEXT_INTO_TABLE_ID = 453;
    public static final int k_iTEXT_INTO_ROOM_ID = 454;
    public static final int k_iTEXT_CONFIGURATION_ID = 455;
    public static final int k_iTEXT_HIGHLY_CAPABLE_ID = 456;
    public static final int k_iTEXT_GIANT_ID = 457;
    /**
     * Room names: k_iTEXT_ROOM_n_ID is 457 + n for n from 1 to 5, e.g. room 4 is 461. The 463
     * after them is the room level label, not a sixth room.
     */
    public static final int k_iTEXT_ROOM_1_ID = 458;
    public static final int k_iTEXT_ROOM_2_ID = 459;
    public static final int k_iTEXT_ROOM_3_ID = 460;
    public static final int k_iTEXT_ROOM_4_ID = 461;
    public static final int k_iTEXT_ROOM_5_ID = 462;
    public static final int k_iTEXT_ROOM_LEVEL_ID = 463;
    public static final int k_iTEXT_PID_ID = 464;
    public static final int k_iTEXT_ADDRESS_ID = 465;
    public static final int k_iTEXT_GAME_ID = 466;
    /**
     * Start-up progress texts are consecutive: 467 check data, 468 download data and 469 logging
     * in.
     */
    public static final int k_iTEXT_CHECK_DATA_ID = 467;
    public static final int k_iTEXT_DOWNLOAD_DATA_ID = 468;
    public static final int k_iTEXT_LOGGING_IN_ID = 469;
    public static final int k_iTEXT_DAY_ID = 470;
    public static final int k_iTEXT_SHELF_ID = 471;
    public static final int k_iTEXT_KIND_OF_ITEM_ID = 472;
    public static final int k_iTEXT_SHOP_ID = 473;
    public static final int k_iTEXT_BOUGHT_ID = 474;
    /**
     * Purchase outcome texts 476 to 479 are success, already bought, not enough money and unknown
     * error, as named. 475 just before them is the purchase question.
     */
    public static final int k_iTEXT_BUY_ITEM_QUESTION_ID = 475;
    public static final int k_iTEXT_BUY_ITEM_SUCCESSFULLY_BOUGHT_ID = 476;
    public static final int k_iTEXT_BUY_ITEM_ALREADY_BOUGHT_ID = 477;
    public static final int k_iTEXT_BUY_ITEM_NOT_ENOUGH_MONEY_TO_BUY_ID = 478;
    public static final int k_iTEXT_BUY_ITEM_UNKNOWN_ERROR_ID = 479;
    public static final int k_iTEXT_BUY_ID = 480;
    public static final int k_iTEXT_EMPTY_BOUGHT_ID = 481;
    public static final int k_iTEXT_BOUGHT_ITEM_INFO_ID = 482;
    public static final int k_iTEXT_CANNOT_USE_ITEM_ID = 483;
    public static final int k_iTEXT_ITEM_USED_ID = 484;
    public static final int k_iTEXT_USE_ITEM_ID = 485;
    public static final int k_iTEXT_TIMES_ID = 486;
    public static final int k_iTEXT_UNLIMITED_ID = 487;
    public static final int k_iTEXT_ASKING_USE_ITEM_ID = 488;
    public static final int k_iTEXT_AUTO_USE_ITEM_ID = 489;
    public static final int k_iTEXT_HAVE_MONEY_ID = 490;
    public static final int k_iTEXT_SHOP_HELP_ID = 491;
    public static final int k_iTEXT_USING_ITEM_ID = 492;
    /**
     * Stop-using-item texts 493 to 495 follow the order question, done, failure, right after the
     * in-use text at 492.
     */
    public static final int k_iTEXT_ASK_STOP_USING_ITEM_ID = 493;
    public static final int k_iTEXT_ALREADY_STOP_USING_ITEM_ID = 494;
    public static final int k_iTEXT_CANNOT_STOP_USING_ITEM_ID = 495;
    /**
     * Friend-add and invite error texts take the last two IDs, 496 and 497.
     */
    public static final int k_iTEXT_ERROR_ADD_FRIEND_ID = 496;
    public static final int k_iTEXT_ERROR_INVITE_ID = 497;
    /**
     * Number of text IDs, one past the largest ID 497, so an array of this length has a slot for
     * every ID from 0 to 497. It is a literal, so adding a text means giving it 498 and raising
     * this value to 499.
     */
    public static final int k_iTEXT_NUM = 498;
    
}
