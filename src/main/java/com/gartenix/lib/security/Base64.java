/*
 * Converts between bytes and Base64 text. encode reads three bytes at a time and splits each
 * 24-bit group into four 6-bit indices looked up in MAP. It pads a one- or two-byte remainder with
 * '=' and adds a line feed after each 76 output characters. decode reverses this: it skips
 * whitespace, counts trailing '=' to know how many bytes the last partial group yields, and
 * returns null on any other character.
 */
package com.gartenix.lib.security;

import java.io.UnsupportedEncodingException;

public final class Base64 {
    private static final byte[] MAP = {
        (byte) 0x41, (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45,
        (byte) 0x46, (byte) 0x47, (byte) 0x48, (byte) 0x49, (byte) 0x4a,
        (byte) 0x4b, (byte) 0x4c, (byte) 0x4d, (byte) 0x4e, (byte) 0x4f,
        (byte) 0x50, (byte) 0x51, (byte) 0x52, (byte) 0x53, (byte) 0x54,
        (byte) 0x55, (byte) 0x56, (byte) 0x57, (byte) 0x58, (byte) 0x59,
        (byte) 0x5a, (byte) 0x61, (byte) 0x62, (byte) 0x63, (byte) 0x64,
        (byte) 0x65, (byte) 0x66, (byte) 0x67, (byte) 0x68, (byte) 0x69,
        (byte) 0x6a, (byte) 0x6b, (byte) 0x6c, (byte) 0x6d, (byte) 0x6e,
        (byte) 0x6f, (byte) 0x70, (byte) 0x71, (byte) 0x72, (byte) 0x73,
        (byte) 0x74, (byte) 0x75, (byte) 0x76, (byte) 0x77, (byte) 0x78,
        (byte) 0x79, (byte) 0x7a, (byte) 0x30, (byte) 0x31, (byte) 0x32,
        (byte) 0x33, (byte) 0x34, (byte) 0x35, (byte) 0x36, (byte) 0x37,
        (byte) 0x38, (byte) 0x39, (byte) 0x2b, (byte) 0x2f
    };

    public static byte[] decode(final byte[] array) {
        return decode(array, array.length);
    }

    public static byte[] decode(final byte[] base64Data, int base64Size) {
        // This is an upper bound on the output: 8 characters allow 6 bytes, and the array is
        // trimmed to resultIndex at the end because padding and whitespace make the output
        // shorter.
        final int size = base64Size / 4 * 3;

        if (size == 0) {
            return new byte[0];
        }

        final byte[] result = new byte[size];

        byte b;
        int resultIndex = 0;
        int buffer = 0;
        int padding = 0;

        // strip trailing whitespace and count '=' padding from the end
        while (true) {
            b = base64Data[base64Size - 1];

            if (b == '\n' || b == '\r' || b == ' ' || b == '\t') {
                --base64Size;
                continue;
            }
            if (b != '=') {
                break;
            }
            ++padding;
            --base64Size;
        }

        int count = 0;
        for (int i = 0; i < base64Size; i++) {
            b = base64Data[i];

            if (b == '\n' || b == '\r' || b == ' ' || b == '\t') {
                continue;
            }
            int index;
            if (b >= 'A' && b <= 'Z') {
                index = b - 'A';
            } else if (b >= 'a' && b <= 'z') {
                index = b - 'G';
            } else if (b >= '0' && b <= '9') {
                index = b + 4;
            } else if (b == '+') {
                index = 62;
            } else if (b == '/') {
                index = 63;
            } else {
                return null;
            }

            // Each character adds 6 bits, and after every fourth counted character the low 24 bits
            // give three bytes; older bits left above them are masked off.
            buffer = buffer << 6 | (byte) index;

            if (count % 4 == 3) {
                result[resultIndex++] = (byte) ((buffer & 0xff0000) >> 16);
                result[resultIndex++] = (byte) ((buffer & 0xff00) >> 8);
                result[resultIndex++] = (byte) (buffer & 0xff);
            }
            count++;
        }

        // For "TWE=", padding is 1 and the loop saw 19, 22 and 4, which is 18 bits; shifting by 6
        // fills 24 bits, and the two bytes 0x4D and 0x61 are written.
        if (padding > 0) {
            buffer = buffer << 6 * padding;
            result[resultIndex++] = (byte) ((buffer & 0xff0000) >> 16);

            if (padding == 1) {
                result[resultIndex++] = (byte) ((buffer & 0xff00) >> 8);
            }
        }

        final byte[] trimmedResult = new byte[resultIndex];
        System.arraycopy(result, 0, trimmedResult, 0, trimmedResult.length);

        return trimmedResult;
    }

    public static String encode(final byte[] array, final String enc) throws UnsupportedEncodingException {
        // Sized at about 4/3 of the input plus room for line feeds and the padded tail; only the
        // first cursor bytes become the String.
        final byte[] base64Data = new byte[((array.length * 4 / 3) + (array.length * 4 / 3 / 76 + 3))];
        int cursor = 0;

        int bytes = 0;
        int buffer = 0;
        int cursor2 = 0;
        final int s = array.length - array.length % 3;

        for (int i = 0; i < s; i += 3) {
            buffer = ((array[i] & 0xff) << 16) | ((array[i + 1] & 0xff) << 8) | (array[i + 2] & 0xff);

            base64Data[cursor++] = MAP[(buffer & 0xfc0000) >> 18];
            base64Data[cursor++] = MAP[(buffer & 0x3f000) >> 12];
            base64Data[cursor++] = MAP[(buffer & 0xfc0) >> 6];
            base64Data[cursor++] = MAP[buffer & 0x3f];

            // bytes counts the line feeds already written, so cursor - bytes counts Base64
            // characters; it reaches a multiple of 76 every 19 groups, that is every 57 input
            // bytes.
            cursor2 = (cursor - bytes) % 76;

            if (cursor2 == 0) {
                if (cursor != 0) {
                    base64Data[cursor++] = 0x0a;
                    ++bytes;
                }
            }
        }

        // s leaves out the final one or two bytes, which are encoded here with the missing bits as
        // zero: 2 characters plus "==", or 3 characters plus "=".
        switch (array.length % 3) {
            case 1:
                buffer = ((array[s] & 0xff) << 16);

                base64Data[cursor++] = MAP[(buffer & 0xfc0000) >> 18];
                base64Data[cursor++] = MAP[(buffer & 0x3f000) >> 12];
                base64Data[cursor++] = 0x3d; // =
                base64Data[cursor++] = 0x3d; // =
                break;

            case 2:
                buffer = ((array[s] & 0xff) << 16) | ((array[s + 1] & 0xff) << 8);

                base64Data[cursor++] = MAP[(buffer & 0xfc0000) >> 18];
                base64Data[cursor++] = MAP[(buffer & 0x3f000) >> 12];
                base64Data[cursor++] = MAP[(buffer & 0xfc0) >> 6];
                base64Data[cursor++] = 0x3d; // =
                break;
        }

        return new String(base64Data, 0, cursor, enc);
    }
}
