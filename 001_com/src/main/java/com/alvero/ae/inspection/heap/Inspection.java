/*
 * Base class for heap inspections that compute result groups from a marker and show them in a
 * result view. createContent builds the view through createViewTask and wraps it in tabs for GC
 * root paths and the allocation call tree. count clears that view, asks createResult for a
 * FindingsProvider, posts the results back on the event queue and returns the sum of their counts.
 * Most hooks are chains of delegating methods whose last link throws
 * UnsupportedOperationException, so a subclass must override one link of each chain it uses.
 * InspectionResult is the row type for a group, and the two view classes accept results either as
 * a flat table or as a tree.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.ArrayUtil;
import com.alvero.support.CollectionUtils;
import com.alvero.util.EdtUtils;
import com.alvero.ui.Describable;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.RichText;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ui.roots.Filter;
import com.alvero.roots.view.ObjectGroup;
import com.alvero.ui.roots.view.TreeViewBase;
import com.alvero.ui.roots.view.ViewModelBase;
import com.alvero.ae.tabs.AllocationCallTreeTab;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.GcRootPathsTab;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.treetable.Palette;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public abstract class Inspection
  extends InspectionBase
{
  /**
   * Assigned only in createView; getTreeView and count both use it, so the view must be built
   * before either of them is called.
   */
  protected ResultConsumer<HeapItem> resultView;
  
  protected Inspection(@NotNull ServiceComponent serviceComponent, @NotNull String name, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull String id, @NotNull InspectionPanel2 panel)
  {
    super(serviceComponent, name, database, marker, id, panel);
  }
  
  @Override
  @NotNull
  protected JComponent createContent()
  {
    return createComponent();
  }

  /** The result panel, under the name HttpSessionSerializationInspection overrides. */
  @NotNull
  protected JComponent createComponent() { return createView(); }

  /** The result panel; SerializableInspection builds its own. */
  @NotNull
  protected JComponent createView()
  {
    // The view is created before the tabs, which take it as their data source.
    resultView = createViewTask();
    
    // The tabs below the results: paths from GC roots and allocation call tree of the selected objects.
    AnalysisTabs treePanel = new AnalysisTabs(resultView, Arrays.asList(new ViewTab[] { new GcRootPathsTab(project, getHeap()), AllocationCallTreeTab.create(project, snapshot) }), project.getPreferences());
    
    JComponent component = treePanel.getComponent();
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }
  
  @NotNull
  protected final TableScrollPane getTreeView()
  {
    // Casts the view's component to TableScrollPane; a view whose component has another type fails
    // here with ClassCastException.
    TableScrollPane treeView = (TableScrollPane)resultView.getComponent();
    if (treeView == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeView;
  }
  
  @Override
  protected final int count(@NotNull MemPartMarker marker)
  {
    if (marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Empties the view on the event thread, or right away when already on it, so the old rows are
    // gone while the new results are computed.
    EdtUtils.runOnEdtOrNow(() -> resultView.accept(ObjectGroup.EMPTY3, false));
    
    // The provider does its work here, on the calling thread; its results reach the view later, on
    // the event thread.
    final FindingsProvider provider = createResult(marker);
    EventQueue.invokeLater(() ->
    {
      // When isFlat is true, InspectionResultView expands every row, while InspectionTreeView's
      // accept rejects true.
      resultView.accept(provider.getResults(), isFlat());
    });
    int total = 0;
    // Returns the sum of each result's getCount; for example, a single root row with 7 strings
    // gives 7, and an empty result array gives 0.
    for (InspectionResult result : provider.getResults())
    {
      total += result.getCount();
    }
    return total;
  }
  
  /** The heap of the inspected snapshot. */
  @NotNull
  protected final Heap getHeap()
  {
    return snapshot.requireMemPart();
  }

  /**
   * The default false suits InspectionTreeView, whose accept requires it; flat inspections
   * override this.
   */
  protected boolean isFlat()
  {
    return false;
  }
  
  /** The result view; subclasses create it under one of these names. */
  protected ResultConsumer<HeapItem> createViewTask() { return createResultsSource(); }

  protected ResultConsumer<HeapItem> createResultsSource() { return createNode(); }

  protected ResultConsumer<HeapItem> createNode() { return createViewFactory(); }

  protected ResultConsumer<HeapItem> createViewFactory() { return createResultsFactory(); }

  protected ResultConsumer<HeapItem> createResultsFactory() { return createModel(); }

  protected ResultConsumer<HeapItem> createModel() { return createDefaultView(); }

  protected ResultConsumer<HeapItem> createDefaultView() { return createResultPanel(); }

  protected ResultConsumer<HeapItem> createResultPanel() { return createRunner(); }

  protected ResultConsumer<HeapItem> createRunner() { return createResultsView(); }

  protected ResultConsumer<HeapItem> createResultsView() { return createTreeModel(); }

  /**
   * End of the chain: a subclass that overrides none of the methods above fails here when
   * createView runs.
   */
  protected ResultConsumer<HeapItem> createTreeModel() { throw new UnsupportedOperationException(getClass().getName() + " creates no result view"); }
  
  /** The results for the marker; subclasses compute them under one of these names. */
  protected FindingsProvider createResult(@NotNull MemPartMarker marker) { return createChecker(marker); }

  protected FindingsProvider createChecker(@NotNull MemPartMarker marker) { return createAnalyzer(marker); }

  protected FindingsProvider createAnalyzer(@NotNull MemPartMarker marker) { return computeResults(marker); }

  protected FindingsProvider computeResults(@NotNull MemPartMarker marker) { return findDuplicates(marker); }

  protected FindingsProvider findDuplicates(@NotNull MemPartMarker marker) { return createFinder(marker); }

  protected FindingsProvider createFinder(@NotNull MemPartMarker marker) { return createScanner(marker); }

  /**
   * End of the chain: a subclass that overrides none of these methods fails here when count runs.
   */
  protected FindingsProvider createScanner(@NotNull MemPartMarker marker) { throw new UnsupportedOperationException(getClass().getName() + " computes no results"); }
  
  @Override
  @NotNull
  protected TitledScrollPane createTask()
  {
    // Returns the view's own scroll pane, so createView must have run first.
    TableScrollPane treeView = getTreeView();
    if (treeView == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeView;
  }
  
  /**
   * A group of heap objects, given by their indices, shown as one row. Each hook below passes down
   * a chain of names to the ObjectGroup method, so a subclass may override any link; overriding
   * getChildCount also changes what the default getCount returns.
   */
  public static class InspectionResult
    extends ObjectGroup
  {
    @NotNull
    public static final InspectionResult[] EMPTY = new InspectionResult[0];

    /** EMPTY under the names the finders use. */
    public static final InspectionResult[] EMPTY_RESULTS = EMPTY, EMPTY_ARRAY = EMPTY;
    @Nullable
    public final ClassName className;
    
    public InspectionResult(RichText title, int[] indices, long size, @Nullable ClassName className)
    {
      // The group covers the whole indices array, from 0 to indices.length, and size is passed on
      // as the group's total size.
      super(title, indices, 0, indices.length, size);
      this.className = className;
    }
    
    /**
     * Writes the icon, then a DPI-scaled gap, then the title into text.
     */
    protected static void appendTitle(@NotNull RichText text, @NotNull String title, @NotNull IconSet icons)
    {
      if (text == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (title == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (icons == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }
      text.addIcon(icons.icon);
      text.addSpacer(DpiScale.iconGap);
      text.addText(title);
    }
    
    @NotNull
    protected static RichText titleFor(@NotNull ClassName className, @NotNull IconSet icons)
    {
      if (className == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (icons == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      RichText text = new RichText();
      // Uses the class's full name as the title.
      appendTitle(text, className.getFullName(), icons);
      if (text == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return text;
    }
    
    protected static void appendClassName(@NotNull RichText text, @NotNull String title, @NotNull IconSet icons) { appendTitle(text, title, icons); }

    /** titleFor under the names the result classes call. */
    @NotNull
    protected static RichText buildLabel(@NotNull ClassName className, @NotNull IconSet icons) { return titleFor(className, icons); }

    @NotNull
    protected static RichText createIcon(@NotNull ClassName className, @NotNull IconSet icons) { return titleFor(className, icons); }

    @NotNull
    protected static RichText iconFor(@NotNull ClassName className, @NotNull IconSet icons) { return titleFor(className, icons); }

    @NotNull
    protected static RichText createTitle(@NotNull ClassName className, @NotNull IconSet icons) { return titleFor(className, icons); }

    @NotNull
    protected static RichText createClassLabel(@NotNull ClassName className, @NotNull IconSet icons) { return titleFor(className, icons); }

    @NotNull
    protected static RichText createLabel(@NotNull ClassName className, @NotNull IconSet icons) { return titleFor(className, icons); }

    @NotNull
    protected static RichText createHeader(@NotNull ClassName className, @NotNull IconSet icons) { return titleFor(className, icons); }

    protected static RichText nameOf(@NotNull ClassName className, @NotNull IconSet icons) { return titleFor(className, icons); }

    protected static RichText nameFor(@NotNull ClassName className, @NotNull IconSet icons) { return titleFor(className, icons); }

    /** The value the group was made with (its total size): a distance, a path count or a waste, by inspection. */
    public long getValue()
    {
      return getTotalSize();
    }

    /**
     * getDistance and getRetainedSize return the same total size as getValue.
     */
    public long getDistance()
    {
      return getTotalSize();
    }

    public long getRetainedSize() { return getTotalSize(); }

    /**
     * getInstanceCount and getObjectCount count child rows, so they follow any getChildCount
     * override.
     */
    public int getInstanceCount()
    {
      return getChildCount();
    }

    public int getObjectCount() { return getChildCount(); }

    /** The label of a range of the group's objects; subclasses override it under one of these names. */
    @Override
    protected String describeRange(int offset, int count)
    {
      // Passes through formatLabel, formatCount, describeRow, describeEntry, describeCount and
      // describe to ObjectGroup.describeRange; the first override on that path wins.
      return formatLabel(offset, count);
    }

    protected String formatLabel(int offset, int count)
    {
      return formatCount(offset, count);
    }

    protected String formatCount(int offset, int count)
    {
      return describeRow(offset, count);
    }

    protected String describeRow(int offset, int count)
    {
      return describeEntry(offset, count);
    }

    protected String describeEntry(int offset, int count)
    {
      return describeCount(offset, count);
    }

    protected String describeCount(int offset, int count)
    {
      return describe(offset, count);
    }

    protected String describe(int offset, int count)
    {
      return super.describeRange(offset, count);
    }

    /**
     * The default chain runs through getPriority, getCopyCount and getDepth, then getChildCount,
     * and ends at ObjectGroup's child count.
     */
    public int getCount()
    {
      return getPriority();
    }

    /** getCount under the name LeakedLoaderProvider overrides (the legitimate loaders' group reports 0). */
    public int getPriority()
    {
      return getCopyCount();
    }

    /** getCount under the names subclasses override. */
    public int getCopyCount()
    {
      return getDepth();
    }

    public int getDepth()
    {
      return getChildCount();
    }

    /** The child row; subclasses override it under one of these names. */
    @Override
    @NotNull
    public HeapItem getChild(int index)
    {
      // Goes through getNode, getElement and getEntry to ObjectGroup.getChild.
      return getNode(index);
    }

    @NotNull
    public HeapItem getNode(int index)
    {
      return getElement(index);
    }

    @NotNull
    public HeapItem getElement(int index)
    {
      return getEntry(index);
    }

    @NotNull
    public HeapItem getEntry(int index) { return super.getChild(index); }

    /** The number of child rows, under the name PrimitiveTypeInspection's groups override. */
    @Override
    public int getChildCount() { return getEntryCount(); }

    public int getEntryCount() { return super.getChildCount(); }

    /** The selection that actions open, under the name PrimitiveTypeInspection's results override. */
    @Override
    public Describable toNode() { return createSelectionAction(); }

    /**
     * Ends the toNode chain at ObjectGroup.toNode.
     */
    public Describable createSelectionAction() { return super.toNode(); }

    /** The group's objects as a selection that actions open (toNode under the name DuplicateGroup calls). */
    @NotNull
    public Describable getProject()
    {
      return toNode();
    }
    
    @Nullable
    public ClassName getClassName()
    {
      return className;
    }
    
    @NotNull
    public static InspectionResult[] toArray(@NotNull List<? extends InspectionResult> list)
    {
      if (list == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Returns an array holding the list's elements in order; an empty list gives an empty array.
      InspectionResult[] array = list.toArray(new InspectionResult[0]);
      if (array == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return array;
    }

    @NotNull
    public static InspectionResult[] fromList(@NotNull List<? extends InspectionResult> list) { return toArray(list); }
  }
  
  public static class InspectionResultView
    extends ViewModelBase
    implements Inspection.ResultPanel
  {
    public InspectionResultView(@NotNull ServiceComponent serviceComponent, @NotNull Heap heap, @NotNull Palette palette, @NotNull String emptyText)
    {
      // The base view gets no filters.
      super(serviceComponent, heap, new Filter[0], palette, emptyText, flags);
    }

    /** The result tree (treeTable), under the name PrimitiveTypeInspection's view uses. */
    @NotNull
    protected final ActionGroup<HeapItem> tree = treeTable;

    /** The columns of the result table; subclasses add them under one of these names. */
    protected void populateColumns(@NotNull ColumnSet<HeapItem> columns) { addColumns(columns); }

    protected void addColumns(@NotNull ColumnSet<HeapItem> columns) { configureColumns(columns); }

    /**
     * A subclass must override configureColumns or a later link; DuplicateStringsInspection's
     * ResultModel overrides configureColumns.
     */
    protected void configureColumns(@NotNull ColumnSet<HeapItem> columns) { populate(columns); }

    protected void populate(@NotNull ColumnSet<HeapItem> columns) { buildColumns(columns); }

    protected void buildColumns(@NotNull ColumnSet<HeapItem> columns) { defineColumns(columns); }

    protected void defineColumns(@NotNull ColumnSet<HeapItem> columns) { throw new UnsupportedOperationException(getClass().getName() + " adds no columns"); }
    
    @Override
    public final void accept(HeapItem[] newItems, boolean expand)
    {
      // Replaces the rows rather than adding to them, then refreshes; expand, which count passes
      // from isFlat, opens every row.
      items.clear();
      CollectionUtils.addAll(items, newItems);
      model.refresh();
      if (expand) {
        model.expandAll();
      }
    }
  }
  
  public static class InspectionTreeView
    extends TreeViewBase
    implements Inspection.ResultPanel
  {
    public InspectionTreeView(@NotNull ServiceComponent serviceComponent, @NotNull Heap heap, @NotNull Palette palette, @NotNull String emptyText)
    {
      super(serviceComponent, heap, ArrayUtil.EMPTY_ARRAY, palette, emptyText);
    }

    /** The columns of the result tree; subclasses add them under one of these names. */
    protected void populateColumns(@NotNull ColumnSet<HeapItem> columns) { buildColumns(columns); }

    /**
     * End of the tree view's column chain; subclasses override populateColumns or buildColumns.
     */
    protected void buildColumns(@NotNull ColumnSet<HeapItem> columns) { throw new UnsupportedOperationException(getClass().getName() + " adds no columns"); }
    
    @Override
    public final void accept(HeapItem[] newItems, boolean flat)
    {
      // This view only accepts tree results (its inspections keep isFlat false); a flat result fails the precondition.
      Preconditions2.requireFalse(flat);
      // Hands the items to the selection and refreshes the tree model so they show.
      selection.accept(newItems);
      treeModel.refresh();
    }
  }
  
  /** The result views (both implement it). */
  public interface ResultPanel extends ResultConsumer<HeapItem> {}

  /**
   * Adds accept to a TreeDataSource: the items replace what the view showed, and flat says whether
   * they form a flat list.
   */
  public static abstract interface ResultConsumer<T>
    extends TreeDataSource<T>
  {
    public abstract void accept(HeapItem[] items, boolean flat);
  }
}
