/*
 * Supplies a device identifier read from Android's ANDROID_ID secure setting, and turns a null
 * result into an empty string.
 */
package vn.com.welvorio.lic;

import android.content.Context;
import android.provider.Settings;

public class License {
	private Context m_Context;

	public License(Context context)
	{
		m_Context = context;
	}

	/** The device id sent when signing in and signing up; never null. */
	public String getImei()
	{
		String id = Settings.Secure.getString(m_Context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
