/*
 * Lists the export formats, each pairing a file extension with its leading dot and a chooser
 * description; ExportDialogs builds one file filter per format, matches the remembered extension
 * against them, and cellToText branches on CSV and TXT.
 */
package com.alvero.ae.treetable;

import com.alvero.annotations.NotNull;

public enum ExportFormat {
  BINARY(".dat","Binary file (*.dat)"),
  CSV(".csv","CSV files (*.csv)"),
  HTML(".html","HTML files (*.html)"),
  HTML_ZIPPED(".zip","Archived HTML (*.zip)"),
  IMAGE(".png","Image (*.png)"),
  TXT(".txt","Text files (*.txt)"),
  XML(".xml","XML files (*.xml)");

  @NotNull public final String extension;
  @NotNull public final String description;

  ExportFormat(@NotNull String extension, @NotNull String description) {
    if (extension == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (description == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    this.extension = extension;
    this.description = description;
  }
}
