/*
 * Shows an object's "m_originalLocation" string field after normalizing it and removing its file
 * prefix; it is quoted in writeValue and unquoted in valueString and sortKey.
 */
package com.alvero.codec.value;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.BundleLoaderInspector;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.heapdump.phd.HeapReader;
import com.alvero.support.Strings;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextOutput;

@SuppressWarnings("deprecation")
public class OriginalLocationValue extends ValueFormatter {

  public OriginalLocationValue(@NotNull ClassMetadata classInfo) {
    super(classInfo);
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectRef) {
    output.appendGap(DpiScale.GAP);
    output.appendText("\"");
    output.appendText(valueString(heap, objectRef));
    output.appendText("\"");
  }

  @NotNull
  @Override
  public Comparable<String> sortKey(@NotNull Heap heap, int objectRef) {
    return valueString(heap, objectRef);
  }

  @NotNull
  @Override
  public String valueString(@NotNull Heap heap, int objectRef) {
    // The field is read with "" as its default and then passed through Strings.normalize and
    // BundleLoaderInspector.stripFilePrefix, the same prefix removal BundleLoaderInfo applies to
    // bundle paths.
    return BundleLoaderInspector.stripFilePrefix(
      Strings.normalize(HeapReader.readStringField(heap, objectRef, "m_originalLocation", "", true)));
  }
}
