/*
 * Builds the quick-info panel for the current selection in a heap snapshot view. For a single
 * object it lists class, generation, address or index and web application. It then adds the
 * allocation stack, the stacks that root the object, export buttons and a text view of arrays or
 * strings. With no single object it describes the context's collector instead. In both cases the
 * objects are marked in a HeapMarker to compute shallow and retained sizes. Stack sections go
 * through StackTracePanel, which renders StackTraceEntry items with ThreadStackBuilder and
 * rebuilds when its filter box changes.
 */
package com.alvero.ak.arrayview;

import com.alvero.actions.ExportValuesAction;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.Labeled;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.al.threadstacks.ThreadNode;
import com.alvero.ak.al.threadstacks.ThreadStackBuilder;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.alloc.GcRootType;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ObjectSetSizer;
import com.alvero.alloc.RootSignature;
import com.alvero.util2.Counter;
import com.alvero.support.CollectionUtils;
import com.alvero.util2.FileAccessException;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ThreadTable;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextQueries;
import com.alvero.ui.context.PropertyKeys;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QuickInfo {

  /**
   * Rows are added in display order, mostly as a label followed by its value; the finished grid is
   * registered under the name quickInfo.
   */
  @NotNull
  public static JPanel createQuickInfo(@NotNull AppComponent2 application, @NotNull ActionContext aContext) {
    GridBuilder builder = new GridBuilder(2, 5);
    Database database = aContext.require(PropertyKeys.tabbedView).getDatabase();

    HeapSnapshot heap = database.getHeap();
    SnapshotData snapshot = heap.getSnapshotData();
    // Zero means no single object is selected, and the selection is then taken from the context's
    // collector.
    int selectedObject = ContextQueries.getObjectCount(aContext);

    // The marker is closed when this block ends, so it serves only the size figures; the sections
    // after it read the heap directly.
    try (HeapMarker bits = heap.createMarker()) {
      if (selectedObject != 0) {
        bits.mark(selectedObject);

        builder.addText("Object class:");
        builder.addText(heap.getClassInfoOf(selectedObject).getPresentableName()).withSpan(1);

        // The generation row is left out whenever a generation filter is set on the heap.
        final boolean hideGen = heap.generationFilter != null;
        if (!hideGen) {
          String genDetails;
          if (heap.hasGenerations()) {
            int gen = heap.getGenerationOrMax(selectedObject);
            genDetails = snapshot.describeGeneration(gen) + " (" + snapshot.describeGenerationRange(gen) + ")";
          } else {
            genDetails = "not available";
          }
          builder.addText("Object generation:");
          builder.addText(genDetails);
        }
        // The label says address only when object ids are recorded and this object's id is
        // non-zero; the value comes from describeObjectId in both cases.
        if (heap.hasOids() && heap.getOid(selectedObject) != 0) {
          builder.addText("Object address:");
        } else {
          builder.addText("Object index:");
        }
        builder.addText(heap.describeObjectId(selectedObject));
        builder.addText("Web application:");
        builder.addText(heap.getWebAppInfo(selectedObject).getDisplayName());

      } else {
        final Labeled collector = aContext.require(PropertyKeys.collector);

        builder.addRowText(collector.getDescription()).withSpan(1);

        // The collector marks its objects into the same marker; an empty result aborts the panel
        // with FileAccessException.
        collector.attach(bits);

        if (bits.isEmpty()) {
          throw new FileAccessException("No objects are selected");
        }
      }

      // Shallow size comes from measure; measureWithListener returns the retained size while the
      // Counter counts the retained objects reported to it.
      ObjectSetSizer r2 = heap.getRetainer();
      long ownSize = r2.measure(bits);
      int objectCount = bits.size();

      Counter c = new Counter();
      long retainedSize = r2.measureWithListener(bits, c);
      int retained = c.getCount();

      builder.addBlankRow();

      // The object count is shown only for a collector selection, since a single object counts
      // one.
      if (selectedObject == 0) {
        builder.addText("Objects:");
        builder.addText(ValueFormatter2.formatCount(objectCount));
      }
      builder.addText("Shallow size:");
      builder.addText(ValueFormatter2.formatCount(ownSize));

      builder.addBlankRow();

      // The wording follows objectCount: exactly one marked object takes the singular label.
      String retainedDescription =
          objectCount == 1 ? "Retained objects (includes the object itself):" : "Retained objects (includes objects themselves):";
      builder.add(new JLabel(retainedDescription));
      builder.addText(ValueFormatter2.formatCount(retained));
      builder.addText("Retained size (includes shallow size):");
      builder.addText(ValueFormatter2.formatCount(retainedSize));
    }

    if (selectedObject != 0) {
      // A zero allocator thread means no allocation record, and the whole allocation section is
      // skipped.
      int allocatorThreadSid = heap.getAllocatorThread(selectedObject);
      if (allocatorThreadSid != 0) {
        builder.addBlankRow();

        long allocatorTime = heap.getAllocatorTimestamp(selectedObject);
        // Only a positive timestamp adds the allocation time and age; otherwise a plain heading is
        // used.
        if (allocatorTime > 0) {
          long objectAge = heap.getAllocationAgeMs(selectedObject);
          builder.addRow(new JLabel("Allocated at " + ValueFormatter2.formatSeconds(allocatorTime)
              + " (object age " + ValueFormatter2.formatSeconds(objectAge) + "), stack:"));
        } else {
          builder.addRowText("Allocation stack:");
        }

        StackTracePanel panel = new StackTracePanel(application, database);
        ThreadRecord thread = (ThreadRecord) snapshot.getThreads().getRecord(allocatorThreadSid);
        int frameIndex = heap.getAllocatorFrameResolved(selectedObject);

        // One entry with null frames, so the stack is built from the resolved allocation frame
        // alone.
        panel.entries.add(new StackTraceEntry(thread, frameIndex, null));
        panel.rebuildStackView();
        builder.addNarrowRow(panel);
      }
    }

    // Root flags of the selected object; the stack section below runs only when a local-variable
    // or JNI-local root bit is set.
    int rootTypesMask = heap.getFlags(selectedObject, false);
    ThreadTable threads = snapshot.getThreads();

    if ((rootTypesMask & (GcRootType.LOCAL_VARIABLE.getMask() | GcRootType.JNI_LOCAL.getMask())) != 0) {
      HashMap<ThreadRecord, ArrayList<RootSignature>> threadsList = new HashMap<ThreadRecord, ArrayList<RootSignature>>();
      // Groups this object's roots by their thread and skips roots whose thread serial is 0.
      for (RootSignature root : heap.getGcRoots()) {
        if (root.rootIndex == selectedObject && root.threadSerial != 0) {
          ThreadRecord serial = (ThreadRecord) threads.getRecord(root.threadSerial);
          ArrayList<RootSignature> roots = CollectionUtils.getOrCreateMapList(threadsList, serial);
          roots.add(root);
        }
      }

      ArrayList<ThreadRecord> threadList = new ArrayList<ThreadRecord>(threadsList.keySet());
      for (ThreadRecord serial : threadList) {
        ArrayList<RootSignature> roots = threadsList.get(serial);
        // Sorts each thread's roots by descending depth: depths 3 and 7 become 7, 3, so
        // roots.get(0) is the deepest root.
        roots.sort(( r1, r2) -> r2.depth - r1.depth);
      }

      builder.addBlankRow();

      // Empty when every matching root lacked a thread serial, even though the flags marked a
      // stack root.
      if (threadList.isEmpty()) {
        builder.addRowText("Position in stack is not available for this object");
      } else {
        StackTracePanel panel = new StackTracePanel(application, database);

        for (ThreadRecord thread : threadList) {
          ArrayList<RootSignature> roots = threadsList.get(thread);
          // The deepest root's depth is the frame the stack starts from, and all roots of that
          // thread are passed along as frames.
          int frameIndex = roots.get(0).depth;

          panel.entries.add(new StackTraceEntry(thread, frameIndex, roots));
        }
        builder.addRowText("Object is on stack(s):");
        builder.addNarrowRow(panel);

        panel.rebuildStackView();
      }
    }

    if (selectedObject != 0) {
      // One button per export mode; pressing it exports this object with that mode.
      ExportValuesAction.ExportMode[] exportModes = ExportValuesAction.getExportModes(heap, selectedObject);
      PreferenceStore globals = application.getRegistry();

      if (exportModes.length != 0) {
        GridBuilder buttons = new GridBuilder(10);
        for (final ExportValuesAction.ExportMode exportMode : exportModes) {
          ActionButton button = new ActionButton(exportMode.title,
              event -> ExportValuesAction.exportObject(application, heap, selectedObject, exportMode));
          buttons.add(button).withGap(10);
        }
        builder.addBlankRow();
        builder.addRow(buttons.build());
      }

      // Readable arrays get the encoding-aware ArrayTextPanel; other objects get a text view only
      // when getStringLength is positive.
      if (CharReader.isReadableArray(heap, selectedObject)) {
        builder.addBlankRow();
        JPanel s = SwingUtils.createPanelWithBorder(new GridBagLayout(),
            BorderFactory.createTitledBorder("Array text presentation"));
        s.add(new ArrayTextPanel(heap, selectedObject, globals),
              new GridConstraints(0, 0, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));
        builder.addNarrowRow(s);
      } else {
        int length = heap.getStringLength(selectedObject);
        if (length > 0) {
          builder.addBlankRow();
          JPanel s = SwingUtils.createPanelWithBorder(new GridBagLayout(),
              BorderFactory.createTitledBorder("Text presentation"));
          s.add(new ArrayDescriptionPanel(heap, selectedObject),
                new GridConstraints(0, 0, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));
          builder.addNarrowRow(s);
        }
      }
    }

    // The vertical spacer is added only when no row takes extra height, so the leftover height
    // goes to the spacer.
    if (!builder.hasWeightY()) {
      builder.addVerticalSpacer();
    }

    JPanel component = UsageStatistics.withName(builder.build(), "quickInfo");
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }

  /**
   * One stack to show: a display name, an id, the frame index to start from and, for stack roots,
   * the roots found in that thread.
   */
  private static class StackTraceEntry {
    @NotNull
    private final String methodName;
    final long methodId;
    private final int frameIndex;
    @Nullable
    private final ArrayList<RootSignature> frames;

    /**
     * The thread's name and threadId fill methodName and methodId.
     */
    public StackTraceEntry(@NotNull ThreadRecord thread, int frameIndex, @Nullable ArrayList<RootSignature> frames) {
      this(thread.getName(), thread.threadId, frameIndex, frames);
    }

    public StackTraceEntry(@NotNull String name, long methodId, int frameIndex, @Nullable ArrayList<RootSignature> frames) {
      this.methodName = name;
      this.methodId = methodId;
      this.frameIndex = frameIndex;
      this.frames = frames;
    }
  }

  /**
   * Entries are filled in by the caller and nothing is drawn until rebuildStackView runs; toggling
   * the Apply filters box runs it again.
   */
  private static class StackTracePanel extends JPanel {
    @NotNull
    final ArrayList<StackTraceEntry> entries = new ArrayList<StackTraceEntry>();

    @NotNull private final AppComponent2 session;
    @NotNull private final Database snapshotContext;

    @Nullable
    JComponent stackView;

    @NotNull final JCheckBox applyFiltersBox;

    public StackTracePanel(@NotNull AppComponent2 session, @NotNull Database snapshotContext) {
      super(new BorderLayout());
      this.session = session;
      this.snapshotContext = snapshotContext;

      // The filter state is kept in the registry under this key and is on by default.
      ConfigFlag applyFiltersFlag = new ConfigFlag(session.getRegistry(), "quickinfo.stack_trace.apply_filters", true);
      applyFiltersBox = CheckBoxBinder.bindCheckBoxWithCallback(ComponentUtils.createCheckBox("Apply filters{A}"),
                                                                applyFiltersFlag, selected -> rebuildStackView());

      add(applyFiltersBox, "South");
    }

    private void rebuildStackView() {
      // A fresh builder is made on each rebuild so the current filter setting applies; each entry
      // becomes one ThreadNode with its stacks as children.
      ThreadStackBuilder stackBuilder = new ThreadStackBuilder(session, snapshotContext, applyFiltersBox.isSelected());
      stackBuilder.setTreeVisible(false);

      IconSet iconSet = session.getThreadPool();
      for (StackTraceEntry entry : entries) {
        ThreadNode node = new ThreadNode(iconSet, entry.methodName, entry.methodId, false);
        stackBuilder.addThread(node);
        node.addChildren(stackBuilder.buildStacks(entry.frameIndex, entry.frames));
      }
      // The old view is removed first so only one stack view sits in the center; revalidate and
      // repaint then lay out and draw the replacement.
      if (stackView != null) {
        remove(stackView);
      }
      stackView = stackBuilder.createPanelWithCopy();
      add(stackView, BorderLayout.CENTER);

      revalidate();
      repaint();
    }
  }
}
