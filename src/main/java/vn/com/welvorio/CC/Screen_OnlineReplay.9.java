package vn.com.welvorio.CC;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.QuickAction;
import vn.com.welvorio.framework.Screen;
import vn.com.welvorio.logic.Client;
import vn.com.welvorio.protocolutil.Protocol;

public class Screen_OnlineReplay extends OnlineScreen implements Cons
{

	enum Mode
	{
		PLAY,
		WATCH_REPLAY,
		WATCH_MOVES
	}
	
	enum OnlineReplayState implements Screen.State
	{
		NONE,
		INIT,
		GET_INFO
	}
	
	/**
	 * Steps of the capsize replay. Navigation is only accepted while the state is PLAYING.
	 */
	public enum CapsizeState implements Screen.State
	{
		NULL,
		PLAYING,
		MOVE_PIECE,
		FLIP_CAPTURED_PIECE,
		SHOW_CAPSIZED_PIECE,
		FLIP_PIECE
	}	
	
	private ReplayType m_ReplayType;
	private int m_iReplayID;
	private boolean m_isLoadMore;
	private boolean m_isEnd;	
	private QuickAction m_QuickAction;
	private Dialog m_dlgPostComment;
	private Dialog m_dlgEmotion;
	private ArrayList<CommentInfo> m_lstComment; 
	private int m_iCommentPage;
	private CapsizeState m_CapsizeState;
	
	/**
	 * Adapter for the replay's comment list. getItem and getItemId return placeholders, so callers
	 * must read m_lstComment directly.
	 */
	public class CommentAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return m_lstComment.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Rows are recycled, so each branch below must set every view's visibility, typeface
			// and gravity again. Otherwise a recycled row keeps the look of the row type it held
			// before.
			if(convertView == null)
				convertView = Game.s_instance.getLayoutInflater().inflate(R.layout.comment_item, null);
			TextView txtCommentatorName = (TextView) convertView.findViewById(R.id.txtCommentatorName);
			TextView txtCommentContent = (TextView) convertView.findViewById(R.id.txtCommentContent);
			TextView txtCommentDate = (TextView) convertView.findViewById(R.id.txtCommentDate);
			TextView txtCommentLike = (TextView) convertView.findViewById(R.id.txtCommentLike);
			ImageView imgAttachedMoves = (ImageView) convertView.findViewById(R.id.imgAttachedMoves);			
			LinearLayout llCommentItem = (LinearLayout) convertView.findViewById(R.id.llCommentItem);
			
			// Every row except the last shows a comment. The last row is a footer, unless the list
			// holds exactly one entry whose id is not -1, in which case that single entry is a
			// real comment. An entry with id -1 marks the footer slot.
			if(position < m_lstComment.size() - 1 || (m_lstComment.size() == 1 && m_lstComment.get(0).id != -1))
			{
				txtCommentatorName.setTypeface(null, Typeface.BOLD);
				txtCommentatorName.setGravity(Gravity.LEFT);
				txtCommentDate.setVisibility(View.VISIBLE);
				txtCommentContent.setVisibility(View.VISIBLE);
				txtCommentLike.setVisibility(View.VISIBLE);
				imgAttachedMoves.setVisibility(View.VISIBLE);
				((ImageView)convertView.findViewById(R.id.imgLike)).setVisibility(View.VISIBLE);
				llCommentItem.setBackgroundDrawable(Game.s_instance.getResources().getDrawable(R.drawable.text_box));
				
				CommentInfo commentInfo = m_lstComment.get(position);					
				txtCommentatorName.setText(commentInfo.commentatorName);
				// The first row gets an extra bold label under its date, but only when it has at
				// least one like.
				if(position == 0 && commentInfo.likeCount > 0)
					txtCommentDate.setText(Html.fromHtml(commentInfo.date + "<br><b>-" + Text.pool[354] + "-</b>"));
				else
					txtCommentDate.setText(commentInfo.date);
				txtCommentContent.setText(AddEmotion(commentInfo.content));
				txtCommentLike.setText(commentInfo.likeCount + "");
				txtCommentLike.setTextColor(Color.RED);
				if(commentInfo.isHaveAttachedMoves)
					imgAttachedMoves.setVisibility(View.VISIBLE);
				else
					imgAttachedMoves.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Once no further pages exist, the footer slot is either a real last comment or
				// the only row. In the second case it shows the Text.pool[352] message in place of
				// a comment.
				if(m_isEnd)
				{
					if(m_lstComment.size() == 1)
					{
						txtCommentatorName.setText(Text.pool[352]);
						txtCommentatorName.setTypeface(Typeface.DEFAULT);
						txtCommentatorName.setGravity(Gravity.CENTER);
						txtCommentDate.setVisibility(View.GONE);
						txtCommentContent.setVisibility(View.GONE);
						txtCommentLike.setVisibility(View.GONE);
						imgAttachedMoves.setVisibility(View.GONE);
						((ImageView)convertView.findViewById(R.id.imgLike)).setVisibility(View.GONE);
						// This clears the root view's background, whereas the other branches set
						// or clear llCommentItem. A recycled row can therefore keep the text_box
						// background on llCommentItem.
						convertView.setBackgroundDrawable(null);
					}
					else
					{
						txtCommentatorName.setTypeface(null, Typeface.BOLD);
						txtCommentatorName.setGravity(Gravity.LEFT);
						txtCommentDate.setVisibility(View.VISIBLE);
						txtCommentContent.setVisibility(View.VISIBLE);
						txtCommentLike.setVisibility(View.VISIBLE);
						imgAttachedMoves.setVisibility(View.VISIBLE);
						((ImageView)convertView.findViewById(R.id.imgLike)).setVisibility(View.VISIBLE);
						llCommentItem.setBackgroundDrawable(Game.s_instance.getResources().getDrawable(R.drawable.text_box));
						
						CommentInfo commentInfo = m_lstComment.get(position);					
						txtCommentatorName.setText(commentInfo.commentatorName);
						txtCommentDate.setText(commentInfo.date);					
						txtCommentContent.setText(AddEmotion(commentInfo.content));
						txtCommentLike.setText(commentInfo.likeCount + "");
						txtCommentLike.setTextColor(Color.RED);
						if(commentInfo.isHaveAttachedMoves)
							imgAttachedMoves.setVisibility(View.VISIBLE);
						else
							imgAttachedMoves.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					txtCommentatorName.setText(Text.pool[46]);
					txtCommentatorName.setTypeface(Typeface.DEFAULT);
					txtCommentatorName.setGravity(Gravity.CENTER);
					txtCommentDate.setVisibility(View.GONE);
					txtCommentContent.setVisibility(View.GONE);
					txtCommentLike.setVisibility(View.GONE);
					imgAttachedMoves.setVisibility(View.GONE);
					((ImageView)convertView.findViewById(R.id.imgLike)).setVisibility(View.GONE);
					llCommentItem.setBackgroundDrawable(null);
					
					// Fetches the next comment page when the footer row is first drawn.
					// m_isLoadMore stays true until the reply arrives, so redrawing the footer
					// does not send the request again.
					if(!m_isEnd && !m_isLoadMore)
					{
						Client.SendMessage(Protocol.GET_REPLAY_COMMENT_LIST, new HashMap<String, Object>(){
							public static final long serialVersionUID = 1L;
						{
							put("replayid", m_iReplayID);
							// The comment page last loaded is m_iCommentPage, so the request asks
							// for the one after it. After page 2 is loaded, this sends page 3.
							put("page", m_iCommentPage + 1);
						}});
						m_isLoadMore = true;
					}
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Shows the move navigation buttons and the move index text, and sets their click handlers.
	 * Each handler does nothing until m_ReplayType is set. For capsize replays, it also does
	 * nothing unless m_CapsizeState is PLAYING, so navigation cannot start while a piece animation
	 * runs.
	 */
	private void InitButtonToWatch()
	{
		ImageView imgNextMove = (ImageView) Game.s_instance.findViewById(R.id.imgNextMove);
		imgNextMove.setVisibility(View.VISIBLE);
		imgNextMove.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(Utils.GetFlashAnimation());
				if(m_ReplayType == null) 
					return;
				
				switch (m_ReplayType) 
				{
				case CLASSIC:
				case CHALLENGING:
					GoNextMove();
					break;
				case CAPSIZE:
					// Locks on the current state object while checking and stepping, so the
					// next-move step does not overlap a state change made under the same lock.
					// Because the lock is the enum value itself, it changes whenever
					// m_CapsizeState is reassigned.
					synchronized (m_CapsizeState) 
					{
						if(m_CapsizeState == CapsizeState.PLAYING)
							GoNextCapsizeMove(true);
					}
					break;

				default:
					break;
				}				
			}
		});
		
		ImageView imgPreMove = (ImageView) Game.s_instance.findViewById(R.id.imgPreMove);
		imgPreMove.setVisibility(View.VISIBLE);
		imgPreMove.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(Utils.GetFlashAnimation());
				if(m_ReplayType == null)
					return;
				
				switch (m_ReplayType) 
				{
				case CLASSIC:
				case CHALLENGING:
					GoPreviousMove();
					break;
				case CAPSIZE:				
					if(m_CapsizeState == CapsizeState.PLAYING)
						GoPreviousCapsizeMove();
					break;

				default:
					break;
				}
			}
		});
		
		ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
		imgLastMove.setVisibility(View.VISIBLE);
		imgLastMove.setImageResource(R.drawable.icon_toicuoi);
		imgLastMove.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(Utils.GetFlashAnimation());
				if(m_ReplayType == null)
					return;
				
				switch (m_ReplayType) 
				{
				case CLASSIC:
				case CHALLENGING:
					GoLastMove();
					break;
				case CAPSIZE:				
					if(m_CapsizeState == CapsizeState.PLAYING)
						GoLastCapsizeMove();
					break;

				default:
					break;
				}
			}
		});
		
		ImageView imgFirstMove = (ImageView) Game.s_instance.findViewById(R.id.imgFirstMove);
		imgFirstMove.setVisibility(View.VISIBLE);
		imgFirstMove.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(Utils.GetFlashAnimation());
				if(m_ReplayType == null)
					return;
				
				switch (m_ReplayType) 
				{
				case CLASSIC:
				case CHALLENGING:
					GoFirstMove();
					break;
				case CAPSIZE:				
					if(m_CapsizeState == CapsizeState.PLAYING)
						GoFirstCapsizeMove();
					break;

				default:
					break;
				}
			}
		});
		
		TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
		txtMoveIndex.setVisibility(View.VISIBLE);
		txtMoveIndex.setText("");
	}
	
	/**
	 * Hides the controls shown by InitButtonToWatch without removing their listeners.
	 */
	private void HideButton()
	{
		ImageView imgNextMove = (ImageView) Game.s_instance.findViewById(R.id.imgNextMove);
		imgNextMove.setVisibility(View.INVISIBLE);
		
		ImageView imgPreMove = (ImageView) Game.s_instance.findViewById(R.id.imgPreMove);
		imgPreMove.setVisibility(View.INVISIBLE);
		
		ImageView imgLastMove = (ImageView) Game.s_instance.findViewById(R.id.imgLastMove);
		imgLastMove.setVisibility(View.INVISIBLE);
		
		ImageView imgFirstMove = (ImageView) Game.s_instance.findViewById(R.id.imgFirstMove);
		imgFirstMove.setVisibility(View.INVISIBLE);
		
		TextView txtMoveIndex = (TextView) Game.s_instance.findViewById(R.id.txtMoveIndex);
		txtMoveIndex.setVisibility(View.INVISIBLE);
	}

	/**
	 * Dialogs are closed after the base dispose, so anything still open is dismissed when the
	 * screen goes away.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		CloseDialog();
	}
	
	/**
	 * Dismisses this screen's dialogs and quick action on the UI thread, so the method can be
	 * called from any thread. Each one is checked for null first, because it may never have been
	 * created.
	 */
	@Override
	public void CloseDialog()
	{
		super.CloseDialog();
		
		Game.s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				if(m_dlgPostComment != null && m_dlgPostComment.isShowing())
					m_dlgPostComment.dismiss();
				if(m_dlgEmotion != null && m_dlgEmotion.isShowing())
					m_dlgEmotion.dismiss();
				if(m_QuickAction != null)
					m_QuickAction.dismiss();
			}
		});
	}

	/**
	 * Hides the message layout on the UI thread. The null check covers layouts that do not contain
	 * MessageLayout.
	 */
	@Override
	protected void EndMessage()
	{
		Game.s_instance.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LinearLayout msgLayout = (LinearLayout) Game.s_instance.findViewById(R.id.MessageLayout);
				if(msgLayout != null) msgLayout.setVisibility(View.GONE);
			}
		});
	}
	
	public enum CommentOption
	{
		INFO,
		WATCH_MOVE,
		LIKE,
		DISLIKE
	}
}
