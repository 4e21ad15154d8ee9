/*
 * Writes a heap object's chunk information: an optional "(from → to)" range built from the first
 * entry of the EntryProvider cursor, then the chunk size styled by its magnitude. The range string
 * is also the sort key, while valueString reports only the size.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.g.d.collections.EntryProvider;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;
import com.alvero.support.Strings;

public class ChunkType extends ValueFormatter {

  @NotNull private final EntryProvider chunkInfo;

  public ChunkType(@NotNull ClassMetadata classInfo, @NotNull EntryProvider chunkInfo) {
    super(classInfo);
    this.chunkInfo = chunkInfo;
  }

  @Override
  public void writeValue(@NotNull TextOutput out, @NotNull Heap heap, int linear) {
    String chunkRange = formatChunkRange(heap, linear);
    if (chunkRange != null) {
      out.appendGap(DpiScale.GAP);
      out.appendText(chunkRange);
    }
    // Sizes of zero or below write nothing; a size of 3 is plain, 7 is a warning and 12 is
    // emphasized.
    int chunkSize = heap.chunks().getChunkSize(linear);
    if (chunkSize > 0) {
      TextStyle st = (chunkSize <= 5 ? TextStyle.PLAIN : (chunkSize <= 10 ? TextStyle.WARNING : TextStyle.EMPHASIS));
      out.appendGap(DpiScale.GAP);
      out.append("chunk size = ", st);
      out.append(Integer.toString(chunkSize), st);
    }
  }

  @Nullable2
  private String formatChunkRange(@NotNull Heap heap, int linear) {
    EntryCursor cursor = chunkInfo.openCursor(heap, linear);
    // Only the cursor's first entry is used, and no entry means no range.
    if (!cursor.advance()) return null;

    int fromValueId = cursor.getFromId();
    int toValueId = cursor.getToId();

    // A range is dropped only when both ids are zero; a single zero id is still formatted.
    if (fromValueId == 0 && toValueId == 0) return null;

    return "(" + formatValue(heap, fromValueId) + " \u2192 " + formatValue(heap, toValueId) + ")";
  }

  @Override
  public @NotNull Comparable<?> sortKey(@NotNull Heap heap, int linear) {
    // Objects without a range sort under the empty string.
    return Strings.nullToEmpty(formatChunkRange(heap, linear));
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int linear) {
    return heap.chunks().getChunkSize(linear) > 0 ? Integer.toString(heap.chunks().getChunkSize(linear)) : "";
  }
}
