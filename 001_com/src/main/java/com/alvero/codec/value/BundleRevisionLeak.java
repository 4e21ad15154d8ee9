/*
 * Extends a prefixed value display for a class loader with the identity of its OSGi bundle and a
 * leak status, both read from the heap's BundleLoaderInspector. Name, vendor and location are
 * looked up first by the loader reference and, when absent, by the bundle reference found in
 * loaderToBundle. The results are then passed to BundleLoaderInfo's shared helpers. Membership in
 * leakedLoaders adds an error message and membership in gcPendingLoaders a warning, with
 * leakedLoaders checked first. referencesOf and isExpandable expose the bundle as the single
 * child.
 */
package com.alvero.codec.value;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.BundleLoaderInspector;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Descriptor;
import com.alvero.allocation.Heap;
import com.alvero.ui.DpiScale;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;

public class BundleRevisionLeak extends PrefixedValue {

  private static final String LEAK_MESSAGE = "Leak - not associated with current bundle revision";
  private static final String NOT_ASSOCIATED_MESSAGE = "Not associated with current bundle revision";

  public BundleRevisionLeak(@NotNull ClassMetadata classInfo) {
    super(classInfo);
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectRef) {
    // The prefix from PrefixedValue is written first so the bundle details follow it on the same
    // line.
    super.writeValue(output, heap, objectRef);

    BundleLoaderInspector inspector = heap.bundleInspector();
    boolean isLeak = inspector.leakedLoaders.contains(objectRef);
    boolean notAssociated = inspector.gcPendingLoaders.contains(objectRef);
    // A result of 0 means no bundle is linked; the fallback lookups below still run with that key.
    int bundleObjectRef = inspector.loaderToBundle.get(objectRef);

    output.appendGap(DpiScale.GAP);

    String symbolicName = BundleLoaderInfo.getSymbolicName(inspector, objectRef);
    if (symbolicName == null) {
      symbolicName = BundleLoaderInfo.getSymbolicName(inspector, bundleObjectRef);
    }
    String vendor = BundleLoaderInfo.getVendor(inspector, objectRef);
    if (vendor == null) {
      vendor = BundleLoaderInfo.getVendor(inspector, bundleObjectRef);
    }
    String location = null;
    // The location is shown only for a loader that is neither leaked nor pending, so flagged
    // entries show the status message in place of a path.
    if (!isLeak && !notAssociated) {
      location = BundleLoaderInfo.getLocation(inspector, objectRef);
      if (location == null) {
        location = BundleLoaderInfo.getLocation(inspector, bundleObjectRef);
      }
    }
    BundleLoaderInfo.writeParts(output, symbolicName, vendor, location);

    // Leaked takes precedence over pending: a loader in both sets gets only the error message.
    if (isLeak) {
      output.appendGap(DpiScale.GAP);
      output.append(LEAK_MESSAGE, TextStyle.ERROR);
    } else if (notAssociated) {
      output.appendGap(DpiScale.GAP);
      output.append(NOT_ASSOCIATED_MESSAGE, TextStyle.WARNING);
    }
  }

  @NotNull
  @Override
  public Descriptor[] referencesOf(@NotNull Heap heap, int objectRef) {
    int bundleObjectRef = heap.bundleInspector().loaderToBundle.get(objectRef);
    // A 0 from loaderToBundle means no bundle, giving an empty child list; isExpandable uses the
    // same test.
    Descriptor[] res = bundleObjectRef != 0 ? new Descriptor[]{new Descriptor(bundleObjectRef, "<OSGi bundle>")} : Descriptor.EMPTY;
    if (res == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return res;
  }

  @Override
  public boolean isExpandable(@NotNull Heap heap, int objectRef) {
    return heap.bundleInspector().loaderToBundle.get(objectRef) != 0;
  }

  @NotNull
  @Override
  public Comparable<String> sortKey(@NotNull Heap heap, int objectRef) {
    // Sorting uses valueString, which this class does not override, so sort order does not come
    // from readText or writeValue.
    return valueString(heap, objectRef);
  }

  @NotNull
  @Override
  public String readText(@NotNull Heap heap, int objectRef) {
    StringBuilder sb = new StringBuilder();

    BundleLoaderInspector inspector = heap.bundleInspector();
    boolean isLeak = inspector.leakedLoaders.contains(objectRef);
    boolean notAssociated = inspector.gcPendingLoaders.contains(objectRef);
    int bundleObjectRef = inspector.loaderToBundle.get(objectRef);

    String symbolicName = BundleLoaderInfo.getSymbolicName(inspector, objectRef);
    if (symbolicName == null) {
      symbolicName = BundleLoaderInfo.getSymbolicName(inspector, bundleObjectRef);
    }
    String vendor = BundleLoaderInfo.getVendor(inspector, objectRef);
    if (vendor == null) {
      vendor = BundleLoaderInfo.getVendor(inspector, bundleObjectRef);
    }
    // Unlike writeValue, the plain text keeps the location even for leaked or pending loaders.
    String location = BundleLoaderInfo.getLocation(inspector, objectRef);
    if (location == null) {
      location = BundleLoaderInfo.getLocation(inspector, bundleObjectRef);
    }

    sb.append(BundleLoaderInfo.joinParts(symbolicName, vendor, location));

    if (isLeak) {
      sb.append(LEAK_MESSAGE);
    } else if (notAssociated) {
      sb.append(NOT_ASSOCIATED_MESSAGE);
    }

    String res = sb.toString();
    if (res == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return res;
  }
}
