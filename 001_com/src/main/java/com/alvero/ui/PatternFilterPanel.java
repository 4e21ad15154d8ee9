package com.alvero.ui;

import com.alvero.prefs.ProfilerSession;
import com.alvero.util2.PatternUtils;
import com.alvero.util2.ThreadAsserts;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.PatternSyntaxException;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Component with a pattern filter field which publishes the compiled matcher whenever the pattern changes.
 */
public class PatternFilterPanel extends JComponent {
  @NotNull private final HistoryComboBox<Matcher> matcherField;
  @NotNull private final Timer debounceTimer;

  @NotNull private final PublishSubject<Optional<Matcher>> matchSubject = PublishSubject.create();

  public static final String helpIcon = "?";

  public PatternFilterPanel(@Nullable String labelText, @NotNull final ProfilerSession session, final boolean liveUpdate) {
    this(labelText, session, liveUpdate, true);
  }

  public PatternFilterPanel(@Nullable final String labelText, @NotNull final ProfilerSession session,
                            final boolean liveUpdate, final boolean showHelp) {
    ThreadAsserts.assertOnEdtUnlessAllowed();

    setLayout(new GridBagLayout());

    // Debounce: each keystroke restarts this 250 ms timer, so it fires once, 250 ms after typing
    // stops. The timer must exist before matcherField is built, because setEditor below wires
    // keystrokes to it.
    debounceTimer = new Timer(250, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // With liveUpdate off, typing never publishes. Changes go out only when Enter is pressed,
        // through clickDefault.
        if (!liveUpdate) return; // Do not update while user is typing if we are not a live update
        if (!isShowing()) return; // Removed?
        try {
          // Only notifies change if we are currently in a valid state (no exception from custom parseItem())
          // Otherwise user is still working on his request regex, we don't notify and keep current filter as is
          String item = matcherField.getEditorText();
          // parseItem throws InvalidHistoryItemException for a bad regex. It is swallowed below,
          // so subscribers keep the last valid filter.
          Matcher matcher = matcherField.parseItem(item);
          onMatchChanged(matcher);
          matchSubject.onNext(Optional.ofNullable(matcher));
        }
        catch (HistoryComboBox.InvalidHistoryItemException ignored) { }
      }
    });
    // Non-repeating, so a burst of keystrokes yields a single publish.
    debounceTimer.setRepeats(false);

    // Create field which uses the timer for keystrokes
    matcherField = new HistoryComboBox<Matcher>(session, "") {
      @Override
      @Nullable
      protected Matcher parseItem(@NotNull String item) {
        // An empty text gives a null matcher, which is published as Optional.empty() and means no
        // filter.
        return compileMatcher(item);
      }

      // Default call on enter, not via the timer
      @Override
      protected void clickDefault(@Nullable Matcher matcher) {
        // We might have live changes, but on enter we should always invoke
        // Reset timer to not have the 'onMatchChanged()' hook called twice
        debounceTimer.stop();
        // The timer was stopped first, so a pending tick cannot publish the same matcher a second
        // time.
        onMatchChanged(matcher);
        matchSubject.onNext(Optional.ofNullable(matcher));
      }

      // Traces changes to the Combo Box and notifies us
      @Override
      public void setEditor(@Nullable ComboBoxEditor anEditor) {
        super.setEditor(anEditor);
        if (anEditor != null) {
          // Registered per editor, so a replacement editor also drives the debounce.
          SwingUtils.onTextChanged(getEditorField(), debounceTimer::restart);
        }
      }
    };
    matcherField.setVisibleChars(15);

    // Label
    int col = 0;
    if (labelText != null) {
      final int spacing = showHelp ? Dimens.BASE_FONT.value : Dimens.SCALED_BASE.value /2;
      add(ComponentUtils.createLabelFor(labelText, matcherField), new GridConstraints(
          col++, 0, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, 0, 0, spacing)));
    }

    // Hint
    if (showHelp) {
      add(new JLabel(liveUpdate ? "(" : " (Press \"Enter\" to apply / "), new GridConstraints(
        col++, 0, 1, 1, 0, 0, Position.WEST, Fill.NONE));
      final String helpMessage = "Simple syntax:\n\n" +
        "  Use \"*\" as a wildcard; all other characters are matched as is.\n" +
        "  You can also use CamelHumps notation.\n\n" +
        "Full regex syntax:\n\n" +
        "  To use the full regex syntax, prepend the pattern with \"=\" sign\n" +
        "  (the sign itself will not be included to the pattern).";
      add(buildSyntaxHelp(helpMessage), new GridConstraints(col++, 0, 1, 1, 0, 0, Position.WEST, Fill.NONE));
      add(new JLabel("):"), new GridConstraints(col++, 0, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, 0, 0, Dimens.SCALED_BASE.value / 2)));
    }

    // Filter field
    add(matcherField, new GridConstraints(col, 0, 1, 1, 1, 0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 0, 0)));
  }

  /**
   * Called on both the Enter path and the timer path, always before matchSubject emits the same
   * matcher.
   */
  protected void onMatchChanged(@Nullable Matcher matcher) {
    // Meant to be overridden
  }

  @Override
  public final void removeNotify() {
    // Stopping here covers future ticks. The isShowing() check in the listener covers a tick that
    // was already queued.
    debounceTimer.stop(); // Don't let the timer run when removed
    super.removeNotify();
  }

  @NotNull
  public static ActionButton buildSyntaxHelp(@NotNull final String syntax) {
    return new ActionButton(helpIcon, "Learn about the pattern syntax", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new SingleButtonDialogPanel() {{
          add(ComponentUtils.createLabel(syntax));
        }}.addButton("About Pattern Syntax");
      }
    });
  }

  @Nullable
  private Matcher compileMatcher(@NotNull String item) {
    try {
      return item.isEmpty() ? null : PatternUtils.createMatcher(item);
    }
    catch (PatternSyntaxException e) {
      throw new HistoryComboBox.InvalidHistoryItemException("Incorrect syntax of regular expression");
    }
  }

  @NotNull
  public final HistoryComboBox<Matcher> getMatcherField() {
    return matcherField;
  }

  /**
   * Returns null both for an empty pattern and for invalid syntax, so callers cannot tell the two
   * apart.
   */
  @Nullable
  public final Matcher getCurrentMatcher() {
    try {
      return compileMatcher(matcherField.getEditorText());
    }
    catch (HistoryComboBox.InvalidHistoryItemException e) {
      return null;
    }
  }

  @NotNull
  public Observable<Optional<Matcher>> getMatchObservable() {
    // A PublishSubject does not replay, so subscribers see only changes made after they subscribe.
    return matchSubject;
  }
}
