/*
 * Stores one named integer in the private game_data shared preferences, returning the default
 * given at construction when the key is absent. SetPrefValue and GetPrefValue work with boxed
 * Integers, and GetValue and SetValue unwrap them.
 */
package vn.com.welvorio.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class IntegerTypePrefs extends PrefsItem {	
	private int m_iDefValue;
	
	public IntegerTypePrefs(Context context, String name, int value) {
		super(context, name);
		m_iDefValue= value;
	}
	@Override
	public void SetPrefValue(Object _value) {
		// A non-Integer argument throws ClassCastException and null throws NullPointerException;
		// commit writes synchronously.
		Integer value = (Integer)_value;
        SharedPreferences.Editor editor;
        SharedPreferences settings = context.getSharedPreferences("game_data", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt(this.GetName(), value.intValue());
        editor.commit();
	}

	@Override
	public Object GetPrefValue() {
		SharedPreferences settings = context.getSharedPreferences("game_data", Context.MODE_PRIVATE);
        int value = settings.getInt(this.GetName(), m_iDefValue);
        return value;
	}
	
	public int GetValue(){
		Integer value = (Integer)this.GetPrefValue();
		return value.intValue();
	}
	
	public void SetValue(int value){
		this.SetPrefValue(value);
	}
	
	public void Clear()
	{	
		SharedPreferences.Editor editor;
        SharedPreferences settings = context.getSharedPreferences("game_data", Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.remove(this.GetName());
        editor.commit();
	}
}
