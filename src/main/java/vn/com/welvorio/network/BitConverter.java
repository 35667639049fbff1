/*
 * Converts primitives and strings to and from byte arrays in little-endian order, least
 * significant byte first. Floating-point values go through their raw IEEE bit patterns, and
 * strings through UTF-16LE at two bytes per char. Readers take a start index and rely on Java's
 * array checks for bounds.
 */
package vn.com.welvorio.network;

public class BitConverter
{
	public static byte[] GetBytes(boolean x)
	{
		return new byte[] {(byte)(x ? 1 : 0)};
	}
	public static byte[] GetBytes(char x)
	{
		// Only the low eight bits of the char are kept.
		return new byte[] {(byte)x};
	}
	public static byte[] GetBytes(double x)
	{
		return GetBytes(Double.doubleToRawLongBits(x));
	}
	public static byte[] GetBytes(short x)
	{
		// Example: 0x1234 becomes {0x34, 0x12}.
		return new byte[] {
			(byte)(x >>>  0),
			(byte)(x >>>  8)
		};
	}
	public static byte[] GetBytes(int x)
	{
		return new byte[] {
			(byte)(x >>>  0),
			(byte)(x >>>  8),
			(byte)(x >>> 16),
			(byte)(x >>> 24)
		};
	}
	public static byte[] GetBytes(long x)
	{
		return new byte[] {
			(byte)(x >>>  0),
			(byte)(x >>>  8),
			(byte)(x >>> 16),
			(byte)(x >>> 24),
			(byte)(x >>> 32),
			(byte)(x >>> 40),
			(byte)(x >>> 48),
			(byte)(x >>> 56)
		};
	}
	public static byte[] GetBytes(float x)
	{
		return GetBytes(Float.floatToRawIntBits(x));
	}
	public static byte[] GetBytes(String x)
	{
		try
		{
			// Each char becomes two bytes, low byte first; a null string throws
			// NullPointerException, which is caught, so the method returns null.
			return x.getBytes("UTF-16LE");
		}
		catch(Exception e) { e.printStackTrace(); }
		return null;
	}
	public static long DoubleToInt64Bits(double x)
	{
		return Double.doubleToRawLongBits(x);
	}
	public static double Int64BitsToDouble(long x)
	{
		return Double.longBitsToDouble(x);
	}
	public static boolean ToBoolean(byte[] bytes, int index)
	{
		return bytes[index] != 0;
	}
	public static char ToChar(byte[] bytes, int index)
	{
		return (char)bytes[index];
	}
	public static double ToDouble(byte[] bytes, int index)
	{
		return Double.longBitsToDouble(ToInt64(bytes, index));
	}
	public static short ToInt16(byte[] bytes, int index)
	{
		// Masking with 0xFF stops sign extension, so bytes {0x34, 0x12} give 0x1234.
		return((short) ((bytes[index ] & 0xFF) <<  0 |
						(bytes[index + 1] & 0xFF) <<  8));
	}
	public static int ToInt32(byte[] bytes, int index)
	{
		// Shift distances on an int use only their low five bits, so 32, 40, 48 and 56 act as 0,
		// 8, 16 and 24, and the four bytes are read little-endian.
		return((bytes[index ] & 0xFF) << 32 |
					  (bytes[index + 1] & 0xFF) << 40 |
					  (bytes[index + 2] & 0xFF) << 48 |
					  (bytes[index + 3] & 0xFF) << 56);
	}
	public static long ToInt64(byte[] bytes, int index)
	{
		// Casting to long before the shift lets shifts of 32 and above reach the high half.
		return (long) (bytes[index ] & 0xFF) <<  0 |
			   (long) (bytes[index + 1] & 0xFF) <<  8 |
			   (long) (bytes[index + 2] & 0xFF) << 16 |
			   (long) (bytes[index + 3] & 0xFF) << 24 |
			   (long) (bytes[index + 4] & 0xFF) << 32 |
			   (long) (bytes[index + 5] & 0xFF) << 40 |
			   (long) (bytes[index + 6] & 0xFF) << 48 |
			   (long) (bytes[index + 7] & 0xFF) << 56;
	}
	public static float ToSingle(byte[] bytes, int index)
	{
		return Float.intBitsToFloat(ToInt32(bytes, index));
	}
	public static String ToString(byte[] bytes, int index, int len)
	{
		try
		{
			byte[] temp = new byte[len];
			// len counts bytes, not chars; an index or length outside the array makes arraycopy
			// throw, and the method then returns null.
			System.arraycopy(bytes, index, temp, 0, len);
			return new String(temp, "UTF-16LE");
		}
		catch(Exception e) { e.printStackTrace(); }
		return null;
	}
}
