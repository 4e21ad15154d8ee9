/*
 * Base for value functions over JUnit method events of one class, method and annotation. evaluate
 * calls sumMetric, which walks every JUnitMethod event of the build, keeps those matching all
 * three fields and adds up what the subclass's measure returns for each. Equality compares the
 * concrete class and the three fields, while hashing uses only the three fields.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.MutableLong;
import com.alvero.support.Utils;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.junit.JUnitMethod;
import com.alvero.youmonitor.trends2.ValueFunction;

import java.util.Objects;

public abstract class JUnitTestMetricKey implements ValueFunction {

    @NotNull protected final String className;
    @NotNull protected final String methodName;
    @Nullable protected final String annotationName;

    public JUnitTestMetricKey(@NotNull String className, @NotNull String method, @Nullable String methodAnnotation)
    {
        this.className = className;
        this.methodName = method;
        this.annotationName = methodAnnotation;
    }

    protected abstract long measure(@NotNull JUnitMethod param);

    // Sums the measure of every test method event matching class, method and annotation
    @NotNull public final Long sumMetric(@NotNull BuildInfo buildInfo)
    {
        MutableLong total = new MutableLong();
        buildInfo.forEachEvent(JUnitMethod.class, (method) -> {
            // Objects.equals treats two nulls as equal, so a key with a null annotation matches an
            // unannotated method event but not one annotated Test.
            if ((Objects.equals(className, method.className)) && (Objects.equals(methodName, method.methodName)) && (Objects.equals(annotationName, method.annotation)))
            {
                total.addValue(measure(method));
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
        // The exact class comparison keeps a JUnitTestCount and a JUnitTestDuration with the same
        // fields unequal.
        if ((other == null) || (getClass() != other.getClass())) {
            return false;
        }
        JUnitTestMetricKey that = (JUnitTestMetricKey)other;
        return (Objects.equals(className, that.className)) && (Objects.equals(methodName, that.methodName)) && (Objects.equals(annotationName, that.annotationName));
    }

    @Override
    public final int hashCode() {
        // The annotation hash is added after combining class and method, with 0 for a null
        // annotation; className and methodName are dereferenced, so either being null throws
        // NullPointerException here.
        return Utils.combineHash(className.hashCode(), methodName.hashCode()) + (annotationName != null ? annotationName.hashCode() : 0);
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
