/*
 * Contract for column definitions that write their own cell text for an export format.
 */
package com.alvero.export;

import org.jetbrains.annotations.NotNull;

public interface Exportable {

    int getMaxWidth();

    void appendTo(@NotNull final ExportFormat exportFormat, @NotNull final StringBuilder sb);
}
