/*
 * Describes a bundle object through lookups in the snapshot's OsgiLoaderIndex keyed by object id:
 * name, version and location path, each possibly absent. The static helpers readName,
 * readQualifier, readPath, writeParts and join are also called by BundleRevisionAttr, which shows
 * the same fields for the objects mapped to bundles. writeValue renders the parts with gaps and
 * styling, and describe joins them into plain text that also serves as the sort key. getFields
 * links the bundle to its mapped object through loaderByBundle.
 */
package com.alvero.alloc.types;

import com.alvero.ui.Dimens;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Style;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.Descriptor;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.OsgiLoaderIndex;
import com.alvero.alloc.ValueDecoder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OsgiBundleAttr extends ValueDecoder {

    public OsgiBundleAttr(@NotNull final ClassInfo classInfo) {
        super(classInfo);
    }

    @Override
    public void writeValue(@NotNull final IconTarget target,
                      @NotNull final HeapSnapshot snapshot,
                      final int objectId) {
        final OsgiLoaderIndex osgiLoaderIndex = snapshot.getInstanceCounts();
        writeParts(target,
                readName(osgiLoaderIndex, objectId),
                readQualifier(osgiLoaderIndex, objectId),
                readPath(osgiLoaderIndex, objectId));
    }

    /**
     * Each non-null part is preceded by a gap and null parts are skipped entirely, so three nulls
     * write nothing; the name is quoted, the version plain and the path muted.
     */
    static void writeParts(@NotNull final IconTarget target,
                            @Nullable String name,
                            @Nullable String version,
                            @Nullable String path) {
        if (name != null) {
            target.appendGap(Dimens.GAP);
            target.appendText("\"");
            target.appendText(name);
            target.appendText("\"");
        }
        if (version != null) {
            target.appendGap(Dimens.GAP);
            target.appendText(version);
        }
        if (path != null) {
            target.appendGap(Dimens.GAP);
            target.appendStyled(path, Style.MUTED_TEXT);
        }
    }

    @NotNull
    @Override
    public Descriptor[] getFields(@NotNull final HeapSnapshot snapshot, final int objectId) {
        final OsgiLoaderIndex osgiLoaderIndex = snapshot.getInstanceCounts();
        // A mapped id of 0 means no child; isExpandable uses the same test so the two stay
        // consistent.
        final int id = osgiLoaderIndex.loaderByBundle.getInt(objectId);
        return id != 0
                ? new Descriptor[]{new Descriptor(id, "<OSGi bundle loader>")}
                : Descriptor.EMPTY;
    }

    @Override
    public boolean isExpandable(@NotNull final HeapSnapshot snapshot, final int objectId) {
        return snapshot.getInstanceCounts().loaderByBundle.getInt(objectId) != 0;
    }

    @NotNull
    @Override
    public Comparable<String> sortKey(@NotNull final HeapSnapshot snapshot, final int objectId) {
        return describe(snapshot, objectId);
    }

    @NotNull
    @Override
    public String describe(@NotNull final HeapSnapshot snapshot, final int objectId) {
        final OsgiLoaderIndex osgiLoaderIndex = snapshot.getInstanceCounts();

        return join(readName(osgiLoaderIndex, objectId),
                 readQualifier(osgiLoaderIndex, objectId),
                 readPath(osgiLoaderIndex, objectId));
    }

    @NotNull
    static String join(final String name, final String qualifier, final String path) {
            final StringBuilder builder = new StringBuilder();
            if (name != null) {
                builder.append(name);
                builder.append(' ');
            }
            if (qualifier != null) {
                builder.append(qualifier);
                builder.append(' ');
            }
            if (path != null) {
                builder.append(path);
            }
            return builder.toString();
    }

    @Nullable
    static String readPath(@NotNull final OsgiLoaderIndex osgiIndex, final int objectId) {
        // A stored path is passed through toBundlePath, while a missing one stays null so callers
        // can fall back to another id.
        final String path = osgiIndex.pathById.getText(objectId);
        return path != null ? OsgiLoaderIndex.toBundlePath(path) : null;
    }

    @Nullable
    static String readName(@NotNull final OsgiLoaderIndex osgiIndex, final int objectId) {
        return osgiIndex.nameById.getText(objectId);
    }

    @Nullable
    static String readQualifier(@NotNull final OsgiLoaderIndex osgiIndex, final int objectId) {
        return osgiIndex.versionById.getText(objectId);
    }
}
