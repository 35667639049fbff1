/*
 * A connection that can report whether it is open, send a message and be ended.
 */
package vn.com.welvorio.network;

import vn.com.welvorio.logic.IMessage;

public interface ISession
{
	boolean IsConnected();
	void Send(IMessage m);
	void EndSession();
}
