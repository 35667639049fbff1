/*
 * One friend's id, name, online flag, section and emotion; -1, null and Section.NULL mark unset
 * values.
 */
package vn.com.welvorio.logic;

public class FriendInfo
{
	public int id = -1;
	public String name = null;
	public boolean isOnline = false;
	public Section section = Section.NULL;
	public int sectionID = -1;
	public int emotion = -1;
}
