/*
 * Profile and statistics of one user as plain public fields; most numbers start at -1 and the
 * object fields at null to mark values that are not yet filled in.
 */
package vn.com.welvorio.logic;

public class UserInfo
{
	public int ID = -1;
	public String Username = null;
	public String Email = null;
	public boolean Sex = true;
	public long Money = -1;
	public int JoinDate = -1;
	public int[] Rating = null;
	public int Board = -1;
	public long Exp = -1;
	public int Win = -1;
	public int Draw = -1;
	public int Lose = -1;
	public int Level = -1;
	public int RoomID;
	public int TableID;
	
	public int Emotion;
}
