/*
 * Represents one JUnit test run whose status is derived from its fields: a recorded failure makes
 * it FAILED, an abort cause or skip message otherwise makes it SKIPPED, and anything else is
 * PASSED. validateAttributes reads the skip and abort attributes after the parent's own
 * processing. verifyClock folds repeated runs of the same test into this event and keeps only
 * setup and teardown children. validateContext reports the status, plus any skip message or abort
 * cause.
 */
package com.alvero.youmonitor.junit;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.HasStatus;
import com.alvero.youmonitor.TestStatus;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.ErrorAttribute;
import com.alvero.youmonitor.parsing.AttributeParserHint;

import java.util.ArrayList;
import java.util.Iterator;

public final class JUnitTest extends JUnitMethod implements HasStatus {
    @NotNull public static final EventFilter TEST_FILTER = event -> event instanceof JUnitTest;

    /**
     * Set from the "ignored" attribute. Any non-null value, even an empty string, makes the test
     * SKIPPED, though validateContext does not show an empty one.
     */
    @Nullable2
    public String skipMessage;

    @Nullable2
    @AttributeParserHint("aborted")
    public ErrorAttribute abortCause;

    public JUnitTest(long localId, @NotNull String className, @NotNull String methodName) {
        super(localId, null, className, methodName);
        if (className == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (methodName == null) throw new IllegalArgumentException("Parameter 3 must not be null");

    }

    @Override
    public void validateAttributes(@NotNull Attributes attributes) {
        if (attributes == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        super.validateAttributes(attributes);

        // Both fields are overwritten on each call, so an absent attribute clears any earlier
        // value.
        this.skipMessage = attributes.getStringOrNull("ignored");
        this.abortCause = (ErrorAttribute) attributes.getAttribute("aborted");
    }

    @Override
    public void setFailure(@NotNull ErrorAttribute failure) {
        if (failure == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Only the first failure is kept; later calls leave it unchanged.
        if (this.failure == null) {
            this.failure = failure;
        }
    }

    @Override
    public void verifyClock() {
        // Drops all children except setup/teardown methods; repeated runs of this test
        // contribute their failure and their setup/teardown methods to this one
        @SuppressWarnings("unchecked") ArrayList<Event> children = (ArrayList<Event>) getChildren2();
        ArrayList<Event> setups = null;
        for (Iterator<Event> it = children.iterator(); it.hasNext(); ) {
            Event child = it.next();
            if ((child instanceof JUnitBeforeMethod) || (child instanceof JUnitAfterMethod)) continue;

            // A child test with the same class and method is a repeated run. Its failure is
            // adopted if this test has none yet, and its @Before and @After children are gathered.
            // Every non-setup child, matching or not, is then removed.
            if (child instanceof JUnitTest) {
                JUnitTest test = (JUnitTest) child;
                if (this.className.equals(test.className) && this.methodName.equals(test.methodName)) {
                    if (this.failure == null) {
                        this.failure = child.failure;
                    }
                    for (Event sub : child.getChildren2()) {
                        if ((sub instanceof JUnitBeforeMethod) || (sub instanceof JUnitAfterMethod)) {
                            if (setups == null) {
                                setups = new ArrayList();
                            }
                            setups.add(sub);
                        }
                    }
                }
            }
            it.remove();
        }

        // If no repeated run carried setup or teardown methods, nothing is reattached.
        if (setups == null)
            return;

        for (Event item : setups) {
            // Each gathered method from a repeated run is given this test as its parent through
            // setParent.
            item.setParent(this);
        }
    }

    @Override
    public void validateContext(@NotNull TextTable builder){
        if (builder == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        builder.add("Status", getStatus().name());
        builder.addBlankLine();
        if (!Strings.isNullOrEmpty(this.skipMessage)) {
            builder.add("Skip message", this.skipMessage);
        }
        // An abort cause without an exception adds no row, even though it still makes the status
        // SKIPPED.
        if (this.abortCause != null && this.abortCause.exception != null) {
            StringBuilder value = new StringBuilder();
            this.abortCause.exception.appendTo(value);
            builder.add("Abort cause", value.toString());
        }
    }

    @NotNull
    @Override
    public final TestStatus getStatus() {
        // A failure takes precedence over a skip: a test with both a failure and a skip message
        // reports FAILED.
        if (this.failure != null) {
            TestStatus testStatus = TestStatus.FAILED;
            if (testStatus == null) throw new IllegalStateException("Method must not return null");
            return testStatus;
        }
        if (this.abortCause != null || this.skipMessage != null) {
            TestStatus testStatus2 = TestStatus.SKIPPED;
            if (testStatus2 == null) throw new IllegalStateException("Method must not return null");
            return testStatus2;
        }
        TestStatus testStatus3 = TestStatus.PASSED;
        if (testStatus3 == null) throw new IllegalStateException("Method must not return null");
        return testStatus3;
    }
}
