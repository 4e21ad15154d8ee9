/*
 * Renders an object's chunk information: a reference range looked up in an entry table by object
 * index, and a chunk size from the snapshot's memory statistics. writeValue shows both parts,
 * describe gives only the size, and sortKey orders objects by the range text.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.g.d.collections.EntryAccess;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Style;
import com.alvero.util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Returns chunk size for class instances
 *
 */
public class ChunkSizeValue extends ValueDecoder {
  @NotNull
  private final EntryAccess chunkInfo;

  public ChunkSizeValue(@NotNull ClassInfo classInfo, @NotNull EntryAccess chunkInfo) {
    super(classInfo);
    this.chunkInfo = chunkInfo;
  }

  @Override
  public void writeValue(@NotNull IconTarget b, @NotNull HeapSnapshot heap, int objIndex) {
    String chunkRange = formatChunkRange(heap, objIndex);
    if (chunkRange != null) {
      b.appendGap(Dimens.GAP);
      b.appendText(chunkRange);
    }
    // The size is read separately from the range, so it is shown even when there is no range.
    int chunkSize = heap.getMemStatistics().getChunkSize(objIndex);
    if (chunkSize > 0) {
      Style style;
      // Sizes 1 to 5 are muted, 6 to 10 plain and 11 or more bold; for example, a size of 7 is
      // written in plain text.
      if (chunkSize <= 5) style = Style.MUTED_TEXT;
      else if (chunkSize <= 10) style = Style.PLAIN_TEXT;
      else style = Style.BOLD_TEXT;
      b.appendGap(Dimens.GAP);
      b.appendStyled("chunk size = ", style);
      b.appendStyled(Integer.toString(chunkSize), style);
    }
  }

  @Nullable
  private String formatChunkRange(@NotNull HeapSnapshot heap, int index) {
    EntryCursor cursor = chunkInfo.lookup(heap, index);
    if (!cursor.isValid()) {
      return null;
    }
    int begin = cursor.getKey();
    int end = cursor.getValue();
    // A pair of zero keys counts as no range, just like an invalid cursor.
    if (begin == 0 && end == 0) {
      return null;
    }
    return "(" + formatRef(heap, begin) + " \u2192 " +
        formatRef(heap, end) + ")";
  }

  @Override
  public @NotNull Comparable<?> sortKey(@NotNull HeapSnapshot heap, int index) {
    // Objects without a range pass null through notNull, so they still get a sort key.
    return StringUtil.notNull(formatChunkRange(heap, index));
  }

  @Override
  @NotNull
  public String describe(@NotNull HeapSnapshot heap, int index) {
    // A size of zero or less is described as an empty string.
    return heap.getMemStatistics().getChunkSize(index) > 0 ? Integer.toString(heap.getMemStatistics().getChunkSize(index)) : "";
  }
}
