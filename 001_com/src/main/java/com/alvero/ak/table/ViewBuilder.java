/*
 * Collects settings for a DataView and applies them in build. The tree source, columns, name and
 * display mode go to the DataView constructor, and the remaining options are set on the new view
 * afterwards. Each with-method stores its value and returns this for chaining. Columns come either
 * as a whole set from withColumns or withSource, or one at a time through withColumn, which
 * appends to the current set; calling withColumns later replaces columns added earlier.
 */
package com.alvero.ak.table;

import com.alvero.registry.PreferenceStore;
import com.alvero.export.ExportSection;
import com.alvero.support.StringUtils;

import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A builder for {@link DataView} instances.
 */
public final class ViewBuilder<ElementType> {
    @Nullable
    private ElementTree<ElementType> treeSource;
    /**
     * Starts as an empty set so withColumn can append without a prior withColumns.
     */
    @NotNull
    private TreeTableColumns<ElementType> columns = new TreeTableColumns<ElementType>();
    @Nullable
    private String name;
    @NotNull
    private ExportSection displayMode = ExportSection.EMPTY;
    @Nullable
    private Function<DataView<ElementType>, Boolean> visibleFilter;
    @Nullable
    private Function<DataView<ElementType>, Boolean> enabledFilter;
    /**
     * Passed to setMultiSelect in build; false unless withResizable is called.
     */
    private boolean resizable;

    /**
     * Passed to setRootHandles in build; true by default.
     */
    private boolean autoHeight = true;
    private boolean autoExpand;
    @Nullable
    private PreferenceStore binding;
    @Nullable
    private String bindingKey;

    @NotNull
    public static <T> ViewBuilder<T> create() {
        return new ViewBuilder<T>();
    }

    @NotNull
    public DataView<ElementType> build() {
        // At least one column is required; a missing tree source makes Objects.requireNonNull
        // throw NullPointerException.
        if (columns.getColumnCount() == 0) {
            throw new IllegalStateException("Columns are not set");
        }
        DataView<ElementType> table = new DataView<ElementType>(Objects.requireNonNull(treeSource), columns, name, displayMode);
        // The visible filter becomes the double-click veto and the enabled filter the key
        // activation veto.
        table.setDoubleClickVeto(visibleFilter);
        table.setKeyActivationVeto(enabledFilter);
        table.setMultiSelect(resizable);
        table.setRootHandles(autoHeight);
        if (autoExpand) {
            // The AutoExpander is created and installed only after all other settings are applied
            // to the view.
            new AutoExpander<ElementType>(table).install();
        }
        // Hidden columns are bound only when a store was given and StringUtils.isEmpty does not
        // report the key empty.
        if (binding != null && !StringUtils.isEmpty(bindingKey)) {
            table.setHiddenColumnsKey(binding, bindingKey);
        }
        return table;
    }

    @NotNull
    public ViewBuilder<ElementType> withName(@NotNull String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.name = name;
        return this;
    }

    @NotNull
    public ViewBuilder<ElementType> withDisplayMode(@NotNull ExportSection displayMode) {
        if (displayMode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.displayMode = displayMode;
        return this;
    }

    @NotNull
    public ViewBuilder<ElementType> withDisplayModeName(@NotNull String displayModeName) {
        if (displayModeName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Wraps the name in a new ExportSection and stores it like withDisplayMode.
        return withDisplayMode(new ExportSection(displayModeName));
    }

    @NotNull
    public ViewBuilder<ElementType> withSource(@NotNull ObservedTree<ElementType> source) {
        if (source == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Sets the tree source and replaces the column set with the source's observers in one
        // call.
        return withTreeSource(source).withColumns(source.getObservers());
    }

    @NotNull
    public ViewBuilder<ElementType> withTreeSource(@NotNull ElementTree<ElementType> treeSource) {
        if (treeSource == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.treeSource = treeSource;
        return this;
    }

    @NotNull
    public ViewBuilder<ElementType> withColumns(@NotNull TreeTableColumns<ElementType> columns) {
        if (columns == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.columns = columns;
        return this;
    }

    @NotNull
    public ViewBuilder<ElementType> withColumn(@NotNull Column<ElementType> column) {
        if (column == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Appends to the current set; addColumn rejects a duplicate and makes the first column
        // primary.
        this.columns.addColumn(column);
        return this;
    }

    @NotNull
    public ViewBuilder<ElementType> withVisibleFilter(@Nullable Function<DataView<ElementType>, Boolean> visibleFilter) {
        this.visibleFilter = visibleFilter;
        return this;
    }

    @NotNull
    public ViewBuilder<ElementType> withEnabledFilter(@Nullable Function<DataView<ElementType>, Boolean> enabledFilter) {
        this.enabledFilter = enabledFilter;
        return this;
    }

    @NotNull
    public ViewBuilder<ElementType> withFilter(@Nullable Function<DataView<ElementType>, Boolean> visibleAndEnabledFilter) {
        // The same function is stored as both the visible and the enabled filter.
        return withVisibleFilter(visibleAndEnabledFilter).withEnabledFilter(visibleAndEnabledFilter);
    }

    @NotNull
    public ViewBuilder<ElementType> withResizable() {
        this.resizable = true;
        return this;
    }

    @NotNull
    public ViewBuilder<ElementType> withAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
        return this;
    }

    @NotNull
    public ViewBuilder<ElementType> withAutoExpand() {
        return withAutoExpandEnabled(true);
    }

    @NotNull
    public ViewBuilder<ElementType> withAutoExpandEnabled(boolean autoExpand) {
        this.autoExpand = autoExpand;
        return this;
    }

    @NotNull
    public ViewBuilder<ElementType> withBinding(@NotNull PreferenceStore binding, @NotNull String key) {
        if (binding == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (key == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.binding = binding;
        bindingKey = key;
        return this;
    }
}
