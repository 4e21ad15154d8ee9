/*
 * Turns a slice of a primitive array stored in the heap into a string. Elements are copied one by
 * one into a fixed-size byte buffer and then decoded with a charset name, usually one picked from
 * the combo box that getCharsets builds. The buffer is allocated once per decoder and reused by
 * every decodeText call, so its size caps how many elements one call can decode.
 */
package com.alvero.ae.inspect;

import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Utils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TypedComboBox;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

/**
 * Decodes the values of a primitive array into text using a chosen charset.
 */
public final class ArrayTextDecoder {
    private final Heap array;
    private final byte[] buffer;

    public ArrayTextDecoder(Heap heap, int i) {
        array = heap;
        buffer = new byte[i];
    }

    @NotNull
    public static TypedComboBox<String> getCharsets() {
        TypedComboBox<String> jComboBox = SwingUtils2.createListModel(listCharsetNames());
        if (jComboBox == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return jComboBox;
    }

    @NotNull
    private static String[] listCharsetNames() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("US-ASCII");
        arrayList.add("windows-1252");
        arrayList.add("ISO-8859-1");
        arrayList.add("UTF-8");
        arrayList.add("UTF-16LE");
        arrayList.add("UTF-16BE");

        // The platform default charset is put at the front when it is not already among the common
        // names. A separator entry then divides the common names from the full list of available
        // charsets, and that full list repeats some of them.
        String charsetName = Charset.defaultCharset().name();
        if (!arrayList.contains(charsetName)) {
            arrayList.add(0, charsetName);
        }
        arrayList.add("------------------");

        for (Map.Entry<String, Charset> entry : Charset.availableCharsets().entrySet()) {
            arrayList.add(entry.getKey());
        }

        String[] arr = ArrayUtil.toStringArray(arrayList);
        if (arr == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return arr;
    }

    public boolean isTextAvailable(int idx) {
        return isTextArray(array, idx);
    }

    public static boolean isTextArray(Heap heap, int index) {
        // An array qualifies only when the heap reports it as text compatible, it has at least one
        // element, and its values were recorded.
        return heap.isTextCompatible(index) && heap.getArrayLength(index, 0) > 0 && heap.hasArrayValues(index);
    }

    /**
     * Return null if operation cannot be performed.
     */
    public String decodeText(String charsetName, int objectIndex, long start, long end) {
        if (!isTextAvailable(objectIndex)) {
            return null;
        }

        // The slice is clipped to the buffer: with start 10, end 5000000 and a 1048576-byte
        // buffer, only elements 10 to 1048585 are decoded.
        final int length = Utils.minIntLong(buffer.length, end - start);
        // Each element is narrowed to its low eight bits and stored at its offset from start, so
        // buffer index 0 holds the element at start.
        array.forEachElement(objectIndex, (value, position) -> buffer[(int) (position - start)] = (byte) value, start, start + length);

        try {
            return new String(buffer, 0, length, charsetName);
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }
}
