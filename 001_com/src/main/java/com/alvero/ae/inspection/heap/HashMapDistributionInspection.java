/*
 * Finds hash maps whose entries are unevenly spread among chunks. createOptions builds three
 * validated numeric limits, and createResult passes them to a StringLengthFinder. createResult
 * also keeps that finder's statsByIndex as chunkStats, so it must run before any column value is
 * computed. Each column reads chunkStats in one of two ways: per map through the referrer index of
 * a FieldRef row, or per class group by combining the stats of every index in a HashMapNode. The
 * view offers a maximum chunk size column (selected by default), an average chunk size column and
 * a map count column.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.roots.view.NodeComparator;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

import app.hash.IntObjectMap;

final public class HashMapDistributionInspection extends Inspection {

	private static final String mapName = "Hash map hash code distribution";
	private static final String resultsName = mapName + " inspection";

	/**
	 * Maps a heap index to its chunk statistics. It is replaced on every createResult call and
	 * shared by the per-map lookups and the group aggregates below.
	 */
	private IntObjectMap<StringLengthFinder.LengthStats> chunkStats;
	private InspectionPanel.NumericOption maxMapsOption;
	private InspectionPanel.NumericOption minSizeOption;
	private InspectionPanel.NumericOption minChunkOption;

	public HashMapDistributionInspection(@NotNull ServiceComponent s, @NotNull Database db, @NotNull MemPartMarker memPart, @NotNull InspectionPanel2 ip) {
		super(s, mapName, db, memPart, "hash-map", ip);
	}

	protected InspectionResultView createResultsTask() {
		return new HashMapDistributionResults(getHeap());
	}

	private final class HashMapDistributionResults extends InspectionResultView {

		public HashMapDistributionResults(Heap heap) {
			super(project, heap, new Palette(resultsName), "Run inspection to see the results");
		}

		private int compareAverage(HashMapNode node1, HashMapNode node2) {
			return com.alvero.support.Utils.compareDouble(computeAverage(node1), computeAverage(node2));
		}

		private int compareMaxChunk(HashMapNode node1, HashMapNode node2) {
			return com.alvero.support.Utils.compare(computeMaxChunk(node1), computeMaxChunk(node2));
		}

		@Override
		protected void populateColumns(@NotNull ColumnSet<HeapItem> cs) {
			cs.add(new TreeColumn<>("Class Name", new NodeComparator(heap), new ValueTextRenderer(project.getIcons(), heap)));
			// Groups are ordered by largest chunk first, and the average breaks ties. For example,
			// two groups that both have a maximum of 7 are ordered by their averages, such as 2.5
			// against 3.0. FieldRef rows compare the maximum of their referrer, which is -1 when
			// no stats exist.
			cs.addAndSelect(new TreeColumn<>("Max. Chunk Size", (a, b) -> {
				if (a instanceof HashMapNode && b instanceof HashMapNode)  {
					int retVal = compareMaxChunk((HashMapNode)a, (HashMapNode)b);
					return retVal == 0 ? compareAverage((HashMapNode)a, (HashMapNode)b) : retVal;
				} else if (a instanceof FieldRef && b instanceof FieldRef) {
					int a1 = ((FieldRef)a).getReferrerIndex();
					int b1 = ((FieldRef)b).getReferrerIndex();
					return com.alvero.support.Utils.compare(maxChunkSize(a1), maxChunkSize(b1));
				}
				return 0;
			}, new ValueBar<HeapItem>() {

				@Override
				protected void computeValue(@NotNull HeapItem val) {
					if (val instanceof HashMapNode)
						setValue(computeMaxChunk((HashMapNode)val));
					else if (val instanceof FieldRef && ((FieldRef) val).getFieldIndex() == -1)
						setValue(maxChunkSize(((FieldRef) val).getReferrerIndex()));
				}
			}, "Maximum number of map elements in a single chunk"));
			// The order of the keys is reversed here: the average decides first, and the maximum
			// chunk only settles equal averages.
			cs.add(new TreeColumn<>("Avg. Chunk Size", (a, b) -> {
				if (a instanceof HashMapNode && b instanceof HashMapNode) {
					int retVal = compareAverage((HashMapNode)a, (HashMapNode)b);
					return retVal == 0 ? compareMaxChunk((HashMapNode)a, (HashMapNode)b) : retVal;
				} else if (a instanceof FieldRef && b instanceof FieldRef) { 					
					int a1 = ((FieldRef)a).getReferrerIndex();
					int b1 = ((FieldRef)b).getReferrerIndex();
					return com.alvero.support.Utils.compareDouble(averageChunkSize(a1), averageChunkSize(b1));
				}
				return 0;
			}, new ChunkAverageColumnValue(), "Average number of map elements per chunk"));
			// Only group rows are ordered and given bars. Single maps compare as equal and show no
			// count.
			cs.add(new TreeColumn<>("Maps", (a, b) -> {
				if (a instanceof HashMapNode && b instanceof HashMapNode) {
					return com.alvero.support.Utils.compare(((HashMapNode)a).getInstanceCount(), ((HashMapNode)b).getInstanceCount());
				}
				return 0;
			}, new ValueBar<HeapItem>() {
				@Override
				protected void computeValue(@NotNull HeapItem val) {
					if (val instanceof HashMapNode) 
						setValue(((HashMapNode)val).getInstanceCount());	
				}
			}, "Map count"));
		}

		/**
		 * The bar holds the average truncated to a whole number by the long cast, so 3.47 gives 3.
		 * The suffix then adds a dot and a digit from Utils.tenthsDigit, so the text shows one
		 * decimal place.
		 */
		private final class ChunkAverageColumnValue extends ValueBar<HeapItem> {
			@Override
			protected void computeValue(@NotNull HeapItem val) {
				double chunkAvg;
				if (val instanceof HashMapNode) {
					chunkAvg = computeAverage((HashMapNode) val);
				} else if (val instanceof FieldRef && ((FieldRef) val).getFieldIndex() == -1) {
					chunkAvg = averageChunkSize(((FieldRef) val).getReferrerIndex());
				} else {
					// Rows other than groups and FieldRef rows with field index -1 are left
					// without a value.
					return;
				}
				this.setValue((long) chunkAvg);
				this.setSuffix("." + com.alvero.support.Utils.tenthsDigit(chunkAvg));
			}
		}

	}

	/**
	 * Keeps the member map indices as chunkIndices so that the column code can combine their
	 * stats. The base value passed on is 0.
	 */
	static final class HashMapNode extends InspectionResult {

		final int[] chunkIndices;

		public HashMapNode(@NotNull ClassName className, int[] indices, @NotNull IconSet icons) {
			super(createLabel(className, icons), indices, 0, className);
			chunkIndices = indices;
		}

		@Override
		protected String formatLabel(int groupSize, int instances) {
			return TimeLabels.formatCount(instances,"map");
		}
	}

	@Override
	protected @NotNull String getUnavailableMessage() {
		// Portable Heap Dump snapshots get their own message; all other cases defer to the
		// inherited one.
		if (snapshot.isPhd()) {
			return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
		} else {
			return super.getUnavailableMessage();
		}
	}

	@Override
	protected FindingsProvider createResult(@NotNull MemPartMarker memPart) {
		StringLengthFinder result = new StringLengthFinder(memPart, maxMapsOption.getIntValue(), minSizeOption.getIntValue(), minChunkOption.getIntValue(), settings);
		// The view reads these statistics later, so they are kept before the finder is returned.
		chunkStats = result.statsByIndex;
		return result;
	}

	@Override
	protected @NotNull String getDescription() {
		return "Find hash maps with non-uniformly distributed hash codes.\n" +
				"\n"+
				"To achieve good hash map performance, hash codes of objects used as keys should be uniformly distributed. "+
				"Otherwise, map access performance degrades due to hash collisions. The inspection finds maps with entries most unevenly distributed among chunks." +
				"\n" +
				"\n" +
				"Possible solution: consider better hashCode() implementation for objects used as keys, or use wrappers with properly implemented hashCode().";
	}

	@Override
	protected InspectionPanel.Option[] createOptions() {
		// Each option rejects values below its minimum by returning a message, and returns null
		// when the value is accepted. The minimums are 1 map, 5 elements and 1 element per chunk;
		// the defaults are 100, 15 and 2.
		maxMapsOption = new InspectionPanel.NumericOption("Show up to ",100," maps with biggest number of elements in one chunk","max-object-count") {
			@Override protected String validateValue(int i) {
				if (i<1) return "The value must be 1 or bigger"; else return null;
			}
		};
		minSizeOption = new InspectionPanel.NumericOption("Skip maps with less than ",15," elements","min-size") {
			@Override protected String validateValue(int i) {
				if (i<5) return "The value must be 5 or bigger"; else return null;
			}
		};
		minChunkOption = new InspectionPanel.NumericOption("Skip maps with less than ",2, " elements in any chunk","min-max-chunk-size") {
			@Override protected String validateValue(int i) {
				if (i<1) return "The value must be 1 or bigger"; else return null;
			}
		};
		return new InspectionPanel.Option[]{ maxMapsOption, minSizeOption, minChunkOption };
	}

	/**
	 * Returns -1 for an index that has no stats entry, and this marker takes part in sorting like
	 * any other value.
	 */
	private double averageChunkSize(int index) {
			StringLengthFinder.LengthStats stats = chunkStats.get(index);
			return stats != null ? stats.average : -1;
	}

	private int maxChunkSize(int index) {
		StringLengthFinder.LengthStats stats = chunkStats.get(index);
		return stats != null ? stats.max : -1;
	}

	/**
	 * Takes the mean of the per-map averages, so every map counts equally whatever its size. For
	 * example, maps averaging 2.0 and 4.0 give 3.0. requireNonEmpty keeps the division away from
	 * zero. Every index in the node must have an entry in chunkStats, unlike the per-index lookups
	 * above, which allow a missing entry.
	 */
	private double computeAverage(HashMapNode node) {
		int[] allIndices = com.alvero.annotations.Checks.requireNonEmpty(node.chunkIndices);
		double sum = 0;
		for (int index : allIndices) {
			sum += chunkStats.get(index).average;
		}
		return sum / allIndices.length;
	}

	/**
	 * Takes the largest per-map maximum, starting from 0. As with computeAverage, every index must
	 * have stats.
	 */
	private int computeMaxChunk(HashMapNode node) {
		int[] allIndices = com.alvero.annotations.Checks.requireNonEmpty(node.chunkIndices);
		int ret = 0;
		for (int index : allIndices) {
			StringLengthFinder.LengthStats stats = chunkStats.get(index);
			ret = Math.max(ret, stats.max);
		}
		return ret;
	}

	@Override
	protected ResultConsumer createViewTask() {
		return createResultsTask();
	}
}
