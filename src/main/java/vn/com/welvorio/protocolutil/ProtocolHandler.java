/*
 * Converts between an IMessage parameter map and Package bytes using each Protocol's layout: an
 * ordered Field array paired by index with a parameter-name array. Pack writes the protocol
 * ordinal as an int, then each parameter in layout order. UnPack reads the ordinal, selects the
 * Protocol and fills the map in the same order. Only ordinals and values are sent, with no names
 * or type tags, so both ends must share the same Protocol order and layouts.
 */
package vn.com.welvorio.protocolutil;

import android.util.Log;

import vn.com.welvorio.logic.IMessage;
import vn.com.welvorio.network.IPackage;

public class ProtocolHandler {
    /**
     * Errors are logged and swallowed. msg may then hold only the parameters read before the
     * failure, and the caller gets no signal.
     */
    public static void UnPack(IPackage pkg, IMessage msg) {
        try {
            // Reads from the current cursor, so the package must be at its head, as Session.run
            // leaves it. An out-of-range ordinal throws and is caught below.
            Protocol protocol = Protocol.values()[pkg.ReadInt()];
            msg.SetProtocol(protocol);

            Field[] pkgStruct = protocol.GetPackageStruct();
            String[] paramName = protocol.GetParamName();
            // A null layout means the message carries nothing beyond its protocol id.
            if (pkgStruct == null)
                return;

            for (int i = 0; i < pkgStruct.length; i++) {
                switch (pkgStruct[i]) {
                    case BYTE:
                        // Stored as a boxed Integer (a signed byte widened), which matches the
                        // Integer cast in Pack's BYTE branch.
                        msg.GetParam().put(paramName[i], pkg.ReadByte());
                        break;
                    case SHORT:
                        // Also stored as an Integer, not a Short.
                        msg.GetParam().put(paramName[i], pkg.ReadShort());
                        break;
                    case INT:
                        msg.GetParam().put(paramName[i], pkg.ReadInt());
                        break;
                    case LONG:
                        msg.GetParam().put(paramName[i], pkg.ReadLong());
                        break;
                    case STRING:
                        msg.GetParam().put(paramName[i], pkg.ReadString());
                        break;
                    case DOUBLE:
                        msg.GetParam().put(paramName[i], pkg.ReadDouble());
                        break;
                    case BOOL:
                        msg.GetParam().put(paramName[i], pkg.ReadBool());
                        break;
                    case INT_ARRAY:
                        // A zero count yields null, so the key is present with a null value.
                        msg.GetParam().put(paramName[i], pkg.ReadIntArray());
                        break;
                    case STRING_ARRAY:
                        msg.GetParam().put(paramName[i], pkg.ReadStringArray());
                        break;
                    case BOOL_ARRAY:
                        msg.GetParam().put(paramName[i], pkg.ReadBoolArray());
                        break;
                    case SHORT_ARRAY:
                        msg.GetParam().put(paramName[i], pkg.ReadShortArray());
                        break;
                    case BYTE_ARRAY:
                        msg.GetParam().put(paramName[i], pkg.ReadByteArray());
                        break;
                    case LONG_ARRAY:
                        msg.GetParam().put(paramName[i], pkg.ReadLongArray());
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("ProtocolHandler.UnPack", e.toString());
        }
    }

    /**
     * Throws on the first missing parameter. By then pkg already holds the ordinal and the earlier
     * fields, so its partial content is left behind.
     */
    public static void Pack(IMessage msg, IPackage pkg) throws Exception {
        // This leading int is what Session.run peeks at and UnPack uses to pick the Protocol.
        pkg.WriteInt(msg.GetProtocol().ordinal());

        Field[] pkgStruct = msg.GetProtocol().GetPackageStruct();
        String[] paramName = msg.GetProtocol().GetParamName();

        if (pkgStruct == null)
            return;

        for (int i = 0; i < pkgStruct.length; i++) {
            // Every name in the layout must be present in the map; keys not in the layout are
            // ignored.
            if (msg.GetParam().containsKey(paramName[i])) {
                switch (pkgStruct[i]) {
                    case BYTE:
                        // The casts expect the same boxed types that UnPack stores: Integer for
                        // BYTE, SHORT and INT. A Byte or Short in the map throws
                        // ClassCastException.
                        pkg.WriteByte((Integer) msg.GetParam().get(paramName[i]));
                        break;
                    case SHORT:
                        pkg.WriteShort((Integer) msg.GetParam().get(paramName[i]));
                        break;
                    case INT:
                        pkg.WriteInt((Integer) msg.GetParam().get(paramName[i]));
                        break;
                    case LONG:
                        // Requires a Long; an Integer value fails this cast.
                        pkg.WriteLong((Long) msg.GetParam().get(paramName[i]));
                        break;
                    case STRING:
                        pkg.WriteString((String) msg.GetParam().get(paramName[i]));
                        break;
                    case DOUBLE:
                        pkg.WriteDouble((Double) msg.GetParam().get(paramName[i]));
                        break;
                    case BOOL:
                        pkg.WriteBool((Boolean) msg.GetParam().get(paramName[i]));
                        break;
                    case INT_ARRAY:
                        pkg.WriteIntArray((int[]) msg.GetParam().get(paramName[i]));
                        break;
                    case STRING_ARRAY:
                        pkg.WriteStringArray((String[]) msg.GetParam().get(paramName[i]));
                        break;
                    case BOOL_ARRAY:
                        pkg.WriteBoolArray((boolean[]) msg.GetParam().get(paramName[i]));
                        break;
                    case SHORT_ARRAY:
                        // Short and byte arrays are passed as int[], with each element truncated
                        // by the Package writer.
                        pkg.WriteShortArray((int[]) msg.GetParam().get(paramName[i]));
                        break;
                    case BYTE_ARRAY:
                        pkg.WriteByteArray((int[]) msg.GetParam().get(paramName[i]));
                        break;
                    case LONG_ARRAY:
                        pkg.WriteLongArray((long[]) msg.GetParam().get(paramName[i]));
                        break;
                }
            }
            else {
                throw new Exception("Missing parameter: " + paramName[i] + " in " + msg.GetProtocol() + " message");
            }
        }
    }
}
