/*
 * Wire types that ProtocolHandler maps one-to-one onto Package read and write calls.
 */
package vn.com.welvorio.protocolutil;

public enum Field {

    BYTE,
    SHORT,
    INT,
    LONG,
    STRING,
    DOUBLE,
    BOOL,
    INT_ARRAY,
    STRING_ARRAY,
    BOOL_ARRAY,
    SHORT_ARRAY,
    BYTE_ARRAY,
    LONG_ARRAY
}
