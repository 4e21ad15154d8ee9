package com.alvero.codec.value;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.heapdump.phd.HeapReader;
import com.alvero.support.Strings;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextOutput;

/**
 * Shows a class loader by the name it was given (the "name" field of java.lang.ClassLoader); an
 * unnamed loader shows nothing after its class name. Subclasses append what they know of the loader.
 */
public class PrefixedValue extends ValueFormatter {

  public PrefixedValue(@NotNull ClassMetadata classInfo) {
    super(classInfo);
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectRef) {
    String name = valueString(heap, objectRef);
    // An unnamed loader writes nothing at all, not even the gap before the quotes.
    if (name.isEmpty()) return;
    output.appendGap(DpiScale.GAP);
    output.appendText("\"");
    output.appendText(name);
    output.appendText("\"");
  }

  @NotNull
  @Override
  public Comparable<String> sortKey(@NotNull Heap heap, int objectRef) {
    // Unnamed loaders sort by the empty string, which compares below every named loader.
    return valueString(heap, objectRef);
  }

  @NotNull
  @Override
  public String valueString(@NotNull Heap heap, int objectRef) {
    return Strings.normalize(HeapReader.readStringField(heap, objectRef, "name", "", true));
  }

  /** The text that follows the class name where a loader is described in words. */
  @NotNull
  public String readText(@NotNull Heap heap, int objectRef) {
    String name = valueString(heap, objectRef);
    // Same quoting as writeValue, but without the gap, for use inside a sentence.
    return name.isEmpty() ? "" : "\"" + name + "\"";
  }
}
