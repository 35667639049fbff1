/*
 * A user's current and previous section and section id, plus profile data; -1 and NULL mean unset.
 */
package vn.com.welvorio.logic;

public class User
{
	public UserInfo m_Info = new UserInfo();
	
	public Section m_Section = Section.NULL;
	
	public int m_iSectionID = -1;
	
	public Section m_PreSection = Section.NULL;
	
	public int m_iPreSectionID = -1;
}
