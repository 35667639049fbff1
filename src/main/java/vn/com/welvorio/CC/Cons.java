/*
 * Collects the enums and data holders that the screens, the menus and the network code share. Each
 * SCREEN picks one of the fixed id arrays below through LoadingScript, and any screen not named in
 * the switch gets the empty array, so nothing is loaded for it. QuickAction colours its chat
 * bubble rows by MessageType. The three holder classes are bare public fields with no checks and
 * no defaults beyond Java's 0, false and null.
 */
package vn.com.welvorio.CC;

/**
 * The screens, menus and wire values shared by the game. Enum ordinals cross the wire and index
 * menus and text tables: keep their order.
 */
public interface Cons extends Res {

	enum SCREEN {
		SPLASH, GAME, ONLINE_GAME, ONLINE_CAPSIZEGAME, CREATE_CHALLENGING_REPLAY, SOLVE_CHALLENGING_REPLAY,
		VS_HUMAN, VS_HUMAN_CAPSIZE, REPLAY, CAPSIZE_REPLAY, MAINMENU, OFFLINE_OPTION, OFFLINE_COTUONG,
		OFFLINE_COUP, OFFLINE_COTHE, OPTION_NEWGAME, ABOUT, GAME_DESC, LOGIN, SIGNUP, RESEND_PASSWORD, HALL,
		ROOM, TABLE, EDIT_INFO, REPLAYTUBE, RANK, SHOP, ONLINE_REPLAY;

		/**
		 * GAME_SCRIPT is VS_HUMAN_SCRIPT plus ids 8 and 10, which SOLVE_SCRIPT also loads; the
		 * online scripts add 0 and 1, and the capsize scripts add 4, 5, 13 and 14.
		 */
		private static final int[] GAME_SCRIPT = { 2, 3, 6, 7, 8, 10, 11, 12, 17, 18, 19, 20, 21, 22, 24, 26, 27, 28, 29 };
		private static final int[] VS_HUMAN_SCRIPT = { 2, 3, 6, 7, 11, 12, 17, 18, 19, 20, 21, 22, 24, 26, 27, 28, 29 };
		private static final int[] VS_HUMAN_CAPSIZE_SCRIPT = { 2, 3, 4, 5, 6, 7, 11, 12, 13, 14, 17, 18, 19, 20, 21, 22, 24, 26, 27, 28, 29 };
		private static final int[] ONLINE_GAME_SCRIPT = { 0, 1, 2, 3, 6, 7, 11, 12, 17, 18, 19, 20, 21, 22, 24, 26, 27, 28, 29 };
		private static final int[] ONLINE_CAPSIZEGAME_SCRIPT = { 0, 1, 2, 3, 4, 5, 6, 7, 11, 12, 13, 14, 17, 18, 19, 20, 21, 22, 24, 26, 27, 28, 29 };
		private static final int[] ONLINE_REPLAY_SCRIPT = { 2, 4, 11, 13, 17, 19, 21, 27, 28, 29 };
		private static final int[] SOLVE_SCRIPT = { 2, 6, 8, 10, 11, 17, 19, 21, 24, 26, 27, 28, 29 };
		private static final int[] CREATE_SCRIPT = { 2, 17, 21, 27, 29 };
		private static final int[] REPLAY_SCRIPT = { 2, 17 };
		private static final int[] CAPSIZE_REPLAY_SCRIPT = { 2, 4, 13, 17 };
		private static final int[] MAINMENU_SCRIPT = { 15, 23, 25 };
		private static final int[] NONE = {};

		/** The ids (indexes of k_strFileName and Assets.pool) that Screen_Loading loads for this screen. */
		public int[] LoadingScript() {
			// Returns the shared static array itself, so a caller that writes into it changes the
			// script of every later load of that screen.
			switch (this) {
			case GAME: return GAME_SCRIPT;
			case VS_HUMAN: return VS_HUMAN_SCRIPT;
			case VS_HUMAN_CAPSIZE: return VS_HUMAN_CAPSIZE_SCRIPT;
			case ONLINE_GAME: return ONLINE_GAME_SCRIPT;
			case ONLINE_CAPSIZEGAME: return ONLINE_CAPSIZEGAME_SCRIPT;
			case ONLINE_REPLAY: return ONLINE_REPLAY_SCRIPT;
			case SOLVE_CHALLENGING_REPLAY: return SOLVE_SCRIPT;
			case CREATE_CHALLENGING_REPLAY: return CREATE_SCRIPT;
			case REPLAY: return REPLAY_SCRIPT;
			case CAPSIZE_REPLAY: return CAPSIZE_REPLAY_SCRIPT;
			case MAINMENU: return MAINMENU_SCRIPT;
			// SPLASH, the offline and account menus, HALL, ROOM, TABLE, SHOP and the other
			// unlisted screens all share NONE, of length 0.
			default: return NONE;
			}
		}
	}

	enum MessageType { INFO, PUBLIC, PRIVATE, SYSTEM }

	enum PauseMenu { HELP, LOAD, AGAIN, CHOOSE_OPPONENT, END_GAME, GOMAINMENU }

	enum FriendMenu { CHAT, INFO, DELETE, SEND_MESSAGE, INVITE }

	enum OptionGameMenu { TOUCH_SUPPORT, LANGUAGE, SOUND, VIBRATE }

	enum OnlineGameOption {
		HELP, FEEDBACK, INVITE, BACK, DISCONNECT, DRAW, LOSE, CONFIG, SOUND, GOOUT, CAPTURED_PIECES, HOW_TO_MOVE, VIBRATE
	}

	enum PosInTable { HOST, OPP, OBSERVERS }

	enum Turn { HOST, OPP }

	enum Reason { RUN_OUT_OF_MOVE_TIME, RUN_OUT_OF_GAME_TIME, GO_OUT_OF_GAME, REQUEST_LOSE }

	enum Result { HOST_WIN, OPP_WIN, DRAW }

	enum ChessType { TUONG }

	/** On the wire: ordinal + 1. */
	enum ReplayType { CLASSIC, CAPSIZE, CHALLENGING }

	/** The order of the ReplayTube lists, as the spinner shows them. */
	enum Order { NEWEST, MOST_VIEWED, MOST_LIKED, MOST_COMMENTED }

	class CommentInfo {
		/** -1 marks the "loading" row. */
		public int id;
		public int commentatorID;
		public String commentatorName;
		public String content;
		public String date;
		public boolean isHaveAttachedMoves;
		public boolean isLiked;
		public int likeCount;
		public int[] attachedMoves;
	}

	/**
	 * type holds the enum; per ReplayType the wire carries ordinal + 1, so a CAPSIZE replay
	 * arrives as 2.
	 */
	class ReplayInfo {
		public int id;
		public String name;
		public String desc;
		public String uploader;
		public String date;
		public int viewCount;
		public int likeCount;
		public int commentCount;
		public ReplayType type;
	}

	class ReplayFileInfo {
		public ReplayType type;
		public String info;
		public String name1;
		public String name2;
		public int[] content;
	}
}
