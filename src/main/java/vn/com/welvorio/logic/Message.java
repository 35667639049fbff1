/*
 * A plain IMessage that holds a protocol and a parameter map, where setters and constructors store
 * the given map itself rather than a copy.
 */
package vn.com.welvorio.logic;

import java.util.HashMap;

import vn.com.welvorio.protocolutil.Protocol;

class Message implements IMessage
{
	private Protocol m_Protocol;

	public Protocol GetProtocol()
	{
		return m_Protocol;
	}

	public void SetProtocol(Protocol p)
	{
		m_Protocol = p;
	}

	/**
	 * The no-argument and protocol-only constructors keep this empty map.
	 */
	private HashMap<String, Object> m_Params = new HashMap<String, Object>();
	
	public HashMap<String, Object> GetParam()
	{
		return m_Params;
	}

	public void SetParam(HashMap<String, Object> _params)
	{
		m_Params = _params;
	}
	
	public Message()
	{
		
	}

	public Message(Protocol protocol)
	{
		m_Protocol = protocol;
	}

	public Message(Protocol protocol, HashMap<String, Object> _params)
	{
		m_Protocol = protocol;
		// The map may be null, as SendMessage(Protocol) passes, and then GetParam returns null
		// instead of an empty map.
		m_Params = _params;
	}

	@Override
	public IMessage newMessage() {
		return new Message();
	}
}
