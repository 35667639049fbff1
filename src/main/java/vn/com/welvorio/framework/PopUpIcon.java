/*
 * Marks which button closed a popup; NULL means none chosen yet.
 */
package vn.com.welvorio.framework;

public enum PopUpIcon 
{
	NULL,
	OK,
	CANCEL
}
