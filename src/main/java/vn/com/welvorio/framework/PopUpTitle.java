/*
 * Enumerates the three title kinds a popup can carry.
 */
package vn.com.welvorio.framework;

public enum PopUpTitle
{
	ERROR,
	INFO,
	DIALOG
}
