/*
 * Enumerates the four kinds of popup, from dialog to text input.
 */
package vn.com.welvorio.framework;

public enum PopUpType
{
	DIALOG,
	SHOW_INFO,
	SHOW_STATUS,
	INPUT
}
