/*
 * Holds the class name, method name and optional annotation shared by JUnit tests and by setup and
 * teardown methods. It turns these into a label, a description and two report children. A null
 * annotation means a test method, while subclasses pass "@Before" or "@After". Because describe,
 * getLabel and getChildren are final, this text and these report items stay the same across every
 * subclass.
 */
package com.alvero.youmonitor.junit;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.Labeled;
import com.alvero.youmonitor.metrics.build.MethodIdentity;
import com.alvero.youmonitor.metrics.build.MethodIdentityView;
import com.alvero.youmonitor.metrics.build.MethodLinkItem;
import com.alvero.youmonitor.metrics.build.MethodSourceItem;
import com.alvero.youmonitor.trends2.ReportItem;

import java.util.ArrayList;
import java.util.List;

public abstract class JUnitMethod extends JUnitItem implements Labeled {
    @NotNull public static final EventFilter METHOD_FILTER = event -> event instanceof JUnitMethod;
    @NotNull public final String className;
    @NotNull public final String methodName;
    @Nullable2
    public final String annotation;

    /**
     * A null class or method name is rejected here, before any subclass constructor body runs, so
     * the error message names parameters 3 and 4 of this constructor.
     */
    JUnitMethod(long localId, @Nullable2 String annotation, @NotNull String className, @NotNull String methodName) {
        super(localId);
        if (className == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        if (methodName == null) throw new IllegalArgumentException("Parameter 4 must not be null");
        this.annotation = annotation;
        this.className = className;
        this.methodName = methodName;
    }

    @NotNull
    @Override
    public String getClassName() {
        String classname = this.className;
        if (classname == null) throw new IllegalStateException("Method must not return null");
        return classname;
    }

    @NotNull
    @Override
    public String getMethodName() {
        String methodname = this.methodName;
        if (methodname == null) throw new IllegalStateException("Method must not return null");
        return methodname;
    }

    @Nullable2
    @Override
    public String getAnnotation() {
        return this.annotation;
    }

    @NotNull
    @Override
    public final String describe() {
        String summary = Strings.nullToEmpty(this.annotation) + " " + this.className + "." + this.methodName;
        if (summary == null) throw new IllegalStateException("Method must not return null");
        return summary;
    }

    @NotNull
    @Override
    public final String getLabel() {
        // A null annotation gives "JUnit test com.x.FooTest.add()", while "@Before" gives "JUnit
        // @Before method com.x.FooTest.add()".
        String label = (this.annotation == null ? "JUnit test " : ("JUnit " + this.annotation + " method ")) + this.className + "." + this.methodName + "()";
        if (label == null) throw new IllegalStateException("Method must not return null");
        return label;
    }

    @NotNull
    @Override
    public final List<? extends ReportItem> getChildren() {
        // Adds one link item and one source item, each with its own identity object built from the
        // same class, method and annotation.
        ArrayList<ReportItem> items = new ArrayList<>(2);
        items.add(new MethodLinkItem(new MethodIdentity(this.className, this.methodName, this.annotation)));
        items.add(new MethodSourceItem(new MethodIdentityView(this.className, this.methodName, this.annotation)));
        if (items == null)
            throw new IllegalStateException("Method must not return null");
        return items;
    }
}
