package vn.com.welvorio.CC;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.Timer;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * Replay viewing screen. It posts comments with optional attached move lists, pages the comment
 * list, and saves the replay to external storage in one of three binary layouts chosen by replay
 * type.
 */
public class Screen_OnlineReplay extends OnlineScreen implements Cons
{
	private static int[] $SWITCH_TABLE$vn$com$welvorio$CC$Cons$ReplayType;

	private byte[] temp;
	private ArrayList<Integer> m_MoveList;
	private ArrayList<Integer> m_SuggestedMoveList;

	private String m_strReplayName,m_strDetails,m_strStartUpFen;
	private ReplayType m_ReplayType;
	private int width,height;

	private int m_iReplayID;

	// Capsize
	private CapsizeChess m_CapsizePos;

	// Comment list view

	/** The Constant LOADING_ITEM. */
	private final CommentInfo LOADING_ITEM = new CommentInfo();
	private ArrayList<CommentInfo> m_lstComment;

	private boolean m_isLoadMore;

	private int m_iCommentPage;

	private boolean m_isEnd;

	private Dialog m_dlgPostComment;
	
	private boolean m_isAttach;
	
	private int m_iStartSuggestedMove;


	/**
	 * Builds and shows the comment dialog. Any attached moves are packed into a flat int array of
	 * byte values before sending.
	 */
	private void ShowPostCommentDialog()
	{

	    m_dlgPostComment = new Dialog(Game.s_instance, R.style.DialogSlideAnim);
	    m_dlgPostComment.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    m_dlgPostComment.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    
	    Rect displayRectangle = new Rect();
	    Window window = Game.s_instance.getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	    m_dlgPostComment.setContentView(R.layout.comment_dialog);
		
		m_dlgPostComment.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			    			}
		});		
		
		// Each new dialog starts with no move list attached, whatever was chosen in an earlier
		// dialog.
		m_isAttach = false;

		// Set title
		final TextView txtPostCommentTittle = (TextView) m_dlgPostComment.findViewById(R.id.txtPostCommentTitle);
		txtPostCommentTittle.setText(Text.pool[345]);
		

		
		final EditText text = (EditText) m_dlgPostComment.findViewById(R.id.editContent);
		
		final Button btnAttachMoveList = (Button) m_dlgPostComment.findViewById(R.id.btnAttachMoveList);
		
		// With no suggested moves there is nothing to attach, so the toggle is hidden and
		// m_isAttach stays false.
		if(m_SuggestedMoveList == null || m_SuggestedMoveList.size() == 0){
			btnAttachMoveList.setVisibility(View.GONE);
		}
		else{
			btnAttachMoveList.setText(Text.pool[355]);
			btnAttachMoveList.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Each click flips between attached and not attached, updating the label and
					// the attach icon to match m_isAttach.
					if(m_isAttach){
						Button btnAttachMoveList = (Button) m_dlgPostComment.findViewById(R.id.btnAttachMoveList);
						btnAttachMoveList.setText(Text.pool[355]);
						ImageView imgAttach = (ImageView) m_dlgPostComment.findViewById(R.id.imgAttach);
						imgAttach.setVisibility(View.INVISIBLE);
						m_isAttach = false;
					}
					else{
						Button btnAttachMoveList = (Button) m_dlgPostComment.findViewById(R.id.btnAttachMoveList);
						btnAttachMoveList.setText(Text.pool[356]);
						ImageView imgAttach = (ImageView) m_dlgPostComment.findViewById(R.id.imgAttach);
						imgAttach.setVisibility(View.VISIBLE);
						m_isAttach = true;
					}
				}
			});
		}
			
		Button btnEmotion = (Button) m_dlgPostComment.findViewById(R.id.btnSmiley);
		btnEmotion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				v.startAnimation(Utils.GetFlashAnimation());
				ShowEmotionList();				
			}
		});

		
		// Cancel button
		Button btnCancel = (Button) m_dlgPostComment.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				
				
				v.startAnimation(Utils.GetFlashAnimation());
				m_dlgPostComment.dismiss();
			}
		});
		
		// Post comment button
		Button btnPostComment = (Button) m_dlgPostComment.findViewById(R.id.btnPostComment);
		btnPostComment.setText(Text.pool[345]);
		btnPostComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(Utils.GetFlashAnimation());
				// The dialog is dismissed first, but its views can still be read afterwards to get
				// the typed text.
				m_dlgPostComment.dismiss();	
				
				EditText edtContent = (EditText) m_dlgPostComment.findViewById(R.id.editContent);
				final String content = edtContent.getText().toString();
				
				
				// Empty text sends nothing and leaves the comment list unchanged.
				if(content.length() > 0){
					
					int[] attach_moves = null;
					// Get the move list
					if(m_isAttach){					
						// Each move takes two slots (low byte, then high byte), plus two slots for
						// the starting move. For example, 3 suggested moves give 3*2+2 = 8 ints.
						attach_moves = new int[m_SuggestedMoveList.size() * 2 + 2];
						int count = 0;
						int low, hi;
						
						// Only the lower 16 bits of a move are sent. For example, 0x1234 gives low
						// 0x34 and hi 0x12; anything above bit 15 is dropped.
						low = (m_iStartSuggestedMove) & 0xFF;
						hi = (m_iStartSuggestedMove >> 8) & 0xFF;
						attach_moves[count++] = low;			
						attach_moves[count++] = hi;
						
		
						// Suggested moves follow the starting move in list order, each as low byte
						// then high byte, matching the layout the array size assumes.
						for (int i : m_SuggestedMoveList) {
							low = (i) & 0xFF;
							hi = (i >> 8) & 0xFF;
							attach_moves[count++] = low;
							attach_moves[count++] = hi;
						}
					}
					
					// A final copy is needed so the anonymous HashMap initializer can read the
					// array. It stays null when no moves are attached.
					final int[] temp = attach_moves;
					
					// Post comment
					Client.SendMessage(Protocol.POST_REPLAY_COMMENT, new HashMap<String, Object>() {
						
						public static final long serialVersionUID = 1L;
											
						{					
							put("replayid", m_iReplayID);
							put("content",content);
							put("attached_move_list", temp);
						}
					});
					
					
					// reset and reload comment list
					m_isEnd = false;
					// Pagination restarts from page 0, with the loading placeholder as the only
					// item, so the list fetches again and includes the new comment.
					m_isLoadMore = false;
					m_lstComment = new ArrayList<CommentInfo>();
					// An id of -1 marks the placeholder row, which is not a real comment.
					LOADING_ITEM.id = -1;
					m_lstComment.add(LOADING_ITEM);
					m_iCommentPage = 0;
					
					ListView lstCommentList = (ListView) Game.s_instance.findViewById(R.id.lstCommentList);
					CommentAdapter commentAdapter = (CommentAdapter) lstCommentList.getAdapter();
					commentAdapter.notifyDataSetChanged();
				}
			}
		});
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(m_dlgPostComment.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// The window attributes, flags and gravity are applied after show(), so the full-width
		// layout at the bottom of the screen takes effect on the shown window.
		m_dlgPostComment.show();
		m_dlgPostComment.getWindow().setAttributes(lp);
		m_dlgPostComment.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_dlgPostComment.getWindow().setGravity(Gravity.BOTTOM);	
		
	}

	
	

	@Override
	public void OnPopUpEnd(PopUpResult res) {

		super.OnPopUpEnd(res);

		if (res == null || res.getCallerName() == null)
			return;

		// Cancelling the replay load leaves this screen: it goes to login when the connection is
		// lost, otherwise back to the replay list.
		if (res.getCallerName().equals("CancelLoadReplayInfo")) {

			if (!Connector.IsConnected()) {
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(SCREEN.LOGIN, false);
				Game.s_instance.setScreen(loadingScreen);
			} else {
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(SCREEN.REPLAYTUBE, false);
				Game.s_instance.setScreen(loadingScreen);
			}
		}
		else if(res.getCallerName() == "inputfilename"){
			if(res.getChosenIcon() == PopUpIcon.OK)
			{
							
				boolean ok = true;

				// The switch table maps the enum ordinal to case numbers 1 to 3, one per replay
				// type. Any other value writes nothing and shows no popup.
				switch ($SWITCH_TABLE$vn$com$welvorio$CC$Cons$ReplayType()[m_ReplayType.ordinal()]) {
					case 1:
					{
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoTuong");
						// Creates the folder path if it is missing. The file name is the user's
						// input, so an existing file with that name is overwritten.
						dir.mkdirs();
						File file = new File(dir, res.getInput());
						
						int pos = m_strReplayName.lastIndexOf(" vs ");
						String hostName = m_strReplayName.substring(0, pos);
						String oppName = m_strReplayName.substring(pos + 3, m_strReplayName.length());
						try {
							FileOutputStream out = new FileOutputStream(file);
							// Write classic replay header
							out.write("LVClassicReplay".getBytes());
							
							//Write host name
							out.write(hostName.getBytes("UTF-16LE"));
							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
							
							//Write opponent name
							out.write(oppName.getBytes("UTF-16LE"));
							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
							
							//Write moves
							for (int i : m_MoveList)
							{
								int low = (i) & 0xFF;
								int hi = (i >> 8) & 0xFF;
								out.write(low);
								out.write(hi);
							}
							
							out.close();
							
						} catch (Exception e) {
							ok = false;
							Game.s_instance.ShowPopUp(Text.pool[120],
									Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
							e.printStackTrace();
						}
						
						if(ok)
							Game.s_instance.ShowPopUp(Text.pool[120],
									Text.pool[415], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
					
						break;
					}
					case 2:
					{
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoUp");
						dir.mkdirs();
						File file = new File(dir, res.getInput());
						
						int pos = m_strReplayName.lastIndexOf(" vs ");
						String hostName = m_strReplayName.substring(0, pos);
						String oppName = m_strReplayName.substring(pos + 3, m_strReplayName.length());
						try {
							FileOutputStream out = new FileOutputStream(file);
							// Write capsize replay header
							out.write("LVCapsizeReplay".getBytes());
							
							//Write host name
							out.write(hostName.getBytes("UTF-16LE"));
							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
							
							//Write opponent name
							out.write(oppName.getBytes("UTF-16LE"));
							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
							//Write capsize pos		
							for (int i = 0; i < 10; i++)
								for (int j = 0; j < 9; j++)					
									if(CapsizeChess.RANDOM_POS[i][j] == 1){
										int index = i * 9 + j;
										// Each stored position is written as two bytes, low first,
										// the same 16-bit layout used for moves.
										int pos2 = m_CapsizePos.m_RandomPos.get(index);
										int low = (pos2) & 0xFF;
										int hi = (pos2 >> 8) & 0xFF;
										out.write(low);
										out.write(hi);
									}		
												
							//Write moves
							for (int i : m_CapsizePos.m_MoveList)
							{
								int low = (i) & 0xFF;
								int hi = (i >> 8) & 0xFF;
								out.write(low);
								out.write(hi);
							}
							
							out.close();
							
						} catch (Exception e) {
							ok = false;
							Game.s_instance.ShowPopUp(Text.pool[120],
									Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
							e.printStackTrace();
						}
						
						if(ok)
							Game.s_instance.ShowPopUp(Text.pool[120],
									Text.pool[415], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
					
						break;
					}
					case 3:
					{
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Replays/CoThe");
						dir.mkdirs();
						File file = new File(dir, res.getInput());
						
						try {
							FileOutputStream out = new FileOutputStream(file);
							// Write challenging replay header
							out.write("LVChallengingReplay".getBytes());
							
							//Write replay name
							out.write(m_strReplayName.getBytes("UTF-16LE"));	
							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
								
							//Write replay detail
							out.write(m_strDetails.getBytes("UTF-16LE"));

							
							//Write stop sequence
							out.write('!');
							out.write('@');
							out.write('#');
							out.write(')');
							out.write(':');
							out.write('>');
							
													
							//Write fen
							out.write(m_strStartUpFen.getBytes());
					
							
							
							out.close();
							
						} catch (Exception e) {
							ok = false;
							Game.s_instance.ShowPopUp(Text.pool[120],
									Text.pool[121], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
							e.printStackTrace();
						}
						
						if(ok)
							Game.s_instance.ShowPopUp(Text.pool[132],
									Text.pool[415], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
					
						break;
					}
					default:
						break;
				}
			
				
				
			}
		}
	}

	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {

		// Back follows the same route as cancelling a load: login when disconnected, otherwise the
		// replay list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Go back

			if (!Connector.IsConnected()) {
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(SCREEN.LOGIN, false);
				Game.s_instance.setScreen(loadingScreen);
			} else {
				Screen_Loading loadingScreen = new Screen_Loading();
				loadingScreen.initLoading(SCREEN.REPLAYTUBE, false);
				Game.s_instance.setScreen(loadingScreen);
			}
		}

	}

	@Override
	protected void ShowMessage(final String message, final MessageType type) {

		// The message banner is suppressed while the chat, friend or send-message panel is open.
		if (!m_Chat.m_isShow && !m_Friend.m_isShow && !m_SendMessage.m_isShow) {
			Game.s_instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Despite the names, these are alpha values, so the banner fades in from
					// invisible to opaque over one second.
					float fromXDelta = 0.0f;
					float toXDelta = 1.0f;
					Animation animation;

					animation = new AlphaAnimation(fromXDelta, toXDelta);
					animation.setDuration(1000);
					animation.setInterpolator(new LinearInterpolator());
					LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);

					TextView txtMessage = (TextView) Game.s_instance.findViewById(R.id.txtMessage);
					txtMessage.setTypeface(null, Typeface.NORMAL);

					switch (type) {
						case PUBLIC:
							txtMessage.setTextColor(Game.s_instance.getResources().getColor(R.color.saddle_brown));
							break;
						case PRIVATE:
							txtMessage.setTextColor(Color.BLUE);
							break;
						case SYSTEM:
							txtMessage.setTextColor(Color.RED);
							break;
						case INFO:
							txtMessage.setTextColor(Color.DKGRAY);
							txtMessage.setTypeface(null, Typeface.ITALIC);
							break;
						default:
							break;
					}

					txtMessage.setText(message);

					msgLayout.setVisibility(View.VISIBLE);
					msgLayout.startAnimation(animation);
				}
			});

			// Starts a 10-second timer, 10 * 1000 ms, for the banner that was just shown.
			m_ShowMessageTimer = new Timer(10 * 1000);
		}

	}

}
