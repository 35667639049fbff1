/*
 * Holds one sprite sheet Pixmap and a list of frame rectangles cut from it, read from an XML asset
 * or laid out as a uniform grid. Frames are drawn by index, plain, with a pulsing scale, darkened,
 * or stretched to a target size. A script of frame indices plays as an animation: each playScript
 * call draws the current step and advances it when a Timer of the frame time expires, counting a
 * pass each time the first step comes round again until the loop count runs out. Constructors call
 * init, and setScript supplies the script that playScript steps through.
 */
package vn.com.welvorio.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FrameImage {
    public static final int k_iDEFAULT_FRAME_TIME=60;
    public static final int k_iNO_EFFECT=0;
    public static final int k_iSCALING_EFFECT=1;
    public static final int k_iDARK_EFFECT=2;
    /**
     * playScript only ends a run when the total loop count is positive, so -1 keeps a script
     * playing forever.
     */
    public static final int k_iINFINITE_LOOP=-1;
    /**
     * Source rectangle of one frame within the sheet, in pixels; the Set* methods below change
     * these in place.
     */
    public class Frame
    {
    	int x;
    	int y;
    	int width;
    	int height;
    	public Frame(int _x,int _y,int _width,int _height)
    	{
    		x=_x;
    		y=_y;
    		width=_width;
    		height=_height;    		
    	}
    };
    /**
     * Loads the image and frame rectangles from a sprite XML asset
     * @param spriteFile
     */
    public FrameImage(String spriteFile)
    {
    	 	m_Frame=new ArrayList<Frame>();
	        try {   
	                InputStream istr = Game.s_assets.open(spriteFile);
	                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	                factory.setNamespaceAware(true);
	                XmlPullParser xrp = factory.newPullParser();
	                xrp.setInput(istr, "UTF-8");
	                // Walks every parse event: an img tag loads the sheet image, with a later img
	                // replacing an earlier one, and each spr tag appends a frame, so frame indices
	                // follow the XML order.
	                while( xrp.getEventType() != XmlPullParser.END_DOCUMENT ) {
	                        if( xrp.getEventType() == XmlPullParser.START_TAG ) {
	                                if( xrp.getName().equals("img") ) {                                        
	                                		String filename = xrp.getAttributeValue(null, "name");
	                                		String sImagePath = Game.s_strAssetPath + filename;
	                                		m_imgFrame =Pixmap.newPixmap(sImagePath, Pixmap.PixmapFormat.ARGB4444);
	                                }else if (xrp.getName().equals("spr")){
	                                	// A missing or non-numeric attribute throws here and
	                                	// reaches the caller as an IllegalArgumentException
	                                	// carrying only the cause's text.
	                                	int x = Integer.parseInt(xrp.getAttributeValue(null, "x"));
	                                	int y = Integer.parseInt(xrp.getAttributeValue(null, "y"));
	                                	int w = Integer.parseInt(xrp.getAttributeValue(null, "w"));
	                                	int h = Integer.parseInt(xrp.getAttributeValue(null, "h"));
	                                	m_Frame.add(new Frame(x, y, w, h));
	                                }
	                        }
	                        xrp.next();
	                }
	        } catch (Exception e) {
	                throw new IllegalArgumentException(e.toString());
	        }
	        init();
    }
    /***
     * Splits the image into square frames stacked vertically
     * @param img
     */
    public FrameImage(Pixmap img) {    	
       m_imgFrame = img;
       m_inFrameWidth = 1;
       // One column, with the row count being height divided by width, so a 32x96 image gives
       // three 32x32 frames and any leftover rows are dropped.
       m_inFrameHeight= img.getHeight()/img.getWidth();
     
       m_Frame = new ArrayList<Frame>();
       for (int j=0;j<m_inFrameHeight;j++){
    	  for (int i=0; i<m_inFrameWidth;i++)
    	  {
    		  m_Frame.add(new Frame(i*img.getWidth(), j*img.getWidth(), img.getWidth(), img.getWidth()));
    	  }
      	}
       	init();
    }
       
    public FrameImage(Pixmap img, int frameWidth, int frameHeight) {    	
       m_imgFrame = img;
       //
       m_inFrameWidth = img.getWidth()/frameWidth;
       m_inFrameHeight= img.getHeight()/frameHeight;
       //
       m_Frame = new ArrayList<Frame>();
       for (int j=0;j<m_inFrameHeight;j++){
    	  for (int i=0; i<m_inFrameWidth;i++)
    	  {
    		  // Frames are added row by row, so a frame's index is row times columns plus column.
    		  m_Frame.add(new Frame(i*frameWidth, j*frameHeight, frameWidth, frameHeight));
    	  }
      }
       init();   
    }
    
    /**
     * Resets the drawn frame, loop counters and scaling pulse to defaults; the script, its current
     * step and the timers are left untouched.
     */
    public void init(){
       m_icurr_frame=0;
       m_ifirst_step=0;
       m_iframeTime=k_iDEFAULT_FRAME_TIME;
       m_iTotalLoop=1;
       m_iCurrentLoop=1;
       m_dScalingRatio=1;
       m_dScalingStep=k_dSCALING_RATIO_STEP;
    }
    
    /**
     * firstStep is both the starting step and the step whose return marks one finished pass; loop
     * is the number of passes or k_iINFINITE_LOOP. Only RestartScript clears the script timer,
     * setScript keeps it.
     */
    public void setScript(int[] script, int firstStep, int frameTime, int loop){
       m_iscript=script;
       m_ifirst_step=firstStep;
       m_icurr_step=firstStep;//first frame
       m_iframeTime=frameTime;
       m_iTotalLoop=loop;
       m_iCurrentLoop=m_iTotalLoop;
    }
    
    public boolean playScript(Canvas c, int lx, int ly){
       if(m_iscript==null)
          return false;
       // When the countdown hits zero this call reloads it and returns false without drawing, so
       // the caller sees the end once. With loop 1, firstStep 0 and three steps: 0, 1, 2, back to
       // 0 counts down to 0, then false.
       if (m_iCurrentLoop==0&&m_iTotalLoop>0)
       {
          m_iCurrentLoop=m_iTotalLoop;
    	  return false;
       }   
       
       drawFrame(c, m_iscript[m_icurr_step], lx, ly, k_iNO_EFFECT, 0);//NO EFFECT
       
       // The first call only starts the timer, so the first step stays up for at least one frame
       // time.
       if (m_ScriptTimer==null)//init timer
          m_ScriptTimer=new Timer(m_iframeTime);
       else if (m_ScriptTimer.TimerExpired()) {
          // Steps wrap by modulo; with four steps and firstStep 2 the order is 2, 3, 0, 1, 2, and
          // reaching 2 again counts one pass.
          m_icurr_step=(m_icurr_step+1)%m_iscript.length;
         
          m_ScriptTimer=new Timer(m_iframeTime);
          if(m_icurr_step==m_ifirst_step)
             m_iCurrentLoop--;
       }           
       return true;
    }
    
    //Play script for resizable sprites
    public boolean playScript(Canvas c, int lx, int ly, int scaleWidth, int scaleHeight){
        // Same stepping as playScript, but the frame is stretched to scaleWidth by scaleHeight;
        // setScript must be called first, since the script is indexed without a null check.
        if (m_iCurrentLoop==0&&m_iTotalLoop>0)
        {
           m_iCurrentLoop=m_iTotalLoop;
     	  return false;
        } 
        drawFrameWithScaling(c, m_iscript[m_icurr_step], lx, ly, scaleWidth, scaleHeight);
        
        if (m_ScriptTimer==null)//init timer
           m_ScriptTimer=new Timer(m_iframeTime);
        else if (m_ScriptTimer.TimerExpired()) {
        	 m_icurr_step=(m_icurr_step+1)%m_iscript.length;
             m_ScriptTimer=new Timer(m_iframeTime);
             if(m_icurr_step==m_ifirst_step)
                m_iCurrentLoop--;
        }           
        return true;
     }
    
    /**
     * Clearing the timer makes the next playScript start timing afresh, as on first use.
     */
    public void RestartScript(){
       m_icurr_step=m_ifirst_step;
       m_iCurrentLoop=m_iTotalLoop;
       m_ScriptTimer=null;
    }
    
    public void drawFrame(Canvas c,int idx, int lx, int ly, int effect, int anchor){
       
       // An out-of-range index draws nothing and leaves the current frame unchanged.
       if (idx<0||idx>=m_Frame.size())
          return;
       switch (effect)
       {
       case k_iSCALING_EFFECT:
          if(!RenderView.isInSameLoop(0))//perform scaling effect every 30 ms
          {
        	  // The ratio moves by 0.02 each time the 30 ms effect timer expires, bouncing between
        	  // 0.9 and 1.1; a step past either bound is clamped to it and the direction reverses.
        	  // This pulse state is shared by every frame of this object.
        	  if (m_EffectTimer==null)
        	       m_EffectTimer=new Timer(k_iSCALING_ACTION_RATE_IN_MILLISECONDS);
        	    else if (m_EffectTimer.TimerExpired())
        	    {      	     
        	       m_dScalingRatio+=m_dScalingStep;
        	       if (m_dScalingRatio>k_dMAX_SCALING_RATIO_EFFECT)
        	       {
        	          m_dScalingStep=-k_dSCALING_RATIO_STEP;
        	          m_dScalingRatio=k_dMAX_SCALING_RATIO_EFFECT;
        	       }
        	       else if(m_dScalingRatio<k_dMIN_SCALING_RATIO_EFFECT)
        	       {
        	          m_dScalingStep=k_dSCALING_RATIO_STEP;
        	          m_dScalingRatio=k_dMIN_SCALING_RATIO_EFFECT;
        	       }
        	       m_EffectTimer=new Timer(k_iSCALING_ACTION_RATE_IN_MILLISECONDS);
        	    }
          }   
          Graphics.drawPixmap(c,m_imgFrame,lx,ly,m_Frame.get(idx).x,m_Frame.get(idx).y,
        		  m_Frame.get(idx).width,m_Frame.get(idx).height,m_dScalingRatio,anchor);
          break;
       case k_iDARK_EFFECT:
          Graphics.drawPixmap(c,m_imgFrame,lx,ly,m_Frame.get(idx).x,m_Frame.get(idx).y,
        		  m_Frame.get(idx).width,m_Frame.get(idx).height,1,anchor);
          // After the plain draw, fillTransparentRect is given the frame's unscaled size at lx,
          // ly, with black and the value 150.
          Graphics.fillTransparentRect(c, lx, ly, m_Frame.get(idx).width, m_Frame.get(idx).height, Color.BLACK, 150);
          break;   
       default:
          Graphics.drawPixmap(c,m_imgFrame,lx,ly,m_Frame.get(idx).x,m_Frame.get(idx).y,
        		  m_Frame.get(idx).width,m_Frame.get(idx).height,1,anchor);   
           
       }
       
       m_icurr_frame=idx;
    }
    //Ve sprite co co gian
    public void drawFrameWithScaling(Canvas c,int idx, int lx, int ly, int width, int height){
        // Stretches the frame's source rectangle onto the destination box at lx, ly, drawing the
        // Pixmap's bitmap with a null Paint; there is no index check here, so a bad index throws
        // from the list.
        Rect srcRect = new Rect();
        Rect dstRect = new Rect();
 
        srcRect.left = m_Frame.get(idx).x;
        srcRect.top = m_Frame.get(idx).y;
        srcRect.right = m_Frame.get(idx).x + m_Frame.get(idx).width;
        srcRect.bottom = m_Frame.get(idx).y + m_Frame.get(idx).height;
        
        dstRect.left = lx;
        dstRect.top = ly;
        dstRect.right = lx + width;
        dstRect.bottom = ly + height;
         
        c.drawBitmap(m_imgFrame.bitmap,srcRect,dstRect,null);
        m_icurr_frame=idx;
    }
    
    public Pixmap getImage(){
       return m_imgFrame;
    }
    
    public int GetCurrFrame(){
      return m_icurr_frame;
    }
    
    public int GetFrameWidth(int index){
        return (m_Frame.get(index).width);
    }
    
    public int GetFrameHeight(int index){
        return (m_Frame.get(index).height);
    }
    
    public int GetFrameX(int index){
        return (m_Frame.get(index).x);
    }
    
    public int GetFrameY(int index){
        return (m_Frame.get(index).y);
    }
    
    public int GetFrameNum(){
        return m_Frame.size();
    }
    
    /**
     * These setters change a frame rectangle in place, affecting every later draw and getter for
     * that index.
     */
    public void SetFrameWidth(int index, int width){
    	m_Frame.get(index).width = width;
    }
    
    public void SetFrameHeight(int index, int height){
    	m_Frame.get(index).height = height;
    }
    
    public void SetFrameX(int index, int x){
    	m_Frame.get(index).x = x;
    }
    
    public void SetFrameY(int index, int y){
    	m_Frame.get(index).y = y;
    }
    public void clear() {
       // Drops the image and both timers; the frame list, script and counters stay as they are.
       m_imgFrame=null;
       m_ScriptTimer=null;
       m_EffectTimer=null;
      
    }
    
    private Pixmap          m_imgFrame;
    private int[]           m_iscript;
    /**
     * m_icurr_step indexes m_iscript, while m_icurr_frame is the frame index last drawn by any
     * draw method.
     */
    private int             m_icurr_step;
    private int             m_icurr_frame;
    private int             m_ifirst_step;
    private Timer           m_ScriptTimer;
    private Timer           m_EffectTimer;
    private int             m_iframeTime;
    /**
     * Grid size in columns and rows, set only by the Pixmap constructors; the XML constructor
     * leaves both zero.
     */
    private int				m_inFrameWidth;
    private int				m_inFrameHeight;
    /**
     * Total passes from setScript and the countdown that playScript decrements on each return to
     * the first step.
     */
    private int				m_iTotalLoop;
    private int				m_iCurrentLoop;
    private ArrayList<Frame>	m_Frame;
    
    //Scaling effect
    final static int k_iSCALING_ACTION=0; 
    final static int k_iEXPLO_ACTION=1; 
    private static final int k_iSCALING_ACTION_RATE_IN_MILLISECONDS=30;
    private static final double k_dMAX_SCALING_RATIO_EFFECT=1.1;
    private static final double k_dMIN_SCALING_RATIO_EFFECT=0.9;
    private static final double k_dSCALING_RATIO_STEP=0.02;
    /**
     * Current pulse scale and its signed change per effect tick, used only by the scaling effect.
     */
    private double m_dScalingRatio;
    private double m_dScalingStep;

    
}
