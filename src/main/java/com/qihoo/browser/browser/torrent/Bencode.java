/*
 * A recursive-descent reader over a byte array with one cursor, pos, which moves past each value
 * as it is read. read dispatches on the first byte; lists and dictionaries call read for each
 * element until their closing 'e'. A dictionary also records the byte range of the info value for
 * hashing. Errors surface as exceptions, never as partial results.
 */
package com.qihoo.browser.browser.torrent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads bencoded data (the format of .torrent files): integers as Long, strings as byte[], lists
 * and dictionaries. Remembers where the "info" dictionary lies, whose SHA-1 names the torrent.
 */
class Bencode {
    private final byte[] data;
    private int pos;
    /**
     * Byte offsets into data, with the end exclusive; both stay -1 until an info value has been
     * read.
     */
    int infoStart = -1, infoEnd = -1;

    Bencode(byte[] data) {
        this.data = data;
    }

    Object read() {
        if (pos >= data.length) throw new IllegalArgumentException("truncated");
        byte b = data[pos];
        if (b == 'i') {
            // Example: "i42e" parses the digits between 'i' and 'e' as 42 and leaves pos past the
            // 'e'; non-digits throw NumberFormatException.
            int end = indexOf('e', ++pos);
            long v = Long.parseLong(new String(data, pos, end - pos, StandardCharsets.US_ASCII));
            pos = end + 1;
            return v;
        }
        if (b == 'l') {
            pos++;
            // Elements are read until an 'e' stands where the next value would start; a missing
            // 'e' runs data[pos] past the end and throws an index exception.
            List<Object> list = new ArrayList<>();
            while (data[pos] != 'e') list.add(read());
            pos++;
            return list;
        }
        if (b == 'd') {
            pos++;
            Map<String, Object> map = new LinkedHashMap<>();
            while (data[pos] != 'e') {
                // Keys must be byte strings, or the cast throws; the LinkedHashMap keeps keys in
                // file order.
                String key = new String((byte[]) read(), StandardCharsets.UTF_8);
                int start = pos;
                Object value = read();
                // Only the first info value to finish reading is recorded, as [start, pos): the
                // raw bytes of its encoding.
                if ("info".equals(key) && infoStart < 0) {
                    infoStart = start;
                    infoEnd = pos;
                }
                map.put(key, value);
            }
            pos++;
            return map;
        }
        if (b >= '0' && b <= '9') {
            int colon = indexOf(':', pos);
            int len = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
            // Example: "4:spam" gives len 4 and the bytes spam, leaving pos after them. A negative
            // length or one running past the data throws.
            if (len < 0 || colon + 1 + len > data.length) throw new IllegalArgumentException("bad string");
            byte[] s = new byte[len];
            System.arraycopy(data, colon + 1, s, 0, len);
            pos = colon + 1 + len;
            return s;
        }
        throw new IllegalArgumentException("bad token at " + pos);
    }

    private int indexOf(char c, int from) {
        // A missing delimiter throws instead of returning -1.
        for (int i = from; i < data.length; i++) if (data[i] == c) return i;
        throw new IllegalArgumentException("truncated");
    }

    static String str(Object o) {
        // Returns null for anything that is not a byte string, including null.
        return o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : null;
    }
}
