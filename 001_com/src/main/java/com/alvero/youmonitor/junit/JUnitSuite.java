/*
 * Represents one JUnit test suite event. It normalizes the reported class and name into a class
 * name and an optional suite name, which feed its label, its description and its per-class report
 * sections. getTests picks the test events out of its children. validateContext shows the reported
 * class only when normalization replaced it.
 */
package com.alvero.youmonitor.junit;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.youmonitor.metrics.build.TestCountInSuiteSection;
import com.alvero.youmonitor.metrics.build.TestSuiteCountInfo;
import com.alvero.youmonitor.metrics.build.TestSuiteDurationInfo;
import com.alvero.youmonitor.metrics.build.TestSuiteDurationSection;
import com.alvero.youmonitor.trends2.ReportItem;

import com.alvero.youmonitor.Event;

import java.util.ArrayList;
import java.util.List;

public final class JUnitSuite extends JUnitItem {
    @NotNull public final String className;
    @NotNull public final String suiteName;
    /**
     * The class exactly as reported, kept so validateContext can show it whenever className
     * differs from it.
     */
    @NotNull public final String actualClass;

    public JUnitSuite(long localId, @NotNull String actualClass, @NotNull String name) {
        super(localId);
        if (actualClass == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (name == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        this.actualClass = actualClass;
        // When no class is reported, the name becomes the class name if Strings.looksLikeClassName
        // accepts it, as with "com.x.FooTest". Otherwise the name becomes the suite name and the
        // class name stays empty.
        if (actualClass.isEmpty()) {
            if (Strings.looksLikeClassName(name)) {
                this.className = name;
                this.suiteName = "";
            } else {
                this.className = "";
                this.suiteName = name;
            }
        } else if (actualClass.equals("junit.framework.TestSuite") && Strings.looksLikeClassName(name)) {
            this.className = name;
            this.suiteName = "";
        } else {
            this.className = actualClass;
            // A name that is empty or repeats the class adds nothing, so it is dropped; class and
            // name both "com.x.FooTest" give an empty suite name.
            this.suiteName = name.isEmpty() || name.equals(actualClass) ? "" : name;
        }
    }

    @NotNull
    @Override
    public String getLabel() {
        String name = "JUnit test suite " + this.className + (this.suiteName.isEmpty() ? "" : " " + Strings.quote(this.suiteName));
        if (name == null) throw new IllegalStateException("Method must not return null");
        return name;
    }

    @Override
    public void validateContext(@NotNull TextTable builder){
        if (builder == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (!this.actualClass.equals(this.className)) {
            builder.add("Actual class", this.actualClass);
        }
    }

    @NotNull
    @Override
    public String describe() {
        String name = "[Suite] " + this.className + " " + this.suiteName;
        if (name == null) throw new IllegalStateException("Method must not return null");
        return name;
    }

    /** The test runs recorded directly under this suite. */
    @NotNull
    public List<JUnitTest> getTests() {
        ArrayList<JUnitTest> tests = new ArrayList<>();
        for (Event child : getChildren2()) {
            if (child instanceof JUnitTest) tests.add((JUnitTest) child);
        }
        return tests;
    }

    @NotNull
    @Override
    public final List<? extends ReportItem> getChildren() {
        ArrayList<ReportItem> items = new ArrayList<>(2);
        // Both report sections are keyed by the normalized className, not by actualClass, so a
        // suite with an empty class name gets sections for the empty string.
        TestSuiteDurationInfo testSuiteDurationInfo = new TestSuiteDurationInfo(this.className);
        items.add(new TestSuiteDurationSection(testSuiteDurationInfo));
        TestSuiteCountInfo testCountInSuiteInfo = new TestSuiteCountInfo(this.className);
        items.add(new TestCountInSuiteSection(testCountInSuiteInfo));
        if (items == null)
            throw new IllegalStateException("Method must not return null");
        return items;
    }
}
