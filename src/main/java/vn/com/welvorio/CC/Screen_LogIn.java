/*
 * Runs the sign-in screen: init builds the Android login layout on the UI thread, and a sign-in
 * click sets m_State to CONNECT. From there update drives a state machine that connects, sends the
 * handshake, signs in, checks local data files against the server's list and downloads missing
 * ones one at a time. Server replies come through HandleMessage, which stores the file list,
 * writes received files and picks the next state. GET_INFO is the waiting state that update leaves
 * alone until a reply moves it on. The flow ends with a request to move to the HALL section, while
 * OnDisconnected, OnPopUpEnd and the back key reset the flow or leave the screen.
 */
package vn.com.welvorio.CC;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import vn.com.welvorio.authenticator.SecureInfo;
import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.LinkTouchMovementMethod;
import vn.com.welvorio.framework.PopUpIcon;
import vn.com.welvorio.framework.PopUpResult;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.SaveLoadData;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.TouchableSpan;
import vn.com.welvorio.lic.License;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.logic.Section;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_LogIn extends OnlineScreen {

	/**
	 * Alphabet for RandomString: only the 26 uppercase letters, so the one-time value never holds
	 * digits or lowercase.
	 */
	private static final String _chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final Random _rng = new Random();

	/**
	 * NONE is idle and GET_INFO means waiting for a server reply; update has no case for either,
	 * so only HandleMessage, the button or a popup can move the state on.
	 */
	enum LoginState implements Screen.State {
		NONE, CONNECT, AUTHENTICATE, CHECK_DATA, DOWNLOAD_DATA, GET_INFO
	}

	private String m_stUsername;
	private String m_stPassword;
	private String m_strLink;
	/**
	 * id, tags, file_list and folder are parallel arrays from SHOP_ITEM_LIST, all read with the
	 * same file index; failed_file holds indexes into them.
	 */
	private int[] id;
	private int[] tags;
	private String[] file_list;
	private int[] folder;
	/**
	 * Number of missing files when the download began; it is the fixed denominator of the progress
	 * percentage in SHOP_ITEM.
	 */
	private int total_download_files;
	private ArrayList<Integer> failed_file;
	private View m_LoginView;

	/**
	 * Set to true once the server has given a final answer (denied, banned or change log), so
	 * OnDisconnected then skips its lost-connection popup and does not reset the state.
	 */
	private volatile boolean m_isReceiveResult;

	@Override
	public void init() {
		super.init();

		// View work must run on the UI thread; init does not wait for it, so the fields below may
		// be set before the layout exists.
		Game.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_LoginView = Game.s_instance.getLayoutInflater().inflate(R.layout.login, null);
				Game.s_instance.AddLayout(m_LoginView);
				TextView username = (TextView) Game.s_instance.findViewById(R.id.lblUsername);
				username.setText(Text.pool[4] + ": ");
				TextView password = (TextView) Game.s_instance.findViewById(R.id.lblPassword);
				password.setText(Text.pool[5] + ": ");

				TextView lblRememberPassword = (TextView) Game.s_instance.findViewById(R.id.lblRememberPassword);
				lblRememberPassword.setText(Text.pool[6]);

				TextView lblInput = (TextView) Game.s_instance.findViewById(R.id.lblHaveNoAccount);
				lblInput.setMovementMethod(new LinkTouchMovementMethod());
				String msg_content = Text.pool[8];
				String sign_up_text = Text.pool[9];
				// The link covers only the appended text after the space, e.g. an 11-char message
				// and a 7-char link text give span 12 to 19 of the joined 19-char string.
				int sign_up_link_start = msg_content.length() + 1;

				int sign_up_link_end = sign_up_link_start + sign_up_text.length();

				msg_content = msg_content + " " + sign_up_text;
				SpannableString sp = new SpannableString(msg_content);
				sp.setSpan(new StyleSpan(Typeface.BOLD), sign_up_link_start, sign_up_link_end, 0);

				TouchableSpan span = new TouchableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(true);
						ds.setAntiAlias(true);
					}

					@Override
					public boolean onTouch(View widget, MotionEvent event) {
						// Tapping the sign-up text leaves this screen through a loading screen
						// rather than switching directly.
						Screen_Loading newScr = new Screen_Loading();
						newScr.initLoading(Cons.SCREEN.SIGNUP, false);
						Game.s_instance.setScreen(newScr);
						return true;
					}
				};
				sp.setSpan(span, sign_up_link_start, sign_up_link_end, 0);
				lblInput.setText(sp);

				TextView lblForgot = (TextView) Game.s_instance.findViewById(R.id.lblForgotPassword);
				lblForgot.setMovementMethod(new LinkTouchMovementMethod());
				msg_content = Text.pool[32];
				sp = new SpannableString(msg_content);
				sp.setSpan(new StyleSpan(Typeface.BOLD), 0, msg_content.length(), 0);
				span = new TouchableSpan() {

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(true);
						ds.setAntiAlias(true);
					}

					@Override
					public boolean onTouch(View widget, MotionEvent event) {
						Screen_Loading newScr = new Screen_Loading();
						newScr.initLoading(Cons.SCREEN.RESEND_PASSWORD, false);
						Game.s_instance.setScreen(newScr);
						return true;
					}
				};

				sp.setSpan(span, 0, msg_content.length(), 0);
				lblForgot.setText(sp);

				Button btnSignIn = (Button) Game.s_instance.findViewById(R.id.btnSignIn);
				btnSignIn.setText(Text.pool[7]);
				btnSignIn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText txtUsername = (EditText) Game.s_instance.findViewById(R.id.txtUsername);
						EditText txtPassword = (EditText) Game.s_instance.findViewById(R.id.txtPassword);
						m_stUsername = txtUsername.getText().toString();
						m_stPassword = txtPassword.getText().toString();
						CheckBox chkSaveInfo = (CheckBox) Game.s_instance.findViewById(R.id.chbRememberPassword);
						// Credentials are stored only while the box is ticked, and the password is
						// stored as typed.
						if (chkSaveInfo.isChecked()) {
							Game.s_instance.SaveGame("username", m_stUsername);
							Game.s_instance.SaveGame("password", m_stPassword);
						}

						// The keyboard is hidden for each field through its own window token,
						// since either may hold focus.
						InputMethodManager imm = (InputMethodManager) txtUsername.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txtUsername.getWindowToken(), 0);

						InputMethodManager imeForPassword = (InputMethodManager) txtPassword.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imeForPassword.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
						// The click only changes state; the connection itself happens on the next
						// update call.
						m_State = LoginState.CONNECT;
					}
				});

				CheckBox chkSaveInfo = (CheckBox) Game.s_instance.findViewById(R.id.chbRememberPassword);

				chkSaveInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Unticking erases both saved values at once, so a later launch shows
						// empty fields.
						if(!isChecked) {
							Game.s_instance.Clear("username", SaveLoadData.Type.STRING);
							Game.s_instance.Clear("password", SaveLoadData.Type.STRING);	
						}						
					}
				});

				m_stUsername = Game.s_instance.LoadGame("username", "");
				m_stPassword = Game.s_instance.LoadGame("password", "");
				// An empty saved username means nothing was remembered; ticking the box here fires
				// the listener with true, which clears nothing.
				if (!m_stUsername.equals("")) {
					EditText txtUsername = (EditText) Game.s_instance.findViewById(R.id.txtUsername);
					EditText txtPassword = (EditText) Game.s_instance.findViewById(R.id.txtPassword);
					txtUsername.setText(m_stUsername);
					txtPassword.setText(m_stPassword);					
					chkSaveInfo.setChecked(true);
				}
			}

		});
		m_State = LoginState.NONE;
		m_isReceiveResult = false;
		m_iInitState = k_iINIT_DONE;
		final String PACKAGE_NAME = Game.s_instance.getApplicationContext().getPackageName();
		// Default store link for the update dialog; a CHANGE_LOG reply replaces it with the
		// server's link.
		m_strLink = "market://details?id=" + PACKAGE_NAME;
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void update(float deltaTime) {
		// update and OnDisconnected both lock on the current m_State object before reading or
		// changing the state.
		synchronized (m_State) {
			super.update(deltaTime);
			switch ((LoginState) m_State) {
			case CONNECT:
				m_isReceiveResult = false;
				Game.s_instance.ShowPopUp(null, Text.pool[12], PopUpType.SHOW_STATUS, null,
						null);
				// Blocks the update thread for one second so the status popup stays visible before
				// connecting.
				Utils.Sleep(1000);
				Connector.Connect("game-server.example", 9999);
				if (Connector.IsConnected()) {
					// One-time value signed together with the access code for the handshake
					final String otv = RandomString(9);
					SecureInfo secure = new SecureInfo();
					// Only otv changes between attempts; the other three arguments are fixed
					// literals.
					final String signature = secure.GenSignature("111111", "chess", otv, "222222");
					Client.SendMessage(Protocol.AUTHENTICATE, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;

						{
							put("otv", otv);
							put("accesscode", "chess");
							put("signature", signature);
							int versionCode = 0;
							// If the package lookup fails, version 0 is sent.
							try {
						        PackageInfo pInfo = Game.s_instance.getPackageManager().getPackageInfo(Game.s_instance.getPackageName(), 0);
						        versionCode = pInfo.versionCode;		
							} catch (Exception e) {

							}
							Utils.Debug("version:"+versionCode);
							put("version", versionCode);
						}
					});
				} else {
					Game.s_instance.ShowPopUp(Text.pool[40], Text.pool[11],
							PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
					m_State = LoginState.NONE;
				}
				// After the handshake the screen waits in GET_INFO for UPDATE_REQUIRED.
				m_State = LoginState.GET_INFO;
				break;
			case AUTHENTICATE:
				Game.s_instance.ShowPopUp(null, Text.pool[13], PopUpType.SHOW_STATUS, null, null);
				Utils.Sleep(1000);
				// Reached only after UPDATE_REQUIRED reports version -1, so sign-in always follows
				// a successful handshake.
				Client.SendMessage(Protocol.SIGN_IN, new HashMap<String, Object>() {
					public static final long serialVersionUID = 1L;

					{
						put("username", m_stUsername);
						put("password", m_stPassword);
						License lic = new License(Game.s_instance);
						String strImei = lic.getImei();
						// The device identifier from License is sent with the credentials.
						put("imei", strImei);
					}
				});
				m_State = LoginState.GET_INFO;
				break;
			case CHECK_DATA:
				// A -1 result skips downloading and goes straight to the hall; otherwise
				// failed_file is filled with indexes of files to fetch.
				Download.clearDownloadData();
				failed_file = new ArrayList<Integer>();
				if (Download.CheckData(id, file_list, tags, failed_file) == -1) {
					Game.s_instance.ShowPopUp(null, Text.pool[469], PopUpType.SHOW_STATUS,
							null, null);

					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;
						{
							put("section", Section.HALL.ordinal());
							put("sectionID", 255);
						}
					});
					m_State = LoginState.GET_INFO;
				} else {
					total_download_files = failed_file.size();
					if (failed_file.size() > 0) {
						m_State = LoginState.DOWNLOAD_DATA;
						// The first progress message fills the percentage slot with an empty
						// string; later ones get "(n%) ".
						Game.s_instance.ShowPopUp(null, Font.replaceWithValue(Text.pool[468], new Object[]{""}),
								PopUpType.SHOW_STATUS, null, null);
						Utils.Sleep(1000);
					} else {
						Game.s_instance.ShowPopUp(null, Text.pool[469], PopUpType.SHOW_STATUS,
								null, null);
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
							public static final long serialVersionUID = 1L;
							{
								put("section", Section.HALL.ordinal());
								put("sectionID", 255);
							}
						});
						m_State = LoginState.GET_INFO;
					}
				}
				break;
			case DOWNLOAD_DATA:
				if (failed_file.size() > 0) {
					// Request the next missing file; the reply arrives as SHOP_ITEM
					Client.SendMessage(Protocol.REQUEST_SHOP_ITEM, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;

						{
							put("file_name", file_list[failed_file.get(0)]);
							put("type", folder[failed_file.get(0)]);
							// Files with folder 1 use the screen size, with 5 sent as 4; all
							// others use the DP size, e.g. folder 2 sends s_iScreenDPSize.
							put("size",
									folder[failed_file.get(0)] == 1
											? ((Game.s_iScreenSize == 5) ? 4 : Game.s_iScreenSize)
											: Game.s_iScreenDPSize);
						}
					});
					// The index is removed before the reply arrives, so when SHOP_ITEM runs the
					// list size already counts only files still to request.
					failed_file.remove(0);
					m_State = LoginState.GET_INFO;
				}
				break;
			}
		}
	}

	@Override
	public void paint(Canvas canvas, float deltaTime) {
	}

	@Override
	public boolean HandleMessage(IMessage msg) {
		if (super.HandleMessage(msg))
			return true;
		else {
			Protocol protocol = msg.GetProtocol();
			HashMap<String, Object> params = msg.GetParam();
			switch (protocol) {
			case SIGN_IN_ACCEPTED:
				Game.s_instance.ShowPopUp(null, Text.pool[14], PopUpType.SHOW_STATUS, null,
						null);
				Utils.Sleep(1000);
				// The user ID from the accept reply is kept on the shared client user before the
				// file list is requested.
				Client.s_ThisUser.m_Info.ID = (Integer) params.get("id");
				Client.SendMessage(Protocol.GET_SHOP_ITEM_LIST, new HashMap<String, Object>() {
					public static final long serialVersionUID = 1L;
					{
						// Both sizes are sent, with screen size 5 mapped to 4 in the same way as
						// the per-file request.
						put("highlevel_screen_size", Game.s_iScreenDPSize);
						put("lowlevel_screen_size",
								(Game.s_iScreenSize == 5) ? 4 : Game.s_iScreenSize);
					}
				});
				return true;

			case SIGN_IN_DENIED:
				m_isReceiveResult = true;
				m_State = LoginState.NONE;
				Game.s_instance.ShowPopUp(Text.pool[7], Text.pool[10],
						PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
				return true;
			case IS_BANNED:
				m_isReceiveResult = true;
				m_State = LoginState.NONE;

				String date_time = (String) params.get("date");
				// A ban date of "never" is shown with a pooled text instead of the raw word.
				if (date_time.equals("never"))
					date_time = Text.pool[313];
				String reason = (String) params.get("reason");
				String msg_ban = Font.replaceWithValue(Text.pool[312], new Object[]{date_time, reason});
				Game.s_instance.ShowPopUp(Text.pool[7], msg_ban, PopUpType.SHOW_INFO, PopUpTitle.ERROR,
						null);

				return true;

			case UPDATE_REQUIRED:
				int version = (Integer) params.get("version");
				// Version -1 means no update is needed and sign-in proceeds; any other value asks
				// for the change log instead.
				if (version == -1) {
					m_State = LoginState.AUTHENTICATE;
				} else {
					Client.SendMessage(Protocol.GET_CHANGE_LOG);
				}
				return true;

			case CHANGE_LOG:
				m_isReceiveResult = true;
				m_State = LoginState.NONE;
				String changelog = (String) params.get("changelog");
				// The server link replaces the store link that OnPopUpEnd opens on OK.
				m_strLink = (String) params.get("link");
				changelog += "<br><br><b>" + Text.pool[419] + "</b>";
				// m_isReceiveResult is already true here, so the disconnect does not show the
				// lost-connection error.
				Connector.Disconnect();
				Game.s_instance.EndPopUp();
				Game.s_instance.ShowPopUp(Text.pool[217], changelog, PopUpType.DIALOG, PopUpTitle.INFO,
						"update_new_version");
				return true;

			case SHOP_ITEM_LIST:
				Game.s_instance.ShowPopUp(null, Text.pool[467], PopUpType.SHOW_STATUS, null, null);
				Utils.Sleep(1000);

				id = (int[]) params.get("id");
				file_list = (String[]) params.get("file_list");
				tags = (int[]) params.get("tags");
				folder = (int[]) params.get("folder");
				m_State = LoginState.CHECK_DATA;
				return true;

			case SHOP_ITEM:
				String file_name = (String) params.get("file_name");
				int[] file_content = (int[]) params.get("file_content");
				boolean ok;

				File sdCard = Environment.getExternalStorageDirectory();
				// The data folder sits under external storage and is created if missing on every
				// received file.
				File dir = new File(sdCard.getAbsolutePath() + "/" + "WelvoRioChess/Data");
				dir.mkdirs();
				File file = new File(dir, file_name);

				// Each int of the content carries one byte of the file
				try {
					ok = true;
					// The file's canonical path must lie inside the data folder; otherwise the
					// IOException is caught below and ok becomes false.
					if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
						throw new IOException("File name outside data folder: " + file_name);
					FileOutputStream f = new FileOutputStream(file);

					// Masking with 0xFF writes only the low byte, so ints above 255 or negative
					// ones still give one byte each.
					for (int b : file_content)
						f.write(b & 0xFF);

					f.close();
				} catch (Exception e) {
					ok = false;
					e.printStackTrace();
				}
				if (ok) {
					// With 4 files in total and 3 still listed, per is 100 - 300/4 = 25; when the
					// list is empty per reaches 100 and the hall move starts.
					int per = (100 - failed_file.size() * 100 / total_download_files);
					Game.s_instance.ShowPopUp(null, Font.replaceWithValue(Text.pool[468], new Object[]{"(" + per + "%) "}),
							PopUpType.SHOW_STATUS, null, null);
					if (per == 100) {
						Game.s_instance.ShowPopUp(null, Text.pool[469], PopUpType.SHOW_STATUS,
								null, null);
						Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
							public static final long serialVersionUID = 1L;
							{
								put("section", Section.HALL.ordinal());
								put("sectionID", 255);
							}
						});
						m_State = LoginState.GET_INFO;
					} else
						m_State = LoginState.DOWNLOAD_DATA;
				} else {
					// A failed write stops further downloads and moves to the hall; the state
					// stays GET_INFO as update left it.
					Game.s_instance.ShowPopUp(null, Text.pool[469], PopUpType.SHOW_STATUS,
							null, null);
					Client.SendMessage(Protocol.REQUEST_MOVE_SECTION, new HashMap<String, Object>() {
						public static final long serialVersionUID = 1L;
						{
							put("section", Section.HALL.ordinal());
							put("sectionID", 255);
						}
					});
				}
				return true;

			default:
				return false;
			}
		}
	}

	@Override
	protected void ShowMessage(String message, Cons.MessageType type) {
	}

	@Override
	protected void EndMessage() {
	}

	/**
	 * Builds len characters, each drawn on its own from _chars, e.g. 9 characters for the
	 * handshake's one-time value.
	 */
	private String RandomString(int len) {

		char[] buf = new char[len];

		for (int idx = 0; idx < buf.length; ++idx)
			buf[idx] = _chars.charAt(_rng.nextInt(_chars.length()));

		return new String(buf);
	}

	@Override
	public void OnDisconnected() {
		// The error popup appears only when the disconnect was not after a final server answer.
		if (!m_isReceiveResult) {
			Game.s_instance.EndPopUp();
			Game.s_instance.ShowPopUp(Text.pool[40], Text.pool[44], PopUpType.SHOW_INFO,
					PopUpTitle.ERROR, null);
		}
		synchronized (m_State) {
			if (!m_isReceiveResult) {
				m_State = LoginState.NONE;
				m_isReceiveResult = false;
			}
		}
	}

	@Override
	public void OnPopUpEnd(PopUpResult res) {
		// A popup ending with the NULL icon while connecting or waiting cancels the attempt and
		// drops any open connection.
		if (res.getChosenIcon() == PopUpIcon.NULL) {
			if (m_State == LoginState.CONNECT || m_State == LoginState.AUTHENTICATE || m_State == LoginState.GET_INFO) {
				if (Connector.IsConnected())
					Connector.Disconnect();
				m_State = LoginState.NONE;
			}
		}

		if (res != null && res.getCallerName() != null) {
			// OK on the update dialog opens m_strLink, either the store page or the link from
			// CHANGE_LOG.
			if (res.getChosenIcon() == PopUpIcon.OK && res.getCallerName().equals("update_new_version")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_strLink));
				Game.s_instance.startActivity(browserIntent);
			}
		}
	}

	@Override
	public void OnKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the main menu through a loading screen; other keys are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Screen_Loading newScr = new Screen_Loading();
			newScr.initLoading(Cons.SCREEN.MAINMENU, false);
			Game.s_instance.setScreen(newScr);
		}
	}
}
