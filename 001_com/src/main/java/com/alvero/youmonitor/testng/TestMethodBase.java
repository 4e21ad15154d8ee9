/*
 * Holds the shared state and text for TestNG method events: class and method names, an optional
 * annotation and a status read from event attributes. Whether the annotation is null decides
 * between the test-method wording and the configuration-method wording in describe. getName and
 * validateContext build display text from the same fields.
 */
package com.alvero.youmonitor.testng;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.Labeled;
import com.alvero.youmonitor.attributes.Attributes;

public abstract class TestMethodBase extends TestNgNode implements Labeled {
    @NotNull
    public static final EventFilter ITEM_FILTER = event -> event instanceof TestMethodBase;
    @NotNull
    public final String className;
    @NotNull
    public final String methodName;
    @Nullable2
    public final String annotation;
    /**
     * Mutable. It stays null until validateAttributes runs, and stays null afterwards when
     * getStringOrNull finds no status attribute.
     */
    @Nullable2
    public String status;

    TestMethodBase(long timeStamp, @Nullable2 String annotation, @NotNull String className, @NotNull String methodName) {
        super(timeStamp);
        this.annotation = annotation;
        this.className = className;
        this.methodName = methodName;
    }

    @NotNull
    @Override
    public String getClassName() {
        return className;
    }

    @NotNull
    @Override
    public String getMethodName() {
        return methodName;
    }

    @Nullable2
    @Override
    public String getAnnotation() {
        return annotation;
    }

    @Override
    public void validateAttributes(@NotNull Attributes attrs) {
        // Base validation runs first, then status is overwritten from the "status" attribute on
        // each call.
        super.validateAttributes(attrs);

        status = attrs.getStringOrNull("status");
    }

    @NotNull
    @Override
    public final String getName() {
        // For example, annotation BeforeClass, class a.B and method run give "BeforeClass
        // a.B.run"; for a null annotation the text is whatever nullToEmpty returns, then a space.
        return (Strings.nullToEmpty(annotation) + " " + className + "." + methodName);
    }

    @NotNull
    @Override
    public final String describe() {
        // With a null annotation, class a.B and method run give "TestNG test method a.B.run()".
        return ((annotation != null ? "TestNG " + annotation + " configuration method ": "TestNG test method ") + className + "." + methodName + "()");
    }

    @Override
    public void validateContext(@NotNull TextTable textTable) {
        textTable.add("Class", className);
        textTable.add("Method", methodName);

        // The Status row is left out entirely when no status attribute was read.
        if (status != null) {
            textTable.add("Status", status);
        }
    }
}
