/*
 * Runs a HashMapChunkFinder over the inspected object set and shows the maps it reports in a tree
 * grouped by class, with maximum chunk size, average chunk size and map count columns. inspect()
 * reads the three option values, so createOptions() must already have run, and it keeps the
 * finder's stats map in chunkStats. The column comparators and renderers read that map through the
 * four size helpers: map rows go through their chunkIndexes, and class group rows go through their
 * type id. The "Max. Chunk Size" column is the default sort column.
 */
package com.alvero.ae.v.inspections;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.model.ObjectRef;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.heap.ClassGroupNode;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.heap.HeapTreeNode;
import com.alvero.snapshot.sets.IdSet;
import com.alvero.ui.NumberCellRenderer;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.heapviews.columns.ClassNameComparator;
import com.alvero.ui.heapviews.columns.ClassNameRenderer;
import com.alvero.ui.inspection.InspectionOptions;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ui.table.TreeTableColumn;
import com.alvero.ui.text.Plurals;
import com.alvero.ui.view.ViewDescriptor;
import com.alvero.util.Utils;

import app.hash.IntObjectMap;

public final class HashMapDistributionInspection extends HeapInspection {
  private static final String NAME = "Hash map hash code distribution";
  private static final String INSPECTION_NAME = NAME + " inspection";

  /**
   * The three options are assigned in createOptions() and read in inspect(), so they stay null
   * until the options are built.
   */
  private InspectionOptions.IntOption maxObjectCountOption;
  private InspectionOptions.IntOption minSizeOption;
  private InspectionOptions.IntOption minMaxChunkSizeOption;
  /**
   * Null until inspect() runs and replaced on every run. The size helpers look it up both with
   * entries of HashMapNode.chunkIndexes and with ClassGroupNode type ids.
   */
  private IntObjectMap<HashMapChunkFinder.ChunkStats> chunkStats;

  public HashMapDistributionInspection(@NotNull Session session, @NotNull DatabaseTable dbTable, @NotNull IdSet includingSet, @NotNull InspectionPanel panel) {
    super(session, NAME, dbTable, includingSet, "hash-map", panel) ;
  }


  protected ClassResultsView createClassView() {
    return new HashMapDistributionResults(getMemory());
  }

  private final class HashMapDistributionResults extends ClassResultsView {
    public HashMapDistributionResults(HeapMemory memory) {
      super(HashMapDistributionInspection.this.session, memory, new ViewDescriptor(INSPECTION_NAME), "Run inspection to see the results");
    }

    /**
     * Used as the tie-breaker in the max-chunk comparator. The average-chunk comparator uses
     * compareMaxChunk the other way round.
     */
    private int compareAverageChunk(HashMapNode o1, HashMapNode o2) {
      return Utils.compareDouble(averageChunkSize(o1), averageChunkSize(o2));
    }

    private int compareMaxChunk(HashMapNode o1, HashMapNode o2) {
      return Utils.compare(maxChunkSize(o1), maxChunkSize(o2));
    }

    @Override
    protected void addColumns(@NotNull ActionGroup<HeapTreeNode> tree) {
      tree.addColumn(new TreeTableColumn<HeapTreeNode>("Class Name", new ClassNameComparator(memory), new ClassNameRenderer(HashMapDistributionInspection.this.session.getContext(), memory)));

      // This is the default sort column. Rows with equal maximum chunk size fall back to their
      // average chunk size.
      tree.addSortColumn(new TreeTableColumn<HeapTreeNode>("Max. Chunk Size",
                        (o1, o2) -> {
                          // Two map rows compare by maximum and then by average. Two class group
                          // rows compare by the stats stored for their type ids. Any mixed pair
                          // counts as equal.
                          if (o1 instanceof HashMapNode && o2 instanceof HashMapNode) {
                            int c = compareMaxChunk((HashMapNode)o1, (HashMapNode)o2);
                            return c == 0 ? compareAverageChunk((HashMapNode)o1, (HashMapNode)o2) : c;
                          }

                          if (o1 instanceof ClassGroupNode && o2 instanceof ClassGroupNode) {
                            final int o1id = ((ClassGroupNode)o1).getTypeId();
                            final int o2id = ((ClassGroupNode)o2).getTypeId();
                            // maxChunkSizeAt gives -1 for a type id with no stats, so such groups
                            // sort below groups whose stored maximum is 0 or more.
                            return Utils.compare(maxChunkSizeAt(o1id), maxChunkSizeAt(o2id));
                          }

                          return 0;
                        },
                        new NumberCellRenderer() {
                          protected void showNode(@NotNull HeapTreeNode node) {
                            if (node instanceof HashMapNode) {
                              showNumber(maxChunkSize((HashMapNode)node));
                            } else if (node instanceof ClassGroupNode) {
                              // Only group nodes with group index -1 get a number. Other grouping
                              // levels leave the cell empty.
                              if (((ClassGroupNode)node).getGroupIndex() == -1) {
                                showNumber(maxChunkSizeAt(((ClassGroupNode)node).getTypeId()));
                              }
                            }
                          }

                          @Override
                          protected void showValue(@NotNull Object value) {
                            showNode((HeapTreeNode)value);
                          }
                        }, "Maximum number of map elements in a single chunk"));

    // Mirrors the max column: average first, then maximum as the tie-breaker. Class groups compare
    // only by their stored average.
    tree.addColumn(new TreeTableColumn<HeapTreeNode>("Avg. Chunk Size", (o1, o2) -> {
            if (o1 instanceof HashMapNode && o2 instanceof HashMapNode) {
              int c = compareAverageChunk((HashMapNode)o1, (HashMapNode)o2);
              return c == 0 ? compareMaxChunk((HashMapNode)o1, (HashMapNode)o2) : c;
            }

            if (o1 instanceof ClassGroupNode && o2 instanceof ClassGroupNode) {
              final int o1id = ((ClassGroupNode)o1).getTypeId();
              final int o2id = ((ClassGroupNode)o2).getTypeId();
              return Utils.compareDouble(averageChunkSizeAt(o1id), averageChunkSizeAt(o2id));
            }

            return 0;
          },
          this.new AvgChunkColumn(), "Average number of map elements per chunk"));


    // Only map rows are ordered by map count. Group rows are all equal here, and their cells stay
    // blank.
    tree.addColumn(new TreeTableColumn<HeapTreeNode>("Maps",
                      (o1, o2) -> {
                        if (o1 instanceof HashMapNode && o2 instanceof HashMapNode) {
                          return Utils.compare(((HashMapNode)o1).getObjectCount(), ((HashMapNode)o2).getObjectCount());
                        }
                        return 0;
                      },
                      new NumberCellRenderer() {
      protected void showNode(@NotNull HeapTreeNode node) {
        if (node instanceof HashMapNode) {
          showNumber(((HashMapNode) node).getObjectCount());
        }
      }

      @Override
      protected void showValue(@NotNull Object value) {
        showNode((HeapTreeNode)value);
      }
    }, "Map count"));
    }

    /**
     * Splits the double into a whole-number part and a decimal suffix, because showNumber takes an
     * integer. For example, 2.75 shows 2 followed by "." + Utils.decimals(2.75). The (long) cast
     * truncates toward zero, so the -1 "no stats" value shows as -1.
     */
    private final class AvgChunkColumn extends NumberCellRenderer {
      protected void showNode(@NotNull HeapTreeNode node) {
        final double avg;
        if (node instanceof HashMapNode) {
          avg = averageChunkSize((HashMapNode)node);
        } else if (node instanceof ClassGroupNode && ((ClassGroupNode)node).getGroupIndex() == -1) {
          avg = averageChunkSizeAt(((ClassGroupNode)node).getTypeId());
        } else {
          // Nodes that are neither map rows nor top-level class groups leave the cell empty.
          return;
        }

        showNumber((long)avg);
        setSuffix("." + Utils.decimals(avg));
      }

      @Override
      protected void showValue(@NotNull Object value) {
        showNode((HeapTreeNode)value);
      }
    }
  }

  /**
   * Returns -1 when chunkStats has no entry for the id. It expects inspect() to have assigned
   * chunkStats first.
   */
  private double averageChunkSizeAt(int nodeId) {
    final HashMapChunkFinder.ChunkStats stats = chunkStats.get(nodeId);
    return stats != null ? stats.averageSize : -1;
  }

  private int maxChunkSizeAt(int nodeId) {
    final HashMapChunkFinder.ChunkStats stats = chunkStats.get(nodeId);
    return stats != null ? stats.maxSize : -1;
  }

  /**
   * Takes an unweighted mean of the per-chunk averages. For example, chunks with averages 2.0 and
   * 4.0 give 3.0. Every index must have a stats entry. An empty index array gives 0.0 / 0, which
   * is NaN.
   */
  private double averageChunkSize(HashMapNode o) {
    final int[] indices = com.alvero.annotations.Checks.notNull(o.chunkIndexes);

    double sum = 0.0;
    for (int index : indices) {
      sum += chunkStats.get(index).averageSize;
    }
    return sum / indices.length;
  }

  /**
   * The running maximum starts at 0, so an empty index array yields 0. For example, chunk maxima 3
   * and 7 give 7.
   */
  private int maxChunkSize(HashMapNode o) {
    final int[] indices = com.alvero.annotations.Checks.notNull(o.chunkIndexes);

    int max = 0;
    for (int index : indices) {
      max = Math.max(max, chunkStats.get(index).maxSize);
    }
    return max;
  }

  @Override
  protected InspectionResult inspect(@NotNull IdSet superSet) {
    // Passes the maps-to-show limit, the minimum map size and the minimum largest-chunk size, in
    // that order, plus the profiling settings.
    final HashMapChunkFinder inspection =
      new HashMapChunkFinder(superSet, maxObjectCountOption.getValue(), minSizeOption.getValue(), minMaxChunkSizeOption.getValue(), settings);
    // The stats are kept after the finder returns so that later cell rendering and sorting can
    // look them up.
    chunkStats = inspection.stats;
    return inspection;
  }

  @Override
  @NotNull
  protected String getDescription() {
    return
      "Find hash maps with non-uniformly distributed hash codes.\n\n" +
      "To achieve good hash map performance, hash codes of objects used as keys should be uniformly distributed. " +
      "Otherwise, map access performance degrades due to hash collisions. The inspection finds maps with entries most unevenly distributed among chunks.\n\n" +
      "Possible solution: consider better hashCode() implementation for objects used as keys, or use wrappers with properly implemented hashCode().";
  }

  @Override
  protected InspectionOptions.Option[] createOptions() {
    // Defaults to 100 and rejects anything below 1. validate() returns null for an accepted value
    // and a message otherwise.
    maxObjectCountOption = new InspectionOptions.IntOption("Show up to ", 100, " maps with biggest number of elements in one chunk", "max-object-count") {
      @Override
      protected String validate(int val) {
        if (val < 1) return "The value must be 1 or bigger";
        return null;
      }
    };
    // Defaults to 15. Values below 5 are rejected.
    minSizeOption = new InspectionOptions.IntOption("Skip maps with less than ", 15, " elements", "min-size") {

      @Override
      protected String validate(int val) {
        if (val < 5) return "The value must be 5 or bigger";
        return null;
      }

    };

    // Defaults to 2 and requires at least 1.
    minMaxChunkSizeOption = new InspectionOptions.IntOption("Skip maps with less than ", 2, " elements in any chunk", "min-max-chunk-size") {

      @Override
      protected String validate(int val) {
        if (val < 1) return "The value must be 1 or bigger";
        return null;
      }

    };

    return new InspectionOptions.Option[] {maxObjectCountOption,
      minSizeOption,
      minMaxChunkSizeOption};
  }

  /**
   * The chunk index array is passed to ResultNode as its content with a metric of 0. The same
   * array is kept in chunkIndexes for the size helpers.
   */
  static final class HashMapNode extends ResultNode {
    final int[] chunkIndexes;

    public HashMapNode(@NotNull ObjectRef objectRef, int[] chunks, @NotNull ProfilingSettings settings) {
      super(createLabel(objectRef, settings), chunks, 0, objectRef);
      chunkIndexes = chunks;
    }

    @Override
    protected String getCountText(int size, int subcount) {
      // The count label uses the subcount, so a row with 3 in its subcount reads as a plural of
      // "map".
      return Plurals.format(subcount, "map");
    }
  }

  @Override
  protected ResultsView createView() {
    return createClassView();
  }

  @Override
  @NotNull
  protected String getStatusMessage() {
    // Portable Heap Dumps get a fixed unavailability message instead of the inherited status.
    if (snapshotInfo.isPortableHeapDump()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }
    return super.getStatusMessage();
  }
}
