package vn.com.welvorio.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import vn.com.welvorio.protocolutil.Field;
import vn.com.welvorio.protocolutil.Protocol;

/**
 * The client's wire format: frame = int32 LE payload length, payload = Protocol ordinal (int32 LE)
 * then the entry's fields in order, little-endian numbers, UTF-16LE strings, arrays = count then
 * elements. BYTE, SHORT and INT values (and their arrays) decode to int / int[], as the client does.
 */
final class Codec {
    /** One decoded message; fields are read by their Protocol parameter name. */
    static final class Msg {
        final Protocol p;
        final Object[] v;

        Msg(Protocol p, Object[] v) { this.p = p; this.v = v; }

        Object get(String name) {
            String[] names = p.GetParamName();
            for (int i = 0; i < names.length; i++)
                if (names[i].equals(name)) return v[i];
            throw new IllegalArgumentException(name + " not in " + p);
        }

        int i(String name) { return (Integer) get(name); }
        long l(String name) { return (Long) get(name); }
        boolean b(String name) { return (Boolean) get(name); }
        String s(String name) { return (String) get(name); }
    }

    private Codec() {}

    static Msg read(DataInputStream in) throws IOException {
        byte[] len = new byte[4];
        in.readFully(len);
        byte[] data = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(data);
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Protocol p = Protocol.values()[b.getInt()];
        Field[] f = p.GetPackageStruct();
        Object[] v = new Object[f == null ? 0 : f.length];
        for (int i = 0; i < v.length; i++) v[i] = decode(b, f[i]);
        return new Msg(p, v);
    }

    private static Object decode(ByteBuffer b, Field f) {
        switch (f) {
            case BYTE: return (int) b.get();
            case SHORT: return (int) b.getShort();
            case INT: return b.getInt();
            case LONG: return b.getLong();
            case DOUBLE: return b.getDouble();
            case BOOL: return b.get() != 0;
            case STRING: {
                byte[] s = new byte[b.getInt()];
                b.get(s);
                return new String(s, StandardCharsets.UTF_16LE);
            }
            default: {
                Field e = element(f);
                int n = b.getInt();
                Object a = Array.newInstance(e == Field.LONG ? long.class : e == Field.BOOL ? boolean.class
                        : e == Field.STRING ? String.class : int.class, Math.max(n, 0));
                for (int i = 0; i < n; i++) Array.set(a, i, decode(b, e));
                return a;
            }
        }
    }

    /** A whole frame (length prefix included), so it can be written with one write(). */
    static byte[] frame(Protocol p, Object... v) {
        Field[] f = p.GetPackageStruct();
        if ((f == null ? 0 : f.length) != v.length)
            throw new IllegalArgumentException(p + " takes " + (f == null ? 0 : f.length) + " fields");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le(out, 0, 4);
        le(out, p.ordinal(), 4);
        for (int i = 0; i < v.length; i++) encode(out, f[i], v[i]);
        byte[] r = out.toByteArray();
        ByteBuffer.wrap(r).order(ByteOrder.LITTLE_ENDIAN).putInt(0, r.length - 4);
        return r;
    }

    private static void encode(ByteArrayOutputStream out, Field f, Object x) {
        switch (f) {
            case BYTE: le(out, ((Number) x).longValue(), 1); break;
            case SHORT: le(out, ((Number) x).longValue(), 2); break;
            case INT: le(out, ((Number) x).longValue(), 4); break;
            case LONG: le(out, ((Number) x).longValue(), 8); break;
            case DOUBLE: le(out, Double.doubleToRawLongBits((Double) x), 8); break;
            case BOOL: out.write((Boolean) x ? 1 : 0); break;
            case STRING: {
                byte[] s = ((String) x).getBytes(StandardCharsets.UTF_16LE);
                le(out, s.length, 4);
                out.writeBytes(s);
                break;
            }
            default: {
                // arrays: a Java array or a List of the element values
                Field e = element(f);
                int n = x instanceof List ? ((List<?>) x).size() : Array.getLength(x);
                le(out, n, 4);
                for (int i = 0; i < n; i++)
                    encode(out, e, x instanceof List ? ((List<?>) x).get(i) : Array.get(x, i));
            }
        }
    }

    private static Field element(Field array) {
        return Field.valueOf(array.name().replace("_ARRAY", ""));
    }

    private static void le(ByteArrayOutputStream out, long v, int n) {
        for (int i = 0; i < n; i++) out.write((int) (v >>> (8 * i)));
    }
}
