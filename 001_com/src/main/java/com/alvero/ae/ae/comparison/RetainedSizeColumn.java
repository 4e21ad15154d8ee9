/*
 * Renders a row's retained size against a retained-size total set beforehand.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.annotations.NotNull;
import com.alvero.ui.SimpleRenderer;
import com.alvero.ae.inspect.ObjectRow;

public class RetainedSizeColumn extends SimpleRenderer<ObjectRow> {
    protected long retainedSize;
    /** The same total under the name MergedPathsPanel's column reads. */
    protected long totalSize;

    /**
     * Keeps both fields equal after each call; for example, 4096 is stored in each.
     */
    public void setRetainedSize(long value) {
        this.retainedSize = value;
        this.totalSize = value;
    }

    @Override
    protected void applyTo(final @NotNull ObjectRow row) {
        setValue(row.retainedSize);
        setTotal(retainedSize);
    }
}
