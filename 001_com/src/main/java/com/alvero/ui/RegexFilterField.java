/*
 * Filter field whose combo box text is compiled into a Matcher. The match is passed to the
 * onMatchChanged hook and to getMatchObservable, and empty text is published as no filter. Each
 * text edit restarts a 250 ms one-shot timer. When the timer fires, live update is on and the
 * field is showing, the text is compiled and published; invalid syntax is dropped without
 * publishing. Selecting an item cancels the pending timer and publishes at once, even when live
 * update is off.
 */
package com.alvero.ui;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.RegexFactory;
import com.alvero.registry.LocalizedString;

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

public class RegexFilterField extends JComponent {

  static public final String HELP_KEY = "?";

  @NotNull private final FilterComboBox<Matcher> pattern;
  @NotNull private final Timer debounceTimer;
  /**
   * This is a PublishSubject, so subscribers get only matches emitted after they subscribe;
   * Optional.empty stands for empty text.
   */
  @NotNull private final PublishSubject<Optional<Matcher>> matchSubject = PublishSubject.create();

  public RegexFilterField(
    @Nullable String title,
    @NotNull LocalizedString placeholder,
    boolean liveUpdate
  ) {
    this(title, placeholder, liveUpdate, true);
  }

  @Guarded
  public RegexFilterField(
    @Nullable String title,
    @NotNull LocalizedString placeholder,
    final boolean liveUpdate,
    final boolean showHelp
  ) {
    Preconditions2.assertOnEventThread();
    setLayout(new GridBagLayout());
    debounceTimer = new Timer(250, new ActionListener() {
      @Override public void actionPerformed(ActionEvent e) {
        // With live update off, typing publishes nothing, and only onItemSelected reports a match.
        if (!liveUpdate) {
          return;
        }
        if (!isShowing()) {
          return;
        }
        try {
          var text = pattern.currentText();
          var value = pattern.convert(text);
          onMatchChanged(value);
          matchSubject.onNext(Optional.ofNullable(value));
        } catch (FilterComboBox.InvalidInputException ignored) {
          return;
        }
      }
    });
    // The timer is one-shot, and each restart on an edit pushes the firing back, so a match is
    // compiled only after typing pauses for 250 ms.
    debounceTimer.setRepeats(false);

    pattern = new FilterComboBox<Matcher>(placeholder, "") {

      @Override
      protected @Nullable Matcher convert(@NotNull String text) {
        return compilePattern(text);
      }

      @Override
      protected void onItemSelected(@Nullable Matcher value) {
        // Stops a pending debounce so the timer cannot publish the same value a second time.
        debounceTimer.stop();
        onMatchChanged(value);
        matchSubject.onNext(Optional.ofNullable(value));
      }

      @Override
      public void setEditor(@Nullable ComboBoxEditor editor) {
        super.setEditor(editor);
        if (editor != null) {
          // The change listener belongs to the editor component, so each replacement editor gets
          // its own listener.
          SwingUtils2.onTextChanged(getEditorComponent(), debounceTimer::restart);
        }
      }
    };
    pattern.setColumnCount(15);
    int x = 0;
    if (title != null) {
      // The gap after the title is larger when the help group follows it.
      var insets = showHelp ? DpiScale.LARGE.value : DpiScale.SMALL.value / 2;
      add(SwingUtils.createLabelFor(title, pattern),
        new GridConstraints(x++, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, insets))
      );
    }
    if (showHelp) {
      add(new JLabel(liveUpdate ? "(" : " (Press \"Enter\" to apply / "),
        new GridConstraints(x++, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE)
      );
      add(createSyntaxHelp("""
          Simple syntax:
          
          \u0020\u0020Use "*" as a wildcard; all other characters are matched as is.
          \u0020\u0020You can also use CamelHumps notation.
          
          Full regex syntax:
          
          \u0020\u0020To use the full regex syntax, prepend the pattern with "=" sign
          \u0020\u0020(the sign itself will not be included to the pattern)."""
        ),
        new GridConstraints(x++, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE)
      );
      add(new JLabel("):"),
        new GridConstraints(x++, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, DpiScale.SMALL.value / 2))
      );
    }
    // Horizontal weight 1 with horizontal fill gives the box all the spare width.
    add(pattern,
      new GridConstraints(x, 0, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 0, 0))
    );
  }

  @Override
  public final void removeNotify() {
    // Stops a pending debounce so it cannot fire after the field leaves its container.
    debounceTimer.stop();
    super.removeNotify();
  }

  @NotNull
  static public ActionButton createSyntaxHelp(@NotNull String text) {
    return new ActionButton(HELP_KEY, "Learn about the pattern syntax", __ ->
      new InfoPanel() {{add(SwingUtils.createLabel(text));}}
        .showInDialog("About Pattern Syntax")
    );
  }

  @Nullable private Matcher compilePattern(@NotNull String text) {
    try {
      // Empty text means no filter; syntax errors become InvalidInputException, which the timer
      // and getCompiledPattern catch.
      return text.isEmpty() ? null : RegexFactory.compile(text);
    } catch (PatternSyntaxException e) {
      throw new FilterComboBox.InvalidInputException("Incorrect syntax of regular expression");
    }
  }

  @NotNull public final FilterComboBox<Matcher> getPattern() {
    return pattern;
  }

  @Nullable public final Matcher getCompiledPattern() {
    try {
      // Returns null both for empty text and for invalid text, so callers cannot tell the two
      // apart.
      return compilePattern(pattern.currentText());
    } catch (FilterComboBox.InvalidInputException ignored) {
      return null;
    }
  }

  @NotNull public Observable<Optional<Matcher>> getMatchObservable() {
    return matchSubject;
  }

  /**
   * Called before each emission on the subject, from both the timer path and item selection.
   */
  protected void onMatchChanged(@Nullable Matcher compiledPattern) {}
}
