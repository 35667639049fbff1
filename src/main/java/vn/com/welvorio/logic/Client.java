/*
 * Keeps the client side of one game connection in static state: the signed-in user, a buffer of
 * sent messages keyed by send id, running send and receive counters, and a queue of outstanding
 * ping times. Connector.Connect calls init and Connector.Reconnect calls initReconnect, and both
 * restart a timer that pings every ten seconds. Incoming packages pass through HandleMessage,
 * which counts them, handles ACK and RESUME itself and passes the rest to the current screen.
 * OnDisconnected makes up to three reconnect attempts.
 */
package vn.com.welvorio.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import vn.com.welvorio.CC.Utils;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.network.Connector;
import vn.com.welvorio.network.IPackage;
import vn.com.welvorio.protocolutil.Protocol;
import vn.com.welvorio.protocolutil.ProtocolHandler;

public class Client
{
	/**
	 * Delay before the first ping after init or initReconnect, in milliseconds; the next constant
	 * is the period between pings.
	 */
	public static final int k_iPING_DELAY = 3 * 1000;
	public static final int k_iTIME_TO_PING = 10 * 1000;
	public static final int k_iTIME_OUT = 45 * 1000;
	
	public static boolean s_isEndSession = false;
	
	public static User s_ThisUser = null; 
	
	public static FriendInfo[] s_FriendList = null;
	
	public static Hashtable<Integer, User> m_UserList = null;
	
	public static FriendState s_FriendState;
	
	public static boolean s_isLag = false;
	
	/**
	 * Both counters start at -1; Connector.Send pre-increments s_iSendID, so the first sent
	 * message gets id 0, and HandleMessage bumps s_iRecvID once per received package.
	 */
	public static int s_iSendID = -1;
	public static int s_iRecvID = -1;
	
	/**
	 * Sent messages by send id, kept until an ACK confirms them so that a RESUME can resend the
	 * gap.
	 */
	public static HashMap<Integer, IMessage> s_SendBuffer = null;
	
	public enum FriendState {UPDATING, UPDATED, NULL}

	public static int s_iPingTime = -1;
	
	public static Timer s_PingTimer = null;
	/**
	 * Send times of pings not yet answered, oldest first; each ACK removes the head.
	 */
	static ArrayList<Long> s_PingQueue = new ArrayList<Long>();
	
	public static final Message s_msgPing = new Message(Protocol.PING);
	
	/**
	 * Lock that serializes ping timestamps with message sends.
	 */
	static final Object s_RequestToSend = new Object();
	
	
	/**
	 * Unlike init, keeps the send buffer, the counters and the user, so messages sent before the
	 * drop can still be resent; only the ping state and the timer restart.
	 */
	public static void initReconnect()
	{
		s_iPingTime = -1;
		
		s_PingQueue.clear();
		
		if(s_PingTimer != null)
		{
			// Cancelling the old timer keeps two ping tasks from running at once.
			s_PingTimer.cancel();
		}
		
		s_PingTimer = new Timer();
		s_PingTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override public void run()
			{
				// The timestamp and the send happen under one lock; SendMessage takes the same
				// lock again, which Java monitors allow from the same thread.
				synchronized(s_RequestToSend)
				{
					s_PingQueue.add(System.currentTimeMillis());
					
					SendMessage(Protocol.PING, new HashMap<String, Object>(){
						public static final long serialVersionUID = 1L;
						{
							put("recvid", Client.s_iRecvID);
						}});
				}
			}
		}, k_iPING_DELAY, k_iTIME_TO_PING);
	}
	
	public static void init()
	{
		s_ThisUser = new User();
		
		s_FriendList = null;
		
		m_UserList = new Hashtable<Integer, User>();
		
		s_FriendState = FriendState.NULL;
		
		s_iPingTime = -1;
		
		s_PingQueue.clear();
		
		s_isEndSession = false;
		
		s_isLag = false;
		
		// A fresh buffer and counters of -1 make id numbering start at 0 again.
		s_SendBuffer = new HashMap<Integer, IMessage>();
		
		s_iSendID = -1;
		s_iRecvID = -1;
		
		if(s_PingTimer != null)
		{
			s_PingTimer.cancel();
		}
		
		s_PingTimer = new Timer();
		s_PingTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override public void run()
			{
				synchronized(s_RequestToSend)
				{
					s_PingQueue.add(System.currentTimeMillis());
					
					SendMessage(Protocol.PING, new HashMap<String, Object>(){
						public static final long serialVersionUID = 1L;
						{
							put("recvid", Client.s_iRecvID);
						}});
				}
			}
		}, k_iPING_DELAY, k_iTIME_TO_PING);
	}
	
	public static void SendMessage(Protocol p, HashMap<String, Object> params)
	{
		synchronized(s_RequestToSend)
		{
			Connector.Send(new Message(p, params));
		}
	}
	public static void SendMessage(Protocol p)
	{
		synchronized(s_RequestToSend)
		{
			Connector.Send(new Message(p, null));
		}
	}
	
	/**
	 * Example: a last round trip of 120 ms with the oldest pending ping sent 50 ms ago gives 120,
	 * and sent 300 ms ago gives 300. With no ping pending it returns -1, even if a round trip was
	 * measured before.
	 */
	public static int GetPingTime()
	{
		try
		{
			if(s_PingQueue != null && s_PingQueue.size() > 0)
			{
				int pingTime = (int) (System.currentTimeMillis() - s_PingQueue.get(0));
				
				if(pingTime < s_iPingTime)
					pingTime = s_iPingTime;
				
				return pingTime;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	private Client()
	{
		
	}
	
	public static volatile Timer s_Timer = null;
	
	public static void HandleMessage(IPackage pkg)
	{
		// Any timer stored here is cancelled when a package arrives.
		if(s_Timer != null)
		{
			s_Timer.cancel();
			s_Timer = null;
		}
		
		Message msg = new Message();
		ProtocolHandler.UnPack(pkg, msg);
		
		Utils.Debug("receive: " + msg.GetProtocol());
		Utils.Debug("current screen: " + Game.s_instance.getCurrentScreen().getClass().getName());
		
		// Counts every package, ACK and RESUME included; this is the recvid reported in pings and
		// in RECONNECT.
		s_iRecvID++;
		
		// RESUME is acted on only after OnDisconnected has set s_isLag; otherwise it goes to the
		// current screen.
		if(msg.GetProtocol() == Protocol.RESUME && s_isLag)
		{
			s_isLag = false;
			
			int recvid = (Integer) msg.GetParam().get("recvid");
			
			Utils.Debug("sendid: " + s_iSendID + " recvid: " + s_iRecvID);
			Utils.Debug("resume:" + recvid);
			
			// resend every message the server has not received yet
			if(recvid < s_iSendID)
			{
				// Example: a server recvid of 4 with s_iSendID 7 resends ids 5, 6 and 7 in that
				// order, each on its own thread through ReSend.
				for(int i = recvid + 1; i <= s_iSendID; i++)
				{
					IMessage m = s_SendBuffer.get(i);
					
					Utils.Debug("resend: " + m.GetProtocol());
					Connector.ReSend(m);
				}
			}
			
			Game.s_instance.getCurrentScreen().OnResume();
		}
		else if(msg.GetProtocol() == Protocol.ACK)
		{
			// The server's recvid confirms every send id up to and including it.
			int recvid = (Integer) msg.GetParam().get("recvid");
			ConfirmReceived(recvid);
			
			// Each ACK is paired with the oldest outstanding ping, so the round trip is measured
			// from that ping's send time.
			if(s_PingQueue != null && s_PingQueue.size() != 0)
			{
				long startPingTime = s_PingQueue.get(0);
				s_PingQueue.remove(0);
				s_iPingTime = (int) (System.currentTimeMillis() - startPingTime);
			}
			else
				s_iPingTime = -1;
		}
		else
		{
			// Other protocols go to the current screen while this thread holds the game instance's
			// monitor.
			synchronized(Game.s_instance)
			{
				Game.s_instance.getCurrentScreen().HandleMessage(msg);
			}
		}
	}
	
	public static void ConfirmReceived(int recvid)
	{
		Utils.Debug("s_SendBuffer size: " + s_SendBuffer.size());
		Utils.Debug("sendid: " + s_iSendID + " recvid: " + s_iRecvID);
		Utils.Debug("received: " + recvid);
		
		if(s_SendBuffer != null)
		{
			// The scan starts at 0 each time, so a recvid of -1 removes nothing.
			for(int i = 0; i <= recvid; i++)
			{
				if(s_SendBuffer.containsKey(i))
				{
					s_SendBuffer.remove(i);
				}
			}
		}
		
		Utils.Debug("s_SendBuffer size: " + s_SendBuffer.values().size());
	}
	
	public static void OnDisconnected()
	{
		Utils.Debug("OnDisconnected");
		
		// Once Connector.Disconnect has set s_isEndSession, the drop is final and no reconnect is
		// tried.
		if(!s_isEndSession)
		{	
			Utils.Debug("Reconnect");
			
			// s_isLag stays true until a RESUME arrives and triggers the resend.
			s_isLag = true;
			
			Game.s_instance.getCurrentScreen().OnReconnect();
			
			int count = 3;
			
			// try to reconnect up to three times
			do
			{
				Utils.Debug("count :" + count);
				Connector.Reconnect("game-server.example", 9999);
			}
			while((--count > 0) && !Connector.IsConnected());
			
			if(Connector.IsConnected())
			{
				// Connector.Send does not buffer RECONNECT, and this message reports the user id
				// and the number of packages received.
				SendMessage(Protocol.RECONNECT, new HashMap<String, Object>(){
					public static final long serialVersionUID = 1L;
					{
						Utils.Debug("reconnect: " + s_ThisUser.m_Info.ID);
						put("userid", s_ThisUser.m_Info.ID);
						put("recvid", Client.s_iRecvID);
					}});
			}
			else
			{
				Game.s_instance.getCurrentScreen().OnDisconnected();
			}
		}
		else
		{
			Game.s_instance.getCurrentScreen().OnDisconnected();
		}
	}
	/**
	 * Stops pinging; the timer reference stays set.
	 */
	public static void CleanUp()
	{
		if(s_PingTimer != null)
		{
			s_PingTimer.cancel();
		}
	}
}
