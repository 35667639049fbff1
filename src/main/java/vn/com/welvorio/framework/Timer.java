package vn.com.welvorio.framework;

/**
 * Millisecond wall-clock timer; m_lStartTime of 0 marks it as not running.
 */
public class Timer
{	
	public static final int k_iTIMER_READY  = 0;
	public static final int k_iTIMER_RUN	= 1;
	public static final int k_iTIMER_PAUSE  = 2;
	
	public long m_lStartTime		= 0;		//Thời điểm bắt đầu tính
	public long m_lPauseTime		= 0;		//thời điểm dừng đồng hồ
	public int m_iTimerDuration		= 0; 		// thời gian tính ban đầu 
	public int m_iTimerState		= k_iTIMER_READY;		// trạng thái của Timer
	
	//Ham khoi tao mac dinh
	public Timer()
	{
		m_lStartTime 		= System.currentTimeMillis();
		// -1 makes it unbounded, so TimerExpired never fires.
		m_iTimerDuration 	= -1; //neu -1 thi tinh toi khi dung
		m_iTimerState		= k_iTIMER_RUN;
	}
	
	//Ham khoi tao 1 timer voi thoi gian _iValue (mili giay)
	public Timer(int _iValue)
	{
		m_lStartTime 		= System.currentTimeMillis();
		m_iTimerDuration	= _iValue;
		m_iTimerState		= k_iTIMER_RUN;
	}
	

	/**
	 * Cho phép cộng thêm thời gian cho thời điểm bắt đầu đồng hồ
	 * (_iValue < giá trị hiện tại của bộ đếm) để thay bộ thời gian 
	 * đồng hồ khi 
	 * @param _iValue
	 */
	public void AddTimer(int _iValue)
	{
		// Elapsed time so far, frozen at the pause moment while paused.
		long iNewValue = 0;
		if( m_iTimerState == k_iTIMER_PAUSE )
			iNewValue = m_lPauseTime - m_lStartTime;
		else
			iNewValue = System.currentTimeMillis() - m_lStartTime;
		
		// Moving the start forward shortens elapsed time, capped so elapsed never goes below zero:
		// 3000 ms elapsed with _iValue 5000 leaves 0.
		if( _iValue > iNewValue )
			m_lStartTime = m_lStartTime + iNewValue;
		else
			m_lStartTime = m_lStartTime + _iValue;
	}
	
	/**
	 * //Cho phép dừng đồng hồ
	 */
	public void PauseTimer()
	{
		if( m_iTimerState == k_iTIMER_RUN )
		{
			m_lPauseTime = System.currentTimeMillis();
			m_iTimerState = k_iTIMER_PAUSE;
		}
	}
	
	//Cho phep ket thuc Timer
	public void EndTimer()
	{
		m_lStartTime 	= 0;
		m_iTimerState	= k_iTIMER_READY;
	}
	
	/**
	 *  Cho phép kích hoạt lại đồng hồ khi
	 *  mà đã dừng trước đó
	 */
	public void ResumeTimer()
	{
		if( m_iTimerState == k_iTIMER_PAUSE )
		{
			// Shifts the start by the paused span so paused time isn't counted: paused 2000 ms,
			// start moves 2000 later.
			m_lStartTime 	+= System.currentTimeMillis() - m_lPauseTime;
			m_lPauseTime 	= 0;
			m_iTimerState 	= k_iTIMER_RUN;
		}
	}
	
	/**
	 * Màm kiểm tra thời gian hiện tại
	 * @return thời gian hiện tại tính bằng mili giây
	 */
	public long GetCurrentTime()
	{
		if( m_lStartTime > 0 )
		{
			// While paused the reading is frozen at the pause time.
			if( m_iTimerState == k_iTIMER_PAUSE )
				return ( m_lPauseTime - m_lStartTime );
			else
				return ( System.currentTimeMillis() - m_lStartTime);
		}
		else
			return 0;
	}
	
	
	/**
	 * Lấy ra phần trăm thời gian đã trôi qua
	 */
	public double GetPercentPassedTime()
	{
		double fPercentTime = 0;
		
		if( m_lStartTime > 0 )
		{
			if( m_iTimerState == k_iTIMER_PAUSE )
				fPercentTime =  ((double)(m_lPauseTime - m_lStartTime)/m_iTimerDuration);
			else 
			{
				long iTime = System.currentTimeMillis() - m_lStartTime;
				
				if( iTime > m_iTimerDuration )
					fPercentTime = 1.0;
				else
					fPercentTime = ((double)iTime/m_iTimerDuration);
			}
		}		
		
		return fPercentTime;
		
	}
	
	/**
	 * Treats _lTime as seconds: 3725 gives "01 : 02 : 05"; hours aren't capped at 24.
	 */
	public String GetStringTime(long _lTime)
	{		
		long iHour	= _lTime / 3600;
		long iTemp	= _lTime - iHour * 3600;
		
		long iMin	= iTemp / 60;
		long iSec	= iTemp - iMin * 60;
		
		String sTime = "";
		if( iHour < 10 )
			sTime += "0" + iHour + " : ";
		else
			sTime += iHour + " : ";
			
		if( iMin < 10 )
			sTime += "0" + iMin + " : ";
		else
			sTime += iMin + " : ";
		
		if( iSec < 10 )
			sTime += "0" + iSec;
		else
			sTime += iSec;

		return sTime;
	}
	
	/**
	 * Kiểm tra xem thời gian đã hết hay chưa
	 * @return
	 * 				<br> true : đã hết thời gian
	 *	            <br> false: chưa hết thời gian 
	 */

	public boolean TimerExpired()
	{
		// Checked first so unbounded timers never reset.
		if( m_iTimerDuration == -1 )
			return false;
		
		// While paused, elapsed is frozen at the pause time.
		long lNow = ( m_iTimerState == k_iTIMER_PAUSE ) ? m_lPauseTime : System.currentTimeMillis();
		if( lNow - m_lStartTime > m_iTimerDuration )
		{
			// On expiry the timer resets to READY, so a second call returns true again only
			// against start 0.
			m_lStartTime = 0;
			m_iTimerDuration = 0;
			m_iTimerState = k_iTIMER_READY;
			
			return true;
		}
		
		return false;
 	}

}
