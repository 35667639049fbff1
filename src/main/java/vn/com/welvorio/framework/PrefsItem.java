/*
 * Base for one named value kept in the private "game_data" SharedPreferences file. Subclasses such
 * as StringTypePrefs read and write it through GetPrefValue and SetPrefValue, and UnSet removes
 * the key.
 */
package vn.com.welvorio.framework;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsItem {
	protected Context context;
	private String name;	
	public static final String PrefsName = "game_data";
	
	protected PrefsItem(Context _context, String _name){
		name = _name.intern();
		context = _context;
	}    
	
	public  String  GetName(){
		return name;
	}
	
	public void UnSet(){
        SharedPreferences settings = context.getSharedPreferences (PrefsName, Context.MODE_PRIVATE);            
        SharedPreferences.Editor editor = settings.edit();            
        editor.remove(GetName());          
        // commit writes synchronously, so the key is gone from storage once UnSet returns.
        editor.commit();
	}
	
	protected abstract Object  GetPrefValue();	
	protected abstract void SetPrefValue( Object _data);

}
