/*
 * Owns the single network Session and the ways to open, close and send over it. Connect starts a
 * fresh client state, while Reconnect keeps the buffered messages. Sending, resending, aborting
 * and disconnecting each run on a new thread, so the caller does not wait. Send numbers and
 * buffers each outgoing message so it can be replayed after a reconnect.
 */
package vn.com.welvorio.network;

import java.util.ArrayList;

import vn.com.welvorio.logic.Client;
import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.protocolutil.Protocol;

public class Connector
{
	public static Session m_Session = null;
	public static boolean IsConnected()
	{
		// False while no session has been created.
		return m_Session == null ? false : m_Session.IsConnected();
	}
	public static void Connect(String hostIP, int port)
	{
		m_Session = new Session(hostIP, port);
		Client.init();
	}
	public static void Reconnect(String hostIP, int port)
	{
		m_Session = new Session(hostIP, port);
		
		Client.initReconnect();
	}
	public static void AbortConnection()
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				if(m_Session != null)
				{
					m_Session.EndSession();
				}
			}}).start();
	}
	public static void Disconnect()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The flags are set before DISCONNECT is sent, so if Client.OnDisconnected is
				// called for this drop it does not reconnect.
				Client.s_isEndSession = true;
				Client.s_isLag = false;
				Client.SendMessage(Protocol.DISCONNECT);
				
				try
				{
					// Waits one second so DISCONNECT can go out before the session ends.
					Thread.sleep(1000);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				if(m_Session != null)
				{
					m_Session.EndSession();
				}
			}}).start();
	}
	
	public static ArrayList<Package> s_lstMessage = new ArrayList<Package>();
	
	public static void Send(final IMessage msg)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// keep sent messages so they can be resent after a reconnect
				if(msg.GetProtocol() != Protocol.RECONNECT)
				{
					synchronized(Connector.class)
					{
						// The pre-increment gives the first message id 0, and the class lock keeps
						// two sender threads from taking the same id.
						Client.s_SendBuffer.put(++Client.s_iSendID, msg);
					}
				}
				
				m_Session.Send(msg);
			}}).start();
	}
	
	public static void ReSend(final IMessage msg)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				m_Session.Send(msg);
			}}).start();
	}
}
