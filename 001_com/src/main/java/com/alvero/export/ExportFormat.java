package com.alvero.export;

import org.jetbrains.annotations.NotNull;

/**
 * Export output formats with their file extension and chooser description.
 *
 * <ul>
 *   <li>{@code .dat} → Binary file (*.dat)
 *   <li>{@code .csv} → CSV files (*.csv)
 *   <li>{@code .html} → HTML files (*.html)
 *   <li>{@code .zip} → Archived HTML (*.zip)
 *   <li>{@code .png} → Image (*.png)
 *   <li>{@code .txt} → Text files (*.txt)
 *   <li>{@code .xml} → XML files (*.xml)
 * </ul>
 */
public enum ExportFormat {
    BINARY(".dat", "Binary file"),
    CSV(".csv", "CSV files"),
    HTML(".html", "HTML files"),
    HTML_ZIPPED(".zip", "Archived HTML"),
    IMAGE(".png", "Image"),
    TXT(".txt", "Text files"),
    XML(".xml", "XML files");

    /** File name suffix including the leading period, e.g. {@code ".dat"}. */
    public final @NotNull String extension;

    /** Human-readable label shown in export chooser dialogs. */
    public final @NotNull String description;

    private ExportFormat(@NotNull String ext, @NotNull String desc) {
        this.extension = ext;
        // The description carries the file pattern, so "CSV files" becomes "CSV files (*.csv)".
        // ext must keep its leading period for the pattern to read *.csv.
        this.description = desc + " (*" + ext + ")";
    }
}
