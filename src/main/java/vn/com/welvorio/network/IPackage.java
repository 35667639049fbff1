/*
 * Typed reads and writes over a packet's bytes, together with the session the packet belongs to.
 * Bytes and shorts, alone or in arrays, are carried as int values, and doubles as boxed Double.
 */
package vn.com.welvorio.network;

public interface IPackage
{
	ISession GetSession();
	byte[] GetBytes();
	
	boolean ReadBool();
	int ReadByte();
	int ReadShort();
	int ReadInt();
	long ReadLong();
	Double ReadDouble();
	String ReadString();
	int[] ReadByteArray();
	int[] ReadShortArray();
	int[] ReadIntArray();
	long[] ReadLongArray();
	boolean[] ReadBoolArray();
	String[] ReadStringArray();

	void WriteBool(boolean value);
	void WriteByte(int value);
	void WriteShort(int value);
	void WriteInt(int value);
	void WriteLong(long value);
	void WriteDouble(Double value);
	void WriteString(String value);

	void WriteData(byte[] value);
	void WriteByteArray(int[] value);
	void WriteShortArray(int[] value);
	void WriteIntArray(int[] value);
	void WriteLongArray(long[] value);
	void WriteBoolArray(boolean[] value);
	void WriteStringArray(String[] value);
}
