/*
 * Turns each monitored build record into one styled line, built from an icon, gaps and text pieces
 * added through the inherited append methods. The constructor fills a map from record class to
 * handler, so every handler is in place before the first render call. render prints an optional
 * failed or not-finished label, then runs the handler found for the record's exact runtime class.
 * The test-like records share renderDescribed and renderTestLine, which leave out the class name
 * when the parent is a class-level node. Icons come from the Theme passed in and from its common
 * icon set.
 */
package com.alvero.youmonitor;

import com.alvero.alloc.TypeNames;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.Style;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.youmonitor.ant.AntBuild;
import com.alvero.youmonitor.ant.AntTarget;
import com.alvero.youmonitor.ant.AntTask;
import com.alvero.youmonitor.build.BuildEntry;
import com.alvero.youmonitor.build.QualifiedDuration;
import com.alvero.youmonitor.buildref.BuildRef;
import com.alvero.youmonitor.ci.BuildDetailInfo;
import com.alvero.youmonitor.ci.BuildLinkInfo;
import com.alvero.youmonitor.ci.BuildNumberInfo;
import com.alvero.youmonitor.console.ConsoleGroup;
import com.alvero.youmonitor.console.ConsoleSession;
import com.alvero.youmonitor.console.TextLines;
import com.alvero.youmonitor.console.TextLinesBlock;
import com.alvero.youmonitor.console.TextLinesSection;
import com.alvero.youmonitor.jenkins.JenkinsBuild;
import com.alvero.youmonitor.junit.JUnitAfter;
import com.alvero.youmonitor.junit.JUnitBefore;
import com.alvero.youmonitor.junit.JUnitIgnored;
import com.alvero.youmonitor.junit.JUnitSuite;
import com.alvero.youmonitor.junit.JUnitTest;
import com.alvero.youmonitor.maven.MavenForkEvent;
import com.alvero.youmonitor.maven.MavenForkedProjectEvent;
import com.alvero.youmonitor.maven.MavenMojoEvent;
import com.alvero.youmonitor.maven.MavenPhaseEvent;
import com.alvero.youmonitor.maven.MavenProjectEvent;
import com.alvero.youmonitor.maven.MavenSessionEvent;
import com.alvero.youmonitor.testing.DescribedItem;
import com.alvero.youmonitor.testing.DescribedNode;
import com.alvero.youmonitor.testing.SuiteNode;
import com.alvero.youmonitor.testing.TestClassNode;
import com.alvero.youmonitor.testing.TestNode;
import com.alvero.youmonitor.theme.Theme;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReportRenderer<T> extends ColumnHtmlRenderer<T> {
	@NotNull
	protected final Theme iconSet;
	@NotNull
	protected final IconSet styles;

	@NotNull
	private final HashMap<Class<? extends MeasurableRecord>, BiConsumer<MeasurableRecord, Object>> handlers = new HashMap<>();

	/**
	 * Fills the handler map once, at construction. The order of registration has no effect, since
	 * each class key is independent.
	 */
	public ReportRenderer(@NotNull Theme iconSet) {
		this.iconSet = iconSet;
		this.styles = iconSet.getCommonIcons();

		registerHandler(AntBuild.class, this::renderBuild);
		registerHandler(AntTarget.class, this::renderForkHeader);
		registerHandler(AntTask.class, this::renderBuildNote);
		registerHandler(BuildNumberInfo.class, this::renderBuildNumber);
		registerHandler(BuildDetailInfo.class, this::renderBuildDetail);
		registerHandler(BuildLinkInfo.class, this::renderBuildLink);
		registerHandler(ConsoleGroup.class, this::renderStub);
		registerHandler(BuildEntry.class, this::renderBuildEntry);
		registerHandler(QualifiedDuration.class, this::renderQualified);
		registerHandler(JenkinsBuild.class, this::renderJenkinsBuild);
		registerHandler(JUnitAfter.class, this::renderAfter);
		registerHandler(JUnitBefore.class, this::renderSpanBody);
		registerHandler(JUnitTest.class, this::renderProject);
		registerHandler(JUnitSuite.class, this::renderSession);
		registerHandler(MavenForkedProjectEvent.class, this::renderMavenForkedProject);
		registerHandler(MavenForkEvent.class, this::renderFork);
		registerHandler(MavenMojoEvent.class, this::renderMojo);
		registerHandler(MavenProjectEvent.class, this::renderMavenProject);
		registerHandler(MavenSessionEvent.class, this::renderMavenSession);
		// Three entries point to the same method. The method reference type-checks for
		// TextLinesBlock and TextLinesSection, so both are TextLines subtypes, but the exact-class
		// lookup still needs one key for each.
		registerHandler(TextLines.class, this::renderTextLines);
		registerHandler(TextLinesBlock.class, this::renderTextLines);
		registerHandler(TextLinesSection.class, this::renderTextLines);
		registerHandler(BuildRef.class, this::renderBuildRef);
		registerHandler(DescribedItem.class, this::renderDescribedItem);
		registerHandler(SuiteNode.class, this::renderSuiteNode);
		registerHandler(TestNode.class, this::renderTest);
		registerHandler(DescribedNode.class, this::renderDescribedNode);
		registerHandler(ConsoleSession.class, this::renderFallback);
	}

	/**
	 * Wraps the typed handler in an unchecked cast so all handlers fit one map value type. The
	 * cast holds because render only passes the record that was looked up by its own class.
	 */
	private <E extends MeasurableRecord> void registerHandler(@NotNull Class<E> type, @NotNull BiConsumer<E, Object> handler) {
		// each record type is expected to be registered only once
		if (handlers.put(type, (t, p1) -> ((BiConsumer) handler).accept(t, p1)) != null) {
			Checks.fail();
		}
	}

	/**
	 * Renders one record. parent is the record this one is shown under, and the handlers use it to
	 * choose a shorter form.
	 */
	protected void render(@NotNull MeasurableRecord item, @Nullable Object parent, boolean notFinished) {
		// The status label appears only when the caller asks for it. A failure outranks
		// item.notFinished, so a record with both shows only "[Failed]".
		if (notFinished) {
			if (item.failure != null) {
				appendStyled("[Failed]", Style.NO_TEXT_BOLD);
				appendGap(Dimens.GAP);
			} else if (item.notFinished) {
				appendStyled("[Not finished]", Style.NO_TEXT_BOLD);
				appendGap(Dimens.GAP);
			}
		}

		final Class<? extends MeasurableRecord> type = item.getClass();
		// The lookup matches the runtime class only, not its supertypes. A record class with no
		// entry throws UnsupportedOsException before any handler text is written, but after the
		// optional status label.
		final BiConsumer<MeasurableRecord, Object> handler = handlers.get(type);
		if (handler != null) {
			handler.accept(item, parent);
		} else {
			throw new UnsupportedOsException(type);
		}
	}

	/**
	 * Picks one icon by precedence: a failure or an unfinished record gives the failure icon, even
	 * if it is also ignored or aborted. Otherwise, ignored or aborted gives the warning icon.
	 * Anything else gives the success icon.
	 */
	protected void renderStatusLine(@NotNull MeasurableRecord item) {
		if (item.failure != null || item.notFinished) {
			appendIcon(styles.failureIcon);
			appendGap(Dimens.GAP);
		} else if (item.ignored || item.aborted) {
			appendIcon(styles.warningIcon);
			appendGap(Dimens.GAP);
		} else {
			appendIcon(styles.successIcon);
			appendGap(Dimens.GAP);
		}
	}

	protected void renderNewline() {
		appendIcon(styles.newlineIcon);
		appendGap(Dimens.GAP);
	}

	/**
	 * With an empty lines array, only the icon and the gap are written.
	 */
	private void renderTextLines(@NotNull TextLines item, @Nullable Object parent) {
		appendIcon(iconSet.textLinesIcon);
		appendGap(Dimens.GAP);

		for (int i = 0; i < item.lines.length; i++) {
			final String line = item.lines[i];
			// Only the first line uses plain text, and every following line is muted.
			final Style style = i == 0 ? Style.PLAIN_TEXT : Style.MUTED_TEXT;
			appendStyled(line, style);
			// A space follows every line, including the last one.
			appendText(" ");
		}
	}

	/**
	 * This registration lets the lookup succeed, but rendering a ConsoleGroup always throws
	 * UnsupportedOperationException.
	 */
	private void renderStub(@NotNull ConsoleGroup item, @Nullable Object parent) {
		throw new UnsupportedOperationException();
	}

	/**
	 * As with ConsoleGroup, a ConsoleSession is found in the map, but rendering it throws
	 * UnsupportedOperationException.
	 */
	private void renderFallback(@NotNull ConsoleSession item, @Nullable Object parent) {
		throw new UnsupportedOperationException();
	}

	private void renderBuild(@NotNull AntBuild item, @Nullable Object parent) {
		appendIcon(iconSet.buildIcon);
		appendGap(Dimens.GAP);
		appendText(item.name);
	}

	private void renderForkHeader(@NotNull AntTarget item, @Nullable Object parent) {
		appendIcon(iconSet.targetIcon);
		appendGap(Dimens.GAP);
		appendText(item.targetName);
	}

	private void renderBuildNote(@NotNull AntTask item, @Nullable Object parent) {
		appendIcon(iconSet.taskIcon);
		appendGap(Dimens.GAP);
		appendText(item.taskName);

		// The message is HTML-escaped and shown only when it is present.
		if (item.message != null) {
			appendGap(Dimens.GAP);
			appendStyled(StringUtils.escapeHtml(item.message), Style.MUTED_TEXT);
		}

		final HashMap<String, String> attributes = item.getAttributes();
		if (!attributes.isEmpty()) {
			// Each attribute is appended as a space, the key, then the value in single quotes, all
			// muted. For example, a=1 becomes " a='1'". The order follows HashMap iteration.
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				appendStyled(" ", Style.MUTED_TEXT);
				appendStyled(entry.getKey(), Style.MUTED_TEXT);
				appendStyled("='", Style.MUTED_TEXT);
				appendStyled(entry.getValue(), Style.MUTED_TEXT);
				appendStyled("'", Style.MUTED_TEXT);
			}
		}
	}

	public void renderBuildNumber(@NotNull BuildNumberInfo item, @Nullable Object parent) {
		appendIcon(iconSet.buildNumberIcon);
		appendGap(Dimens.GAP);
		// For number 42, this shows "Build #42", followed by a trailing gap.
		appendText("Build #" + item.number);
		appendGap(Dimens.GAP);
	}

	public void renderBuildDetail(@NotNull BuildDetailInfo item, @Nullable Object parent) {
		appendIcon(iconSet.buildDetailIcon);
		appendGap(Dimens.GAP);
		appendText(item.detail);
		appendGap(Dimens.GAP);
	}

	public void renderBuildLink(@NotNull BuildLinkInfo item, @Nullable Object parent) {
		appendIcon(iconSet.buildLinkIcon);
		appendGap(Dimens.GAP);
		appendText(item.url);
		appendGap(Dimens.GAP);
	}

	private void renderBuildEntry(@NotNull BuildEntry item, @Nullable Object parent) {
		appendIcon(iconSet.buildEntryIcon);
		appendGap(Dimens.GAP);

		appendStyled("[Build]", Style.MUTED_TEXT_BOLD);
		appendGap(Dimens.GAP);
		appendText(item.message);
	}

	private void renderQualified(@NotNull QualifiedDuration item, @Nullable Object parent) {
		appendIcon(iconSet.qualifiedIcon);
		appendGap(Dimens.GAP);

		// Shows the name and the value joined by a colon, the same text that ResultUtils.describe
		// produces for this type.
		appendText(item.getName() + ":" + item.value);
	}

	private void renderJenkinsBuild(@NotNull JenkinsBuild item, @Nullable Object parent) {
		appendIcon(iconSet.jenkinsBuildIcon);
		appendGap(Dimens.GAP);
		appendText("Build " + item.getDisplayName());
		appendGap(Dimens.GAP);
	}

	private void renderProject(@NotNull JUnitTest item, @Nullable Object parent) {
		renderDescribed(item, parent, iconSet.projectTestIcon);
	}

	private void renderAfter(@NotNull JUnitAfter item, @Nullable Object parent) {
		renderDescribed(item, parent, iconSet.afterIcon);
	}

	private void renderSpanBody(@NotNull JUnitBefore item, @Nullable Object parent) {
		renderDescribed(item, parent, iconSet.beforeIcon);
	}

	private void renderSession(@NotNull JUnitSuite item, @Nullable Object parent) {
		appendIcon(iconSet.suiteIcon);
		appendGap(Dimens.GAP);

		appendStyled("[Suite]", Style.MUTED_TEXT_BOLD);
		appendGap(Dimens.GAP);
		// Shows the simple class name first, then the package muted, when TypeNames.packageOf
		// returns a non-empty package.
		appendText(TypeNames.simpleNameOf(item.className));

		final String pkg = TypeNames.packageOf(item.className);
		if (!pkg.isEmpty()) {
			appendGap(Dimens.GAP);
			appendStyled(pkg, Style.MUTED_TEXT);
		}

		// The display name is HTML-escaped and left out when it is empty.
		if (!item.displayName.isEmpty()) {
			appendGap(Dimens.GAP);
			appendText(StringUtils.escapeHtml(item.displayName));
		}
	}

	private void renderMavenForkedProject(@NotNull MavenForkedProjectEvent item, @Nullable Object parent) {
		appendIcon(iconSet.mavenForkedProjectIcon);
		appendGap(Dimens.GAP);
		appendText("Maven forked project");
	}

	private void renderFork(@NotNull MavenForkEvent item, @Nullable Object parent) {
		appendIcon(iconSet.forkIcon);
		appendGap(Dimens.GAP);
		appendText("Maven fork");
	}

	private void renderMojo(@NotNull MavenMojoEvent item, @Nullable Object parent) {
		appendIcon(iconSet.mojoIcon);
		appendGap(Dimens.GAP);
		appendText(item.goal);
		appendGap(Dimens.GAP);
		// The execution id is wrapped in parentheses, and the plugin id follows in muted style.
		appendText("(" + item.executionId + ")");
		appendGap(Dimens.GAP);
		appendStyled(item.pluginId, Style.MUTED_TEXT);
		appendGap(Dimens.GAP);

		// Under a phase parent, the phase is not printed again. Instead, the owning project's name
		// follows a left arrow, and nothing is added when findProject returns null.
		if (parent instanceof MavenPhaseEvent) {
			final MavenProjectEvent project = item.findProject();
			if (project != null) {
				appendText(" \u2190 \"" + project.projectName + "\"");
			}
		} else {
			// Outside a phase, an empty phase shows "<No phase>". Any other phase shows as "
			// [phase]".
			appendStyled(item.phase.isEmpty() ? "<No phase>" : " [" + item.phase + "]", Style.MUTED_TEXT);
		}
	}

	private void renderMavenProject(@NotNull MavenProjectEvent item, @Nullable Object parent) {
		appendIcon(iconSet.mavenProjectIcon);
		appendGap(Dimens.GAP);
		appendStyled("[Project]", Style.MUTED_TEXT_BOLD);
		appendGap(Dimens.GAP);
		// Only the project name is HTML-escaped here. The coordinates and the path are passed
		// through as they are.
		appendText(StringUtils.escapeHtml(item.projectName));
		appendGap(Dimens.GAP);
		appendStyled(item.coordinates, Style.MUTED_TEXT);
		appendGap(Dimens.GAP);
		appendText(item.path);
	}

	private void renderMavenSession(@NotNull MavenSessionEvent item, @Nullable Object parent) {
		appendIcon(iconSet.sessionIcon);
		appendGap(Dimens.GAP);
		appendStyled("[Session]", Style.MUTED_TEXT_BOLD);
		appendGap(Dimens.GAP);
		// For example, goals "clean install" show as "goals=[clean install]".
		appendText("goals=[" + item.goals + "]");
		appendGap(Dimens.GAP);
		appendText(item.path);
	}

	private void renderBuildRef(@NotNull BuildRef item, @Nullable Object parent) {
		appendIcon(iconSet.buildRefIcon);
		appendGap(Dimens.GAP);
		appendText("Build " + item.buildNumber);
		appendGap(Dimens.GAP);
	}

	private void renderTest(@NotNull TestNode item, @Nullable Object parent) {
		appendIcon(iconSet.testIcon);
		appendGap(Dimens.GAP);
		appendStyled("[Test]", Style.MUTED_TEXT_BOLD);
		appendGap(Dimens.GAP);
		appendText(StringUtils.escapeHtml(item.name));
	}

	private void renderSuiteNode(@NotNull SuiteNode item, @Nullable Object parent) {
		appendIcon(iconSet.suiteNodeIcon);
		appendGap(Dimens.GAP);
		appendStyled("[Suite]", Style.MUTED_TEXT_BOLD);
		appendGap(Dimens.GAP);

		// A named suite shows its display name, plus a muted description when that is not empty.
		// An unnamed suite shows its raw name in double quotes.
		if (item.named) {
			appendText(item.displayName);

			if (!item.description.isEmpty()) {
				appendGap(Dimens.GAP);
				appendStyled(item.description, Style.MUTED_TEXT);
			}
		} else {
			appendText("\"");
			appendText(item.rawName);
			appendText("\"");
		}
	}

	private void renderDescribedNode(@NotNull DescribedNode item, @Nullable Object parent) {
		renderDescribed(item, parent, iconSet.describedNodeIcon);
	}

	private void renderDescribedItem(@NotNull DescribedItem item, @Nullable Object parent) {
		renderDescribed(item, parent, iconSet.describedItemIcon);
	}

	/**
	 * The status is read only when the record implements StatusHolder, and it stays null
	 * otherwise. renderTestLine then uses it for the skipped label.
	 */
	private void renderDescribed(@NotNull TestDescribable item, @Nullable Object parent, @NotNull Icon icon) {
		final TestStatus status;
		if (item instanceof StatusHolder) {
			status = ((StatusHolder) item).getStatus();
		} else {
			status = null;
		}

		// below a class node the class name is not repeated
		if (parent instanceof JUnitIgnored || parent instanceof TestClassNode) {
			// Passing a null class name also removes the dot and the package from the line.
			renderTestLine(item.getAnnotation(), null, item.getMethodName(), status, icon);
		} else {
			renderTestLine(item.getAnnotation(), item.getClassName(), item.getMethodName(), status, icon);
		}
	}

	/**
	 * Builds the line in this order: skipped label, icon, annotation, class, dot, method, then
	 * package. With both names the text reads SimpleName.method(). With only a method it reads
	 * method(). With only a class it reads SimpleName and the package, with no dot.
	 */
	protected void renderTestLine(@Nullable String annotation, @Nullable String className, @Nullable String methodName, @Nullable TestStatus status, @NotNull Icon icon) {
		// Only SKIPPED gets a text label, for example "[" + getName() + "]". Passed, failed and
		// null statuses show no label.
		if (status == TestStatus.SKIPPED) {
			appendStyled("[" + status.getName() + "]", Style.MUTED_TEXT_BOLD);
			appendGap(Dimens.GAP);
		}

		appendIcon(icon);
		appendGap(Dimens.GAP);

		if (annotation != null) {
			appendStyled(annotation, Style.MUTED_TEXT_BOLD);
			appendGap(Dimens.GAP);
		}

		if (className != null) {
			appendText(TypeNames.simpleNameOf(className));
		}

		// The dot is written only when both parts are present, so a line never starts or ends with
		// a stray ".".
		if (className != null && methodName != null) {
			appendText(".");
		}

		if (methodName != null) {
			appendText(methodName);
			appendText("()");
		}

		// The muted package comes after the method, and only when TypeNames.packageOf returns
		// something non-empty.
		if (className != null) {
			final String pkg = TypeNames.packageOf(className);
			if (!pkg.isEmpty()) {
				appendGap(Dimens.GAP);
				appendStyled(pkg, Style.MUTED_TEXT);
			}
		}
	}

}
