/*
 * Stores one string under its name in the shared preferences file. The constructor's value serves
 * only as the fallback that GetValue returns when the key is absent, and SetValue writes the new
 * value through commit.
 */
package vn.com.welvorio.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class StringTypePrefs extends PrefsItem {

	private String m_strDefValue;

	public StringTypePrefs(Context _context, String _name, String _value) {
		super(_context, _name);
		// Nothing is written here; SetValue must be called to store a value.
		m_strDefValue = _value;
	}

	@Override
	public void SetPrefValue(Object _value) {
		String value = (String)_value;

		SharedPreferences settings = context.getSharedPreferences (PrefsName, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(GetName(), value);
		editor.commit();
	}

	@Override
	public Object GetPrefValue() {
		SharedPreferences settings = context.getSharedPreferences (PrefsName, Context.MODE_PRIVATE);

		// Returns the stored string, or m_strDefValue when the key has never been set or was
		// removed.
		String value = settings.getString(GetName(), m_strDefValue);
		
		return value;
	}

	public String GetValue(){	
		return (String) GetPrefValue();
	}

	public void SetValue(String _data){
		SetPrefValue(_data);
	}	
	
	public void Clear(){
        SharedPreferences settings = context.getSharedPreferences (PrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Same removal as UnSet in PrefsItem, done with a synchronous commit.
        editor.remove(GetName());
        editor.commit();
	}

}
