/*
 * Checks that the app's layouts and drawables have the shape its code relies on. Each LAYOUTS row
 * is inflated with the application context, and each listed id is looked up and checked against
 * the class the code casts it to. A renamed id or a changed widget therefore fails here rather
 * than at run time, and inflate returns the inflated roots keyed by layout name. A second test
 * checks that one animation resource is an AnimationDrawable and that two drawables resolve to PNG
 * files.
 */
package vn.com.welvorio.CC;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineLayoutsTest {
	/** Layout, then each id the code looks up in it with the android.widget class it casts to. */
	private static final String[] LAYOUTS = {
		"main renderView:vn.com.welvorio.framework.RenderView WrapperLayout:LinearLayout",
		"loading lblStatus:TextView",
		"popup btnCancel:Button btnOK:Button imgPopupIcn:ImageView txtInfo:TextView txtTitle:TextView",
		"input_popup btnCancel:Button btnOK:Button edtInput:EditText imgPopupIcn:ImageView txtInfo:TextView txtTitle:TextView",
		"splash btnOK:Button imgSplash:ImageView layoutAnyKey:LinearLayout lblLanguage:TextView lblSound:TextView"
			+ " ll_option:LinearLayout spinner_Language:Spinner spinner_Sound:Spinner txtAnyKey:TextView",
		"main_menu btnOffline:Button btnOnline:Button imgAbout:ImageView imgExit:ImageView imgHelp:ImageView imgOption:ImageView",
		"about tvAbout:TextView tvAbout_title:TextView",
		"offlineoption btnCoThe:Button btnCoTuong:Button btnCoUp:Button lblTitle:TextView",
		"offline_cotuong btnVSCOM:Button btnVSPLAYER:Button btnWatchReplay:Button lblTitle:TextView",
		"offline_coup btnVSPLAYER:Button btnWatchReplay:Button lblTitle:TextView",
		"option_newgame btnPlay:Button lblLevel:TextView lblPlaybefore:TextView lblTitle:TextView spinner_level:Spinner spinner_playbefore:Spinner",
		"gamemenu_layout imgMenu:ImageView imgUndo:ImageView",
		"game_result btnOK:Button btnSave:Button txtResult:TextView txtTitle:TextView",
		"help_game btnOK:Button txtGameHelp:TextView txtGUIHelp:TextView txtOnlineHelpTitle:TextView txtOptionHelpContent:TextView"
			+ " txtOptionHelpTitle:TextView txtUndoHelpContent:TextView txtUndoHelpTitle:TextView",
		"help_vshuman btnOK:Button txtGUIHelp:TextView txtOnlineHelpTitle:TextView txtOptionHelpContent:TextView"
			+ " txtOptionHelpTitle:TextView txtUndoHelpContent:TextView txtUndoHelpTitle:TextView txtVSHumanHelp:TextView",
		"help_replay btnOK:Button txtFirstMoveHelpContent:TextView txtFirstMoveHelpTitle:TextView txtGUIHelp:TextView"
			+ " txtLastMoveHelpContent:TextView txtLastMoveHelpTitle:TextView txtNextMoveHelpContent:TextView txtNextMoveHelpTitle:TextView"
			+ " txtOnlineHelpTitle:TextView txtOptionHelpContent:TextView txtOptionHelpTitle:TextView txtPreMoveHelpContent:TextView"
			+ " txtPreMoveHelpTitle:TextView txtReplayHelp:TextView",
		"help_create_challenging_replay btnOK:Button txtCreateChallengingReplayHelp:TextView txtGUIHelp:TextView"
			+ " txtOnlineHelpTitle:TextView txtOptionHelpContent:TextView txtOptionHelpTitle:TextView txtRemoveHelpContent:TextView"
			+ " txtRemoveHelpTitle:TextView txtResetHelpContent:TextView txtResetHelpTitle:TextView txtSaveHelpContent:TextView"
			+ " txtSaveHelpTitle:TextView",
		"help_solve_challenging_replay btnOK:Button txtGUIHelp:TextView txtOnlineHelpTitle:TextView txtOptionHelpContent:TextView"
			+ " txtOptionHelpTitle:TextView txtSolveChallengingReplayHelp:TextView txtUndoHelpContent:TextView txtUndoHelpTitle:TextView",
		"input_player_name btnCancel:Button btnOK:Button edtHostNameInput:EditText edtOppNameInput:EditText"
			+ " txtHostNameInput:TextView txtInputPlayerNameTitle:TextView txtOppNameInput:TextView",
		"replay imgFirstMove:ImageView imgLastMove:ImageView imgNextMove:ImageView imgPreMove:ImageView imgMenu:ImageView"
			+ " txtMoveIndex:TextView txtPlayer:TextView",
		"create_challenging_replay imgMenu:ImageView imgRemove:ImageView imgReset:ImageView imgSave:ImageView",
		"save_challenging_replay btnCancel:Button btnOK:Button editLongDesc:EditText edtChallengingReplayName:EditText"
			+ " rdBlackMoveFirst:RadioButton rdRedMoveFirst:RadioButton txtChallengingReplayName:TextView txtLongDesc:TextView"
			+ " txtMoveFirst:TextView txtSaveChallengingReplayTitle:TextView",
		"solve_challenging_replay imgMenu:ImageView imgUndo:ImageView txtPlayer:TextView",
		"friend_list FriendList:ListView imageView1:ImageView txtFriendListTitle:TextView",
		"rank_layout_item img_rankLevel:ImageView txt_rank:TextView txt_rankExp:TextView txt_rankName:TextView",
	};

	@Test
	public void eachLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
		inflate(LAYOUTS);
	}

	/** Inflates each row's layout and checks its ids (a bare id: TextView; a dotted type: that class); returns the roots. */
	static Map<String, View> inflate(String[] layouts) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Map<String, View> roots = new HashMap<>();
		for (String row : layouts) {
			String[] f = row.split(" ");
			// res returns 0 for an unknown name, and inflating resource 0 throws, so a missing
			// layout fails with an exception.
			View root = LayoutInflater.from(c).inflate(res(c, f[0], "layout"), null);
			for (int i = 1; i < f.length; i++) {
				// Appending :TextView gives a bare id its default: txtInfo becomes [txtInfo,
				// TextView]. For lblStatus:TextView the result is [lblStatus, TextView, TextView],
				// and the third part is ignored.
				String[] idType = (f[i] + ":TextView").split(":");
				View v = root.findViewById(res(c, idType[0], "id"));
				// For example, Button becomes android.widget.Button.
				String type = idType[1].contains(".") ? idType[1] : "android.widget." + idType[1];
				// A view that is not found is null, and isInstance(null) is false, so the failure
				// names the layout and the pair.
				assertTrue(f[0] + " " + f[i], Class.forName(type).isInstance(v));
			}
			roots.put(f[0], root);
		}
		return roots;
	}

	@Test
	public void drawablesTheCodeDecodesOrCastsHaveThatForm() {
		Context c = RuntimeEnvironment.getApplication();
		// Resolving an animation-list resource through getDrawable yields an AnimationDrawable.
		assertTrue(c.getResources().getDrawable(R.anim.amin_list) instanceof AnimationDrawable);
		// BitmapFactory.decodeResource reads these two: they must be raster files
		TypedValue v = new TypedValue();
		for (int id : new int[] {R.drawable.background, R.drawable.not_found}) {
			// With resolveRefs true, references are followed to the file itself, whose path is in
			// v.string; an XML drawable would fail the .png check.
			c.getResources().getValue(id, v, true);
			assertTrue(v.string.toString(), v.string.toString().endsWith(".png"));
		}
	}

	/**
	 * Looks the name up among the app package's resources of that type, giving 0 when there is
	 * none.
	 */
	static int res(Context c, String name, String type) {
		return c.getResources().getIdentifier(name, type, c.getPackageName());
	}
}
