/*
 * Holds a growable byte buffer. Write methods append at m_iLen, and read methods consume from a
 * separate cursor, m_iPointerPos, so one object can either be filled for sending or wrap bytes
 * that were received. Primitives are encoded through BitConverter, and strings and arrays carry an
 * int count before their contents. Reads must follow the same order and types as the writes that
 * produced the bytes, and MovePointerToHead rewinds the cursor for a second pass. GetBytes frames
 * the content with a 4-byte length header for the socket.
 */
package vn.com.welvorio.network;

class Package implements IPackage {

    public ISession GetSession() {
        return m_Session;
    }

    /**
     * Starts empty, with a 1024-byte buffer for building outgoing data. The length and the cursor
     * both begin at zero.
     */
    public Package(ISession session) {
        m_abData = new byte[k_iMAX_PACKAGE_SIZE];

        m_iLen = 0;
        m_iPointerPos = 0;
        m_Session = session;
    }

    /**
     * Keeps the given array as the buffer, and all of it counts as content. Reads therefore start
     * at position 0 of the received bytes.
     */
    public Package(byte[] data, ISession session) {
        m_Session = session;
        m_abData = data;
        m_iLen = data.length;
        m_iPointerPos = 0;
    }

    public void MovePointerToHead() {
        m_iPointerPos = 0;
    }

    /**
     * Keeps only the low 8 bits, so 300 is stored as 44.
     */
    public void WriteByte(int value) {
        byte b = (byte) value;
        byte[] data = {b};
        WriteData(data);
    }

    /**
     * Keeps only the low 16 bits, so 70000 is stored as 4464 (70000 - 65536).
     */
    public void WriteShort(int value) {
        short s = (short) value;
        byte[] data = BitConverter.GetBytes(s);
        WriteData(data);
    }

    public void WriteInt(int value) {
        byte[] data = BitConverter.GetBytes(value);
        WriteData(data);
    }

    public void WriteLong(long value) {
        byte[] data = BitConverter.GetBytes(value);
        WriteData(data);
    }

    /**
     * The prefix is the encoded byte count, not the character count. ReadString uses it to slice
     * exactly that many bytes.
     */
    public void WriteString(String s) {
        byte[] data = BitConverter.GetBytes(s);
        WriteInt(data.length);
        WriteData(data);
    }

    public void WriteDouble(Double value) {
        byte[] data = BitConverter.GetBytes(value.doubleValue());
        WriteData(data);
    }

    public void WriteBool(boolean b) {
        byte[] data = BitConverter.GetBytes(b);
        WriteData(data);
    }

    /**
     * A null array and an empty array both write a count of 0. ReadIntArray returns null for
     * either.
     */
    public void WriteIntArray(int[] aValue) {
        if (aValue == null)
            WriteInt(0);
        else {
            WriteInt(aValue.length);
            for (int i : aValue)
                WriteInt(i);
        }
    }

    public void WriteLongArray(long[] aValue) {
        if (aValue == null)
            WriteInt(0);
        else {
            WriteInt(aValue.length);
            for (long i : aValue)
                WriteLong(i);
        }
    }

    public void WriteStringArray(String[] aValue) {
        if (aValue == null)
            WriteInt(0);
        else {
            WriteInt(aValue.length);
            for (String s : aValue)
                WriteString(s);
        }
    }

    public void WriteBoolArray(boolean[] aValue) {
        if (aValue == null)
            WriteInt(0);
        else {
            WriteInt(aValue.length);
            for (boolean s : aValue)
                WriteBool(s);
        }
    }

    /**
     * Each element is truncated to 16 bits by WriteShort. ReadShortArray returns the values
     * sign-extended.
     */
    public void WriteShortArray(int[] aValue) {
        if (aValue == null)
            WriteInt(0);
        else {
            WriteInt(aValue.length);
            for (int s : aValue)
                WriteShort(s);
        }
    }

    /**
     * Each element takes one byte, truncated by WriteByte, and comes back signed from
     * ReadByteArray.
     */
    public void WriteByteArray(int[] aValue) {
        if (aValue == null)
            WriteInt(0);
        else {
            WriteInt(aValue.length);
            for (int b : aValue)
                WriteByte(b);
        }
    }

    public void WriteData(byte[] data) {
        // Grows only when the write would overflow, to the needed size plus 1024 bytes of slack.
        // For example, with m_iLen 1020, an 8-byte write gives a 2052-byte buffer, and only the
        // first 1020 old bytes are copied.
        if (m_iLen + data.length > m_abData.length) {
            byte[] temp = new byte[m_iLen + data.length + k_iMAX_PACKAGE_SIZE];
            System.arraycopy(m_abData, 0, temp, 0, m_iLen);
            m_abData = temp;
        }

        System.arraycopy(data, 0, m_abData, m_iLen, data.length);
        m_iLen += data.length;
    }

    public int ReadByte() {
        // The byte is sign-extended, so a stored 0xFF reads back as -1, not 255.
        byte value = m_abData[m_iPointerPos++];
        return value;
    }

    public int ReadShort() {
        short value = BitConverter.ToInt16(m_abData, m_iPointerPos);
        m_iPointerPos += 2;
        return value;
    }

    public int ReadInt() {
        int value = BitConverter.ToInt32(m_abData, m_iPointerPos);
        m_iPointerPos += 4;
        return value;
    }

    public long ReadLong() {
        long value = BitConverter.ToInt64(m_abData, m_iPointerPos);
        m_iPointerPos += 8;
        return value;
    }

    public String ReadString() {
        // Mirrors WriteString: an int byte count, then that many bytes decoded from the cursor.
        int len = ReadInt();
        String s = BitConverter.ToString(m_abData, m_iPointerPos, len);
        m_iPointerPos += len;
        return s;
    }

    public Double ReadDouble() {
        double value = BitConverter.ToDouble(m_abData, m_iPointerPos);
        m_iPointerPos += 8;
        return value;

    }

    public boolean ReadBool() {
        boolean value = BitConverter.ToBoolean(m_abData, m_iPointerPos);
        // Advances exactly one byte, so WriteBool's encoding must be one byte wide for later
        // fields to line up.
        m_iPointerPos++;
        return value;
    }

    public int[] ReadIntArray() {
        int len = ReadInt();
        // A count of zero or less returns null rather than an empty array, and no elements are
        // consumed.
        if (len > 0) {
            int[] values = new int[len];
            for (int i = 0; i < len; i++)
                values[i] = ReadInt();

            return values;
        }

        return null;
    }

    public long[] ReadLongArray() {
        int len = ReadInt();
        if (len > 0) {
            long[] values = new long[len];
            for (int i = 0; i < len; i++)
                values[i] = ReadLong();

            return values;
        }

        return null;
    }

    public String[] ReadStringArray() {
        int len = ReadInt();
        if (len > 0) {
            String[] values = new String[len];
            for (int i = 0; i < len; i++)
                values[i] = ReadString();

            return values;
        }

        return null;
    }

    public boolean[] ReadBoolArray() {
        int len = ReadInt();
        if (len > 0) {
            boolean[] values = new boolean[len];
            for (int i = 0; i < len; i++)
                values[i] = ReadBool();

            return values;
        }

        return null;
    }

    public int[] ReadShortArray() {
        int len = ReadInt();
        if (len > 0) {
            int[] values = new int[len];
            for (int i = 0; i < len; i++)
                values[i] = ReadShort();

            return values;
        }

        return null;
    }

    public int[] ReadByteArray() {
        int len = ReadInt();
        if (len > 0) {
            int[] values = new int[len];
            for (int i = 0; i < len; i++)
                values[i] = ReadByte();

            return values;
        }

        return null;
    }

    /**
     * The result is a 4-byte length header followed by the first m_iLen bytes of the buffer. The
     * header counts only the content: 10 bytes of content give a 14-byte array whose header holds
     * 10. Session.run reads exactly this framing.
     */
    public byte[] GetBytes() {
        byte[] len = BitConverter.GetBytes(m_iLen);

        byte[] data = new byte[m_iLen + 4];
        System.arraycopy(len, 0, data, 0, 4);

        System.arraycopy(m_abData, 0, data, 4, m_iLen);

        return data;
    }

    /**
     * Sets the initial capacity and the growth slack, not a hard limit, because WriteData grows
     * past it.
     */
    public final static int k_iMAX_PACKAGE_SIZE = 1024;

    private ISession m_Session;

    /**
     * May be longer than the content; only the first m_iLen bytes are meaningful.
     */
    private byte[] m_abData;
    private int m_iLen;
    /**
     * Read cursor. Writes never move it, and nothing stops it from passing m_iLen.
     */
    private int m_iPointerPos;
}
