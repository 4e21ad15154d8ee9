/*
 * Groups TestNG method events under one class name. Each method is fed into the SampleAggregate
 * base with its duration and start time, and the class name doubles as the group's display name.
 */
package com.alvero.youmonitor.testng;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.panels.SampleAggregate;

public class ClassMethodGroup extends SampleAggregate<TestMethodBase> {
    @NotNull
    public final String className;

    public ClassMethodGroup(@NotNull String className) {
        this.className = className;
    }

    public void addMethod(@NotNull TestMethodBase method) {
        addSample(method, method.getDuration(), method.getStartTime());
    }

    @NotNull
    @Override
    public String getName() {
        return className;
    }
}
