/*
 * Helpers for exporting a tree table: choosing a target file and format, and turning each cell's
 * renderer output into HTML fragments or plain text. chooseExportFile runs a file chooser with one
 * filter per ExportFormat, remembers the last used extension in the preference store, appends the
 * filter's extension when the typed name has none, and asks before replacing an existing file. A
 * cell value is pushed into its renderer through sendValue, and the renderer's state is read back
 * afterwards: writeCell walks the styled parts of an ElementBuilder into a RowCellRenderer, while
 * cellToText picks a text form by renderer type. checkColumns verifies up front that every column
 * has a renderer type that cellToText handles, with an ElementBuilder in the first column.
 */
package com.alvero.ae.treetable;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.registry.PreferenceStore;
import com.alvero.registry.StringSetting;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.IconSet;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.LocalizedString;
import com.alvero.ui.TextStyle;
import com.alvero.ui.ValueBar;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.calltree.TimelinePanel.TimeRangeRenderer;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.CellRenderer;
import com.alvero.ui.tree.EmptyCell;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.TimerHolder;
import com.alvero.support.UnexpectedValueException;
import lombok.SneakyThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings("WeakerAccess")
public final class ExportDialogs {

  private ExportDialogs() {
  }

  /**
   * Returns null when the chooser is not confirmed or the user declines to replace an existing
   * file; source only supplies the initially selected file name and may be null.
   */
  @Nullable2
  public static File chooseExportFile(@Nullable2 final Palette source,
                                      @NotNull final ExportFormat[] formats,
                                      @NotNull final TimerHolder<ExportFormat> formatHolder,
                                      @NotNull final IconSet memorySnapshotIcons,
                                      @NotNull final PreferenceStore preferenceStore,
                                      @NotNull final MainFrameManager<?> popupModel) {
    if (formats == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    if (formatHolder == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    if (memorySnapshotIcons == null)
      throw new IllegalArgumentException("Parameter 4 must not be null");
    if (preferenceStore == null)
      throw new IllegalArgumentException("Parameter 5 must not be null");
    if (popupModel == null)
      throw new IllegalArgumentException("Parameter 6 must not be null");
    // A null element would otherwise fail later, at format.extension inside the filter loop.
    Preconditions2.checkNoNullElements(formats);
    final FileChooserDialog fcd = new FileChooserDialog(FileChooserDialog.ChooserMode.EXPORT_DIR,
                                                        memorySnapshotIcons, preferenceStore, popupModel);
    fcd.setTitle("Export to");
    final JFileChooser fc = fcd.getChooser();
    fc.setSelectedFile(source != null ? new File(source.getFileName()) : null);
    // The extension of the last successful export is kept under this preference key; it is written
    // back only at the end, after any overwrite question.
    final StringSetting extensionStore = new StringSetting(preferenceStore, "export.target.file.extension");
    final String lastExtension = extensionStore.getValue();
    ExportFileFilter filterByExtension = null;
    final List<FileFilter> fileFilters = new ArrayList<>();
    // Each format gets its own filter; when several formats share the remembered extension, the
    // last one matching is the one preselected.
    for (final ExportFormat format : formats) {
      final ExportFileFilter filter = new ExportFileFilter(format);
      if (format.extension.equals(lastExtension))
        filterByExtension = filter;
      fileFilters.add(filter);
    }
    fcd.setFilters(fileFilters.toArray(new FileFilter[0]));
    if (filterByExtension != null)
      fcd.selectFilter(filterByExtension);
    if (!fcd.confirm("Export"))
      return null;

    final File file = fcd.getSelectedFile();
    // The format comes from the filter active when the dialog closed, not from the typed
    // extension, so a name such as data.txt under the CSV filter is still exported as CSV.
    final ExportFileFilter filter = (ExportFileFilter)fc.getFileFilter();
    String fileName = file.getName();
    File realFile = file;
    // Only a name without any dot gets the filter's extension appended to its path, e.g. report
    // under the HTML filter gets .html added; a dotted name is used as typed.
    if (!fileName.contains(".")) {
      Preconditions2.requireNonNull(filter);
      realFile = new File(FileUtils.pathOf(file) + filter.getExtension());
    }

    final ExportFormat exportFormat = filter.format;
    // The holder is updated before the overwrite question, so it keeps the new format even when
    // the method then returns null.
    formatHolder.set(exportFormat);
    if (realFile.exists()) {
      // Replace is option 0 and any other result cancels; after Replace, a file that cannot be
      // written raises SnapshotException instead of being returned.
      final int selected = Dialogs.showQuestionDialog(
          "The file " + fileName + " already exists.\nDo you want to replace existing file?",
          "Sample Analyzer 2026.3.171", new String[]{"Replace", "Cancel"}, 0);
      if (selected != 0)
        return null;
      if (!realFile.canWrite()) {
        throw new SnapshotException("You do not have permissions to write in file \"" + realFile.getName() + "\"");
      }
    }
    extensionStore.setValue(exportFormat.extension);
    return realFile;
  }

  @SuppressWarnings({"AutoBoxing"})
  public static <T> void sendValue(@NotNull CellRenderer<? super T> renderer, @NotNull T value) {
    if (renderer == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (value == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    final ActionContext<T> context = new ActionContext<>();
    context.set(value, false, -1, null);
    renderer.createComponent(context);
  }

  @SneakyThrows
  static <T> void writeCell(Writer writer, ElementBuilder<T> elementBuilder, T value,
                            ExportContext context, boolean singleCell) {
    if (!singleCell) {
      writer.append("<td>");
    }
    sendValue(elementBuilder, value);
    writeRow(elementBuilder, writer, context);
    if (!singleCell) {
      writer.append("</td>");
    }
  }

  @SneakyThrows
  static <T> void writeCellText(Writer writer, TimeRangeRenderer rangeRenderer, T value) {
    writer.append("<td>");
    writer.append(rangeRenderer.rangeLabel(value));
    writer.append("</td>");
  }

  @SneakyThrows
  private static void writeRow(StyledTextBuilder elementBuilder, Writer writer, ExportContext context) {
    final RowCellRenderer html = new RowCellRenderer(context);
    for (int i = 0; i < elementBuilder.getPartCount(); i++) {
      final Object object = elementBuilder.getPart(i);
      if (object instanceof String) {
        html.appendText((String)object, Preconditions2.requireNonNull(elementBuilder.getStyle(i)), writer);
      } else if (object instanceof LocalizedString) {
        final TextStyle style = Preconditions2.requireNonNull(elementBuilder.getStyle(i));
        html.appendText(((LocalizedString)object).getText(500), style, writer);
      } else if (object instanceof DpiScale) {
        html.flush(writer);
        writer.append(" ");
      } else if (object instanceof Icon) {
        html.appendImage(context.imageFor((Icon)object), writer);
      } else {
        throw new UnexpectedValueException(object);
      }
    }
    // The final flush hands over whatever the row renderer still holds after the last part.
    html.flush(writer);
  }

  /**
   * Rejects the default palette, requires the first column's renderer to be an ElementBuilder, and
   * allows only ElementBuilder, ValueBar, TimeRangeRenderer or FormattedAppendable in later
   * columns; anything else throws UnexpectedValueException carrying the renderer.
   */
  static void checkColumns(@NotNull ActionGroup<?> actionGroup) {
    if (actionGroup == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    Preconditions2.requireFalse(actionGroup.getPalette() == Palette.DEFAULT);
    TreeColumn firstColumn = actionGroup.getColumnDef(0);
    for (TreeColumn column : actionGroup.getColumnDefList()) {
      CellRenderer renderer = column.getRenderer();
      if (firstColumn == column) {
        if (!(renderer instanceof ElementBuilder))
          throw new UnexpectedValueException(renderer);
      } else if (renderer instanceof ElementBuilder || renderer instanceof ValueBar ||
                 renderer instanceof TimeRangeRenderer || renderer instanceof FormattedAppendable) {
        // supported
      } else {
        throw new UnexpectedValueException(renderer);
      }
    }
  }

  /**
   * Renderer types are tested in a fixed order, so a renderer implementing FormattedAppendable
   * takes the appendTo path even if it is also an ElementBuilder or ValueBar; EmptyCell gives an
   * empty string and an unhandled renderer throws.
   */
  @SuppressWarnings("UnusedDeclaration")
  @NotNull
  public static <ElementType> String cellToText(@NotNull ElementType element, @NotNull TreeColumn<ElementType> column,
                                                @NotNull ExportFormat format) {
    if (element == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (column == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    if (format == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    CellRenderer<? super ElementType> renderer = column.getRenderer();
    String text;
    if (renderer instanceof FormattedAppendable) {
      final FormattedAppendable appendable = (FormattedAppendable) renderer;
      sendValue(renderer, element);
      final StringBuilder sb = new StringBuilder();
      appendable.appendTo(format, sb);
      text = sb.toString();
    } else if (renderer instanceof ElementBuilder) {
      final ElementBuilder<ElementType> builder = (ElementBuilder<ElementType>) renderer;
      final ActionContext<ElementType> context = new ActionContext<>();
      context.set(element, false, -1, null);
      context.wantsText = true;
      renderer.createComponent(context);
      // A cell that shows a shortened text hands on its full text in textValue.
      text = context.textValue != null ? context.textValue : builder.getText();
    } else if (renderer instanceof ValueBar) {
      final ValueBar valueBar = (ValueBar) renderer;
      valueBar.setData(element);
      // A bar without a value exports as an empty string in every format, before the format is
      // even checked.
      if (!valueBar.isValueSet()) {
        return "";
      }
      final StringBuilder sb = new StringBuilder();
      // CSV keeps the raw figure: the bar's value text when it has one, otherwise its numeric
      // value.
      if (format == ExportFormat.CSV) {
        final String valueText = valueBar.getValueText();
        if (valueText != null) {
          sb.append(valueText);
        } else {
          sb.append(valueBar.getValue());
        }
      } else if (format == ExportFormat.TXT) {
        final String prefix = valueBar.getPrefix();
        if (prefix != null) {
          sb.append(asciiSymbols(prefix));
        }
        sb.append(valueBar.formatValue());
        final String suffix = valueBar.getSuffix();
        if (suffix != null) {
          sb.append(asciiSymbols(suffix));
        }
        if (valueBar.isTotalSet()) {
          sb.append(" ");
          // Spaces are removed from the percentage and it is left-padded to 5 characters, 6 for
          // signed bars; a percentage such as 3 % becomes 3% with three leading spaces.
          String s = Strings.replace(valueBar.formatPercent(), " ", "");
          Strings.appendChars(sb, ' ', (valueBar.signed ? 6 : 5) - s.length());
          sb.append(s);
        }
      } else {
        // Only CSV and TXT are handled for value bars; any other format throws.
        throw new UnexpectedValueException(format);
      }
      text = sb.toString();
    } else if (renderer instanceof TimeRangeRenderer) {
      text = ((TimeRangeRenderer)renderer).rangeLabel(element);
    } else if(renderer instanceof EmptyCell) {
      return "";
    } else {
      throw new UnexpectedValueException(renderer);
    }
    if (text == null)
      throw new IllegalStateException("Method must not return null");
    return text;
  }

  // replaces a leading comparison sign with its ASCII form
  private static String asciiSymbols(String s) {
    // Only the first character is examined: ≤ and ≥ become <= and >=, and ≈ becomes a tilde plus a
    // space, so ≈5 turns into ~ 5; an empty string or any other first character comes back
    // unchanged.
    if (s.isEmpty())
      return s;
    final char c = s.charAt(0);
    if (c == '\u2264')
      return "<=" + s.substring(1);
    else if (c == '\u2265')
      return ">=" + s.substring(1);
    else if (c == '\u2248')
      return "~ " + s.substring(1);
    return s;
  }

  /**
   * Resolves text against the separator through Strings.orDefault, then doubles any double quotes
   * in the result; no enclosing quotes are added here.
   */
  public static String toCsvField(@Nullable2 String text, @NotNull String separator) {
    if (separator == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    return escapeQuotes(Strings.orDefault(text, separator));
  }

  @SuppressWarnings("StringConcatenationMissingWhitespace")
  public static String escapeQuotes(@NotNull String s) {
    if (s == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (!s.contains("\""))
      return s;
    StringBuilder sb = new StringBuilder(s.length() * 2);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"')
        sb.append(c);
      sb.append(c);
    }
    return sb.toString();
  }

  @NotNull
  public static BufferedImage createImage(int width, int height) {
    Preconditions2.requirePositive(width);
    Preconditions2.requirePositive(height);
    return new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
  }

  /**
   * Chooser filter tied to one ExportFormat; its extension is both the accept test and the suffix
   * that chooseExportFile appends to names without a dot.
   */
  private static final class ExportFileFilter extends FileFilter {
    @NotNull public final ExportFormat format;

    public ExportFileFilter(@NotNull ExportFormat format) {
      if (format == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");
      this.format = format;
    }

    @Override
    public boolean accept(@NotNull File file) {
      if (file == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");
      return file.isDirectory() || FileUtils.hasExtension(file, getExtension());
    }

    @Override
    public String getDescription() {
      return format.description;
    }

    @NotNull public String getExtension() {
      final String extension = format.extension;
      if (extension == null)
        throw new IllegalStateException("Method must not return null");
      return extension;
    }
  }
}
