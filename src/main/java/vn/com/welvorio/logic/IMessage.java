/*
 * A protocol message is a Protocol code plus named parameters, with a factory for empty instances.
 */
package vn.com.welvorio.logic;

import java.util.HashMap;

import vn.com.welvorio.protocolutil.Protocol;

public interface IMessage
{
	Protocol GetProtocol();
	void SetProtocol(Protocol p);
	HashMap<String, Object> GetParam();
	void SetParam(HashMap<String, Object> _params);
	IMessage newMessage();
}
