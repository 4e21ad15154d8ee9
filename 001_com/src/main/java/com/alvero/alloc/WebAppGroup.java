/*
 * Represents a web application's share of the heap as a marker of its objects plus name, details
 * and rank; UNATTACHED, with no marker, stands for objects outside any application.
 */
package com.alvero.alloc;

import com.alvero.ak.aa.dominator.Retainable;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebAppGroup implements Retainable, Comparable {
    public static final WebAppGroup[] EMPTY = new WebAppGroup[0];
    public static final WebAppGroup UNATTACHED = new WebAppGroup((HeapMarker) null, "<Objects " +
            "which do not belong to particular web application>", "", 0);
    @Nullable
    public final HeapMarker application;
    @NotNull
    public final String name;
    @NotNull
    public final String details;
    final int rank;

    WebAppGroup(@Nullable HeapMarker application, @NotNull String name, @NotNull String details, int rank) {
        this.application = application;
        this.name = name;
        this.details = details;
        this.rank = rank;
    }

    public final int compareByName(@NotNull WebAppGroup app) {
        return this.name.compareToIgnoreCase(app.name);
    }

    public boolean isUnattached() {
        return this.application == null;
    }

    /**
     * For example, name shop with details /shop gives "shop (/shop)"; empty details leave just the
     * name.
     */
    public String getLabel() {
        return this.isUnattached() ? "None"
                : this.name + (this.details.isEmpty() ? "" : " (" + this.details + ")");
    }

    /**
     * Returns the rank fixed at construction, ignoring the snapshot.
     */
    @Override
    public int getIndex(@NotNull HeapSnapshot graph) {
        return this.rank;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    /**
     * Orders by name ignoring case; a non-WebAppGroup argument fails the cast.
     */
    @Override
    public int compareTo(@NotNull Object o) {
        return this.compareByName((WebAppGroup) o);
    }
}
