/*
 * Builds six allocation metric columns from one AllocStats and hands out ordered subsets of them
 * for different views. Without a class or age filter it uses the snapshot's sink table directly;
 * otherwise it gathers fresh statistics for the filter. The two derived columns are built from the
 * probes, so every column reads the same statistics.
 */
package com.alvero.alloc;

import com.alvero.graph.AllocStats;
import com.alvero.graph.Database;
import com.alvero.graph.Metric;
import com.alvero.graph.SnapshotData;
import com.alvero.reference.ClassRef;
import com.alvero.util2.ArrayUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProfileStats {
	@NotNull
	private final GcCollectedObjectsProbe allocationStats;
	@NotNull
	private final GcRateColumn gcRateStats;
	@NotNull
	private final GcCollectedSizeProbe referenceStats;
	@NotNull
	private final AvgGcedSizeColumn avgGcedSizeStats;
	@NotNull
	private final ExistingObjectsColumn existingObjectsStats;
	@NotNull
	private final ExistingSizeColumn existingSizeStats;

	public ProfileStats(@NotNull Database database, @Nullable ClassRef cls, @Nullable AgeRange ageRange, boolean keepClass) {
		HeapSnapshot mp = database.requireMemPart();
		SnapshotData snapshot = mp.getSnapshotInfo();
		AllocStats objStats;
		// Both filters must be null to use the precomputed table. A class alone or an age range
		// alone triggers a new collection, with keepClass passed through.
		if (cls == null && ageRange == null) {
			objStats = snapshot.getSinkTable();
		} else {
			objStats = new AllocStats();
			AllocStatsCollector.fillDominatedStats(mp, keepClass, cls, ageRange, objStats);
		}
		this.allocationStats = new GcCollectedObjectsProbe(database, objStats);
		this.referenceStats = new GcCollectedSizeProbe(database, objStats);
		this.existingObjectsStats = new ExistingObjectsColumn(objStats);
		this.existingSizeStats = new ExistingSizeColumn(objStats);
		// The probes must exist before these two derived columns, which take them as inputs.
		this.avgGcedSizeStats = new AvgGcedSizeColumn(this.referenceStats, this.allocationStats);
		this.gcRateStats = new GcRateColumn(this.allocationStats, snapshot.getAllocationDurationSec());
	}

	public Metric[] getAllStats() {
		return ArrayUtils.removeNulls(new Metric[]{this.allocationStats, this.gcRateStats, this.referenceStats, this.avgGcedSizeStats, this.existingObjectsStats, this.existingSizeStats});
	}

	/**
	 * Leaves out the two existing-object columns.
	 */
	public Metric[] getCountStats() {
		return ArrayUtils.removeNulls(new Metric[]{this.allocationStats, this.gcRateStats, this.referenceStats, this.avgGcedSizeStats});
	}

	public Metric[] getReversedStats() {
		// Same columns as getCountStats but ordered with size first and count last.
		return ArrayUtils.removeNulls(new Metric[]{this.referenceStats, this.avgGcedSizeStats, this.gcRateStats, this.allocationStats});
	}

	public Metric[] getDisplayStats() {
		// Adds the two percent metrics, leaves out the rate column and skips null removal.
		return new Metric[]{this.allocationStats, this.referenceStats, this.avgGcedSizeStats, this.allocationStats.getPercentMetric(), this.referenceStats.getPercentMetric(), this.existingObjectsStats, this.existingSizeStats};
	}
}
