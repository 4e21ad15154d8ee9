/*
 * Describes an object that the snapshot's OsgiLoaderIndex maps to a bundle id, showing that
 * bundle's name, version and location and a note when the object is in the leaked or GC-pending
 * set. Each of the three fields is looked up first under the object's own id and, if absent, under
 * the mapped bundle id. writeValue renders styled parts and omits the path for flagged objects,
 * while readContent builds plain text that always includes the path. getFields and isExpandable
 * expose the mapped bundle as a single child whenever the mapping is non-zero.
 */
package com.alvero.alloc.types;

import com.alvero.ui.Dimens;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Style;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.Descriptor;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.OsgiLoaderIndex;

import org.jetbrains.annotations.NotNull;

public class BundleRevisionAttr extends LengthPrefixedDecoder {

    /**
     * Shown in bold for ids in leakedLoaders; it takes precedence over NOT_CURRENT_NOTE, so an id
     * in both sets gets only this note.
     */
    private static final String LEAK_NOTE = "Leak - not associated with current bundle revision";
    private static final String NOT_CURRENT_NOTE = "Not associated with current bundle revision";

    public BundleRevisionAttr(@NotNull final ClassInfo classInfo) {
        super(classInfo);
    }

    @Override
    public void writeValue(@NotNull final IconTarget target,
                      @NotNull final HeapSnapshot snapshot,
                      final int objectId) {
        // The base length-prefixed output comes first; everything below is appended after it.
        super.writeValue(target, snapshot, objectId);

        final OsgiLoaderIndex osgiLoaderIndex = snapshot.getInstanceCounts();
        final boolean isLeak = osgiLoaderIndex.leakedLoaders.contains(objectId);
        final boolean isNotCurrent = osgiLoaderIndex.gcPendingLoaders.contains(objectId);
        // getFields treats 0 as "no bundle"; the fallback lookups below then simply query id 0.
        final int bundle_id = osgiLoaderIndex.bundleByLoader.getInt(objectId);

        target.appendGap(Dimens.GAP);

        // Lookup order is own id first, mapped bundle second: if id 42 has no recorded name but
        // maps to bundle 7, bundle 7's name is shown.
        String name = OsgiBundleAttr.readName(osgiLoaderIndex, objectId);
        if (name == null) {
            name = OsgiBundleAttr.readName(osgiLoaderIndex, bundle_id);
        }

        String version = OsgiBundleAttr.readQualifier(osgiLoaderIndex, objectId);
        if (version == null) {
            version = OsgiBundleAttr.readQualifier(osgiLoaderIndex, bundle_id);
        }

        String path = null;
        // Flagged objects get no path, so writeParts prints only name and version for them.
        if (!isLeak && !isNotCurrent) {
            path = OsgiBundleAttr.readPath(osgiLoaderIndex, objectId);
            if (path == null) {
                path = OsgiBundleAttr.readPath(osgiLoaderIndex, bundle_id);
            }
        }

        OsgiBundleAttr.writeParts(target, name, version, path);

        if (isLeak) {
            target.appendGap(Dimens.GAP);
            target.appendStyled(LEAK_NOTE, Style.NO_TEXT_BOLD);
            // Returning here keeps the leak note exclusive, matching the else-if in readContent.
            return;
        }
        if (isNotCurrent) {
            target.appendGap(Dimens.GAP);
            target.appendStyled(NOT_CURRENT_NOTE, Style.MUTED_TEXT_BOLD);
        }
    }

    @NotNull
    @Override
    public Descriptor[] getFields(@NotNull final HeapSnapshot snapshot, final int objectId) {
        final OsgiLoaderIndex osgiLoaderIndex = snapshot.getInstanceCounts();
        // A single child labelled "<OSGi bundle>" points at the mapped bundle, or no children when
        // the mapping is 0; isExpandable applies the same test, so an expander appears exactly
        // when this returns a child.
        final int id = osgiLoaderIndex.bundleByLoader.getInt(objectId);
        return id != 0
                ? new Descriptor[]{new Descriptor(id, "<OSGi bundle>")}
                : Descriptor.EMPTY;
    }

    @Override
    public boolean isExpandable(@NotNull final HeapSnapshot snapshot, final int objectId) {
        return snapshot.getInstanceCounts().bundleByLoader.getInt(objectId) != 0;
    }

    @NotNull
    @Override
    public Comparable<String> sortKey(@NotNull final HeapSnapshot snapshot, final int objectId) {
        // Sorting uses the inherited describe, not readContent.
        return describe(snapshot, objectId);
    }

    @NotNull
    @Override
    public String readContent(@NotNull final HeapSnapshot snapshot, final int objectId) {
        final StringBuilder builder = new StringBuilder();
        final OsgiLoaderIndex osgiLoaderIndex = snapshot.getInstanceCounts();
        final boolean isLeak = osgiLoaderIndex.leakedLoaders.contains(objectId);
        final boolean isNotCurrent = osgiLoaderIndex.gcPendingLoaders.contains(objectId);
        final int bundle_id = osgiLoaderIndex.bundleByLoader.getInt(objectId);

        String name = OsgiBundleAttr.readName(osgiLoaderIndex, objectId);
        if (name == null) {
            name = OsgiBundleAttr.readName(osgiLoaderIndex, bundle_id);
        }

        String version = OsgiBundleAttr.readQualifier(osgiLoaderIndex, objectId);
        if (version == null) {
            version = OsgiBundleAttr.readQualifier(osgiLoaderIndex, bundle_id);
        }

        // Unlike writeValue, the path is resolved here whether or not the object is flagged.
        String path = OsgiBundleAttr.readPath(osgiLoaderIndex, objectId);
        if (path == null) {
            path = OsgiBundleAttr.readPath(osgiLoaderIndex, bundle_id);
        }
        builder.append(OsgiBundleAttr.join(name, version, path));

        // At most one note is appended, with the leak note winning over the not-current note as in
        // writeValue.
        if (isLeak) {
            builder.append(LEAK_NOTE);
        } else if (isNotCurrent) {
            builder.append(NOT_CURRENT_NOTE);
        }
        return builder.toString();
    }
}
