/*
 * Checks that the online layouts inflate and hold every view the app's code looks up, each as the
 * class it is cast to. The views are listed as spec rows: the layout name, then tokens of the form
 * id or id:Class, where a bare id means TextView. OfflineLayoutsTest.inflate takes these rows and
 * returns the inflated roots by layout name. Layouts with a TabHost get a second check, because
 * their tab ids must sit under android.R.id.tabcontent. Last, the game layout's four timer bars
 * and the two progress drawables are checked, so progress values set on them show up.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tokens in a row are separated by single spaces, so TOP and HELP both start with a space.
 * Appended to a row, they stay separate from its last id. A row like "help_online_rank" + HELP is
 * then the layout name followed only by the shared help ids. The same id, such as btnOK, is looked
 * up separately under each layout's root.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineLayoutsTest {
	/** The top bar of every online screen. */
	private static final String TOP = " imgChat:ImageView imgConnect:ImageView imgFriend:ImageView imgOption:ImageView"
		+ " MessageLayout:LinearLayout txtMessage:vn.com.welvorio.framework.EllipsizingTextView";
	/** What OnlineScreen.ShowHelpDialog fills in every help layout. */
	private static final String HELP = " btnOK:Button txtChatEmotionHelpContent txtChatEmotionHelpTitle txtChatHelpContent txtChatHelpTitle"
		+ " txtChatSendBtnHelpContent txtChatSendBtnHelpTitle txtChatShowChatLogHelpContent"
		+ " txtChatShowChatLogHelpTitle txtFriendListHelpContent txtFriendListHelpTitle txtGUIHelp"
		+ " txtOnlineHelpTitle txtOptionHelpContent txtOptionHelpTitle txtPingHelpContent txtPingHelpTitle";
	/** Layout, then each id the code looks up in it with the class it casts to (a bare id: TextView). */
	private static final String[] LAYOUTS = {
		"login btnSignIn:Button chbRememberPassword:CheckBox lblForgotPassword lblHaveNoAccount lblPassword"
			+ " lblRememberPassword lblUsername txtPassword:EditText txtUsername:EditText",
		"signup btnHelpEmail:Button btnHelpPassword:Button btnHelpUsername:Button btnSignUp:Button"
			+ " chkAgreeTOU:CheckBox lblAddress lblAgreeTOU lblEmail lblPassword lblPID lblRetypePassword lblUsername"
			+ " rdFemale:RadioButton rdMale:RadioButton txtAddress:EditText txtEmail:EditText txtPassword:EditText"
			+ " txtPID:EditText txtRetypePassword:EditText txtUsername:EditText",
		"forgotpassword btnReSendPassword:Button lblEmailToSend lblForgotPasswordInfo txtEmailToSend:EditText",
		"hall btnAddLV:Button btnQuickPlay:Button imgEditInfo:ImageView imgRank:ImageView imgReplayTube:ImageView"
			+ " imgShop:ImageView RoomList:ListView txtInfo:vn.com.welvorio.framework.JellyBeanSpanFixTextView" + TOP,
		"room gridView_tablelist:GridView imgEditInfo:ImageView imgPlayerInRoom:ImageView ll_roomname:LinearLayout"
			+ " tv_roomname txt_betmoney txt_exp" + TOP,
		"room_item imgRoomStatus:ImageView txtRoomName txtUsersNum",
		"table bet_money_label bet_money_value icon_host:ImageView icon_ob1:ImageView icon_ob2:ImageView"
			+ " icon_ob3:ImageView icon_ob4:ImageView icon_ob5:ImageView icon_ob6:ImageView icon_ob7:ImageView"
			+ " icon_ob8:ImageView icon_opp:ImageView img_host_level:ImageView img_host_money:ImageView"
			+ " img_host_ready:ImageView img_hostoptionsset:ImageView img_key:ImageView img_opp_level:ImageView"
			+ " img_opp_money:ImageView img_opp_ready:ImageView img_startgame:ImageView level_host level_opp"
			+ " ll_host:LinearLayout ll_opp:LinearLayout ll_table:LinearLayout money_host money_opp name_host name_ob1"
			+ " name_ob2 name_ob3 name_ob4 name_ob5 name_ob6 name_ob7 name_ob8 name_opp room_lable room_value"
			+ " rtVote_host:RatingBar rtVote_opp:RatingBar table_label table_value time_per_game_lable time_per_game_value"
			+ " type_chess_lable type_chess_value" + TOP,
		"table_item iv_host_level:ImageView iv_ob_1:ImageView iv_ob_2:ImageView iv_ob_3:ImageView iv_ob_4:ImageView"
			+ " iv_ob_5:ImageView iv_ob_6:ImageView iv_ob_7:ImageView iv_ob_8:ImageView iv_opp_level:ImageView"
			+ " iv_player_1:ImageView iv_player_2:ImageView iv_table_state:ImageView ll_table:LinearLayout tv_betmoney"
			+ " tv_tablename",
		"host_options_dialog bt_cancel:Button bt_ok:Button et_bet_money:EditText et_time:EditText"
			+ " radio_type1:RadioButton radio_type2:RadioButton radioGroup1:RadioGroup tv_bet_money tv_error tv_minutes"
			+ " tv_time tv_title tv_typechess",
		"find_table btnCancel:Button btnOK:Button spnBetMoney:Spinner spnTypeChess:Spinner txtBetMoney"
			+ " txtFindTableTitle txtTypeChess",
		"online_game icon_host:ImageView icon_opp:ImageView img_host_level:ImageView img_host_time:ImageView"
			+ " img_opp_level:ImageView img_opp_time:ImageView imgMove:ImageView imgPlayerInTable:ImageView"
			+ " imgZoom:ImageView ll_host:LinearLayout ll_opp1:LinearLayout name_host name_opp pgHostTimer:ProgressBar"
			+ " pgHostTimerPerTurn:ProgressBar pgOppTimer:ProgressBar pgOppTimerPerTurn:ProgressBar rtVote_host:RatingBar"
			+ " rtVote_opp:RatingBar" + TOP,
		"online_game_result btnOK:Button btnSave:Button txtResult txtStatisticsResult txtTitle",
		"vote btnCancel:Button btnOK:Button rtVote:RatingBar txtInfo txtTitle",
		"edit_info btnChangeEmail:Button btnChangePassword:Button btnDelete_In:Button btnDelete_Out:Button"
			+ " btnRecharge:Button btnReply:Button btnSearchRank:Button imgEmotion:ImageView imgNextPage:ImageView"
			+ " imgPrePage:ImageView layoutInfo:LinearLayout listRank:ListView MessagesInList:ListView"
			+ " MessagesOutList:ListView tabhost:TabHost txtEmotionTitle txtMessagesInContent txtMessagesOutContent"
			+ " txtPageIndex txtUserDraw txtUserDrawTitle txtUserEmailTitle txtUserEXP txtUserEXPTitle txtUserJoinDate"
			+ " txtUserJoinDateTitle txtUserLevel txtUserLevelTitle txtUserLose txtUserLoseTitle txtUserMoney"
			+ " txtUserMoneyTitle txtUserName txtUserNameTitle txtUserPasswordTitle txtUserRating txtUserRatingTitle"
			+ " txtUserSex txtUserSexTitle txtUserWin txtUserWinRate txtUserWinRateTitle txtUserWinTitle" + TOP,
		"change_password btnChangePasswordCancel:Button btnChangePasswordOK:Button edtNewPassword:EditText"
			+ " edtOldPassword:EditText edtRetypeNewPassword:EditText txtChangePasswordInfo txtChangePasswordTitle"
			+ " txtNewPassword txtOldPassword txtRetypeNewPassword",
		"change_email btnChangeEmailCancel:Button btnChangeEmailOK:Button edtNewEmail:EditText txtChangeEmailInfo"
			+ " txtChangeEmailTitle txtNewEmail",
		"message_item img_isread:ImageView txtDate txtName",
		"rank_screen btnSearchRank:ImageView btnSearchRankMoney:ImageView imgNextPage:ImageView"
			+ " imgNextPageMoney:ImageView imgPrePage:ImageView imgPrePageMoney:ImageView listRank:ListView"
			+ " listRankMoney:ListView tabhost:TabHost txtPageIndex txtPageIndexMoney" + TOP,
		"shop_screen gridView_avatalist:GridView gridView_usercartlist:GridView img_gold:ImageView tabhost:TabHost"
			+ " txtLV" + TOP,
		"avata_shop_item img_avata:ImageView txt_bought txt_cost txt_name txt_time",
		"tabs_bg iview:ImageView tabsText",
		"replaytube imgNextBookmarkPage:ImageView imgNextPage:ImageView imgNextSearchPage:ImageView"
			+ " imgPreBookmarkPage:ImageView imgPrePage:ImageView imgPreSearchPage:ImageView imgRefresh:ImageView"
			+ " imgUploadReplay:ImageView lstBookmarkReplayList:ListView lstReplayList:ListView"
			+ " lstSearchReplayList:ListView spnOrder:Spinner spnSearchOrder:Spinner tabhost:TabHost txtBookmarkPageIndex"
			+ " txtPageIndex txtSearchInfo txtSearchPageIndex" + TOP,
		"replay_item imgComment:ImageView imgLike:ImageView imgView:ImageView txtComment txtLike txtReplayDate"
			+ " txtReplayDesc txtReplayName txtReplayType txtReplayUploader txtView",
		"search_dialog btnCancel:Button btnOK:Button edtDescSearch:EditText edtHostNameSearch:EditText"
			+ " edtOppNameSearch:EditText edtUploaderNameSearch:EditText spnTypeChess:Spinner txtDescSearch"
			+ " txtHostNameSearch txtOppNameSearch txtSearchTitle txtTypeChess txtUploaderNameSearch",
		"upload_replay btnCancel:Button btnOK:Button btnSmiley:Button editLongDesc:EditText editShortDesc:EditText"
			+ " txtLongDesc txtShortDesc txtUploadInfo txtUploadReplayTitle",
		"online_replay btnPostComment:Button imgBookmark:ImageView imgFirstMove:ImageView imgLastMove:ImageView"
			+ " imgLikeReplay:ImageView imgMode:ImageView imgNextMove:ImageView imgPreMove:ImageView imgRecord:ImageView"
			+ " imgSaveReplay:ImageView lstCommentList:ListView tabhost:TabHost txtComment txtInfo txtLikeReplay"
			+ " txtMoveIndex txtView" + TOP,
		"comment_item imgAttachedMoves:ImageView imgLike:ImageView llCommentItem:LinearLayout txtCommentatorName"
			+ " txtCommentContent txtCommentDate txtCommentLike",
		"comment_dialog btnAttachMoveList:Button btnCancel:Button btnPostComment:Button btnSmiley:Button"
			+ " editContent:EditText imgAttach:ImageView txtPostCommentTitle",
		"chat btnSend:Button btnSmiley:Button editContent:EditText editToName:EditText extra_chat_dialog:ImageView"
			+ " lbl_To linearLayout2:LinearLayout linearLayout3:LinearLayout llChatLog:LinearLayout scllChatLog:ScrollView"
			+ " txtChatLog",
		"emotion gridView1:GridView",
		"smiley grid_item_image:ImageView grid_item_label",
		"sendmessage btnCancelSendMessage:Button btnSendMessage:Button btnSmiley:Button editContent:EditText"
			+ " editToName:EditText lbl_To txtTitleSendMessage",
		"friend_info btnFriendInfoOK:Button txtFriendDraw txtFriendDrawTitle txtFriendEXP txtFriendEXPTitle"
			+ " txtFriendInfoTitle txtFriendJoinDate txtFriendJoinDateTitle txtFriendLevel txtFriendLevelTitle"
			+ " txtFriendLose txtFriendLoseTitle txtFriendMoney txtFriendMoneyTitle txtFriendName txtFriendNameTitle"
			+ " txtFriendRating txtFriendRatingTitle txtFriendSex txtFriendSexTitle txtFriendWin txtFriendWinRate"
			+ " txtFriendWinRateTitle txtFriendWinTitle",
		"friend_item imgFriendStatus:ImageView txtFriendLocation txtFriendName",
		"user_item img_Level:ImageView imgPlayerStatus:ImageView tv_userlevel tv_username",
		"help_online_capsize_game txtClockHelpContent txtClockHelpTitle txtLevelHelpContent txtLevelHelpTitle"
			+ " txtOnlineCapsizeGameHelp txtRatingHelpContent txtRatingHelpTitle txtTimerHelpContent txtTimerHelpTitle"
			+ " txtTimerPerTurnHelpContent txtTimerPerTurnHelpTitle txtUserListHelpContent txtUsersListHelpTitle" + HELP,
		"help_online_editinfo txtInboxTabHelpContent txtInboxTabHelpTitle txtInfoTabHelpContent txtInfoTabHelpTitle"
			+ " txtOutboxTabHelpContent txtOutboxTabHelpTitle txtRankTabHelpContent txtRankTabHelpTitle txtUserInfoHelp" + HELP,
		"help_online_game txtClockHelpContent txtClockHelpTitle txtLevelHelpContent txtLevelHelpTitle"
			+ " txtOnlineGameHelp txtRatingHelpContent txtRatingHelpTitle txtTimerHelpContent txtTimerHelpTitle"
			+ " txtTimerPerTurnHelpContent txtTimerPerTurnHelpTitle txtUserListHelpContent txtUsersListHelpTitle" + HELP,
		"help_online_hall txtHallHelp txtReplayHelpContent txtReplayHelpTitle txtUserInfoHelpContent"
			+ " txtUserInfoHelpTitle" + HELP,
		"help_online_rank" + HELP,
		"help_online_replay txtAttachHelpContent txtAttachHelpTitle txtBookmarkHelpContent txtBookmarkHelpTitle"
			+ " txtFirstMoveHelpContent txtFirstMoveHelpTitle txtLastMoveHelpContent txtLastMoveHelpTitle"
			+ " txtLikeHelpContent txtLikeHelpTitle txtNextMoveHelpContent txtNextMoveHelpTitle txtOnlineReplayHelp"
			+ " txtPreMoveHelpContent txtPreMoveHelpTitle txtRecordHelpContent txtRecordHelpTitle"
			+ " txtRecordStatusHelpContent txtRecordStatusHelpTitle txtSavedStatusHelpContent txtSavedStatusHelpTitle"
			+ " txtSaveReplayHelpContent txtSaveReplayHelpTitle" + HELP,
		"help_online_room txtHostHelpContent txtHostHelpTitle txtLevelHelpContent txtLevelHelpTitle"
			+ " txtObsHelpContent txtObsHelpTitle txtOppHelpContent txtOppHelpTitle txtPlayHelpContent txtPlayHelpTitle"
			+ " txtRoomHelp txtTableHelpContent txtTableHelpTitle txtUserInfoHelpContent txtUserInfoHelpTitle"
			+ " txtUserListHelpContent txtUsersListHelpTitle" + HELP,
		"help_online_shop txt_ShopHelp" + HELP,
		"help_online_table txtHostOptionHelpContent txtHostOptionHelpTitle txtHostPosHelpContent"
			+ " txtHostPosHelpTitle txtKeyHelpContent txtKeyHelpTitle txtLevelHelpContent txtLevelHelpTitle"
			+ " txtMoneyHelpContent txtMoneyHelpTitle txtObsPosHelpContent txtObsPosHelpTitle txtOppPosHelpContent"
			+ " txtOppPosHelpTitle txtRatingHelpContent txtRatingHelpTitle txtReadyHelpContent txtReadyHelpTitle"
			+ " txtStartHelpContent txtStartHelpTitle txtTableHelp" + HELP,
		"help_replaytube txtBookmarkHelpContent txtBookmarkHelpTitle txtRefreshHelpContent txtRefreshHelpTitle"
			+ " txtReplayListHelpContent txtReplayListHelpTitle txtReplaytubeHelp txtSearchHelpContent txtSearchHelpTitle"
			+ " txtUploadHelpContent txtUploadHelpTitle" + HELP,
	};
	/** Layout with a TabHost, then the ids its code hands TabSpec.setContent. */
	private static final String[] TABS = {
		"edit_info layout_Info layout_Inbox layout_Outbox layout_Rank",
		"rank_screen layout_Rank layout_money_Rank",
		"shop_screen shop_avata_tab shop_usercart_tab",
		"replaytube llReplayList llSearchReplay llBookmarkList",
		"online_replay watchreplay replayinfo replaycomment",
	};

	@Test
	public void eachLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
		// The roots are keyed by the name at the head of each row. The TABS rows reuse those
		// names, so every TABS layout must also be in LAYOUTS, or roots.get returns null.
		Map<String, View> roots = OfflineLayoutsTest.inflate(LAYOUTS);
		// This context is used to turn id names from the TABS rows into resource ids.
		Context c = RuntimeEnvironment.getApplication();
		for (String row : TABS) {
			// f[0] is the layout name and the rest are id names; TABS rows carry no classes.
			String[] f = row.split(" ");
			// what TabHost.setup() and TabSpec.setContent(id) look up (Robolectric's shadows skip it)
			View host = roots.get(f[0]).findViewById(R.id.tabhost);
			// instanceof also fails on null, so a missing tabhost or tabs widget fails with the
			// row as its message rather than throwing.
			assertTrue(row, host instanceof TabHost && host.findViewById(android.R.id.tabs) instanceof TabWidget);
			View content = host.findViewById(android.R.id.tabcontent);
			// Ids are searched only under tabcontent, not the whole layout, because that is where
			// setContent looks.
			for (int i = 1; i < f.length; i++)
				assertNotNull(row + " " + f[i], content.findViewById(OfflineLayoutsTest.res(c, f[i], "id")));
		}
		// ProgressBar.getProgress returns 0 for an indeterminate bar. OnlineGameTest's clock check
		// reads these four bars and needs real values, such as a per-turn value above 90.
		for (int id : new int[] {R.id.pgHostTimer, R.id.pgHostTimerPerTurn, R.id.pgOppTimer, R.id.pgOppTimerPerTurn})
			assertFalse(((ProgressBar) roots.get("online_game").findViewById(id)).isIndeterminate());
	}

	@Test
	public void timerBarsHaveABackgroundAndAClippedProgress() {
		// Both drawables must be LayerDrawables; any other kind makes the cast throw, and the test
		// fails.
		for (int id : new int[] {R.drawable.custom_progressbar, R.drawable.custom_progressbar2}) {
			LayerDrawable d = (LayerDrawable) RuntimeEnvironment.getApplication().getDrawable(id);
			// The background layer is found by its android.R.id.background id.
			assertNotNull(d.findDrawableByLayerId(android.R.id.background));
			// The progress layer must be a ClipDrawable, which draws part of its image in
			// proportion to its level. For example, progress 50 of a max of 100 gives level 5000
			// of 10000, so half the bar is drawn.
			assertTrue(d.findDrawableByLayerId(android.R.id.progress) instanceof ClipDrawable);
		}
	}
}
