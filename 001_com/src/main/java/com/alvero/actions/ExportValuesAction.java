/*
 * Lists and runs exports of one heap object's contents to a file. formatsFor picks the
 * ValueExportMode entries that suit an object, judging by its string length and array kind.
 * exportValue takes the chosen mode, asks for a target file restricted to that mode's format,
 * writes the data, then offers to open the result. prepare enables the action only when the
 * context holds an exportable tree or statistics view.
 */
package com.alvero.actions;

import com.alvero.ProfilerConfig;
import com.alvero.ui.ActionManager;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.statistics.view.StatisticsView;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.treetable.ExportDialogs;
import com.alvero.ae.treetable.ExportFormat;
import com.alvero.ae.treetable.Palette;
import com.alvero.allocation.Heap;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.roots.view.FormattedValue;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.support.TimerHolder;
import com.alvero.support.WrappingException;
import com.alvero.support.SnapshotException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public final class ExportValuesAction extends AppAction {

	/**
	 * Each mode pairs the file format handed to the chooser dialog with the menu label shown for
	 * it.
	 */
	public enum ValueExportMode {
		BYTES_TO_BINARY_FILE(ExportFormat.BINARY, "Export bytes to binary file..."),
		TEXT_TO_UTF8(ExportFormat.TXT, "Export entire string to text file (UTF-8)..."),
		VALUES_AS_TEXT(ExportFormat.TXT, "Export array elements to text file (one element per line)..."),
		;

		@NotNull
		public final ExportFormat fileType;
		@NotNull
		public final String label;

		ValueExportMode(@NotNull final ExportFormat fileType, @NotNull final String label) {
			this.fileType = fileType;
			this.label = label;
		}
	}

	@Override
	public void perform(@NotNull final ActionContext context) {
		Preconditions2.fail();
	}

	/**
	 * Returns modes in a fixed order: text first, then binary, then the element list; an empty
	 * array means nothing can be exported. A non-empty byte array with no string length gets
	 * BYTES_TO_BINARY_FILE, plus VALUES_AS_TEXT if isPrimitiveArray also holds for it. The object
	 * must be non-zero.
	 */
	public static ValueExportMode[] formatsFor(@NotNull Heap heap, int object) {
		Preconditions2.requireNonZero(object);
		List<ValueExportMode> formats = new ArrayList<ValueExportMode>();
		if (heap.getStringLength(object) > 0) {
			formats.add(ValueExportMode.TEXT_TO_UTF8);
		}
		// Zero-length arrays are skipped, so they yield no array mode.
		if (heap.isArray(object) && heap.getArrayLength(object, 0) > 0) {
			if (heap.isByteArray(object)) {
				formats.add(ValueExportMode.BYTES_TO_BINARY_FILE);
			}
			if (heap.isPrimitiveArray(object)) {
				formats.add(ValueExportMode.VALUES_AS_TEXT);
			}
		}
		return formats.toArray(new ValueExportMode[0]);
	}

	public static void exportValue(@NotNull ServiceComponent services, @NotNull final Heap heap, final int object, @NotNull final ValueExportMode format) {
		Preconditions2.requireNonZero(object);

		TimerHolder<ExportFormat> formatHolder = new TimerHolder<ExportFormat>();
		// Only the mode's own format is offered, so the dialog should return just that one; the
		// check below asserts it.
		ExportFormat[] fileTypes = new ExportFormat[] {format.fileType};
		
		final File outputFile = ExportDialogs.chooseExportFile(new Palette("Object " + heap.getDisplayName(object)), fileTypes, formatHolder, services.getIcons(),
				services.getRegistry(), services.getEq());
		
		// Null means the user cancelled the dialog, and nothing is written.
		if (outputFile == null) {
			return;
		}
		
		Preconditions2.requireEqual(formatHolder.getValue(), format.fileType);

		try {
			switch(format) {
			case BYTES_TO_BINARY_FILE: {
				try (final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile))) {
					heap.writeBytes(object, os);
				}
				break;
			}
			case TEXT_TO_UTF8: {
				FileUtils.writeText(outputFile, heap.getString(object, true));
				break;
			}
			case VALUES_AS_TEXT: {
				// Elements are written in Strings.CHARSET, each followed by the configured line
				// separator.
				try (final OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(outputFile)), Strings.CHARSET)) {
					final char typeCode = heap.getElementType(object).getTypeCode();
					// The callback cannot throw checked exceptions, so an IOException is wrapped
					// in WrappingException and leaves through forEachElement instead of reaching
					// the catch below.
					heap.forEachElement(object, (value, index) -> {
						try {
							if (typeCode == 'C') {
								writer.write("\\u");
								writer.write(Strings.toHex((short) value));
							} else {
								writer.write(FormattedValue.format(typeCode, value, false));
							}
							writer.write(ProfilerConfig.lineSeparator);
						} catch (IOException ex) {
							throw new WrappingException(ex);
						}
					}, 0L, heap.getArrayLength(object, 0));
				}
				break;
			}
			default:
				break;
			}
			
		} catch (IOException e) {
			// Write failures from any branch surface as SnapshotException.
			throw new SnapshotException("Cannot export", e);
		}
		
		
		// Text output offers to open the file in the editor; binary output offers to open it
		// through ActionManager.openFile.
		if (format.fileType == ExportFormat.TXT) {
			if (Dialogs.showQuestionDialog("Output file " + FileUtils.displayPath(outputFile) + " has been created",
					"Acme Analyzer 2026.3.171", new String[] { "Open in Editor{O}", "Close" }, 0) == 0) {
				ActionManager.openInEditor(outputFile);
			}
		} else {
			if (Dialogs.showQuestionDialog("Output file " + FileUtils.displayPath(outputFile) + " has been created",
					"Acme Analyzer 2026.3.171", new String[] { ActionManager.OPEN_FILE_LABEL, "Close" }, 0) == 0) {
				ActionManager.openFile(outputFile);
			}
		}
	}

	@Guarded
	@Nullable
	private static java.awt.Component findExportComponent(@NotNull final ActionContext context) {
		Preconditions2.checkThread();
		final JComponent component = context.getComponent();
		if (component instanceof ActionGroup) {
			final ActionGroup tree = (ActionGroup) component;
			// A tree whose palette is Palette.NONE counts as not exportable.
			return Palette.NONE != tree.getPalette() ? tree : null;
		} else if (component instanceof StatisticsView) {
			return component;
		}
		// Otherwise the nearest enclosing StatisticsView is used; if there is none, the null
		// result disables the action.
		return SwingUtils.getAncestorOfClass(StatisticsView.class, component);
	}

	@Override
	public void prepare(@NotNull final ActionContext context) {
		setEnabled(findExportComponent(context) != null);
	}
}
