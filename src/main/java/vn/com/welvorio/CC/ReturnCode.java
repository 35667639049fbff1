/*
 * Defines the integer result codes returned by operations such as sign-in, sign-up, play and
 * friend requests, and turns each code into a display message. Zero marks an unknown error and one
 * marks success. GetMessage takes messages either from the Text.pool table by index or from fixed
 * English literals.
 */
package vn.com.welvorio.CC;

public class ReturnCode implements Cons {
	// Result codes, negative values mean failure
	public static final int k_iUNKNOWN_ERROR 					= 0;
	
	public static final int k_iDONE 							= 1;
	
	public static final int k_iSIGNIN_FAIL						= -1;
	public static final int k_iSIGNUP_EMAIL_ALREADY_EXISTS 		= -2;
	public static final int k_iSIGNUP_USERNAME_ALREADY_EXISTS 	= -3;
	public static final int k_iUSER_NOT_FOUND 					= -4;
	public static final int k_iCAN_NOT_SIGN_IN_ANOTHER_ACCOUNT 	= -5;
	public static final int k_iCONFIG_NOT_FOUND 				= -6;
	public static final int k_iCAN_NOT_SIGN_UP_ANOTHER_ACCOUNT 	= -7;
	public static final int k_iUSER_MUST_SIGN_IN_FIRST			= -8;
	public static final int k_iUSER_NOT_PLAY_YET				= -9;	
	public static final int k_iNOT_ENOUGH_MONEY_TO_PLAY			= -10;
	public static final int k_iPLAYERS_NOT_READY				= -11;
	public static final int k_iEMAIL_DOES_NOT_EXISTS			= -12;
	public static final int k_iCANNOT_SEND_EMAIL				= -13;
	public static final int k_iOLD_PASSWORD_IS_WRONG			= -14;
	public static final int k_iADD_FRIEND_DENIED				= -15;
	public static final int k_iIS_BANNED						= -16;
	public static final int k_iSIGNUP_ONCE_A_DAY				= -17;
	
	/**
	 * Database connection failure sits far below the other codes, at -1000, keeping it apart from
	 * the sequential -1 to -17 range.
	 */
	public static final int k_iCANNOT_CONNECT_DB				= -1000;
	
	/**
	 * A switch selects the message for a_code. The result starts as the empty string, so any code
	 * not listed, for example 5 or -18, returns "" rather than throwing. Codes -6, -7, -8, -9, -14
	 * and -15 use fixed English text, while the others read an index in Text.pool.
	 */
	public static String GetMessage(int a_code) {
		String l_cStrCode = "";
		switch (a_code) {
		case k_iUNKNOWN_ERROR:
			l_cStrCode = Text.pool[43];
			break;
		case k_iDONE:
			l_cStrCode = "Done";
			break;
		case k_iSIGNIN_FAIL:
			l_cStrCode = Text.pool[10];
			break;
		case k_iSIGNUP_EMAIL_ALREADY_EXISTS:
			l_cStrCode = Text.pool[41];
			break;
		case k_iSIGNUP_USERNAME_ALREADY_EXISTS:
			l_cStrCode = Text.pool[42];
			break;
		case k_iUSER_NOT_FOUND:
			l_cStrCode = Text.pool[49];
			break;
		case k_iCAN_NOT_SIGN_IN_ANOTHER_ACCOUNT:
			l_cStrCode = "Can not sign in two account in the same session !";
			break;
		case k_iCONFIG_NOT_FOUND:
			l_cStrCode = "This config does not exist !";
			break;
		case k_iCAN_NOT_SIGN_UP_ANOTHER_ACCOUNT:
			l_cStrCode = "Can not sign up another account !";
			break;
		case k_iUSER_MUST_SIGN_IN_FIRST:
			l_cStrCode = "User must sign in first !";
			break;	
		case k_iUSER_NOT_PLAY_YET:
			l_cStrCode = "User has not played this game yet !";
			break;
		case k_iNOT_ENOUGH_MONEY_TO_PLAY:
			l_cStrCode = Text.pool[188];
			break;
		case k_iPLAYERS_NOT_READY:
			l_cStrCode = Text.pool[209];
			break;
		case k_iCANNOT_SEND_EMAIL:
			l_cStrCode = Text.pool[36];
			break;
		case k_iEMAIL_DOES_NOT_EXISTS:
			l_cStrCode = Text.pool[35];
			break;
		case k_iOLD_PASSWORD_IS_WRONG:
			l_cStrCode = "Old password is wrong !";
			break;
		case k_iADD_FRIEND_DENIED:
			l_cStrCode = "Adding friend is denied !";
			break;
		case k_iSIGNUP_ONCE_A_DAY:
			l_cStrCode = Text.pool[452]; 
			break;
		// A banned code matches this case but assigns nothing, so it returns the same empty string
		// as an unknown code.
		case k_iIS_BANNED:
			break;
		case k_iCANNOT_CONNECT_DB:
			l_cStrCode = "Cannot connect to database !";
			break;
		}

		return l_cStrCode;
	}
}
