package vn.com.welvorio.CC;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.framework.Sound;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineReplay extends OnlineScreen implements Cons {

	/* =======  Kiểu enum được sử dụng đến được đặt ở đây  ======= */

	public enum CapsizeState implements Screen.State {
		NULL,
		PLAYING, // State khi đang xem bàn cờ Capsize
		MOVE_PIECE, // State khi đang xem nước đi của quân cờ bình thường
		FLIP_CAPTURED_PIECE, // State khi đang lật lại quân cờ bị ăn
		SHOW_CAPSIZED_PIECE, // State khi đang lật nửa quân cờ
		FLIP_PIECE // State khi đang lật quân cờ
	}

	// Kiểu Mode
	enum Mode {
		PLAY, // Chơi lại
		WATCH_REPLAY, // Xem bàn cờ
		WATCH_MOVES; // Xem comment có nước đi
	}

	enum OnlineReplayState implements Screen.State {
		NONE, // bình thường
		INIT, // Khởi tạo
		GET_INFO;
	}

	// Mode hiện tại (Play or WatchReplay or WatchMove)
	private Mode m_Mode;
	
	// Thông tin của replay online
	private int m_iReplayID;
	private Cons.ReplayType m_ReplayType;
	private String m_strReplayName;
	private String m_strUploaderName;
	private String m_strDate;
	private String m_strDetails;
	private int m_iViewCount;
	private int m_iLikeCount;
	private int m_iCommentCount;
	private boolean m_isBookmarked;
	private boolean m_isLiked;
	
	// Nội dung Replay online
	private int[] m_abContent;
	private Position m_Pos;
	private ArrayList<Integer> m_MoveList;
	private ArrayList<Integer> m_SuggestedMoveList;
	private String m_strStartUpFen;
	HashMap<Integer, Integer> m_CaptureMove, m_CaptureMove2;
	private int m_iCurrMoveIndex;
	
	// Chứa nhưng chữ cái có nước đi đính kèm của comment.
    private ArrayList<Integer> m_AttachedMoveList;
	
	private int sqSelected, mvLast;
	
	// Phần dòng lệnh để replay cờ Capsize
	private CapsizeChess m_CapsizePos;
	private CapsizeState m_CapsizeState;
	
	/* =======  Âm thanh  ======= */
	private Sound m_sndNewGame;

	/* =========================== */
    //=====================================
    // COMMENT NHÓE :
    //=====================================
	private int m_iCommentPage;
	private boolean m_isLoadMore, m_isEnd;
	private ArrayList<Cons.CommentInfo> m_lstComment;
	private final Cons.CommentInfo LOADING_ITEM = new Cons.CommentInfo();

	@Override
	public boolean HandleMessage(IMessage msg) {
		if (super.HandleMessage(msg)) {
			return true;
		}
		
		final Protocol protocol = msg.GetProtocol();

		HashMap<String, Object> params = msg.GetParam();
		switch (protocol) {
            case REPONSE_REPLAY_INFO:
                // The loading popup is closed before any parsing, so a cast failure below does not
                // leave it on screen.
                Game.s_instance.EndPopUp();
                
                m_State = OnlineReplayState.NONE;

                m_iReplayID = (Integer) params.get("replayid");
                // The server numbers replay types from 1 while values() starts at 0, so 1 maps to
                // the first constant. A 0 or out-of-range value throws.
                m_ReplayType = Cons.ReplayType.values()[(Integer) params.get("replaytype") - 1];
                m_strReplayName = (String) params.get("name");
                m_strUploaderName = (String) params.get("uploadername");
                m_strDate = Utils.ConvertIntToDateString((Integer) params.get("date"));
                m_strDetails = (String) params.get("details");
                m_iViewCount = (Integer) params.get("viewcount");
                m_iLikeCount = (Integer) params.get("likecount");
                m_iCommentCount = (Integer) params.get("commentcount");
                m_abContent = (int[]) params.get("content");
                m_isBookmarked = (Boolean) params.get("isbookmarked");
                m_isLiked = (Boolean) params.get("isliked");
            	m_sndNewGame.play();
            	
                /************************** TẠO THẾ VÁN ĐẤU **************************/
                // Khởi tạo nội dung ván đấu
                switch (m_ReplayType) {

                    case CAPSIZE:
                        // Random Pos for Capsize Mode
                        int[] tmppos = new int[30];

                        //Tạo thế cờ từ nội dung
                        for (int i = 0; i < 30 * 2; i = i + 2) {
                            // Each 16-bit value is stored as two bytes, low byte first, and Java
                            // bytes are signed, so negatives get +256 to recover 0..255 before
                            // combining.
                            int q = (m_abContent[i] < 0) ? m_abContent[i] + 256
                                    : m_abContent[i];
                            int c = (m_abContent[i + 1] < 0) ? m_abContent[i + 1] + 256
                                    : m_abContent[i + 1];
                            // High byte shifted left 8 plus low byte; for example bytes 0x34 and
                            // 0x12 give 0x1234. The first 60 bytes are always read this way as 30
                            // values, so content shorter than 60 entries throws here.
                            tmppos[i / 2] = (c << 8) + q;
                        }

                        // Lấy nước đi
                        ArrayList<Integer> ldtmpmvList = new ArrayList<Integer>();
                        // Moves start right after the 60 position bytes. The loop reads i + 1, so
                        // an odd content length throws on the last pair.
                        for (int i = 30 * 2; i < m_abContent.length; i = i + 2) {
                            int q = (m_abContent[i] < 0) ? m_abContent[i] + 256
                                    : m_abContent[i];
                            int c = (m_abContent[i + 1] < 0) ? m_abContent[i + 1] + 256
                                    : m_abContent[i + 1];
                            ldtmpmvList.add((c << 8) + q);
                        }

                        // NewGame runs before m_RandomPos is refilled, so the board reset does not
                        // overwrite the layout loaded from the content.
                        m_CapsizePos.NewGame();

                        // Xếp lại bàn cờ random
                        int k = 0;
                        // Clearing first keeps squares from an earlier replay from surviving into
                        // this one.
                        m_CapsizePos.m_RandomPos.clear();
                        // The board is walked as 10 rows by 9 columns, and square index = 9 * row
                        // + column. Only cells marked 1 in RANDOM_POS take the next value from
                        // tmppos, in row-major order, so that table must mark at most 30 cells.
                        for (int i = 0; i < 10; i++) {
                            for (int j = 0; j < 9; j++) {
                                int sq = 9 * i + j;
                                if (CapsizeChess.RANDOM_POS[i][j] == 1)
                                    if (tmppos[k] < 10) {
                                        // Values below 10 are stored as they are; anything else
                                        // has 0x10000 subtracted, so 0xFFFE becomes -2. The stored
                                        // value is read as a signed 16-bit number.
                                        m_CapsizePos.m_RandomPos.put(sq, tmppos[k++]);
                                    }
                                    else m_CapsizePos.m_RandomPos.put(sq, tmppos[k++] - 0x10000);
                            }
                        }

                        m_MoveList = ldtmpmvList;
                        // -1 means no move has been applied yet; the first step forward goes to
                        // index 0.
                        m_iCurrMoveIndex = -1;
                        m_CapsizeState = CapsizeState.PLAYING;
                        break;
                    case CHALLENGING:
                        m_MoveList = new ArrayList<Integer>();
                        m_strStartUpFen = "";
                        for (int i = 0; i < m_abContent.length; i++) {
                            // For this type the content is the text of a FEN position, one
                            // character per int, with no move list.
                            m_strStartUpFen += (char) m_abContent[i];
                        }
                        // Castling, en-passant and move counters are appended so the string forms
                        // a full FEN record.
                        m_Pos.fromFen(m_strStartUpFen + " - - 0 1");
                        break;
                    case CLASSIC:
                        m_MoveList = new ArrayList<Integer>();
                        // Same two-byte little-endian decoding as the Capsize moves, but there is
                        // no position header; play always starts from the standard opening.
                        for (int i = 0; i < m_abContent.length; i = i + 2) {
                            int q = (m_abContent[i] < 0) ? m_abContent[i] + 256
                                    : m_abContent[i];
                            int c = (m_abContent[i + 1] < 0) ? m_abContent[i + 1] + 256
                                    : m_abContent[i + 1];
                            m_MoveList.add((c << 8) + q);
                        }
                        m_Pos.fromFen(Position.STARTUP_FEN[0]);
                        m_iCurrMoveIndex = -1;
                        // A fresh capture map stops pieces taken in an earlier replay from being
                        // restored when stepping back.
                        m_CaptureMove = new HashMap<Integer, Integer>();
                        break;
                }

                /*********************************************************************/

                Game.s_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /************************** TEXT VIEW TỶ LỆ: **************************/
                        TextView txtInfo = (TextView) Game.s_instance.findViewById(R.id.txtInfo);

                        String type = "";

                        switch (m_ReplayType) {
                            case CLASSIC: type = Text.pool[183]; break;
                            case CAPSIZE: type = Text.pool[184]; break;
                            case CHALLENGING: type = Text.pool[327]; break;
                        }

                        txtInfo.setText(Html.fromHtml("<b>" + m_strReplayName + "</b><br>"
                                + type + "<br>"
                                + Text.pool[326] + " " + m_strUploaderName + "<br>"
                                + m_strDate + "<br><br><b>"
                                + Text.pool[341] + "</b><br>"));

                        // The details are appended after the HTML header so that AddEmotion can
                        // work on them on their own.
                        txtInfo.append(AddEmotion(m_strDetails));

                        /************************** MỤC LIKE **************************/
                        TextView txtView = (TextView) Game.s_instance.findViewById(R.id.txtView);
                        ImageView imgLikeReplay = (ImageView) Game.s_instance
                                .findViewById(R.id.imgLikeReplay);

                        // The image shows the action a tap will perform, so a liked replay shows
                        // the unlike image.
                        if (m_isLiked) {
                            imgLikeReplay.setImageResource(R.drawable.btnunlike);
                        } else {
                            imgLikeReplay.setImageResource(R.drawable.btnlike);
                        }


                        imgLikeReplay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.startAnimation(Utils.GetFlashAnimation());

                                // Only a request is sent here; m_isLiked and the icon change when
                                // REPONE_LIKE_REPLAY comes back.
                                if (m_isLiked) {
                                    Client.SendMessage(Protocol.REQUEST_DISLIKE_REPLAY, new HashMap<String, Object>() {
                                        public static final long serialVersionUID = 1L;
                                        {
                                            put("replayid", m_iReplayID);
                                        }
                                    });
                                } else {
                                    Client.SendMessage(Protocol.REQUEST_LIKE_REPLAY, new HashMap<String, Object>() {
                                        public static final long serialVersionUID = 1L;
                                        {
                                            put("replayid", m_iReplayID);
                                        }
                                    });
                                }
                            }
                        });

                        /*************************** BOOK MARK  ****************************/
                        ImageView imgBookmark = (ImageView) Game.s_instance
                                .findViewById(R.id.imgBookmark);

                        if (m_isBookmarked) {
                            imgBookmark.setImageResource(R.drawable.icon_removebookmark);
                        } else {
                            imgBookmark.setImageResource(R.drawable.icon_bookmark);
                        }

                        imgBookmark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.startAnimation(Utils.GetFlashAnimation());

                                // As with like, the bookmark state changes only when the server
                                // replies.
                                if (m_isBookmarked) {
                                    Client.SendMessage(Protocol.REQUEST_REMOVE_BOOKMARK_REPLAY, new HashMap<String, Object>() {
                                        public static final long serialVersionUID = 1L;
                                        {
                                            put("replayid", m_iReplayID);
                                        }
                                    });
                                } else {
                                    Client.SendMessage(Protocol.REQUEST_BOOKMARK_REPLAY, new HashMap<String, Object>() {
                                        public static final long serialVersionUID = 1L;
                                        {
                                            put("replayid", m_iReplayID);
                                        }
                                    });
                                }
                            }
                        });

						/*************************** COMMENT ****************************/
                        TextView txtLike = (TextView) Game.s_instance.findViewById(R.id.txtLikeReplay);
                        TextView txtComment = (TextView) Game.s_instance.findViewById(R.id.txtComment);

                        txtView.setText(m_iViewCount + "");
                        txtView.setTextColor(Color.RED);
                        txtLike.setText(m_iLikeCount + "");
                        txtLike.setTextColor(Color.RED);
                        txtComment.setText(m_iCommentCount + "");
                        txtComment.setTextColor(Color.RED);

                        Button btnPostComment = (Button) Game.s_instance.findViewById(R.id.btnPostComment);
                        btnPostComment.setText(Text.pool[345]);
                        btnPostComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowPostCommentDialog();
                            }
                        });

                        switch (m_ReplayType) {
                            // There is no break at the end of this case, so CLASSIC also runs the
                            // CAPSIZE block below. That block calls InitButtonToWatch, and the
                            // check for CAPSIZE keeps imgRecord visible for CLASSIC.
                            case CLASSIC: {
                                //Khi nhấn vào nút này là chuyển sang chế độ Record với quân cờ
                                final ImageView imgRecord = (ImageView) Game.s_instance
                                        .findViewById(R.id.imgRecord);
                                imgRecord.setVisibility(View.VISIBLE);
                                imgRecord.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.startAnimation(Utils.GetFlashAnimation());
                                        switch (m_Mode) {
                                            case PLAY: {
                                                // Đang ở chế độ Play thì chuyển sang chế độ Watch_Replay.
                                                ((ImageView) Game.s_instance.findViewById(R.id.imgRecord)).setImageResource(R.drawable.play_to);

                                                // Nút quay lại
                                                ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
                                                imgLastMove.setVisibility(View.VISIBLE);
                                                imgLastMove.setImageResource(R.drawable.icon_prev);
                                                imgLastMove.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        v.startAnimation(Utils.GetFlashAnimation());

                                                        //Xác nhận quay lại nước đi trước
                                                        if (m_ReplayType != null)
                                                            switch (m_ReplayType) {
                                                                case CLASSIC:
                                                                    GoLastMove();
                                                                    break;
                                                                case CAPSIZE:
                                                                    if (m_CapsizeState == CapsizeState.PLAYING) {
                                                                        GoLastCapsizeMove();
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                    }
                                                });

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                // Moves the user tried in play mode are undone
                                                // before watching, so the replay is shown on the
                                                // original board. The save image stays visible while
                                                // such moves exist.
                                                if (m_SuggestedMoveList != null && m_SuggestedMoveList.size() > 0) {
                                                    imgMode.setImageResource(R.drawable.save);
                                                    imgMode.setVisibility(View.VISIBLE);
                                                    // Hủy các nước đang đi lên tạm thời để xem lại bàn chơi ban đầu
                                                    UndoSuggestedMove();
                                                } else {
                                                    imgMode.setVisibility(View.INVISIBLE);
                                                }

                                                InitButtonToWatch();

                                                m_Mode = Mode.WATCH_REPLAY;
                                                break;
                                            }
                                            case WATCH_REPLAY: {
                                                // Đang ở chế độ Watch_Replay thì chuyển sang chế độ Play.
                                                ((ImageView) Game.s_instance.findViewById(R.id.imgRecord)).setImageResource(R.drawable.pause_to);

                                                // Khôi phục lại thế cờ đang xem
                                                InitToPlay();

                                                m_Mode = Mode.PLAY;

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                imgMode.setImageResource(R.drawable.record);
                                                imgMode.setVisibility(View.VISIBLE);

                                                // Ẩn các nút quay bàn cờ
                                                HideButton();

                                                ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
                                                imgLastMove.setVisibility(View.VISIBLE);
                                                imgLastMove.setImageResource(R.drawable.icon_prev);
                                                imgLastMove.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        v.startAnimation(Utils.GetFlashAnimation());

                                                        // This steps back through the user's own trial
                                                        // moves, not the replay. m_SuggestedMoveList and
                                                        // m_CaptureMove2 must already exist by the time this
                                                        // is tapped.
                                                        int ply = m_SuggestedMoveList.size() - 1;
                                                        if (ply > -1) {
                                                            m_Pos.undoMakeMove();
                                                            // m_CaptureMove2 is keyed by ply. A captured piece
                                                            // is put back on the destination square of the
                                                            // undone move, and its entry is removed so it cannot
                                                            // be restored twice.
                                                            if (m_CaptureMove2.containsKey(ply)) {
                                                                int mv = m_SuggestedMoveList.get(ply);
                                                                m_Pos.addPiece(Position.DST(mv),
                                                                        (int) m_CaptureMove2.get(ply));
                                                                m_CaptureMove2.remove(ply);
                                                            }
                                                            m_SuggestedMoveList.remove(m_SuggestedMoveList.size() - 1);
                                                        }
                                                        // Clearing the selection and the last-move mark
                                                        // stops a highlight pointing at a square that has
                                                        // changed.
                                                        sqSelected = mvLast = 0;
                                                    }
                                                });
                                                break;
                                            }
                                            case WATCH_MOVES: {
                                                m_Mode = Mode.WATCH_REPLAY;

                                                // Phục hồi bàn cờ
                                                m_MoveList = m_AttachedMoveList;
                                                m_Pos.fromFen(Position.STARTUP_FEN[0]);
                                                m_iCurrMoveIndex = -1;
                                                TextView txtMoveIndex = (TextView) Game.s_instance
                                                        .findViewById(R.id.txtMoveIndex);
                                                // Shows 0 because the index has just been reset to
                                                // -1.
                                                txtMoveIndex.setText((m_iCurrMoveIndex + 1) + "");
                                                m_CaptureMove = new HashMap<Integer, Integer>();

                                                // Đổi hình ảnh của imgRecord
                                                ((ImageView) Game.s_instance.findViewById(R.id.imgRecord))
                                                        .setImageResource(R.drawable.play_to);

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                if (m_SuggestedMoveList != null && m_SuggestedMoveList.size() > 0) {
                                                    imgMode.setImageResource(R.drawable.save);
                                                    imgMode.setVisibility(View.VISIBLE);
                                                } else {
                                                    imgMode.setVisibility(View.INVISIBLE);
                                                }

                                                InitButtonToWatch();
                                                break;
                                            }
                                        }
                                    }
                                });
                            }
                            /*****************************/
                            case CAPSIZE: {
                                ImageView imgRecord = (ImageView) Game.s_instance.findViewById(R.id.imgRecord);

                                // Reached by CAPSIZE, and by CLASSIC falling through. Only Capsize
                                // hides the record button, because it has no play mode.
                                if (m_ReplayType == ReplayType.CAPSIZE)
                                    imgRecord.setVisibility(View.GONE);

                                InitButtonToWatch();
                                break;
                            }
                            /*****************************/
                            case CHALLENGING:
                                /* Cổ thế */
                                final ImageView imgRecord2 = (ImageView) Game.s_instance
                                        .findViewById(R.id.imgRecord);
                                imgRecord2.setVisibility(View.VISIBLE);
                                imgRecord2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.startAnimation(Utils.GetFlashAnimation());

                                        switch (m_Mode) {
                                            case PLAY:
                                                // Đang ở chế độ Play thì chuyển sang chế độ Watch_Replay.
                                                ImageView imgRecord = (ImageView) Game.s_instance
                                                        .findViewById(R.id.imgRecord);
                                                imgRecord.setImageResource(R.drawable.play_to);

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                if (m_SuggestedMoveList != null && m_SuggestedMoveList.size() > 0) {
                                                    imgMode.setImageResource(R.drawable.save);
                                                    imgMode.setVisibility(View.VISIBLE);
                                                    // Hủy các nước đang đi lên tạm thời để xem lại bàn chơi ban đầu
                                                    UndoSuggestedMove();
                                                } else {
                                                    imgMode.setVisibility(View.INVISIBLE);
                                                }

                                                // Ẩn các nút quay bàn cờ
                                                HideButton();

                                                m_Mode = Mode.WATCH_REPLAY;
                                                break;
                                            case WATCH_REPLAY:
                                                // Đang ở chế độ Watch_Replay thì chuyển sang chế độ Play.
                                                ((ImageView) Game.s_instance.findViewById(R.id.imgRecord)).setImageResource(R.drawable.pause_to);

                                                // Ẩn các nút quay bàn cờ
                                                HideButton();

                                                // Nút quay lại
                                                ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
                                                imgLastMove.setVisibility(View.VISIBLE);
                                                imgLastMove.setImageResource(R.drawable.icon_prev);
                                                imgLastMove.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        v.startAnimation(Utils.GetFlashAnimation());
                                                        int ply = m_SuggestedMoveList.size() - 1;
                                                        if (ply > -1) {
                                                            m_Pos.undoMakeMove();
                                                            if (m_CaptureMove2.containsKey(ply)) {
                                                                int mv = m_SuggestedMoveList.get(ply);
                                                                m_Pos.addPiece(Position.DST(mv),
                                                                        (int) m_CaptureMove2.get(ply));
                                                                m_CaptureMove2.remove(ply);
                                                            }
                                                            m_SuggestedMoveList.remove(m_SuggestedMoveList.size() - 1);
                                                        }
                                                        sqSelected = mvLast = 0;
                                                    }
                                                });

                                                // Khôi phục lại thế cờ đang xem
                                                InitToPlay();

                                                m_Mode = Mode.PLAY;

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode2 = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                imgMode2.setImageResource(R.drawable.record);
                                                imgMode2.setVisibility(View.VISIBLE);
                                                break;
                                            case WATCH_MOVES:
                                                // Ẩn các nút quay bàn cờ
                                                HideButton();

                                                m_Mode = Mode.WATCH_REPLAY;

                                                // Phục hồi bàn cờ
                                                m_MoveList = new ArrayList<Integer>();
                                                m_Pos.fromFen(m_strStartUpFen + " - - 0 1");
                                                m_iCurrMoveIndex = -1;
                                                m_CaptureMove = new HashMap<Integer, Integer>();

                                                // Đổi hình ảnh của imgRecord
                                                ImageView imgRecord2 = (ImageView) Game.s_instance
                                                        .findViewById(R.id.imgRecord);
                                                imgRecord2.setImageResource(R.drawable.play_to);

                                                // Đổi hình ảnh của imgMode
                                                ImageView imgMode3 = (ImageView) Game.s_instance.findViewById(R.id.imgMode);
                                                if (m_SuggestedMoveList != null
                                                        && m_SuggestedMoveList.size() > 0) {
                                                    imgMode3.setImageResource(R.drawable.save);
                                                    imgMode3.setVisibility(View.VISIBLE);
                                                } else {
                                                    imgMode3.setVisibility(View.INVISIBLE);
                                                }
                                                break;
                                        }
                                    }
                                });

                                break;
                        }
						/*************************** CHUYỂN QUA LẠI CÁC TAB *****************************/
                        TabHost tabHost = (TabHost) Game.s_instance.findViewById(R.id.tabhost);
                        // Switching to tab 1 and then back to 0 makes the tab host refresh and
                        // show the first tab.
                        tabHost.setCurrentTab(1);
                        tabHost.setCurrentTab(0);
                    }
                });
                
                return true;
            case RESPONE_GET_REPLAY_COMMENT:
                // Clearing this flag lets the list ask for the next page again.
                m_isLoadMore = false;

                // Nếu nội dung nhận về rỗng
				final int[] noComment = (int[]) params.get("commentid");
                // A missing commentid array means this page is empty, so paging ends.
                if (noComment == null) {
                    m_isEnd = true;

                    // With more than one entry the last one is the loading item, and it is
                    // removed. With only one entry it is left in place, and the list is just
                    // refreshed.
                    if (m_lstComment.size() > 1) {
                        Game.s_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_lstComment.remove(m_lstComment.size() - 1);

                                ListView lstCommentList = (ListView) Game.s_instance
                                        .findViewById(R.id.lstCommentList);

                                if (lstCommentList != null) {
                                    CommentAdapter commentAdapter = (CommentAdapter) lstCommentList
                                            .getAdapter();
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        Game.s_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ListView lstCommentList = (ListView) Game.s_instance
                                        .findViewById(R.id.lstCommentList);

                                if (lstCommentList != null) {
                                    CommentAdapter commentAdapter = (CommentAdapter) lstCommentList
                                            .getAdapter();
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
				// Tạo dữ liệu và đổ vào giao diện
                else {
                    // The other arrays below are indexed in step with commentid and must be at
                    // least as long.
                    m_iCommentPage = (Integer) params.get("page");
					final int[] userid = (int[]) params.get("userid");
					final String[] username = (String[]) params.get("username");
					final String[] content = (String[]) params.get("content");
					final int[] date = (int[]) params.get("date");
					final boolean[] is_have_attached_move_list = (boolean[]) params.get("is_have_attached_move_list");
					final int[] likecount = (int[]) params.get("likecount");
					final boolean[] isliked = (boolean[]) params.get("isliked");
					m_isEnd = (Boolean) params.get("isend");
					
					Game.s_instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Removes the trailing loading item before new rows are added. This
							// assumes the list is never empty here.
							m_lstComment.remove(m_lstComment.size() - 1);

							// Create data
							for (int i = 0; i < noComment.length; i++) {
								Cons.CommentInfo commentInfo = new Cons.CommentInfo();

								commentInfo.id = noComment[i];
								commentInfo.commentatorID = userid[i];
								commentInfo.commentatorName = username[i];
								commentInfo.content = content[i];
								commentInfo.date = Utils.ConvertIntToDateString(date[i]);
								commentInfo.isHaveAttachedMoves = is_have_attached_move_list[i];
								commentInfo.isLiked = isliked[i];
								commentInfo.likeCount = likecount[i];

								m_lstComment.add(commentInfo);
							}

							// add loading item
							if (!m_isEnd) {
								// The shared LOADING_ITEM is added again at the end only while
								// more pages remain.
								m_lstComment.add(LOADING_ITEM);
							}

							// Update UI
							ListView lstCommentList = (ListView) Game.s_instance
									.findViewById(R.id.lstCommentList);
							if (lstCommentList != null) {
								CommentAdapter commentAdapter = (CommentAdapter) lstCommentList
										.getAdapter();
								commentAdapter.notifyDataSetChanged();
							}
						}
					});

                }
                
                return true;
            case RESPONE_POST_REPLAY_COMMENT:
                final int topcommentid = (Integer) params.get("commentid");
                final int userid = (Integer) params.get("userid");
                final String username = (String) params.get("username");
                final String content = (String) params.get("content");
                final int date = (Integer) params.get("date");
                final boolean is_have_attached_move_list = (Boolean) params.get("is_have_attached_move_list");
                final int likecount = (Integer) params.get("likecount");
                final boolean isliked = (Boolean) params.get("isliked");

                Game.s_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -1 means no new top comment. Entry 0 is dropped if the same id also
                        // appears later in the list, which removes a duplicate pinned copy.
                        if (topcommentid == -1) {
                            boolean isSame = false;

                            for (int i = 1; i < m_lstComment.size(); i++) {
                                if (m_lstComment.get(i).id == m_lstComment.get(0).id) {
                                    isSame = true;
                                    break;
                                }
                            }

                            if (isSame) {
                                m_lstComment.remove(0);
                            }

                        } else {
                            // Same id check as above. If entry 0's id is repeated later, entry 0
                            // is overwritten in place; otherwise a new top comment is inserted at
                            // index 0.
                            boolean isHaveTopComment = false;

                            for (int i = 1; i < m_lstComment.size(); i++) {
                                if (m_lstComment.get(i).id == m_lstComment.get(0).id) {
                                    isHaveTopComment = true;
                                    break;
                                }
                            }

                            if (!isHaveTopComment) {
                                Cons.CommentInfo newTopComment = new Cons.CommentInfo();

                                newTopComment.id = topcommentid;
                                newTopComment.commentatorID = userid;
                                newTopComment.commentatorName = username;
                                newTopComment.content = content;
                                newTopComment.date = Utils.ConvertIntToDateString(date);
                                newTopComment.isHaveAttachedMoves = is_have_attached_move_list;
                                newTopComment.likeCount = likecount;
                                newTopComment.isLiked = isliked;

                                m_lstComment.add(0, newTopComment);
                            } else {
                                m_lstComment.get(0).id = topcommentid;
                                m_lstComment.get(0).commentatorID = userid;
                                m_lstComment.get(0).commentatorName = username;
                                m_lstComment.get(0).content = content;
                                m_lstComment.get(0).date = Utils.ConvertIntToDateString(date);
                                m_lstComment.get(0).isHaveAttachedMoves = is_have_attached_move_list;
                                m_lstComment.get(0).likeCount = likecount;
                                m_lstComment.get(0).isLiked = isliked;
                            }

                        }

                        ListView lstCommentList = (ListView) Game.s_instance
                                .findViewById(R.id.lstCommentList);
                        if (lstCommentList != null) {
                            CommentAdapter commentAdapter = (CommentAdapter) lstCommentList.getAdapter();
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                });

                return true;
            case RESPONE_GET_REPLAY_COMMENT_ATTACHED_MOVES:
                Game.s_instance.EndPopUp();

                int id = (Integer) params.get("commentid");
                final int[] attachedMoves = (int[]) params.get("attached_moves");

                // Every comment with this id gets the moves attached, so later views need no new
                // request.
                for (int i = 0; i < m_lstComment.size(); i++) {
                    if (m_lstComment.get(i).id == id) {
                        m_lstComment.get(i).attachedMoves = attachedMoves;
                    }
                }

                InitToWatchAttachedMoves(attachedMoves);

                // The state returns to NONE only after InitToWatchAttachedMoves has set up the
                // board.
                m_State = OnlineReplayState.NONE;

                return true;
            case RESPONSE_LIKE_REPLAY_COMMENT:
                final int likeCount = (Integer) params.get("likecount");
                final boolean isLiked = (Boolean) params.get("isliked");
                final int likecommentid = (Integer) params.get("commentid");

                Game.s_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < m_lstComment.size(); i++) {
                            // All matches are updated, so a comment shown both as top item and in
                            // the list stays consistent.
                            if (likecommentid == m_lstComment.get(i).id) {
                                m_lstComment.get(i).likeCount = likeCount;
                                m_lstComment.get(i).isLiked = isLiked;
                            }
                        }

                        ListView lstCommentList = (ListView) Game.s_instance
                                .findViewById(R.id.lstCommentList);
                        if (lstCommentList != null) {
                            CommentAdapter commentAdapter = (CommentAdapter) lstCommentList.getAdapter();
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                });

                return true;
            case REPONE_LIKE_REPLAY:
				// Server values replace the local ones, so the icon and count follow the server
				// even if several taps were sent.
				m_isLiked = (Boolean) params.get("isliked");
				m_iLikeCount =(Integer) params.get("likecount");

				Game.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView imgLikeReplay = (ImageView) Game.s_instance
								.findViewById(R.id.imgLikeReplay);

						if (m_isLiked) {
							imgLikeReplay.setImageResource(R.drawable.btnunlike);
						} else {
							imgLikeReplay.setImageResource(R.drawable.btnlike);
						}

						TextView txtLike = (TextView) Game.s_instance.findViewById(R.id.txtLikeReplay);
						txtLike.setText(m_iLikeCount + "");
					}
				});

                return true;
            case REPONE_BOOKMARK_REPLAY:
                m_isBookmarked = (Boolean) params.get("isbookmarked");
                Game.s_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imgBookmarked = (ImageView) Game.s_instance
                                .findViewById(R.id.imgBookmark);

                        if (m_isBookmarked) {
                            imgBookmarked.setImageResource(R.drawable.icon_removebookmark);
                        } else {
                            imgBookmarked.setImageResource(R.drawable.icon_bookmark);
                        }

                        // The like count is redrawn too, using the last value received.
                        TextView txtLike = (TextView) Game.s_instance.findViewById(R.id.txtLikeReplay);
                        txtLike.setText(m_iLikeCount + "");
                    }
                });

                return true;

        }
		
		return false;
	}

}
