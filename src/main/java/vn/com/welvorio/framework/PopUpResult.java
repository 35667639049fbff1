package vn.com.welvorio.framework;

/**
 * Carries a popup's outcome to Screen.OnPopUpEnd; every field starts as null or PopUpIcon.NULL
 * until a setter runs.
 */
public class PopUpResult 
{
	//input
	private String m_strInput			= null;	
	//ok or cancel?
	private PopUpIcon	m_iChosenIcon	= PopUpIcon.NULL;
	//caller's name
	private String m_strCallerName		= null;
	
	//set the input value of the popup
	public void setInput(String _strInput)
	{
		m_strInput = _strInput;
	}
	
	//return the input value of the popup
	public String getInput()
	{
		return m_strInput;
	}
	
	//set the value of m_iChosenIcon
	public void setChosenIcon(PopUpIcon _iChosenIcon)
	{
		// Stays PopUpIcon.NULL when no button was recorded.
		m_iChosenIcon = _iChosenIcon;
	}
	
	//return the icon
	public PopUpIcon getChosenIcon() 
	{
		return m_iChosenIcon;
	}
	
	//set the value of m_strCallerName
	public void setCallerName(String _strCallerName)
	{
		m_strCallerName = _strCallerName;
	}
	
	//return the name of the caller
	public String getCallerName()
	{
		return m_strCallerName;
	}
}
