/*
 * Static helpers that work over the records of a build. They order a list by a record-tree walk,
 * count test outcomes by status, find the record that owns an Ant or Maven step, give a record a
 * one-line label, and total grouped durations. The helpers share no state; each one walks or
 * iterates the records it is given.
 */
package com.alvero.youmonitor;

import app.hash.ObjectIndexMap;
import com.alvero.alloc.TypeNames;
import com.alvero.util2.ByteCounter;
import com.alvero.util2.Counter;
import com.alvero.util2.LabelPair;
import com.alvero.util2.MathUtils;
import com.alvero.youmonitor.ant.AntBuild;
import com.alvero.youmonitor.ant.AntTarget;
import com.alvero.youmonitor.ant.AntTask;
import com.alvero.youmonitor.build.BuildEntry;
import com.alvero.youmonitor.build.QualifiedDuration;
import com.alvero.youmonitor.junit.JUnitTest;
import com.alvero.youmonitor.maven.MavenMojoEvent;
import com.alvero.youmonitor.maven.MavenProjectEvent;
import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.model.RecordIterable;
import com.alvero.youmonitor.model.RecordVisitor;
import com.alvero.youmonitor.testing.TestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResultUtils {

	public static void sortByVisitOrder(@NotNull List<? extends MeasurableRecord> list) {
		// Maps each record to its position in the walk, counting from 0.
		final ObjectIndexMap visitOrder = new ObjectIndexMap();
		new RecordVisitor() {
			int myIndex;

			@Override
			@NotNull
			protected VisitResult visit(@NotNull MeasurableRecord item) {
				visitOrder.put(item, myIndex++);
				return VisitResult.CONTINUE;
			}
		}.walk(list);
		// b is compared before a, so the order is descending. For indexes 0, 1, 2, the records end
		// up as 2, 1, 0, with the last-visited record first.
		list.sort((a, b) -> MathUtils.compare(visitOrder.get(b), visitOrder.get(a)));
	}

	/**
	 * Adds to the counters and never resets them, so callers can sum several builds. Each record
	 * increments total and then exactly one of passed, failed or skipped.
	 */
	public static <T extends MeasurableRecord & StatusHolder> void countOutcomes(@NotNull Build build, @NotNull Class<T> type, @NotNull Counter total, @NotNull Counter passed, @NotNull Counter failed, @NotNull Counter skipped) {
		for (T item : new RecordIterable<T>(build, type)) {
			total.increment();

			final TestStatus status = item.getStatus();
			if (status == TestStatus.PASSED) {
				passed.increment();
			} else if (status == TestStatus.FAILED) {
				failed.increment();
			} else if (status == TestStatus.SKIPPED) {
				skipped.increment();
			} else {
				// Any other status throws, after total has already been incremented for that
				// record.
				throw new RuntimeException("Unknown status=" + status);
			}
		}
	}

	@Nullable
	public static MeasurableRecord getOwnerItem(@NotNull MeasurableRecord item) {
		if (item instanceof AntTask) {
			return findAncestor(item);
		} else if (item instanceof AntTarget) {
			return findAncestor(item);
		} else if (item instanceof MavenMojoEvent) {
			final MavenProjectEvent project = ((MavenMojoEvent) item).findProject();
			return project;
		} else {
			return null;
		}
	}

	@Nullable
	private static MeasurableRecord findAncestor(@NotNull MeasurableRecord item) {
		// The search starts at the parent, so the record itself is never returned. It returns null
		// once it walks past the root.
		MeasurableRecord ancestor = item.parent;
		while (ancestor != null) {
			if (ancestor instanceof MavenProjectEvent) {
				return ancestor;
			} else if (ancestor instanceof BuildEntry) {
				return ancestor;
			} else if (ancestor instanceof AntBuild) {
				return ancestor;
			}
			ancestor = ancestor.parent;
		}
		return null;
	}

	@NotNull
	public static String describe(@NotNull MeasurableRecord item) {
		if (item instanceof AntBuild) {
			final String name = ((AntBuild) item).getName();
			if (name != null) return name;
		} else if (item instanceof AntTarget) {
			final String targetName = ((AntTarget) item).targetName;
			if (targetName != null) return targetName;
		} else if (item instanceof AntTask) {
			final String taskName = ((AntTask) item).taskName;
			if (taskName != null) return taskName;
		} else if (item instanceof MavenProjectEvent) {
			final String projectName = ((MavenProjectEvent) item).projectName;
			if (projectName != null) return projectName;
		} else if (item instanceof JUnitTest) {
			final JUnitTest test = (JUnitTest) item;
			final String name = TypeNames.simpleNameOf(test.className) + "." + test.methodName;
			if (name != null) return name;
		} else if (item instanceof TestMethod) {
			final TestMethod test = (TestMethod) item;
			final String name = TypeNames.simpleNameOf(test.className) + "." + test.methodName;
			if (name != null) return name;
		} else if (item instanceof QualifiedDuration) {
			final QualifiedDuration qualifiedDuration = ((QualifiedDuration) item);
			final String name = qualifiedDuration.getName() + ":" + qualifiedDuration.value;
			if (name != null) return name;
		} else if (item instanceof MavenMojoEvent) {
			final String goal = ((MavenMojoEvent) item).goal;
			// An empty goal gives "<No phase>", the same placeholder that the renderer shows for
			// an empty phase.
			final String phase = goal.isEmpty() ? "<No phase>" : goal;
			if (phase != null) return phase;
		} else {
			final String label = item.getLabel();
			if (label != null) return label;
		}

		throw new IllegalStateException("Method must not return null");
	}

	@NotNull
	public static List<? extends LabelPair<String, Long>> summarizeDurations(Build build) {
		final HashMap<String, ByteCounter> map = new HashMap<String, ByteCounter>();
		for (QualifiedDuration item : new RecordIterable<QualifiedDuration>(build, QualifiedDuration.class)) {
			map.computeIfAbsent(item.getGroup(), name -> new ByteCounter()).add(item.getDuration());
		}

		final List<LabelPair<String, Long>> list = new ArrayList<>();
		for (Map.Entry<String, ByteCounter> entry : map.entrySet()) {
			list.add(new LabelPair<String, Long>(entry.getKey(), entry.getValue().total()));
		}

		// Negating the comparison gives descending order. Ties keep the HashMap iteration order,
		// because List.sort is stable.
		list.sort((a, b) -> -MathUtils.compareValues(a.getValue(), b.getValue()));
		return list;
	}

}
