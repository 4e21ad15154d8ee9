/*
 * Reports the non-serializable objects that serialization could reach from each serializable
 * class. Vanilla HPROF and PHD heaps get an empty result. The first pass (progress 0 to 20)
 * gathers starting instances per class. It skips arrays and subclasses of Collection and Map,
 * enums, externalizable classes and classes the JDK filter excludes. The second pass (21 to 99,
 * one tick per class) calls collectTargets on each class's instances. That walk follows edges
 * allowed by SerializationReferenceFilter through serializable objects and collects every
 * non-serializable target. Each class with at least one target becomes a
 * NonSerializableInspection.NonSerializableItem.
 */
package com.alvero.ae.inspection.heap;

import collections.primitive.AbstractTranslatableIdMap;
import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;
import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ProfileData;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.InstanceSelector;
import com.alvero.allocation.JdkReferenceFilter;
import com.alvero.allocation.PathFinder;
import com.alvero.heapdump.phd.HeapReader;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

public final class SerializableReferenceFinder implements FindingsProvider {
	private final Inspection.InspectionResult[] results;

	public SerializableReferenceFinder(@NotNull MemPartMarker heapItems,
			boolean javaExcluded, @NotNull IconSet iconSet) {
		final Heap heap = heapItems.getMemPart();
		ProfileData profileData = heap.getProfileData();
		if (profileData.isHprofVanilla() || profileData.isPhd()) {
			results = Inspection.InspectionResult.EMPTY;
			return;
		}

		AnalysisProgress progress = AnalysisProgress.current();
		final JdkReferenceFilter jdkFilter = heap.getJdkFilter();
		IntObjectMap<IntList> map = new IntObjectMap<IntList>(1000, 1.0F);
		// The enum marker is built only when asked for. If java.lang.Enum is not found (index 0),
		// an empty marker excludes no classes.
		Supplier<MemPartMarker> enumsSet = new Supplier<MemPartMarker>() {
			@Override
			public MemPartMarker get() {
				int enumClsIndex = heap.findClassIndex("java.lang.Enum");
				return enumClsIndex == 0 ?
						heap.newMarker() :
						InstanceSelector.collectSubclasses(heap, enumClsIndex);
			}
		};

		// marked receives every starting instance of every class. collectTargets uses it to stop
		// at other classes' candidates, and try-with-resources closes it after all classes are
		// walked.
		try (MemPartMarker marked = heap.newMarker()) {
			// types not taken into account
			try (MemPartMarker collections = InstanceSelector.collectSubclasses(heap,
					heap.getClassIndex("java.util.Collection"));
					MemPartMarker maps = InstanceSelector.collectSubclasses(heap,
							heap.getClassIndex("java.util.Map"));
					MemPartMarker enums = enumsSet.get();
					MemPartMarker externalizableSet = jdkFilter.getExternalizableSet()) {

				// This range is popped in the finally block, even if the scan throws.
				progress.pushRange(0, 20);
				try {
					AnalysisProgress.SetBitIterator it = progress.track(heapItems);
					while (it.tryAdvance()) {
						int index = it.getTotal();
						int clsIndex = heap.classIndexOf(index);
						// The serializable, collection, map, enum and externalizable tests use the
						// class index; the two array tests use the instance.
						if (jdkFilter.isSerializableNotExcluded(clsIndex) && !heap.isObjectArray(index)
								&& !heap.isPrimitiveArray(index)
								&& !collections.isMarked(clsIndex)
								&& !externalizableSet.isMarked(clsIndex)
								&& !maps.isMarked(clsIndex)
								&& !enums.isMarked(clsIndex)) {
							IntList objects = CollectionUtils.getOrCreateList(map,
									clsIndex, 2);
							objects.add(index);
							marked.mark(index);
						}
					}
				} finally {
					progress.popRange();
				}
			}
			// Opens the range that the finally block after the walk pops.
			AnalysisProgress.ProgressStep progressStep = progress.beginSteps(21, 99, map.size());
			try (SerializationReferenceFilter serializationFilter = new SerializationReferenceFilter(heap)) {

				final List<NonSerializableInspection.NonSerializableItem> tasks = new ArrayList<NonSerializableInspection.NonSerializableItem>();
				// This value is passed to collectTargets as hashSetPresent, and a reached
				// instance equal to it is never collected.
				final int hashSetPresent = HeapReader.readHashSetPresent(heap);
				map.forEachEntry(new IntObjectProcedure<IntList>() {
					@Override
					public boolean execute(int clsIndex, IntList objects) {
						// Each class is walked on its own, so a target reachable from two classes
						// appears in both results.
						int[] objectIndices = objects.toArray();
						int[] result = collectTargets(objectIndices,
								jdkFilter, marked, heap,
								serializationFilter, javaExcluded,
								hashSetPresent
						);

						// Classes whose walk reaches nothing non-serializable produce no item.
						if (result.length != 0) {
							tasks.add(new NonSerializableInspection.NonSerializableItem(
									heap.getClassMetadata(clsIndex)
											.getTypeInfo().toClassName(), result, clsIndex,
									serializationFilter, iconSet));
						}
						progressStep.tick();
						return true;
					}
				});
				this.results = Inspection.InspectionResult.fromList(tasks);
			} finally {
				progress.popRange();
			}
		}
	}

	static int[] collectTargets(@NotNull int[] start,
			JdkReferenceFilter filter, MemPartMarker marked,
			Heap heap, final PathFinder.NodeFilter nodeFilter,
			boolean javaExcluded, int hashSetPresent) {
		// nodesSet records expanded nodes and arrNodesSet records collected targets; toArray runs
		// before the markers are closed.
		try (MemPartMarker nodesSet = heap.newMarker();
				MemPartMarker arrNodesSet = heap.newMarker()) {
			IntList nextNodes = new IntList();
			IntList nodes = new IntList();
			nextNodes.addAll(start);
			// Walks level by level. Each round expands the pending list from its end, gathers
			// serializable neighbours into the other list and then swaps the two lists. Because
			// nodesSet expands each node only once, cycles end and the loop stops when a round
			// adds nothing.
			while (true) {
				nodes.clear();
				int lastRound = nextNodes.size() - 1;
				for (int i = lastRound; i >= 0; i--) {
					int node = nextNodes.get(i);
					if (!nodesSet.isMarked(node)) {
						nodesSet.mark(node);
						if (nodeFilter.isNodeAllowed(node)) {
							// Slot 0 is visited too; isEdgeAllowed decides whether any slot is
							// followed.
							int neighbours = heap.getReferenceCount(node) - 1;
							for (int j = neighbours; j >= 0; j--) {
								int neighbour = heap.getReference(node, j);
								// A reference of 0 is null and is skipped.
								if (neighbour != 0 && nodeFilter.isEdgeAllowed(node, j)) {
									// serializable targets are walked further, the others are collected
									if (filter
											.isSerializable(heap
													.classIndexOf(neighbour))) {
										// With javaExcluded false, a serializable object that is
										// itself a starting candidate is not expanded. For
										// example, a walk from A stops at a marked B instance.
										if (!marked.isMarked(neighbour) || javaExcluded) {
											nodes.add(neighbour);
										}
									} else {
										// Collected targets are not expanded further; the instance
										// equal to hashSetPresent is skipped.
										if (hashSetPresent != neighbour) {
											arrNodesSet.mark(neighbour);
										}
									}
								}
							}
						}
					}
				}
				if (nodes.isEmpty()) {
					break;
				}
				IntList tmp = nextNodes;
				nextNodes = nodes;
				nodes = tmp;
			}
			return arrNodesSet.toArray();
		}
	}

	@Override
	public Inspection.InspectionResult[] getResults() {
		return results;
	}

	/**
	 * Applies serialization rules to the walk. Primitive arrays are never expanded, and object
	 * arrays follow every slot. Externalizable classes follow none. Fields declared by the nearest
	 * non-serializable superclass and its ancestors are skipped. Names from
	 * serialPersistentFields, or else the non-transient status of a field, decide the rest.
	 */
	static class SerializationReferenceFilter implements PathFinder.NodeFilter, AutoCloseable {
		@NotNull
		final Heap heap;
		@NotNull
		private final IntObjectMap<HashSet<String>> fieldTypeNames;
		@NotNull
		private final AbstractTranslatableIdMap depths;
		@NotNull
		private final MemPartMarker exclusions;

		public SerializationReferenceFilter(Heap heap) {
			this.heap = heap;
			JdkReferenceFilter jdkFilter = heap.getJdkFilter();
			MemPartMarker liveSerializable = jdkFilter.getSerializableSet();

			exclusions = jdkFilter.getExternalizableSet();
			fieldTypeNames = new IntObjectMap<>();
			depths = new AbstractTranslatableIdMap();

			BitIterator it = liveSerializable.iterator();
			while (it.advance()) {
				int clsIndex = it.current();

				// array classes are skipped
				ClassMetadata cls = heap.getClassMetadata(clsIndex);
				if (cls.getDescriptor().endsWith("]")) continue;

				int superClsIndex = cls.getSuperId();
				int fieldsCount = 0;
				// Climbs to the first superclass that is not serializable and stores its field
				// count as the number of leading fields to skip. For example, C extends
				// serializable B, which extends non-serializable A with 2 fields, so depths maps C
				// to 2. If every superclass is serializable, 0 is stored.
				while (superClsIndex != 0) {
					if (!liveSerializable.isMarked(superClsIndex)) {
						ClassMetadata superCls = heap.getClassMetadata(superClsIndex);
						fieldsCount = superCls.getFieldCount();
						break;
					} else {
						superClsIndex = heap.getSuperclassIndex(superClsIndex);
					}
				}
				depths.put(clsIndex, fieldsCount);

				String[] serialPersistentFields = HeapReader.readSerialPersistentFields(heap, clsIndex);
				// The field names are stored only for classes where readSerialPersistentFields
				// returns a non-null array.
				if (serialPersistentFields != null) {
					fieldTypeNames.put(clsIndex, new HashSet<>(Arrays.asList(serialPersistentFields)));
				}
			}
		}

		@Override
		public boolean isNodeAllowed(int instanceIndex) {
			return !heap.isPrimitiveArray(instanceIndex);
		}

		/**
		 * @param instanceIndex instance index
		 * @param refIndex     reference index
		 */
		@Override
		public boolean isEdgeAllowed(int instanceIndex, int refIndex) {
			int clsIndex = heap.classIndexOf(instanceIndex);

			// Object arrays pass before any class-based check, including the externalizable one.
			if (heap.isObjectArray(instanceIndex)) return true;

			if (exclusions.isMarked(clsIndex)) return false;

			// Slot 0 is never a field, so it is rejected for non-array objects.
			if (refIndex < 1) return false;

			// Reference slot n maps to field n - 1; for example, refIndex 3 is field 2.
			int fieldIndex = refIndex - 1;
			ClassMetadata cls = heap.getInstanceClass(instanceIndex);

			if (fieldIndex < depths.get(clsIndex)) return false;

			boolean transientField = ClassMetadata.TRANSIENT.matches(cls.getFieldFlags(fieldIndex));
			// A transient field that the JDK filter matches as excluded is followed, and this test
			// comes before the serialPersistentFields test.
			if (transientField && heap.getJdkFilter().matchesExcludedField(clsIndex, fieldIndex)) {
				return true;
			}

			HashSet<String> set = fieldTypeNames.get(clsIndex);
			// When the class declares serialPersistentFields, only those field names pass, whether
			// or not they are transient.
			if (set != null) return set.contains(cls.getInstanceFieldName(fieldIndex));

			return !transientField;
		}

		@Override
		public void close() {
			// Closes the externalizable marker obtained in the constructor.
			exclusions.close();
		}
	}
}
