/*
 * Turns the current selection of a DataView into one Labeled descriptor. Subclasses convert each
 * selected item and return null for items without a descriptor. buildDescriptor returns null when
 * nothing is selected or nothing converts, and returns the single descriptor when exactly one
 * converts. Otherwise it returns a combined "Objects" descriptor whose attach merges every part
 * into one heap marker.
 */
package com.alvero.ui;

import com.alvero.ak.table.DataView;
import com.alvero.core.snapshot.HeapMarker;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SelectionDescriptorProvider<T> {
    @NotNull
    private final DataView<T> source;

    public SelectionDescriptorProvider(@NotNull DataView<T> source) {
        this.source = source;
    }

    @SuppressWarnings("unused")
    @Nullable
    protected abstract Labeled toDescriptor(@NotNull T object);

    @Nullable
    public Labeled buildDescriptor() {
        final ArrayList<? extends T> selected = source.getSelectedItems();
        if (selected.isEmpty()) return null;

        final ArrayList<Labeled> descriptors = new ArrayList<>();
        for (final Object object : selected) {
            // Items that convert to null are skipped, so three selected items with one null result
            // give two descriptors.
            final Labeled descriptor = toDescriptor((T) object);
            if (descriptor != null) {
                descriptors.add(descriptor);
            }
        }

        if (descriptors.isEmpty()) return null;
        if (descriptors.size() == 1) return descriptors.get(0);

        return new Labeled() {
            @Override
            public String getTitle() {
                return "Objects";
            }

            @Override
            public String getDescription() {
                return "Selected objects";
            }

            @Override
            @SuppressWarnings("ConstantConditions")
            public void attach(@NotNull HeapMarker marker) {
                // One scratch marker from the target's memory part is reused for every part and
                // closed when the loop ends, even on an exception.
                try (HeapMarker scratch = marker.getMemPart().newMarker()) {
                    for (final Labeled descriptor : descriptors) {
                        // Cleared each round so marker.addAll receives only the current part's
                        // result, not earlier parts again.
                        scratch.clear();
                        if (descriptor instanceof Combinable) {
                            ((Combinable) descriptor).combine(scratch, marker);
                        } else {
                            descriptor.attach(scratch);
                        }
                        marker.addAll(scratch);
                    }
                }
            }
        };
    }
}
