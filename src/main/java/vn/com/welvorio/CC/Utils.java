/*
 * Provides static helpers shared by the game's screens: random numbers, debug logging, a shared
 * Timer, touch hit-testing, background and bitmap drawing, input validation, and lookups from
 * levels, ratings, pings, reasons and piece types to strings, drawables or colours. Most lookups
 * read Text.pool by fixed index, so the pool must be loaded before they are called. The
 * screen-sized background Pixmap is built when the class is first initialised, which requires
 * Game.s_instance and the screen dimensions to be set by then. The remaining parts are date
 * formatting, decoding a packed date int, reading a separator-terminated string from a file, and
 * symmetric DES encryption of byte arrays with a fixed key.
 */
package vn.com.welvorio.CC;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import java.io.FileInputStream;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import vn.com.welvorio.framework.Font;
import vn.com.welvorio.framework.Game;
import vn.com.welvorio.framework.Graphics;
import vn.com.welvorio.framework.Input;
import vn.com.welvorio.framework.Pixmap;
import vn.com.welvorio.framework.PopUpTitle;
import vn.com.welvorio.framework.PopUpType;
import vn.com.welvorio.framework.RenderView;
import vn.com.welvorio.framework.Timer;

public class Utils implements Cons
{    
    public static final int      k_iFRAME_BACKGROUND_COLOR      = Graphics.convert(
                                                                        73,
                                                                        106,
                                                                        22,
                                                                        255);
    
    /**
     * One generator shared by random and RandomProbability, so both draw from the same sequence.
     */
    private static Random rand = new Random();
    
    public static final String KEY_STRING="CHANGEME";
    
    /**
     * Returns a value from 0 to range - 1; Random.nextInt throws IllegalArgumentException when
     * range is zero or negative.
     */
    public static int random(int range)
    {
        return rand.nextInt(range);
    }
    
    public static double RandomProbability()
    {
        return rand.nextDouble();
    }
    
    /**
     * Null or empty messages are dropped rather than logged; everything else goes to logcat under
     * the tag "CC".
     */
    public static void Debug(String strName)
    {
        if (strName != null && !strName.equals(""))
            Log.d("CC", strName);
    }

    /**
     * Single Timer shared by all callers; each SetTimer overload replaces it, and GetTimer returns
     * null until one of them has been called.
     */
    private static Timer         s_Timer;

    public static void SetTimer(int iTime)
    {
        s_Timer = new Timer(iTime);
    }
    
    public static void SetTimer()
    {
        s_Timer = new Timer();
    }
    
    public static Timer GetTimer()
    {
        return s_Timer;
    }

    //for rectangle
    public static boolean inBounds(Input.TouchEvent event, int x, int y, int width,
            int height)
    {
        if (event.x > x && event.x < x + width - 1 && event.y > y
                && event.y < y + height - 1)
            return true;
        else
            return false;
    }
    
    /**
     * Same test as the overload above, with the width and height derived from the Rect's edges.
     */
    public static boolean inBounds(Input.TouchEvent event, Rect rect)
    {
        int x = rect.left;
        int y = rect.top;
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        if (event.x > x && event.x < x + width - 1 && event.y > y
                && event.y < y + height - 1)
            return true;
        else
            return false;
    }
    
    /**
     * Passing null as the source rectangle draws the whole bitmap, stretched to fill the
     * destination rectangle, which spans the whole screen.
     */
    public static void DrawBitmapToFullScreen(Canvas c, Bitmap image){
        Rect rect = new Rect();
        rect.left = 0;
        rect.top = 0;
        rect.right = Game.s_iSCREEN_W;
        rect.bottom = Game.s_iSCREEN_H;
        c.drawBitmap(image, null, rect, null);
    }
    
    /**
     * Decoded and scaled to the screen size during class initialisation; getResizedBitmap recycles
     * the decoded original, so only the scaled copy is kept.
     */
    public static Pixmap s_imgBG = new Pixmap(getResizedBitmap(BitmapFactory.decodeResource(Game.s_instance.getResources(), R.drawable.background), Game.s_iSCREEN_W, Game.s_iSCREEN_H), Pixmap.PixmapFormat.ARGB4444);
    public static void DrawBackground()
    {
        // Rebuilds the background the same way if the field has been cleared, so later calls never
        // draw a null Pixmap.
        if(s_imgBG == null)
            s_imgBG =  new Pixmap(getResizedBitmap(BitmapFactory.decodeResource(Game.s_instance.getResources(), R.drawable.background), Game.s_iSCREEN_W, Game.s_iSCREEN_H), Pixmap.PixmapFormat.ARGB4444);
            
        Graphics.drawPixmap(RenderView.s_canvas, s_imgBG, 0, 0, 0);
    }
    
    /**
     * If the sleep is interrupted, the stack trace is printed and the method returns early instead
     * of throwing.
     */
    public static void Sleep(int milliseconds)
    {
        try
        {
            Thread.sleep(milliseconds);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    static final int   k_iMIN_USERNAME        = 3;
    static final int   k_iMAX_USERNAME        = 20;
    static final int   k_iMIN_PASSWORD        = 3;
    static final int   k_iMAX_PASSWORD        = 20;
    
    //Username must be alphanumeric and _ . [ ].
    //Username is from 3 to 20 characters.
    public static boolean isUsernameOK(String strUsername){
        boolean blnUsernameOK = false;
        
        if(strUsername == null || strUsername.equals(""))
            return false;
        
        int len = strUsername.length();
        
        if(len < k_iMIN_USERNAME || len > k_iMAX_USERNAME)
            return false;
        
        for (int i = 0; i < len ; ++i)
        {
            char c = strUsername.charAt(i);
            if ((!(c >= 'a' && c <= 'z'))
                    && (!(c >= 'A' && c <= 'Z'))
                    && (!(c >= '0' && c <= '9')) 
                    && c != '_' && c != '.' && c != '[' && c != ']')
            {
                return false;
            }
        }
        
        blnUsernameOK = true;
        
        return blnUsernameOK;
    }
    /**
     * Only the length is checked, from 3 to 20 characters inclusive; any characters are accepted.
     */
    public static boolean isPasswordOK(String strPassword){
        boolean blnPasswordOK = false;
        
        if(strPassword == null || strPassword.equals(""))
            return false;
        
        int len = strPassword.length();
        
        if(len < k_iMIN_PASSWORD || len > k_iMAX_PASSWORD)
            return false;
                        
        blnPasswordOK = true;
        
        return blnPasswordOK;
    }
    public static boolean isEmailOK(String strEmail){
        boolean blnEmailOK = false;        
        
        if(strEmail == null || strEmail.equals(""))
            return false;
        
        // state counts how far the scan has matched: 0 expects a first character other than '@', 1
        // waits for the '@', and 2 expects a character after it that is not '.'.
        int state = 0;
        for (int i = 0; i < strEmail.length(); ++i)
        {
                char c = strEmail.charAt(i);
                switch (state)
                {
                        case 0:
                                if (c != '@')
                                {
                                        ++state;
                                }
                                break;
                        case 1:
                                if (c == '@')
                                {
                                        ++state;
                                }
                                break;
                        case 2:
                                if (c != '.')
                                {
                                        ++state;
                                }
                                break;
                        case 3:
                                if (c == '.')
                                {
                                        ++state;
                                }
                        case 4:
                                return true;
                        default:
                                break;
                }
        }
        return blnEmailOK;
    }
    
    /**
     * Fades the target from fully transparent to fully opaque over 300 ms at a constant rate; no
     * repeat count is set.
     */
    static public Animation GetFlashAnimation() {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        LinearInterpolator linear = new LinearInterpolator();
        animation.setInterpolator(linear);
        return animation;
    }
    
    /**
     * Levels 1 to 20 map to Text.pool[65 + level], for example level 3 to index 68; any other
     * level yields an empty string.
     */
    static public String GetLevelTitle(int level){
        String strLevelTitle = "";
        switch (level) {
        case 1:
            strLevelTitle = Text.pool[66];
            break;
        case 2:
            strLevelTitle = Text.pool[67];
            break;
        case 3:
            strLevelTitle = Text.pool[68];
            break;
        case 4:
            strLevelTitle = Text.pool[69];
            break;
        case 5:
            strLevelTitle = Text.pool[70];
            break;
        case 6:
            strLevelTitle = Text.pool[71];
            break;
        case 7:
            strLevelTitle = Text.pool[72];
            break;
        case 8:
            strLevelTitle = Text.pool[73];
            break;
        case 9:
            strLevelTitle = Text.pool[74];
            break;
        case 10:
            strLevelTitle = Text.pool[75];
            break;
        case 11:
            strLevelTitle = Text.pool[76];
            break;
        case 12:
            strLevelTitle = Text.pool[77];
            break;
        case 13:
            strLevelTitle = Text.pool[78];
            break;
        case 14:
            strLevelTitle = Text.pool[79];
            break;
        case 15:
            strLevelTitle = Text.pool[80];
            break;
        case 16:
            strLevelTitle = Text.pool[81];
            break;
        case 17:
            strLevelTitle = Text.pool[82];
            break;
        case 18:
            strLevelTitle = Text.pool[83];
            break;
        case 19:
            strLevelTitle = Text.pool[84];
            break;
        case 20:
            strLevelTitle = Text.pool[85];
            break;
        }
        return strLevelTitle;
    }
    
    /**
     * Throws NullPointerException when strLocation is null, because equals is called on it.
     */
    static public int GetLevelImageResourceId(int level, String strLocation){
        // Default for "room" when the level is 20 or outside 1 to 19, since that switch has no
        // case for those values.
        int resid = R.drawable.level_20_small;
        if(strLocation.equals("room")){
            switch (level) {
            case 1:
                resid = R.drawable.level_01_small;
                break;
            case 2:
                resid = R.drawable.level_02_small;
                break;
            case 3:
                resid = R.drawable.level_03_small;
                break;
            case 4:
                resid = R.drawable.level_04_small;
                break;
            case 5:
                resid = R.drawable.level_05_small;
                break;
            case 6:
                resid = R.drawable.level_06_small;
                break;
            case 7:
                resid = R.drawable.level_07_small;
                break;
            case 8:
                resid = R.drawable.level_08_small;
                break;
            case 9:
                resid = R.drawable.level_09_small;
                break;
            case 10:
                resid = R.drawable.level_10_small;
                break;
            case 11:
                resid = R.drawable.level_11_small;
                break;
            case 12:
                resid = R.drawable.level_12_small;
                break;
            case 13:
                resid = R.drawable.level_13_small;
                break;
            case 14:
                resid = R.drawable.level_14_small;
                break;
            case 15:
                resid = R.drawable.level_15_small;
                break;
            case 16:
                resid = R.drawable.level_16_small;
                break;
            case 17:
                resid = R.drawable.level_17_small;
                break;
            case 18:
                resid = R.drawable.level_18_small;
                break;
            case 19:
                resid = R.drawable.level_19_small;
                break;
            }
        }
        else{
            // Any location other than "room" uses the full-size images, with level 20 and
            // out-of-range levels both falling back to level_20.
            switch (level) {
            case 1:
                resid = R.drawable.level_01;
                break;
            case 2:
                resid = R.drawable.level_02;
                break;
            case 3:
                resid = R.drawable.level_03;
                break;
            case 4:
                resid = R.drawable.level_04;
                break;
            case 5:
                resid = R.drawable.level_05;
                break;
            case 6:
                resid = R.drawable.level_06;
                break;
            case 7:
                resid = R.drawable.level_07;
                break;
            case 8:
                resid = R.drawable.level_08;
                break;
            case 9:
                resid = R.drawable.level_09;
                break;
            case 10:
                resid = R.drawable.level_10;
                break;
            case 11:
                resid = R.drawable.level_11;
                break;
            case 12:
                resid = R.drawable.level_12;
                break;
            case 13:
                resid = R.drawable.level_13;
                break;
            case 14:
                resid = R.drawable.level_14;
                break;
            case 15:
                resid = R.drawable.level_15;
                break;
            case 16:
                resid = R.drawable.level_16;
                break;
            case 17:
                resid = R.drawable.level_17;
                break;
            case 18:
                resid = R.drawable.level_18;
                break;
            case 19:
                resid = R.drawable.level_19;
                break;
            case 20:
                resid = R.drawable.level_20;
                break;
            default:
                resid = R.drawable.level_20;
                break;
            }
        }
        return resid;
    }
    
    /**
     * Exactly 0 gets its own title; negative ratings fall into the "< 1" branch, and anything at 4
     * or above gets Text.pool[91].
     */
    static public String GetRatingTitle(float rating){
        if(rating ==0)
            return Text.pool[86];
        else if(rating < 1f)
            return Text.pool[87];
        else if(rating < 2f)
            return Text.pool[88];
        else if(rating < 3f)
            return Text.pool[89];
        else if(rating < 4f)
            return Text.pool[90];
        else
            return Text.pool[91];
    }
    
    /**
     * Piece type codes, mapped to display names by GetPieceName.
     */
    public static final int      EMPTY     = 0;
    public static final int      GENERAL   = 1;
    public static final int      ADVISOR   = 2;
    public static final int      ELEPHANT  = 3;
    public static final int      HORSE     = 4;
    public static final int      CHARIOT   = 5;
    public static final int      CANNON    = 6;
    public static final int      SOLDIER   = 7;
    
    /**
     * Scale factors are target size divided by source size, for example 480 wide to 960 gives 2.0;
     * passing -1 as newWidth keeps the original width, but newHeight has no such case.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) ((newWidth == -1)? width: newWidth));
        float scaleHeight = ((float) newHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth / width, scaleHeight / height);
        
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, true);
        
        // Once a distinct scaled copy exists, the source bitmap is recycled, so callers must not
        // use bm after this method returns.
        try {
            if(bm != null && resizedBitmap != bm)
            {
                if(!bm.isRecycled())
                {
                    bm.recycle();
                    System.gc();
                }
            }
        }
        catch (Exception e) {
            Log.e("Utils.getResizedBitmap", e.toString());
        }
        
        return resizedBitmap;
    }
    
    // Returns null when there is nothing to rotate.
    public static Bitmap rotate(Bitmap b, int degrees) {
        Bitmap b2 = null;
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            } catch (OutOfMemoryError ex) {
                throw ex;
            }
        }
        return b2;
    }
    
    public static String getCurrentTimeStamp() {
        String strTime = "";
        
        // A new formatter is built on each call, in the default locale and time zone; the pattern
        // begins with a space, so the result does too.
        SimpleDateFormat sdfDate = new SimpleDateFormat(" HHmmss dd-MM-yyyy");
        
        Date now = new Date();
        
        strTime = sdfDate.format(now);
        
        return strTime;
    }
    
    /**
     * Formats the given date as hours:minutes:seconds followed by day-month-year, in the default
     * time zone.
     */
    public static String getTimeFormat(Date d) {
        String strTime = "";
        
        SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
        
        strTime = sdfDate.format(d);
        
        return strTime;
    }
    
    /**
     * Thresholds are strict: 1000 is yellow, 1001 is red, 300 is green and 301 is yellow.
     */
    public static int GetPingType(int ping){
        if(ping > 1000)
            return Color.RED;
        else if(ping > 300)
            return Color.YELLOW;
        else
            return Color.GREEN;
    }
    
    /**
     * Maps each listed Reason to its message; any other value returns an empty string.
     */
    public static String GetReasonText(Reason reason){
        String reason_text = "";
        switch(reason){
        case RUN_OUT_OF_MOVE_TIME:
            reason_text = Text.pool[421];
            break;
        case RUN_OUT_OF_GAME_TIME:
            reason_text = Text.pool[422];
            break;
        case GO_OUT_OF_GAME:
            reason_text = Text.pool[423];
            break;
        case REQUEST_LOSE:
            reason_text = Text.pool[424];
            break;
        }
        return reason_text;
    }
    
    // Packed layout: minute bits 0-5, hour 11-15, year 16-22, month 23-26, day 27-31.
    public static String ConvertIntToDateString(int datetime){
        String strDate = "%s/%s/20%s %s:";
        String strMinute;
        // Each field is taken by shifting its low bit to position 0 and masking to its width, for
        // example 0x3f for the six minute bits and 0x1f for the five hour bits.
        int minute = datetime & 0x3f;
        int hour = (datetime >> 11) & 0x1f;
        String hourNight = "AM";
        // Converts to a 12-hour clock: a stored hour of 14 becomes 2 with "PM".
        if(hour > 12){
            hour -= 12;
            hourNight = "PM";
        }
        int year = (datetime >> 16) & 0x7f;
        int month = (datetime >> 23) & 0xf;
        int date = (datetime >> 27) & 0x1f;
        
        // Minutes below 10 get a leading zero in the pattern, so a minute of 5 is shown as "05".
        if(minute < 10)
            strMinute = "0%s";
        else strMinute = "%s";
        strDate += strMinute+" "+hourNight;
        // The values are supplied in the order the pattern's %s slots appear: day, month, year,
        // hour, minute.
        strDate = Font.replaceWithValue(strDate, new Object[]{date, month, year, hour, minute});
        
        return strDate;
    }
    // Reads UTF-16LE text up to the "!@#):>" separator.
    public static String ReadStringFromFile(FileInputStream pf){
        String firstString = "";
        int theByte = 0;
        int count = 0;
        // stringInByte collects text bytes; temp holds the bytes of a separator match still in
        // progress, so they can be returned to the text if the match breaks.
        ArrayList<Byte> stringInByte = new ArrayList<Byte>();
        ArrayList<Byte> temp = new ArrayList<Byte>();
        char[] splitSentence = new char[] {'!', '@', '#', ')', ':', '>'}; 
        try {
            // count is the number of separator characters matched in a row; the loop ends once all
            // six have been seen.
            while((count < 6)){
                theByte = pf.read();
                if(theByte != -1){
                    if((char)theByte == splitSentence[count]){
                        count++;
                        temp.add((byte)theByte);
                    }
                    else{
                        // A partial match has broken, so the held bytes are returned to the text
                        // and matching restarts; the current byte is then re-tested against the
                        // first separator character.
                        if(count != 0){
                            stringInByte.addAll(temp);
                            temp.clear();
                            count = 0;
                        }
                        if((char)theByte == splitSentence[count]){
                            count++;
                            temp.add((byte)theByte);
                        }
                        else{
                            stringInByte.add((byte)theByte);
                        }
                        byte[] allByteArray = new byte[stringInByte.size()];
    
                        for (int i = 0; i < stringInByte.size(); i++)
                        {
                            allByteArray[i] = stringInByte.get(i);
                        }
    
                        // The text is decoded again after every non-separator byte, so firstString
                        // always holds the text read so far, without any separator bytes.
                        firstString = new String(allByteArray, "UTF-16LE");
                    }
                    
                }
                else{
                    // Reaching the end of the stream before the full separator shows an error
                    // popup and returns null; any I/O or decoding exception also returns null,
                    // without a popup.
                    Game.s_instance.ShowPopUp(Text.pool[123], Text.pool[342], PopUpType.SHOW_INFO, PopUpTitle.ERROR, null);
                    return null;
                }
                    
            }
        } catch (Exception e) {
            return null;
        }
        
        return firstString;
    }
    /**
     * Maps GENERAL to CHARIOT and CANNON to their fixed Text.pool entries; SOLDIER, EMPTY and any
     * unknown type all fall to Text.pool[450].
     */
    public static String GetPieceName(int type){
        String pieceName = "";
        if(type == GENERAL)
            pieceName = Text.pool[449];
        else if(type == ADVISOR)
            pieceName = Text.pool[448];
        else if(type == ELEPHANT)
            pieceName = Text.pool[447];
        else if(type == HORSE)
            pieceName = Text.pool[446];
        else if(type == CHARIOT)
            pieceName = Text.pool[444];
        else if(type == CANNON)
            pieceName = Text.pool[445];
        else
            pieceName = Text.pool[450];
            
        return pieceName;
    }
    
    /**
     * Encrypts with the "DES" transformation and a key built from KEY_STRING's bytes; null input,
     * or any failure after the stack trace is printed, returns null.
     */
    public static byte[] Encrypt(byte[] by)
    {
      byte[] encryptedData = null;
      if(by != null)
      {
          try
          {
            Key key = new SecretKeySpec(KEY_STRING.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedData = cipher.doFinal(by);
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
      }
      return encryptedData;
    }
    
    /**
     * Reverses Encrypt by using the same key and transformation; returns null for null input or
     * when decryption throws, for example on ciphertext from a different key.
     */
    public static byte[] Decrypt(byte[] by)
    {
      byte[] decryptedData = null;
      if(by != null){
      try{
        Key key = new SecretKeySpec(KEY_STRING.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        decryptedData = cipher.doFinal(by);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      }
      return decryptedData;
    }
}
