package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.regex.Matcher;

/**
 * Mutable per-cell state that is reused between cells, hence the public fields and reset().
 */
public final class ActionContext<ElementType> {
    public ElementType value;
    public boolean selected;
    public int row;
    @Nullable2
    public Matcher matcher;
    public boolean active;
    @Nullable2
    public Task owner;
    public int column;
    @Nullable2
    public Object userData;
    public boolean dirty;
    public boolean focused;
    public boolean hidden;
    public int startIndex;
    public int endIndex;
    /**
     * Set by a caller that wants the cell's full text (copy, export); the renderer then stores it
     * in textValue. The shown text may be shortened (one line), the full text is not.
     */
    public boolean wantsText;
    @Nullable2
    public String textValue;
    /** The cell may add a link to the row's table (set by the view that can open it). */
    public boolean showTableLink;

    public ActionContext() {
        reset();
    }

    /**
     * Only value, selected, row and matcher are overwritten; all other fields keep their earlier
     * values.
     */
    public void set(@NotNull ElementType value, boolean selected, int row, @Nullable2 Matcher matcher) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        this.value = value;
        this.selected = selected;
        this.row = row;
        this.matcher = matcher;
    }

    /**
     * Row and column -1 mean none. hidden, startIndex and endIndex are left as they were.
     */
    public final void reset() {
        this.value = null;
        this.selected = false;
        this.row = -1;
        this.matcher = null;
        this.active = false;
        this.userData = null;
        this.dirty = false;
        this.owner = null;
        this.focused = false;
        this.column = -1;
        this.wantsText = false;
        this.textValue = null;
    }
}
