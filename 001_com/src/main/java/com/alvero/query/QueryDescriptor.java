/*
 * Immutable value describing one query found in a text: its text, start and end offsets, whether
 * it is selected, and its QueryKind. Equality and hashing use all five fields, so two descriptors
 * match only when every field matches.
 */
package com.alvero.query;

import org.jetbrains.annotations.NotNull;

public final class QueryDescriptor {
    public final boolean selected;
    public final int startOffset;
    public final int endOffset;
    @NotNull
    public final String text;
    @NotNull
    public final QueryKind kind;

    public QueryDescriptor(boolean selected, int startOffset, int endOffset, @NotNull String text, @NotNull QueryKind kind) {
        this.selected = selected;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            QueryDescriptor that = (QueryDescriptor)o;
            if (this.selected != that.selected) {
                return false;
            } else if (this.startOffset != that.startOffset) {
                return false;
            } else if (this.endOffset != that.endOffset) {
                return false;
            } else if (!this.text.equals(that.text)) {
                return false;
            } else {
                return this.kind.equals(that.kind);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Fields are folded in the same order equals checks them, each step multiplying by 31; for
        // selected true, start 2 and end 5 the value goes 1, then 33, then 1028 before text and
        // kind are added.
        int result = this.selected ? 1 : 0;
        result = 31 * result + this.startOffset;
        result = 31 * result + this.endOffset;
        result = 31 * result + this.text.hashCode();
        result = 31 * result + this.kind.hashCode();
        return result;
    }
}
