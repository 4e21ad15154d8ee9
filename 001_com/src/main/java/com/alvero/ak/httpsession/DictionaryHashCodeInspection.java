/*
 * Reports dictionaries whose entries bunch into a few hash buckets. createOptions builds three
 * number options, and createScanner reads them, runs a BucketStatsCollector over the heap and
 * keeps its per-dictionary stats map. The result tree model then reads that map to show and sort
 * the largest and average bucket sizes for class groups and for single dictionary rows.
 * createOptions must run before createScanner, and the table reads stats only from the latest
 * scan.
 */
package com.alvero.ak.httpsession;

import app.hash.IntMap;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.ReferenceRenderer;
import com.alvero.export.ExportSection;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class DictionaryHashCodeInspection extends BaseInspection {
  private static final String DICTIONARY_TITLE = "Dictionary hash code distribution";
  private static final String DICTIONARY_INSPECTION_TITLE = "Dictionary hash code distribution inspection";

  /**
   * Assigned only in createOptions and null until then, so createScanner depends on the options
   * having been built.
   */
  private InspectionPanel.NumberOption maxObjectCountOption;
  private InspectionPanel.NumberOption minSizeOption;
  private InspectionPanel.NumberOption bucketSizeOption;

  /**
   * Replaced on every createScanner call and null before the first one, so every lookup helper
   * below needs a scan to have run.
   */
  private IntMap<BucketStatsCollector.BucketStats> bucketStats;

  public DictionaryHashCodeInspection(@NotNull AppComponent2 component, @NotNull Database database,
      @NotNull HeapMarker heapMarker, @NotNull InspectionPanel2 uiContext) {
    super(component, DICTIONARY_TITLE, database, heapMarker, "dictionary_hashcode", uiContext);
  }

  protected ResultTreeModel createResultsBuilder() {
    return new DictionaryResultsBuilder(project, getHeapSnapshot());
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker heapMarker) {
    // Argument order is maximum shown count, minimum element count, then bucket-size threshold.
    // The collector does its whole scan in its constructor, so the map is complete when it is
    // taken.
    BucketStatsCollector collector =
        new BucketStatsCollector(heapMarker, maxObjectCountOption.getValue(), minSizeOption.getValue(),
            bucketSizeOption.getValue(), profile);

    bucketStats = collector.bucketStats;
    return collector;
  }

  @Override
  @NotNull
  protected String getDescription() {
    return
        "Find Dictionaries with non-uniformly distributed hash codes.\n\n" +
            "To achieve good Dictionary performance, hash codes of objects used as keys should be uniformly " +
            "distributed. Otherwise, collection access performance degrades due to hash collisions. The inspection " +
            "finds Dictionaries with entries most unevenly distributed among buckets.\n\n" +

            "Possible solution: consider better GetHashCode() implementation for objects used as keys, " +
            "or use wrappers with properly implemented GetHashCode().";
  }

  @Override
  protected Option[] createOptions() {
    // Defaults are 100, 15 and 2; MinSizeOption refuses values under 5 and the bucket threshold
    // refuses values under 1.
    maxObjectCountOption = new MaxObjectCountOption(this, "Show up to ", 100, " dictionaries with biggest buckets", "max-object-count");
    minSizeOption = new MinSizeOption(this, "Skip dictionaries with less than ", 15, " elements", "min-size");
    bucketSizeOption = new BucketSizeThresholdOption(this, "Skip dictionaries with less than ", 2, " elements in any bucket", "bucket-size-threshold");

    return new Option[] {maxObjectCountOption, minSizeOption, bucketSizeOption};
  }

  /**
   * Returns -1 for a referrer with no stats. Every stored average and maximum is at least 1,
   * because each counted bucket holds at least one element, so such rows sort below all measured
   * dictionaries.
   */
  private double averageBucketSizeAt(int dictReferrerId) {
    BucketStatsCollector.BucketStats stats = bucketStats.get(dictReferrerId);
    return stats != null ? stats.avgBucketSize : -1;
  }

  private int maxBucketSizeAt(int dictReferrerId) {
    BucketStatsCollector.BucketStats stats = bucketStats.get(dictReferrerId);
    return stats != null ? stats.maxBucketSize : -1;
  }

  /**
   * Takes the unweighted mean of the per-dictionary averages. Example: averages 2.0 and 5.0 give
   * 3.5, however many elements each dictionary has. Every index in an entry was put into
   * bucketStats by the collector, and an empty entry is rejected through Checks.fail.
   */
  private double averageBucketSizeOf(DictionaryEntry entry) {
    int[] bucketIndeces = entry.bucketIndeces;
    if (bucketIndeces.length == 0) {
      Checks.fail();
    }

    double avgBucketSizeSum = 0;
    for (int bucketIndex : bucketIndeces) {
      avgBucketSizeSum += bucketStats.get(bucketIndex).avgBucketSize;
    }

    return avgBucketSizeSum / bucketIndeces.length;
  }

  /**
   * Largest of the per-dictionary maxima, starting from 0; maxima 3 and 7 give 7.
   */
  private int maxBucketSizeOf(DictionaryEntry entry) {
    int[] bucketIndeces = entry.bucketIndeces;
    if (bucketIndeces.length == 0) {
      Checks.fail();
    }

    int maxBucketSize = 0;
    for (int bucketIndex : bucketIndeces) {
      maxBucketSize = Math.max(maxBucketSize, bucketStats.get(bucketIndex).maxBucketSize);
    }

    return maxBucketSize;
  }

  @Override
  protected ResultView createResultView() {
    return createResultsBuilder();
  }

  private final class DictionaryResultsBuilder extends ResultTreeModel {
    public DictionaryResultsBuilder(@NotNull AppComponent2 component, @NotNull HeapSnapshot memPart) {
      super(component, memPart,
          new ExportSection(DICTIONARY_INSPECTION_TITLE), "Run inspection to see the results");
    }

    private int compareAverageBucketSize(DictionaryEntry de1, DictionaryEntry de2) {
      return MathUtils.compareDouble(averageBucketSizeOf(de1),
          averageBucketSizeOf(de2));
    }

    private int compareMaxBucketSize(DictionaryEntry de1, DictionaryEntry de2) {
      return MathUtils.compare(maxBucketSizeOf(de1),
          maxBucketSizeOf(de2));
    }

    @Override
    protected void addColumns(@NotNull TreeTableColumns<Reference> table) {
      table.addColumn(
          new Column<>("Class Name", new NodeComparator(context),
              new ReferenceRenderer(DictionaryHashCodeInspection.this.project.getThreadPool(), context)));
      // Group rows sort by largest bucket, with ties broken by average. Edge rows sort by their
      // referrer's largest bucket, and a mixed pair compares equal.
      table.addPrimaryColumn(new Column<>("Max. Bucket Size", (reference, reference2) -> {
        if (reference instanceof DictionaryEntry && reference2 instanceof DictionaryEntry) {
          DictionaryEntry dict1 = (DictionaryEntry)reference;
          DictionaryEntry dict2 = (DictionaryEntry)reference2;

          int compareMaxBucketSize = compareMaxBucketSize(dict1, dict2);
          if (compareMaxBucketSize == 0) {
            compareMaxBucketSize = compareAverageBucketSize(dict1, dict2);
          }
          return compareMaxBucketSize;
        } else if (reference instanceof RefEdge && reference2 instanceof RefEdge) {
          RefEdge edge1 = (RefEdge)reference;
          RefEdge edge2 = (RefEdge)reference2;

          int id1 = edge1.getReferrerId();
          int id2 = edge2.getReferrerId();

          return MathUtils.compare(maxBucketSizeAt(id1),
              maxBucketSizeAt(id2));
        }
        return 0;
      }, new FormattedValue<Reference>() {
        @Override
        protected void compute(@NotNull Reference value) {
          if (value instanceof DictionaryEntry) {
            setValue(maxBucketSizeOf((DictionaryEntry)value));
          } else if (value instanceof RefEdge && ((RefEdge)value).getFieldIndex() == -1) {
            setValue(maxBucketSizeAt(((RefEdge)value).getReferrerId()));
          }
        }
      }, "Maximum number of dictionary elements in a single bucket"));
      // Mirrors the primary column: average first, then largest bucket as the tie-breaker.
      table.addColumn(new Column<>("Avg. Bucket Size", (reference, reference2) -> {
        if (reference instanceof DictionaryEntry && reference2 instanceof DictionaryEntry) {
          DictionaryEntry dict1 = (DictionaryEntry)reference;
          DictionaryEntry dict2 = (DictionaryEntry)reference2;

          int compareAvgBucketSize = compareAverageBucketSize(dict1, dict2);
          if (compareAvgBucketSize == 0) {
            compareAvgBucketSize = compareMaxBucketSize(dict1, dict2);
          }
          return compareAvgBucketSize;
        } else if (reference instanceof RefEdge && reference2 instanceof RefEdge) {
          RefEdge edge1 = (RefEdge)reference;
          RefEdge edge2 = (RefEdge)reference2;

          int id1 = edge1.getReferrerId();
          int id2 = edge2.getReferrerId();

          return MathUtils.compareDouble(averageBucketSizeAt(id1),
              averageBucketSizeAt(id2));
        }
        return 0;
      }, new AverageBucketSizeColumn(), "Average number of dictionary elements per bucket"));
      // Counts the dictionaries in a class group; other rows compare equal and show nothing.
      table.addColumn(new Column<>("Dictionaries", (reference, reference2) -> {
        if (reference instanceof DictionaryEntry && reference2 instanceof DictionaryEntry) {
          return MathUtils.compare(((DictionaryEntry)reference).getSize(),
              ((DictionaryEntry)reference2).getSize());
        }
        return 0;
      }, new FormattedValue<Reference>() {
        @Override
        protected void compute(@NotNull Reference value) {
          if (value instanceof DictionaryEntry) {
            setValue(((DictionaryEntry)value).getSize());
          }
        }
      }, "Dictionary count"));
    }

    /**
     * Splits the average into an integer value and a fractional suffix, using the same row rules
     * as the max column.
     */
    private final class AverageBucketSizeColumn extends FormattedValue<Reference> {
      @Override
      protected void compute(@NotNull Reference value) {
        double avgBucketSize;
        if (value instanceof DictionaryEntry) {
          avgBucketSize = averageBucketSizeOf((DictionaryEntry)value);
        } else if (value instanceof RefEdge && ((RefEdge)value).getFieldIndex() == -1) {
          avgBucketSize = averageBucketSizeAt(((RefEdge)value).getReferrerId());
        } else {
          return;
        }

        // The cast truncates toward zero, so 2.75 shows value 2 followed by "." and
        // formatFraction(2.75).
        setValue((long) avgBucketSize);
        setSuffix("." + MathUtils.formatFraction(avgBucketSize));
      }
    }
  }

  /**
   * One result group per dictionary class. The same array serves as the group's ids and as
   * bucketIndeces, and it holds dictionary object indexes, not bucket numbers.
   */
  static final class DictionaryEntry extends ResultGroup {
    final int[] bucketIndeces;

    public DictionaryEntry(ClassRef classRef, int[] rootStructureLocations, @NotNull IconSet iconSet) {
      super(buildTitle(classRef, iconSet), rootStructureLocations, 0, classRef);
      this.bucketIndeces = rootStructureLocations;
    }

    @Override
    protected String getSizeText(int index, int total) {
      // Pluralised count of the total, as "dictionary" or "dictionaries".
      return ValueFormatter2.formatCountWithPlural(total, "dictionary", "dictionaries");
    }
  }
}
