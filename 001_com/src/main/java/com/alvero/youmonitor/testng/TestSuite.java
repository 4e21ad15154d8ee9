/*
 * A TestNG suite node that splits a qualified suite name into a simple name and a group taken from
 * its package part, for display.
 */
package com.alvero.youmonitor.testng;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.TypeNames;
import com.alvero.support.Strings;

public class TestSuite extends TestNgNode {
    @NotNull
    public final String suiteName;
    @NotNull
    public final String groupName;
    @NotNull
    public final String shortName;
    public final boolean hasPackage;

    public TestSuite(long timeStamp, @NotNull String suiteName) {
        super(timeStamp);
        this.suiteName = suiteName;
        // When isQualifiedName rejects the name, shortName and groupName are both empty and
        // getName falls back to the full suiteName.
        this.hasPackage = Strings.isQualifiedName(suiteName);

        if (this.hasPackage) {
            this.shortName = TypeNames.simpleName(suiteName);
            this.groupName = TypeNames.packageName(suiteName);
        } else {
            this.shortName = this.groupName = "";
        }
    }

    @NotNull
    @Override
    public String describe() {
        return ("TestNG suite " + Strings.quote(suiteName));
    }

    @NotNull
    @Override
    public String getName() {
        // Qualified names show the short name first, then the group, separated by a space.
        return ("[Suite] " + (hasPackage ? (shortName + " " + groupName) : suiteName));
    }
}
