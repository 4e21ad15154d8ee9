/*
 * Base for value functions over Gradle task events of one project and task. evaluate calls
 * sumMetric, which walks every GradleTask event in the build, keeps those whose project path and
 * task name both match, and adds what the subclass's measure returns for each. Equality compares
 * the concrete class and both names, and hashing combines the two names.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.support.MutableLong;
import com.alvero.support.Utils;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.gradle.GradleTask;
import com.alvero.youmonitor.trends2.ValueFunction;

import java.util.Objects;

public abstract class TaskMetricKey implements ValueFunction {

    @NotNull protected final String projectName;
    @NotNull protected final String taskName;

    public TaskMetricKey(@NotNull String projectName, @NotNull String taskName)
    {
        this.projectName = projectName;
        this.taskName = taskName;
    }

    protected abstract long measure(@NotNull GradleTask param);

    // Sums the measure of every task event matching this project and task
    @NotNull public final Long sumMetric(@NotNull BuildInfo buildInfo)
    {
        MutableLong total = new MutableLong();
        buildInfo.forEachEvent(GradleTask.class, (task) -> {
            // The project field is compared with getProjectPath rather than a root project name,
            // so keys must hold the task's project path.
            if ((Objects.equals(projectName, task.getProjectPath())) && (Objects.equals(taskName, task.taskName)))
            {
                total.addValue(measure(task));
            }
        });
        Long sum = total.getValue();
        if (sum == null)
        {
            throw new IllegalStateException("Method must not return null");
        }
        return sum;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }
        // The exact class comparison keeps a GradleTaskCount and a GradleTaskDuration with the
        // same names unequal.
        if ((other == null) || (getClass() != other.getClass())) {
            return false;
        }
        TaskMetricKey that = (TaskMetricKey)other;
        return (Objects.equals(projectName, that.projectName)) && (Objects.equals(taskName, that.taskName));
    }

    @Override
    public final int hashCode()
    {
        // Both names are dereferenced, so a null one throws NullPointerException here although
        // equals accepts nulls.
        return Utils.combineHash(projectName.hashCode(), taskName.hashCode());
    }

    @Override
    @NotNull public Object evaluate(@NotNull BuildInfo buildInfo) {
        Long sum = sumMetric(buildInfo);
        if (sum == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return sum;
    }
}
