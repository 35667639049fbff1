package vn.com.welvorio.CC;

import android.view.View;
import android.widget.ImageView;
import java.util.ArrayList;

import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.Audio;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineCapsizeGame extends OnlineScreen {
	private boolean m_isFastMove;
	private boolean m_isCanRequestDraw;
	public Cons.PosInTable m_MyPos;
	private QuickAction m_QuickAction;
	private String s_sound, s_vibrate;
	private ArrayList<Integer> m_lstCapturedPiece;
	private int sqSelected, sqAim;
	
	/**
	 * Builds a fresh option menu on each call; item ids are OnlineGameOption ordinals, which the
	 * click handler maps back with values()[actionId], so the two must stay in step.
	 */
	private QuickAction getQuickAction_Options() {
		m_QuickAction = new QuickAction(m_OnlineView.getContext(), 1, true);
		m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.HELP.ordinal(), Text.pool[232] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		
		// Players get draw, lose, captured pieces and the config submenu; observers get only a
		// sound toggle and a leave option.
		if (m_MyPos != Cons.PosInTable.OBSERVERS) {
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.DRAW.ordinal(), Text.pool[201] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.LOSE.ordinal(), Text.pool[198] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.CAPTURED_PIECES.ordinal(), Text.pool[443] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.CONFIG.ordinal(), Text.pool[455] + " >>" , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));	
		}
		else {
			if (Audio.s_isSoundOn)
				s_sound = Text.pool[162];
			else
				s_sound = Text.pool[163];
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.GOOUT.ordinal(), Text.pool[199] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		}
		m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.DISCONNECT.ordinal(), Text.pool[202] , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
		m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (Cons.OnlineGameOption.values()[actionId]) {
					case SOUND: {
						Audio.s_isSoundOn = !Audio.s_isSoundOn;
						if (Audio.s_isSoundOn)
							s_sound = Text.pool[162];
						else {
							if (Screen_Mainmenu.m_SoundIntro != null && Screen_Mainmenu.m_SoundIntro.isPlaying())
								Screen_Mainmenu.m_SoundIntro.stop();
							s_sound = Text.pool[163];
						}
						String str_options = Game.s_instance.LoadGame("CCOptions", null);
						// CCOptions is read as a fixed-position string: the sound flag is
						// character 1, stored as "0" when sound is on. Characters 0 and 2 are
						// copied through unchanged, so the stored value must hold at least three
						// characters or charAt throws.
						String newOption = "" + str_options.charAt(0);
						newOption += Audio.s_isSoundOn ? "0" : "1";
						newOption += str_options.charAt(2);
						Game.s_instance.SaveGame("CCOptions", newOption);
						// Replaces item index 1, which is the sound item only when it follows help
						// in the observer menu.
						source.changeActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 1);
						break;
					}
					case CONFIG:
						source.dismiss();
						// The config submenu replaces m_QuickAction, so later changeActionItem
						// calls on m_QuickAction update this submenu rather than the main menu.
						m_QuickAction = new QuickAction(m_OnlineView.getContext(), 1, true);
						if (Audio.s_isSoundOn)
							s_sound = Text.pool[162];
						else
							s_sound = Text.pool[163];
						if (s_isVibrate)
							s_vibrate = Text.pool[162];
						else
							s_vibrate = Text.pool[163];
						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.HOW_TO_MOVE.ordinal(), Text.pool[432] + " " + (m_isFastMove ? Text.pool[433] : Text.pool[434]) , Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.VIBRATE.ordinal(), Text.pool[451] + ": " + s_vibrate, Game.s_instance.getResources().getDrawable(R.drawable.daucham)));
						m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
							@Override
							public void onItemClick(QuickAction source, int pos, int actionId) {
								switch (Cons.OnlineGameOption.values()[actionId]) {
									case HOW_TO_MOVE:
										m_isFastMove = !m_isFastMove;
										// Switching move mode resets any half-made selection and
										// hides the move marker, so a choice made under one mode
										// is not carried into the other.
										sqSelected = 0;
										sqAim = -1;
										ImageView imgMove = (ImageView) Game.s_instance.findViewById(R.id.imgMove);
										imgMove.setVisibility(View.INVISIBLE);
										// Stored as "1" for fast move and "0" otherwise.
										Game.s_instance.SaveGame("CCHowToMove", m_isFastMove ? "1" : "0");
										m_QuickAction.changeActionItem(new ActionItem(Cons.OnlineGameOption.HOW_TO_MOVE.ordinal(), Text.pool[432] + " " + (m_isFastMove ? Text.pool[433] : Text.pool[434]) , Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 0);
										break;
									case SOUND:
										Audio.s_isSoundOn = !Audio.s_isSoundOn;
										if (Audio.s_isSoundOn)
											s_sound = Text.pool[162];
										else {
											if (Screen_Mainmenu.m_SoundIntro != null && Screen_Mainmenu.m_SoundIntro.isPlaying())
												Screen_Mainmenu.m_SoundIntro.stop();
											s_sound = Text.pool[163];
										}
										String str_options = Game.s_instance.LoadGame("CCOptions", null);
										String newOption = "" + str_options.charAt(0);
										// Same inverted encoding as the main menu: "0" means sound
										// on.
										newOption += Audio.s_isSoundOn ? "0" : "1";
										newOption += str_options.charAt(2);
										Game.s_instance.SaveGame("CCOptions", newOption);
										source.changeActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 1);
										break;
									case VIBRATE:
										s_isVibrate = !s_isVibrate;
										if (s_isVibrate)
											s_vibrate = Text.pool[162];
										else
											s_vibrate = Text.pool[163];
										String option = Game.s_instance.LoadGame("CCOptions", null);
										// The vibrate flag is appended as character 3, also
										// inverted ("0" means on). Characters 0 to 2 are copied,
										// so any existing fourth character is dropped and
										// rewritten here.
										newOption = "" + option.charAt(0);
										newOption += option.charAt(1);
										newOption += option.charAt(2);
										newOption += s_isVibrate ? "0" : "1";
										Game.s_instance.SaveGame("CCOptions", newOption);
										// The id comes from OptionGameMenu, not OnlineGameOption;
										// the item is still replaced by its index 2.
										m_QuickAction.changeActionItem(new ActionItem(Cons.OptionGameMenu.VIBRATE.ordinal(), Text.pool[451] + ": " + s_vibrate, Game.s_instance.getResources().getDrawable(R.drawable.daucham)), 2);
										break;
								}
							}
						});
						m_QuickAction.show((ImageView) Game.s_instance.findViewById(R.id.imgOption));
						break;
					case CAPTURED_PIECES:
						String str = "";
						// Captured pieces are stored with a signed value, so abs() is taken to
						// look up the piece name; an empty list shows an empty message.
						for (int v : m_lstCapturedPiece)
							str += Utils.GetPieceName(Math.abs(v)) + " ";
						Game.s_instance.ShowPopUp(Text.pool[443], str, PopUpType.SHOW_INFO, PopUpTitle.INFO, null);
						break;
					case HELP:
						source.dismiss();
						ShowHelpDialog();
						break;
					case DRAW:
						source.dismiss();
						// A draw request can be sent once per allowance: the flag is cleared after
						// sending and must be set again elsewhere before another request goes out.
						if (!m_isCanRequestDraw)
							Game.s_instance.ShowPopUp(Text.pool[201], Text.pool[429], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
						else {
							Client.SendMessage(Protocol.REQUEST_DRAW);
							m_isCanRequestDraw = false;
						}
						break;
					case LOSE:
						source.dismiss();
						Client.SendMessage(Protocol.REQUEST_LOSE);
						break;
					case DISCONNECT:
						source.dismiss();
						// The final string is the tag passed with the confirm popup, so the actual
						// disconnect or leave runs only after the user confirms.
						Game.s_instance.ShowPopUp(Text.pool[202], Text.pool[203], PopUpType.DIALOG, PopUpTitle.DIALOG, "disconnect");
						break;
					case GOOUT:
						source.dismiss();
						Game.s_instance.ShowPopUp(Text.pool[199], Text.pool[200], PopUpType.DIALOG, PopUpTitle.DIALOG, "goout");
						break;
				}
			}
		});
		return m_QuickAction;
	}
}
