package vn.com.welvorio.framework;

import android.content.Context;

/**
 * Static front for int and String preferences; each call builds a new prefs object, so the statics
 * only hold the last one used.
 */
public class SaveLoadData {
	
	private static IntegerTypePrefs	s_iGameDB	= null;
	private static StringTypePrefs	s_strGameDB = null;
	
	public static enum Type
	{
		STRING, INT
	}
	
	/**
	 * 
	 * Lưu vào bộ nhớ database.
	 * 
	 * @param _key
	 * 		Key của value cần lưu (có kiểu integer).
	 * @param _iVal
	 * 		Giá trị cần lưu.
	 */
	public static void Save(Context _context, String _key, int _iVal)
	{		
		// The value doubles as the default but only SetValue writes it.
		s_iGameDB = new IntegerTypePrefs(_context, _key, _iVal);
		s_iGameDB.SetValue(_iVal);
	}
	
	/**
	 * 
	 * Lấy thông tin từ bộ nhớ database.
	 * 
	 * @param _key
	 * 		Key của value cần lưu (có kiểu integer).
	 * @param _iDefVal
	 * 		Giá trị mặc định.
	 */
	public static int Load(Context _context, String _key, int _iDefVal)
	{
		// Returns _iDefVal when the key was never saved.
		s_iGameDB = new IntegerTypePrefs(_context, _key, _iDefVal);
		return s_iGameDB.GetValue();
	}
	
	/**
	 * Lưu vào Databse.
	 * @param _key
	 * 		Key của value cần lưu (có kiểu String).
	 * @param _strVal
	 * 		Giá trị tương ứng.
	 */
	public static void Save(Context _context, String _key, String _strVal)
	{
		s_strGameDB = new StringTypePrefs(_context, _key, _strVal);
		s_strGameDB.SetValue(_strVal);
	}
	
	/**
	 * Lấy thông tin cần thiết
	 * @param _key
	 * 		Từ khóa lưu giữ thông tin yêu cầu.
	 * @return
	 * 		Bản thông tin yêu cầu lưu giữ trước đó.
	 */
	public static String Load(Context _context, String _key, String _defVal)
	{
		s_strGameDB = new StringTypePrefs(_context, _key, _defVal);
		return s_strGameDB.GetValue();
	}
	
	/**
	 * Cho phép xóa bỏ một giá trị cần xóa.
	 * @param _key
	 * 		Từ khóa lưu giữ thông tin yêu cầu.
	 * @param _type
	 * 		Kiểu dữ liệu của giá trị cần xóa.
	 */
	public static void Clear(Context _context, String _key, Type _type)
	{
		if(_type == Type.STRING)
		{
			// Default is irrelevant here because only removal follows.
			s_strGameDB = new StringTypePrefs(_context, _key, null);
			s_strGameDB.Clear();
		}
		else if(_type == Type.INT)
		{
			// -1 is an unused default; only removal follows.
			s_iGameDB = new IntegerTypePrefs(_context, _key, -1);
			s_iGameDB.Clear();
		}
	}
}
