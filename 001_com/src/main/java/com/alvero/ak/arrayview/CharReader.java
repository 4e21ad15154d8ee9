package com.alvero.ak.arrayview;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Utils;
import com.alvero.ui.ItemComboBox;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the values of a primitive byte or char array of a heap snapshot as text in a chosen charset.
 */
public final class CharReader {
  @NotNull
  private final HeapSnapshot heap;
  /**
   * Reused scratch buffer; its length caps how many elements one read returns.
   */
  @NotNull
  private final byte[] buffer;

  public CharReader(@NotNull HeapSnapshot heap, int bufferSize) {
    this.heap = heap;
    // A negative size throws here. A size of 0 makes every read return "".
    this.buffer = new byte[bufferSize];
  }

  /**
   * The common charsets first (the platform default in front when it is not among them), then a
   * separator entry, then every available charset.
   */
  @NotNull
  public static ItemComboBox<String> getCharsetChoices() {
    ArrayList<String> names = new ArrayList<>();
    names.add("US-ASCII");
    names.add("windows-1252");
    names.add("ISO-8859-1");
    names.add("UTF-8");
    names.add("UTF-16LE");
    names.add("UTF-16BE");
    String defaultName = Charset.defaultCharset().name();
    if (!names.contains(defaultName)) {
      // The default goes in front, so it is the first choice.
      names.add(0, defaultName);
    }
    // The separator is a list item but no charset name, so reading with it gives null.
    names.add("------------------");
    // Charset.availableCharsets is sorted by name, so all charsets follow in that order, including
    // the common ones again.
    for (Map.Entry<String, Charset> entry : Charset.availableCharsets().entrySet()) {
      names.add(entry.getKey());
    }
    return new ItemComboBox<>(ArrayUtil.toStringArray(names));
  }

  public boolean isReadable(int objectId) {
    // Both byte and char arrays must have a positive length in dimension 0.
    if (!heap.isPrimitiveArray(objectId) || heap.getArrayLength(objectId, 0) <= 0 || !heap.hasPrimitiveStorage(objectId)) {
      return false;
    }
    char type = heap.getClassInfoOf(objectId).getPrimitiveType();
    return type == 'B' || type == 'C';
  }

  /**
   * Returns null when the array cannot be read as text or the charset name is unknown. At most one
   * buffer's worth of elements, from start on, is read; each element is truncated to its low byte.
   */
  @Nullable
  public String readString(@NotNull String charsetName, int objectId, long start, long end) {
    if (!isReadable(objectId)) {
      return null;
    }
    // With a buffer of 1024, start 100, end 5000 and 300 elements, this gives min(1024, 300 - 100)
    // = 200.
    final int length = Utils.minIntLong(buffer.length, Math.min(end, heap.getElementCount(objectId)) - start);
    if (length <= 0) {
      return "";
    }
    // Each value lands at position - start in the buffer. Char values above 0xFF lose their high
    // byte.
    heap.processValues(objectId, (value, position) -> buffer[(int) (position - start)] = (byte) value, start, start + length);
    try {
      return new String(buffer, 0, length, charsetName);
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }
}
