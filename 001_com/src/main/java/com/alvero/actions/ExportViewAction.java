/*
 * Exports the current view to a file in a format the user picks. perform finds the exportable
 * component and limits the formats by its kind: CSV, HTML, zipped HTML, text and XML for trees,
 * image for render panels, and CSV or image for charts. It then asks for a file, runs one export
 * step and offers to open the result. exportComponent chooses a writer by component type and
 * format and writes through a single writer in Strings.CHARSET. Checked exceptions are rethrown
 * unchanged by sneakyThrow, and perform turns an IOException into a SnapshotException.
 */
package com.alvero.actions;

import com.alvero.ui.ActionManager;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.calltree.EventTreePanel.RowTableModel;
import com.alvero.ae.chart.SampleView;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ui.render.RenderPanel;
import com.alvero.ae.summary.SummaryPanel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.treetable.TableCsvWriter;
import com.alvero.ae.treetable.ChartImageExporter;
import com.alvero.ae.treetable.DirectoryZipper;
import com.alvero.ae.treetable.CsvWriter;
import com.alvero.ae.treetable.ExportDialogs;
import com.alvero.ae.treetable.ExportFormat;
import com.alvero.ae.treetable.HtmlTreeTableExporter;
import com.alvero.ae.treetable.ImageExporter;
import com.alvero.ae.treetable.LevelCsvExporter;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.treetable.StackTraceCsvWriter;
import com.alvero.ae.treetable.ComponentTextWriter;
import com.alvero.ae.treetable.TextTableWriter;
import com.alvero.ae.treetable.XmlTableWriter;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.resource.ResourceOpener;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.PooledMarker;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.TimerHolder;
import com.alvero.support.UnexpectedValueException;
import com.alvero.registry.PreferenceStore;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JComponent;

public final class ExportViewAction extends AppAction {
	@NotNull
	private final IconSet icons;
	@NotNull
	private final PreferenceStore preferences;
	@NotNull
	private final MainFrameManager<?> source;
	@NotNull
	private final ResourceOpener resolver;
	
	/**
	 * Works like Runnable but may throw IOException, so both export lambdas can share the caller's
	 * catch.
	 */
	interface ExportStep {
		void run() throws IOException;
	}

	public ExportViewAction(@NotNull final IconSet owner, @NotNull PreferenceStore preferenceStore, @NotNull MainFrameManager<?> source, @NotNull ResourceOpener resolver) {
		icons = owner;
		preferences =preferenceStore;
		this.source = source;
		this.resolver = resolver;
		setName("Export to...{E}");
		setDescription("Export current view");
		setAcceleratorFromText("control S");
	}

	@Override
	public void perform(@NotNull final ActionContext context) {
		// prepare enables the action only when getExportable finds a component, so a null here
		// fails fast.
		final Component component = Preconditions2.requireNonNull(getExportable(context));
		final Palette descriptor = getDescriptor(component);
		TimerHolder<ExportFormat> _format = new TimerHolder<ExportFormat>();
		
		ExportFormat[] allowedTypes;
		if(component instanceof ActionGroup) {
			allowedTypes = new ExportFormat[] {ExportFormat.CSV, ExportFormat.HTML, ExportFormat.HTML_ZIPPED, ExportFormat.TXT, ExportFormat.XML};
		} else if(component instanceof RenderPanel) {
			allowedTypes = new ExportFormat[] {ExportFormat.IMAGE};
		} else {
			allowedTypes = new ExportFormat[] {ExportFormat.CSV, ExportFormat.IMAGE};
		}
		
		// The dialog fills _format with the format the user selected from allowedTypes.
		final File outputFile = ExportDialogs.chooseExportFile(descriptor, allowedTypes, _format, icons, preferences, source);
		if (outputFile == null) {
			return;
		}
		final ExportFormat format = _format.get();
		
		final ExportStep step;
		
		boolean noBackground;
		// Image export of a RenderPanel runs inside a BackgroundTask; every other export runs
		// directly on the calling thread.
		if (component instanceof RenderPanel && format == ExportFormat.IMAGE) {
			noBackground = false;
			final RenderPanel renderPanel = (RenderPanel) component;
			step = ()-> ImageExporter.exportPng(renderPanel, outputFile);
		} else {
			noBackground = true;
			step = ()-> {
				try {
				if (format == ExportFormat.HTML_ZIPPED) {
					// createTempFile reserves a unique name; that file is then deleted and
					// recreated as a directory of the same name to hold the HTML output.
					final File tempDir = File.createTempFile("html_as_zip", ".tmp");
					FileUtils.delete(tempDir);
					FileUtils.mkdirs(tempDir);
					
					final String outputName = FileUtils.baseName(outputFile);
					// The HTML is written inside the temporary directory, and the zip stores its
					// entries under the prefix outputName followed by "/".
					exportComponent(component, ExportFormat.HTML, new File(tempDir, outputName + ".html"), resolver);
					DirectoryZipper.zip(tempDir, outputName + "/", outputFile);
					FileUtils.delete(tempDir);
				} else {
					exportComponent(component, format, outputFile, resolver);
				}
				} catch(Throwable t) {throw sneakyThrow(t);}
			};
		}
		
		if(noBackground) {
			try {
				// exportComponent rethrows an IOException unchecked through sneakyThrow, yet this
				// catch still matches it at run time, so write failures become SnapshotException.
				step.run();
			} catch (IOException e) {
				throw new SnapshotException("Cannot export", e);
			}	
		} else {
			// If the task ends with any status other than COMPLETED, perform returns without the
			// confirmation dialog.
			if(new BackgroundTask("Exporting...", 1, (progress)->{
				progress.setIndeterminate(true);
				try {
					step.run();
				} catch (IOException e) {
					throw new SnapshotException("Cannot export", e);
				}
			}).execute() != BackgroundTask.COMPLETED) return;
		}
		int result = Dialogs.showQuestionDialog("The view has been exported to " + FileUtils.displayPath(outputFile),
				"Acme Analyzer 2026.3.171", new String[] {ActionManager.OPEN_FILE_LABEL, "Close"}, 0);
		
		// Index 0 is the open-file button, which is also the default.
		if (result == 0) {
			ActionManager.openFile(outputFile);
		}
	}
	
	// ------------------------------------------
	// 		Export methods begins
	// ------------------------------------------
	
	public static void exportComponent(final Component component, final ExportFormat format, final File file, @NotNull final ResourceOpener resolver) {
		try (OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), Strings.CHARSET)) {
			if (component instanceof ActionGroup) {
				final ActionGroup tree = (ActionGroup) component;
				if (format == ExportFormat.CSV) {
					// Trees backed by a RowTableModel export two files: the rows go to the chosen
					// file and the stack traces to a sibling file.
					if (tree.getTreeModel() instanceof RowTableModel) {
						final RowTableModel model = (RowTableModel) tree.getTreeModel();
						Database heap = model.getHeap();
						ProfilingSession state = heap.getState();
						PooledMarker options = state.getAgentOptions();
						CsvWriter exporter = new CsvWriter(model.getSnapshot(), heap, options);
						exporter.write(writer);
						
						String outputPath = FileUtils.displayPath(file);
						// The sibling name is the displayed path up to its last '.', plus
						// "-Stacks" and the format's extension; e.g. "/out/calls.csv" gives
						// "/out/calls-Stacks" followed by the CSV extension. A path with no '.'
						// fails the non-negative check.
						int i = Preconditions2.requireNonNegative(outputPath.lastIndexOf('.'));
						File stackFile = new File(outputPath.substring(0, i) + "-Stacks" + format.extension);
						exportTree(state, options, stackFile);
					} else {
						// Other trees are written level by level by LevelCsvExporter.
						final LevelCsvExporter<?> exporter = new LevelCsvExporter<>(tree);
						exporter.writeCsv(writer);
					}
				} else if (format == ExportFormat.HTML) {
					final HtmlTreeTableExporter exporter = new HtmlTreeTableExporter(tree, resolver);
					exporter.writeHtml(writer);
				} else if (format == ExportFormat.TXT) {
					final TextTableWriter txtWriter = new TextTableWriter(tree);
					txtWriter.writeTo(writer);
				} else if (ExportFormat.XML == format) {
					final XmlTableWriter xmlWriter = new XmlTableWriter(tree);
					xmlWriter.writeTo(writer);
				} else {
					throw new UnexpectedValueException(format);
				}
			} else if (component instanceof SampleView) {
				final SampleView chart = (SampleView) component;
				if (format == ExportFormat.CSV) {
					final TableCsvWriter exporter = new TableCsvWriter(chart, writer);
					exporter.write();
				} else if (format == ExportFormat.IMAGE) {
					final ChartImageExporter exporter = new ChartImageExporter(chart, file);
					exporter.export();
				} else {
					throw new UnexpectedValueException(format);
				}
			} else if (component instanceof SummaryPanel) {
				// Summary panels support only text export.
				if (ExportFormat.TXT != format) {
					throw new UnexpectedValueException(format);
				}
				final SummaryPanel summary = (SummaryPanel) component;
				new ComponentTextWriter(summary).write(writer);
			} else {
				throw new UnexpectedValueException(component);
			}
		} catch (Throwable t) {throw sneakyThrow(t);}
	}

	/**
	 * Writes one event table as CSV, using the same CsvWriter as the row-model tree branch.
	 */
	public static void exportTable(final EventTable table, final Database database, final File file, @NotNull PooledMarker options) {
		try (OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), Strings.CHARSET)) {
			final CsvWriter exporter = new CsvWriter(table, database, options);
			exporter.write(writer);
		} catch (Throwable t) {throw sneakyThrow(t);}
	}

	/**
	 * Writes the session's stack traces as CSV; exportComponent uses this for the -Stacks sibling
	 * file.
	 */
	public static void exportTree(@NotNull ProfilingSession state, @NotNull PooledMarker options, @NotNull File file) {
		try (OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), Strings.CHARSET)) {
			final StackTraceCsvWriter exporter = new StackTraceCsvWriter(state, options);
			exporter.write(writer);
		} catch (Throwable t) {throw sneakyThrow(t);}
	}

	@Guarded
	@Nullable
	private static JComponent getExportable(@NotNull final ActionContext context) {
		Preconditions2.checkThread();
		final JComponent component = context.getComponent();
		// SampleView and RenderPanel are taken as they are. Any other component falls back to its
		// nearest SampleView ancestor, or to null, which disables the action.
		return switch (component) {
		case ActionGroup tree -> Palette.NONE != tree.getPalette() ? tree : null;
		case SampleView sw -> sw;
		case RenderPanel rp -> rp;
		default -> SwingUtils.getAncestorOfClass(SampleView.class, component);
		};
	}

	@NotNull
	private static Palette getDescriptor(@NotNull final Component component) {
		// Each non-null result of getExportable is a tree, SampleView or RenderPanel, so the
		// default branch is reached only for other components.
		return switch (component) {
		case ActionGroup tree -> tree.getPalette();
		case SampleView sw -> sw.getPalette();
		case RenderPanel rp -> rp.getPalette();
		default -> throw new UnexpectedValueException(component);
		};
	}

	@Override
	public void prepare(@NotNull final ActionContext context) {
		setEnabled(getExportable(context) != null);
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
		// The RuntimeException return type lets callers write throw sneakyThrow(t), which
		// satisfies the compiler's definite-return rules.
		throw (T) thrown;
	}
}
