/*
 * Plugs the duplicate-string search into the inspection base class. createOptions builds the two
 * numeric options, and createResult reads their values and runs DuplicateStringFinder over the
 * marker. createViewTask supplies a table model whose String, Duplicates and Waste columns show
 * the finder's root row and its per-text groups. isFlat returns true, which makes the base view
 * expand every row when results arrive, and getEmptyMessage explains the empty result a Portable
 * Heap Dump gives.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Utils;
import com.alvero.ui.RichText;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.roots.view.ObjectGroup;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

public final class DuplicateStringsInspection
  extends Inspection
{
  private static final String NAME = "Duplicate strings";
  private static final String TITLE = "Duplicate strings inspection";
  private InspectionPanel.NumericOption minDuplicatesOption;
  private InspectionPanel.NumericOption wasteOption;
  
  public DuplicateStringsInspection(@NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker, @NotNull InspectionPanel2 panel)
  {
    super(serviceComponent, "Duplicate strings", database, marker, "duplicate-strings", panel);
  }
  
  @Override
  protected boolean isFlat()
  {
    // Returning true makes Inspection.count call the view's accept with expand set, so the root
    // row opens and shows its groups.
    return true;
  }
  
  protected InspectionResultView createResultsTask()
  {
    return new ResultModel(getHeap());
  }
  
  @Override
  @NotNull
  protected String getEmptyMessage()
  {
    // Matches the finder, which returns no results for a Portable Heap Dump; other snapshots fall
    // back to the base message.
    if (snapshot.isPhd()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }
    String message = super.getEmptyMessage();
    if (message == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return message;
  }
  
  @Override
  protected FindingsProvider createResult(@NotNull MemPartMarker marker)
  {
    if (marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Reads the two fields that createOptions assigns; they stay null until it has run.
    return new DuplicateStringFinder(marker, minDuplicatesOption.getIntValue(), wasteOption.getIntValue());
  }
  
  @Override
  @NotNull
  protected String getDescription()
  {
    return "Find java.lang.String with identical text values.\nProblem: duplicate strings waste memory.\nPossible solution: share string instances via pooling or using intern().";
  }
  
  @Override
  protected InspectionPanel.Option[] createOptions()
  {
    // Defaults to 2, and validateValue rejects anything below 2, since a single string has no
    // duplicate.
    minDuplicatesOption = new InspectionPanel.NumericOption("Minimum number of duplicates:", 2, null, "min-duplicates")
    {
      @Override
      protected String validateValue(int value)
      {
        if (value < 2) {
          return "The value must be 2 or bigger";
        }
        return null;
      }
    };
    wasteOption = new InspectionPanel.MinWasteOption();
    
    return new InspectionPanel.Option[] { minDuplicatesOption, wasteOption };
  }
  
  @Override
  protected InspectionResultView createViewTask()
  {
    // Overriding the first link of the base class's chain of view factories means its throwing
    // last link is not reached.
    return createResultsTask();
  }
  
  private final class ResultModel
    extends InspectionResultView
  {
    public ResultModel(Heap heap)
    {
      // The palette is keyed by the inspection title, and the last argument is the text shown
      // before any run.
      super(DuplicateStringsInspection.this.project, heap, new Palette("Duplicate strings inspection"), "Run inspection to see the results");
    }
    
    @Override
    protected void configureColumns(@NotNull ColumnSet<HeapItem> columns)
    {
      if (columns == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      columns.add(new TreeColumn<>("String", new NodeComparator(heap), new ValueTextRenderer(DuplicateStringsInspection.this.project.getIcons(), heap)));
      
      // Sorts by string count only when both rows are text groups; any other pair, such as one
      // involving the root row, compares as equal.
      columns.add(new TreeColumn<>("Duplicates", (first, second) ->
      {
        if (((first instanceof DuplicateStringsInspection.DuplicateStringResult)) && ((second instanceof DuplicateStringsInspection.DuplicateStringResult))) {
          return Utils.compare(((DuplicateStringsInspection.DuplicateStringResult)first).count, ((DuplicateStringsInspection.DuplicateStringResult)second).count);
        }
        return 0;
      }, new ValueBar()
      {
        protected void setFromItem(@NotNull HeapItem item)
        {
          if (item == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          // Both result types are InspectionResults, so the root shows the count of all duplicate
          // strings and each group shows its own string count. A zero count leaves the bar unset.
          if ((item instanceof Inspection.InspectionResult))
          {
            long count = ((Inspection.InspectionResult)item).getCount();
            if (count > 0L) {
              setValue(count);
            }
          }
        }
        
        @Override
        protected void setFromObject(@NotNull Object value)
        {
          if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          setFromItem((HeapItem)value);
        }
      }, "Duplicate string count"));
      
      // Waste, added through addAndSelect, compares text groups by their waste in bytes and, as
      // above, treats any other pair as equal.
      columns.addAndSelect(new TreeColumn<>("Waste", (first, second) ->
      {
        if (((first instanceof DuplicateStringsInspection.DuplicateStringResult)) && ((second instanceof DuplicateStringsInspection.DuplicateStringResult))) {
          return Utils.compareLong(((DuplicateStringsInspection.DuplicateStringResult)first).waste, ((DuplicateStringsInspection.DuplicateStringResult)second).waste);
        }
        return 0;
      }, new ValueBar()
      {
        protected void setFromItem(@NotNull HeapItem item)
        {
          if (item == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          long waste;
          // The root row and the group rows keep waste in separate fields, so each type is read on
          // its own branch; zero waste leaves the bar empty.
          if ((item instanceof DuplicateStringsInspection.DuplicateStringResult))
          {
            waste = ((DuplicateStringsInspection.DuplicateStringResult)item).waste;
            if (waste > 0L) {
              setValue(waste);
            }
          }
          else if ((item instanceof DuplicateStringsInspection.AllDuplicatesResult))
          {
            waste = ((DuplicateStringsInspection.AllDuplicatesResult)item).waste;
            if (waste > 0L) {
              setValue(waste);
            }
          }
        }
        
        @Override
        protected void setFromObject(@NotNull Object value)
        {
          if (value == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          setFromItem((HeapItem)value);
        }
      }, "Memory waste (in bytes)"));
    }
  }
  
  /**
   * A row for one repeated text: its objects are the strings with that text, it has no child rows,
   * and it reports its string count and its waste.
   */
  static final class DuplicateStringResult
    extends Inspection.InspectionResult
  {
    private final long waste;
    private final int count;
    
    public DuplicateStringResult(String value, int[] indices, long waste)
    {
      // The label is the text in double quotes; the size passed on is 0 and there is no class
      // name.
      super(label(value), indices, 0L, null);
      this.waste = waste;
      count = indices.length;
    }
    
    @Override
    protected String formatLabel(int index, int size)
    {
      // Labels a range of the group's strings, for example "3 strings".
      return size + " strings";
    }
    
    @Override
    public int getCount()
    {
      return count;
    }
    
    @Override
    public int getChildCount()
    {
      // Zero children make the row a leaf, so there is no valid index for getChild, which throws.
      return 0;
    }
    
    @Override
    @NotNull
    public HeapItem getChild(int index)
    {
      throw new UnsupportedOperationException();
    }
    
    private static RichText label(String value)
    {
      RichText text = new RichText();
      text.addText("\"").addText(value).addText("\"");
      return text;
    }
  }
  
  /**
   * The root row: its objects are every string in a kept group, its children are those groups, and
   * its waste is their sum.
   */
  static final class AllDuplicatesResult
    extends Inspection.InspectionResult
  {
    private final ObjectGroup[] groups;
    private final long waste;
    private final int count;
    
    public AllDuplicatesResult(int[] indices, @NotNull ObjectGroup[] groups, long waste)
    {
      super(rootLabel(), indices, 0L, null);
      if (groups == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      this.groups = groups;
      count = indices.length;
      this.waste = waste;
    }
    
    @Override
    public int getChildCount()
    {
      return groups.length;
    }
    
    @Override
    @NotNull
    public HeapItem getChild(int index)
    {
      // An index outside groups throws ArrayIndexOutOfBoundsException; a null slot is reported as
      // IllegalStateException.
      ObjectGroup group = groups[index];
      if (group == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return group;
    }
    
    @Override
    protected String formatLabel(int index, int size)
    {
      return TimeLabels.countLabel(size, "string");
    }
    
    @Override
    public int getCount()
    {
      return count;
    }
    
    private static RichText rootLabel()
    {
      RichText text = new RichText();
      text.addText("<All duplicate strings>");
      return text;
    }
  }
}
