package vn.com.welvorio.CC;

import android.view.View;
import android.widget.ImageView;

import vn.com.welvorio.framework.ActionItem;
import vn.com.welvorio.framework.Audio;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineGame extends OnlineScreen
{
	private QuickAction					m_QuickAction;
	private String						s_sound, s_vibrate;

	private boolean					m_isFastMove;
	private boolean					m_isCanRequestDraw;
	
	public Cons.PosInTable m_MyPos;
	private int sqSelected, sqAim;

	/**
	 * Builds the in-game options popup, stores it in m_QuickAction and returns it. Observers get
	 * sound and leave items instead of draw, lose and settings.
	 */
	private QuickAction getQuickAction_Options()
	{
		m_QuickAction = new QuickAction(m_OnlineView.getContext(), 1, true);
		
		m_QuickAction
				.addActionItem(new ActionItem(Cons.OnlineGameOption.HELP.ordinal(), Text.pool[232], Game.s_instance.getResources().getDrawable(
						R.drawable.daucham)));

		if (m_MyPos != Cons.PosInTable.OBSERVERS)
		{
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.DRAW.ordinal(), Text.pool[201], Game.s_instance.getResources().getDrawable(
							R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.LOSE.ordinal(), Text.pool[198], Game.s_instance.getResources()
					.getDrawable(R.drawable.daucham)));
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.CONFIG.ordinal(), Text.pool[455] + " >>", Game.s_instance.getResources()
					.getDrawable(R.drawable.daucham)));
		}
		else
		{
			if (Audio.s_isSoundOn)
				s_sound = Text.pool[162];
			else
				s_sound = Text.pool[163];
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance
					.getResources().getDrawable(R.drawable.daucham)));
			
			m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.GOOUT.ordinal(), Text.pool[199], Game.s_instance.getResources()
					.getDrawable(R.drawable.daucham)));
		}
		m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.DISCONNECT.ordinal(), Text.pool[202], Game.s_instance.getResources()
				.getDrawable(R.drawable.daucham)));

		m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId)
			{
				// Each action id is an OnlineGameOption ordinal, so every item added to this popup
				// must use that enum's ordinal to be decoded here.
				switch (Cons.OnlineGameOption.values()[actionId])
				{
					case HELP:
						quickAction.dismiss();
						ShowHelpDialog();
						break;
					case DISCONNECT:
						quickAction.dismiss();
						Game.s_instance.ShowPopUp(Text.pool[202], Text.pool[203], PopUpType.DIALOG, PopUpTitle.DIALOG, "disconnect");
						break;
					case LOSE:
						quickAction.dismiss();
						Client.SendMessage(Protocol.REQUEST_LOSE);
						break;
					case DRAW:
						quickAction.dismiss();
						// The flag is cleared after sending, so only one draw request goes out
						// until it is set again.
						if(!m_isCanRequestDraw)
						{
							Game.s_instance.ShowPopUp(Text.pool[201], Text.pool[429], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
						}
						else
						{
							Client.SendMessage(Protocol.REQUEST_DRAW);
							m_isCanRequestDraw=false;
						}
						break;
					case GOOUT:
						quickAction.dismiss();
						Game.s_instance.ShowPopUp(Text.pool[199], Text.pool[200], PopUpType.DIALOG, PopUpTitle.DIALOG, "goout");
						break;
					case SOUND:
					{
						// The popup is not dismissed here, so the item label is refreshed in
						// place. Index 1 is where the sound item sits in the observer menu.
						Audio.s_isSoundOn = !Audio.s_isSoundOn;
						if (Audio.s_isSoundOn)
							s_sound = Text.pool[162];
						else
						{
							// Turning sound off also stops the main menu intro if it is still
							// playing.
							if (Screen_Mainmenu.m_SoundIntro != null && Screen_Mainmenu.m_SoundIntro.isPlaying())
								Screen_Mainmenu.m_SoundIntro.stop();
							s_sound = Text.pool[163];
						}
						// CCOptions keeps one flag per character, and index 1 holds sound, '0'
						// meaning on. This needs a saved string of at least three characters.
						String str_options = Game.s_instance.LoadGame("CCOptions", null);
						String newOption = "" + str_options.charAt(0);
						newOption += (Audio.s_isSoundOn == true) ? '0' : '1';
						newOption += "" + (char) str_options.charAt(2);
						Game.s_instance.SaveGame("CCOptions", newOption);
						quickAction.changeActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance
								.getResources().getDrawable(R.drawable.daucham)), 1);
						break;
					}
					case CONFIG:
						quickAction.dismiss();

						// m_QuickAction now refers to the settings submenu, so the handlers below
						// update the submenu and not the first popup.
						m_QuickAction = new QuickAction(m_OnlineView.getContext(), 1, true);

						if (Audio.s_isSoundOn)
							s_sound = Text.pool[162];
						else
							s_sound = Text.pool[163];

						if (Screen.s_isVibrate)
							s_vibrate = Text.pool[162];
						else
							s_vibrate = Text.pool[163];

						// The item order HOW_TO_MOVE, SOUND, VIBRATE fixes the indexes 0, 1 and 2
						// passed to changeActionItem below.
						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.HOW_TO_MOVE.ordinal(), Text.pool[432] + " " + ((m_isFastMove == true) ? Text.pool[433] : Text.pool[434]), Game.s_instance
								.getResources().getDrawable(R.drawable.daucham)));
						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance
								.getResources().getDrawable(R.drawable.daucham)));

						m_QuickAction.addActionItem(new ActionItem(Cons.OnlineGameOption.VIBRATE.ordinal(), Text.pool[451] + ": " + s_vibrate, Game.s_instance
								.getResources().getDrawable(R.drawable.daucham)));

						m_QuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
						{
							@Override
							public void onItemClick(QuickAction quickAction, int pos, int actionId)
							{
								switch (Cons.OnlineGameOption.values()[actionId])
								{
									case HOW_TO_MOVE:
										m_isFastMove = !m_isFastMove;
										// Switching the move mode drops any half-made move: the
										// selection is reset, the target is set to -1 and the move
										// marker is hidden.
										sqSelected=0;
										sqAim =-1;
										((ImageView) Game.s_instance.findViewById(R.id.imgMove)).setVisibility(View.INVISIBLE);
										// The mode is saved as "1" for fast move and "0"
										// otherwise.
										Game.s_instance.SaveGame("CCHowToMove", (m_isFastMove == true) ? "1"
												: "0");
										m_QuickAction.changeActionItem(new ActionItem(Cons.OnlineGameOption.HOW_TO_MOVE.ordinal(), Text.pool[432] + " " + ((m_isFastMove) ? Text.pool[433] : Text.pool[434]), Game.s_instance
												.getResources().getDrawable(R.drawable.daucham)), 0);
										break;
									case SOUND:
									{
										Audio.s_isSoundOn = !Audio.s_isSoundOn;
										if (Audio.s_isSoundOn)
											s_sound = Text.pool[162];
										else
										{
											if (Screen_Mainmenu.m_SoundIntro != null && Screen_Mainmenu.m_SoundIntro.isPlaying())
												Screen_Mainmenu.m_SoundIntro.stop();
											s_sound = Text.pool[163];
										}
										String str_options = Game.s_instance.LoadGame("CCOptions", null);
										String newOption = "" + str_options.charAt(0);
										newOption += (Audio.s_isSoundOn == true) ? '0' : '1';
										newOption += "" + (char) str_options.charAt(2);
										Game.s_instance.SaveGame("CCOptions", newOption);
										quickAction.changeActionItem(new ActionItem(Cons.OnlineGameOption.SOUND.ordinal(), Text.pool[156] + ": " + s_sound, Game.s_instance
												.getResources().getDrawable(R.drawable.daucham)), 1);
										break;
									}
									case VIBRATE:
									{
										s_isVibrate=!s_isVibrate;
										if(s_isVibrate)
											s_vibrate = Text.pool[162];
										else
											s_vibrate = Text.pool[163];
										// Rewrites all four CCOptions characters and sets index 3
										// for vibration, '0' meaning on. This needs a saved string
										// of at least three characters.
										String str_options = Game.s_instance.LoadGame("CCOptions", null);
										String newOption = "" +str_options.charAt(0);
										newOption+=""+(char)str_options.charAt(1);
										newOption+=""+(char)str_options.charAt(2);
										newOption+=(s_isVibrate==true)?'0':'1';
										Game.s_instance.SaveGame("CCOptions", newOption);
										m_QuickAction.changeActionItem(new ActionItem(Cons.OptionGameMenu.VIBRATE.ordinal(), Text.pool[451] + ": " + s_vibrate, Game.s_instance
												.getResources().getDrawable(R.drawable.daucham)), 2);
									    break;
									}
									default:
										break;
								}
							}
						});

						// The submenu is anchored to the options button.
						m_QuickAction.show((ImageView) Game.s_instance.findViewById(R.id.imgOption));
						break;
					default:
						break;
				}
			}
		});

		return m_QuickAction;
	}
}
