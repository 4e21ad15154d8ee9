/*
 * Formats a bundle-loader object from a heap dump as text built from three strings looked up by
 * its object reference in the heap's BundleLoaderInspector: a symbolic name, the bundleVersions
 * entry returned as vendor, and a location path. writeValue renders them as styled output and
 * valueString as one plain string. referencesOf and isExpandable expose at most one child, the
 * reference held in bundleToLoader. The static helpers are shared with BundleRevisionLeak, which
 * calls them again with a second key when the first lookup finds nothing.
 */
package com.alvero.codec.value;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.allocation.BundleLoaderInspector;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Descriptor;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;

public class BundleLoaderInfo extends ValueFormatter {

  public BundleLoaderInfo(@NotNull ClassMetadata classInfo) {
    super(classInfo);
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectRef) {
    BundleLoaderInspector inspector = heap.bundleInspector();

    String symbolicName = getSymbolicName(inspector, objectRef);
    String vendor = getVendor(inspector, objectRef);
    String location = getLocation(inspector, objectRef);

    writeParts(output, symbolicName, vendor, location);
  }

  /**
   * Each part is optional and is written only when non-null, each preceded by a gap; the name is
   * quoted and the location uses the secondary style, so all-null input writes nothing at all.
   */
  static void writeParts(@NotNull TextOutput output, @Nullable2 String symbolicName, @Nullable2 String vendor, @Nullable2 String location) {
    if (symbolicName != null) {
      output.appendGap(DpiScale.GAP);
      output.appendText("\"");
      output.appendText(symbolicName);
      output.appendText("\"");
    }
    if (vendor != null) {
      output.appendGap(DpiScale.GAP);
      output.appendText(vendor);
    }
    if (location != null) {
      output.appendGap(DpiScale.GAP);
      output.append(location, TextStyle.SECONDARY);
    }
  }

  @NotNull
  @Override
  public Descriptor[] referencesOf(@NotNull Heap heap, int objectRef) {
    // A value of 0 from bundleToLoader means no linked loader, so the node gets the shared empty
    // array instead of a child; isExpandable applies the same test.
    int bundleObjectRef = heap.bundleInspector().bundleToLoader.get(objectRef);
    Descriptor[] res = bundleObjectRef != 0 ? new Descriptor[]{new Descriptor(bundleObjectRef, "<OSGi bundle loader>")} : Descriptor.EMPTY;
    if (res == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return res;
  }

  @Override
  public boolean isExpandable(@NotNull Heap heap, int objectRef) {
    return heap.bundleInspector().bundleToLoader.get(objectRef) != 0;
  }

  @NotNull
  @Override
  public Comparable<String> sortKey(@NotNull Heap heap, int objectRef) {
    // Sorting uses the same plain text as valueString, so order follows symbolic name first, then
    // vendor, then location.
    return valueString(heap, objectRef);
  }

  @NotNull
  @Override
  public String valueString(@NotNull Heap heap, int objectRef) {
    BundleLoaderInspector inspector = heap.bundleInspector();
    String symbolicName = getSymbolicName(inspector, objectRef);
    String vendor = getVendor(inspector, objectRef);
    String location = getLocation(inspector, objectRef);
    String res = joinParts(symbolicName, vendor, location);
    if (res == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return res;
  }

  @NotNull
  static String joinParts(@Nullable2 String symbolicName, @Nullable2 String vendor, @Nullable2 String location) {
    StringBuilder sb = new StringBuilder();
    if (symbolicName != null) {
      sb.append(symbolicName);
      sb.append(' ');
    }
    if (vendor != null) {
      sb.append(vendor);
      sb.append(' ');
    }
    if (location != null) {
      sb.append(location);
    }
    String res = sb.toString();
    if (res == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return res;
  }

  @Nullable2
  static String getLocation(@NotNull BundleLoaderInspector inspector, int bundleLoaderObjectRef) {
    // The location comes from bundlePaths with its file prefix removed by stripFilePrefix; a
    // missing entry stays null rather than becoming an empty string.
    String filePath = inspector.bundlePaths.get(bundleLoaderObjectRef);
    return filePath != null ? BundleLoaderInspector.stripFilePrefix(filePath) : null;
  }

  @Nullable2
  static String getSymbolicName(@NotNull BundleLoaderInspector inspector, int bundleLoaderObjectRef) {
    return inspector.bundleNames.get(bundleLoaderObjectRef);
  }

  @Nullable2
  static String getVendor(@NotNull BundleLoaderInspector inspector, int bundleLoaderObjectRef) {
    return inspector.bundleVersions.get(bundleLoaderObjectRef);
  }
}
