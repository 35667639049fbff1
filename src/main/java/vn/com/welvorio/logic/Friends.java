/*
 * A single shared instance holds friends keyed by id in a synchronized Hashtable.
 */
package vn.com.welvorio.logic;

import java.util.Hashtable;

public class Friends
{
	public static Friends s_Instance = new Friends();
	public Hashtable<Integer, FriendInfo> m_List = new Hashtable<Integer, FriendInfo>();
	
	private Friends()
	{
		
	}
}
