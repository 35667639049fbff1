/*
 * Finds, checks and decodes downloaded item files kept in a data folder on external storage.
 * getImageFile lists the .lvs files there. CheckData stores the caller's ids and names, then
 * compares the first bytes of each expected file with a 20-value header slice. GetFileName uses
 * the stored arrays to map an id to a file name. GetAvatar and GetBoard then read that file, drop
 * the 20-byte header, pass the rest to Utils.Decrypt and decode the result as a bitmap. On any
 * failure they return a default image.
 */
package vn.com.welvorio.CC;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;

import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Pixmap;

/**
 * Reads downloaded items from the WelvoRioChess/Data folder in external storage. Each file is a
 * 20-byte header followed by an encrypted image.
 */
public class Download implements Cons {
	
	public static final int k_iCANNOT_READ_MEMORY 	= -1;
	public static final int k_iCHECK_DATA_FAIL		= -2;
	public static final int k_iDONE					= 0;
	
	public static final String k_strFILE_EXT		= ".lvs";
	
	/**
	 * Parallel arrays filled by CheckData: id i maps to name i. GetFileName searches them, and
	 * clearDownloadData resets both to null.
	 */
	public static int[] s_aiItemID = null;
	public static String[] s_astrItemFileName = null;
	
	public static void clearDownloadData() {
		s_aiItemID = null;
		s_astrItemFileName = null;
	}
	
	/**
	 * Returns full paths of entries ending in .lvs, matched case-sensitively. It returns an empty
	 * array if storage is unreadable or the folder cannot be listed. It counts the matches first,
	 * then fills an array of exactly that size.
	 */
	public static String[] getImageFile() {
		String []listFile = null;
		// Get file from memory
		File root = Environment.getExternalStorageDirectory();  
        
		String filePath = null;   
        if (root.canRead()){
        	filePath = root.getAbsolutePath() + "/" + "WelvoRioChess/Data" + "/";
        }
        
        if (filePath == null) {
        	return new String[0];
        }
        File f = new File(filePath);  
        listFile= f.list();
        if (listFile == null) {
        	return new String[0];
        }
        
        int img_count = 0;
        for (int i = 0; i < listFile.length; ++i) {
        	if (listFile[i].endsWith(k_strFILE_EXT)) {
        		img_count++;
        	}
        }
        
        String []img_list = new String[img_count];
        
        int img_list_cursor = 0;
        for (int i = 0; i < listFile.length; ++i) {
        	if (listFile[i].endsWith(k_strFILE_EXT)) {
        		img_list[img_list_cursor] = filePath + listFile[i];
        		img_list_cursor++;
        	}
        }
		
		return img_list;
	}
	
	/**
	 * Copies the ids and names before touching storage, so they are kept even when the method
	 * returns k_iCANNOT_READ_MEMORY. img_size_info holds 20 values per expected file, and file i
	 * uses the slice starting at i*20. For example, file 2 uses values 40 to 59.
	 */
	public static int CheckData(int []img_id_array, String[] img_list, int []img_size_info, ArrayList<Integer> failed_files) {
		int img_list_length = img_list.length;
		
		s_aiItemID = new int[img_id_array.length];
		System.arraycopy(img_id_array, 0, s_aiItemID, 0, img_id_array.length);
		
		s_astrItemFileName = new String[img_list.length];
		System.arraycopy(img_list, 0, s_astrItemFileName, 0, img_list.length);
		
		File root = Environment.getExternalStorageDirectory();  
        
		String filePath = null;   
        if (root.canRead()) {
        	filePath = root + "/WelvoRioChess/Data";
        	
            File f = new File(filePath);
            String [] listFile = f.list(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					Utils.Debug(filename);
					// Lower-casing makes the .lvs filter case-insensitive here, unlike the check
					// in getImageFile.
					return filename.toLowerCase().endsWith(k_strFILE_EXT);
				}
			});
            
            boolean fail = false;
	        for (int i = 0; i < img_list_length; i++) {
	        	// A file missing from the data folder counts as failed
	        	fail = true;
	            if (listFile != null) {
		            for (String fileName: listFile) {
		            	Utils.Debug(fileName);
		            	// Entries of img_list are compared with bare names from the folder, not
		            	// with full paths. Only the first match is checked, and the scan then
		            	// stops.
		            	if (fileName.equals(img_list[i])) {
		            		int []img_size = new int[20];
		            		System.arraycopy(img_size_info, i * 20, img_size, 0, 20);
		            		fail = !CheckFile(filePath + "/" + img_list[i], img_size);
		            		
		            		break;
		            	}
		            }
	            }
	            
	            if (fail) {
	            	// Failed indexes are appended to the caller's list, which is not cleared
	            	// first.
	            	failed_files.add(i);
	            }
	        }
	        
		} else {
			return k_iCANNOT_READ_MEMORY;
		}
		
		return k_iDONE;
	}
	
	 /**
	  * Reads the whole file and passes only if each of its leading bytes equals the matching value
	  * in img_size_info. Bytes are signed, so a value outside -128..127 can never match. A file
	  * shorter than the array throws an index error, which is caught and gives false.
	  */
	 public static boolean CheckFile(String fileString, int []img_size_info) {
	        boolean result = false;
	        File file = new File(fileString);
	        try {
	            FileInputStream is = new FileInputStream(file);
	            byte[] buffer = new byte[(int) file.length()];
	            is.read(buffer);
	            is.close();
	            
	            int i = 0;
	            for (int img_size : img_size_info) {
	            	if (buffer[i] != img_size) {
	            		return result;
	            	}
	            	i++;
	            }
	            
	            result = true;
	        } catch (Exception e) {
	        	 e.printStackTrace();
	        }
	        return result;
	    }
	 
	/**
	 * Linear search that returns the name for the first matching id. It returns null before
	 * CheckData has run or when the id is not found.
	 */
	public static String GetFileName(int img_id) {
		if (s_aiItemID == null || s_astrItemFileName == null) {
			return null;
		}
		
		for (int i = 0; i < s_aiItemID.length; i++) {
			if (s_aiItemID[i] == img_id) {
				return s_astrItemFileName[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Builds an avatar from the item's file. An unknown id, unreadable storage, a failed read, or
	 * an exception such as a file under 20 bytes or a null decode all end in the not_found
	 * drawable.
	 */
	public static Drawable GetAvatar(int img_Id) {
		try {
			String fileName = GetFileName(img_Id);
			
			if (fileName != null) {
				File root = Environment.getExternalStorageDirectory();
				String filePath = null;   
		        if (root.canRead()) {
		        	filePath = root.getAbsolutePath() + "/" + "WelvoRioChess/Data" + "/";
		        }
		        
		        if (filePath != null) {
					File file = new File(filePath + fileName);
			        byte[] buffer = null;
			        try {
			            FileInputStream is = new FileInputStream(file);
			            buffer = new byte[(int) file.length()];
			            is.read(buffer);
			            is.close();
			        } catch (Exception e) { Utils.Debug(e.getMessage());
			            e.printStackTrace();
			        }
			        
			        if (buffer != null) {
			        	// Skip the 20-byte header, the rest is the encrypted image
			        	byte[] temp = new byte[buffer.length - 20];
			        	System.arraycopy(buffer, 20, temp, 0, buffer.length - 20);
			        	byte[] decrypt_tem = Utils.Decrypt(temp);
			        	
			        	Bitmap item = BitmapFactory.decodeByteArray(decrypt_tem, 0, decrypt_tem.length);
			        	// Sets density 160 on the decoded bitmap before wrapping it, so
			        	// BitmapDrawable scales it relative to that density.
			        	item.setDensity(160);
			        	
			        	return new BitmapDrawable(Game.s_instance.getResources(), item);
			        } else {
			        	return Game.s_instance.getResources().getDrawable(R.drawable.not_found);
			        }
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.Debug(e.getMessage());
		}
		
		return Game.s_instance.getResources().getDrawable(R.drawable.not_found);
	}
	
	/**
	 * Id 0 returns the Pixmap in Assets.pool slot 2 without touching storage. Other ids go through
	 * the same read, header strip and decrypt as GetAvatar, and every failure also falls back to
	 * slot 2.
	 */
	public static Pixmap GetBoard(int img_Id) {
		try {
    	if (img_Id == 0) {
    		return (Pixmap) Assets.pool[2];
    	}
    	
		String fileName = GetFileName(img_Id);
		
		if (fileName != null) {
			File root = Environment.getExternalStorageDirectory();
			String filePath = null;   
	        if (root.canRead()) {
	        	filePath = root.getAbsolutePath() + "/" + "WelvoRioChess/Data" + "/";
	        }
	        
	        if (filePath != null) {
				File file = new File(filePath + fileName);
		        byte[] buffer = null;
		        try {
		            FileInputStream is = new FileInputStream(file);
		            buffer = new byte[(int) file.length()];
		            is.read(buffer);
		            is.close();
		        } catch (Exception e) { Utils.Debug(e.getMessage());
		            e.printStackTrace();
		        }
		        
		        if (buffer != null) {
		        	byte[] temp = new byte[buffer.length - 20];
		        	System.arraycopy(buffer, 20, temp, 0, buffer.length - 20);
		        	byte[] decrypt_tem = Utils.Decrypt(temp);
		        	
		        	Bitmap item = BitmapFactory.decodeByteArray(decrypt_tem, 0, decrypt_tem.length);
		        	
		        	// The decoded board is wrapped in a new Pixmap and not stored in the pool, so
		        	// each call reads and decodes the file again.
		        	return new Pixmap(item, Pixmap.PixmapFormat.ARGB4444);
		        } else {
		        	return (Pixmap) Assets.pool[2];
		        }
	        }
		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		Utils.Debug(e.getMessage() + "");
    	}
		
		return (Pixmap) Assets.pool[2];
	}
}
