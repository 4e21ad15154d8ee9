/*
 * Shows a dialog that asks for a field name, a value range and a search scope, and on confirm
 * parses the range text into a Thresholds object that callers read from the public fields.
 * Thresholds splits the text into one or two words, and each word becomes a Bound whose kind
 * depends on which parse succeeds first. The contains methods then compare a candidate value
 * against both bounds. The scope choice is kept in a ConfigFlag keyed under
 * find-object-by-field-value, restored in the constructor, and written back only while a current
 * set is available.
 */
package com.alvero.ak.search;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;
import com.alvero.prefs.ProfilerSession;
import com.alvero.ui.DialogPanel;
import com.alvero.ui.FilterField;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.PatternFilterPanel;
import com.alvero.util2.FileAccessException;
import com.alvero.support.StringUtils;

import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FindByFieldValuePanel extends DialogPanel {
  @NotNull
  private final FilterField fieldNameEditor;
  @NotNull
  private final FilterField thresholdsEditor;
  @NotNull
  private final JRadioButton entireSnapshotButton;
  @NotNull
  private final JRadioButton currentSetButton;

  @NotNull
  private static final String FIND_KEY = "find-object-by-field-value";

  @NotNull
  private final ConfigFlag findInSetSetting;
  /**
   * Fixed at construction; when false the current-set button stays disabled and ok() leaves the
   * saved scope untouched.
   */
  private final boolean currentSetAvailable;

  /**
   * Filled in by ok() from the editor text, and assigned even when a later check in ok() throws.
   */
  public String fieldName;
  public Thresholds thresholds;

  public FindByFieldValuePanel(final boolean currentSetAvailable, @Nullable final String defaultFieldName,
                               @NotNull final PreferenceStore settings) {
    findInSetSetting = new ConfigFlag(settings, FIND_KEY + ".find-in-set", true);
    this.currentSetAvailable = currentSetAvailable;

    fieldNameEditor = new FilterField(new ProfilerSession(settings, FIND_KEY + ".names"), defaultFieldName);
    // A caller-supplied field name makes the thresholds box start as an empty string rather than
    // null, and focus goes to that box below.
    thresholdsEditor = new FilterField(new ProfilerSession(settings, FIND_KEY + ".thresholds"), defaultFieldName != null ? "" : null);
    entireSnapshotButton = ComponentUtils.createRadioButton("Find in entire snapshot{e}");
    currentSetButton = ComponentUtils.createRadioButton("Find in current set only{c}");
    // Grouping makes the two radio buttons mutually exclusive, so isCurrentSetOnly() alone tells
    // the scope.
    final ButtonGroup group = new ButtonGroup();
    group.add(currentSetButton);
    group.add(entireSnapshotButton);

    setFocusComponent((JComponent) (defaultFieldName != null ? thresholdsEditor : fieldNameEditor).getEditor().getEditorComponent());

    final GridBuilder mainGrid = new GridBuilder(2);
    mainGrid.add(ComponentUtils.createLabelFor("Field name:", fieldNameEditor.getEditor().getEditorComponent())).setPadding(3).setSpacing(10);
    mainGrid.addWide(fieldNameEditor).setPadding(3);
    fieldNameEditor.setEditable(true);
    // Width is pinned to 250 preferred and minimum and 350 maximum, while the height keeps what
    // the editor itself prefers.
    final Dimension preferredSize = fieldNameEditor.getPreferredSize();
    fieldNameEditor.setMinimumSize(new Dimension(250, preferredSize.height));
    fieldNameEditor.setPreferredSize(new Dimension(250, preferredSize.height));
    fieldNameEditor.setMaximumSize(new Dimension(350, preferredSize.height));

    // Three columns put the label, the syntax help link and the closing "):" on one row.
    final GridBuilder thresholdGrid = new GridBuilder(3);
    thresholdGrid.add(ComponentUtils.createLabelFor("Thresholds (", thresholdsEditor.getEditor().getEditorComponent())).setIndent(0).setPadding(3);
    thresholdGrid.add(PatternFilterPanel.buildSyntaxHelp("Syntax:\n\n<exact value>\n<min value> <max value>")).setPadding(3);
    thresholdGrid.add(ComponentUtils.createLabel("):")).setPadding(3).setSpacing(10);
    mainGrid.add(thresholdGrid.build());
    mainGrid.addWide(thresholdsEditor).setPadding(3);
    thresholdsEditor.setEditable(true);
    final Dimension preferredSize1 = thresholdsEditor.getPreferredSize();
    thresholdsEditor.setMinimumSize(new Dimension(250, preferredSize1.height));
    thresholdsEditor.setPreferredSize(new Dimension(250, preferredSize1.height));
    thresholdsEditor.setMaximumSize(new Dimension(350, preferredSize1.height));

    mainGrid.addWideRow(entireSnapshotButton).setIndent(10);
    mainGrid.addWideRow(currentSetButton);
    add(mainGrid.build(), "Center");

    getOkAction().setText("Find");

    // With a current set the saved flag picks the button; without one the scope is forced to the
    // entire snapshot.
    if (currentSetAvailable) {
      currentSetButton.setSelected(findInSetSetting.get());
      entireSnapshotButton.setSelected(findInSetSetting.get() ? false : true);
    } else {
      currentSetButton.setEnabled(false);
      entireSnapshotButton.setSelected(true);
    }
  }

  public boolean isCurrentSetOnly() {
    return currentSetButton.isSelected();
  }

  /**
   * Checks run in order: field name, non-empty thresholds text, then parse validity. The first
   * failure throws a FileAccessException before super.ok(), so the scope flag is saved only after
   * all three pass.
   */
  @Override public void ok() {
    fieldName = fieldNameEditor.getText();
    if (fieldName.isEmpty())
      throw new FileAccessException("Please specify the field name");
    final String thresholdText = thresholdsEditor.getText();
    if (thresholdText.isEmpty())
      throw new FileAccessException("Please specify the thresholds. Click the \"?\" link for help.");
    thresholds = new Thresholds(thresholdText);
    if (!thresholds.isValid())
      throw new FileAccessException("Specified thresholds are incorrect. Click the \"?\" link for help.");
    // Saving only when the choice was offered keeps a forced entire-snapshot selection from
    // overwriting the stored preference.
    if (currentSetAvailable)
      findInSetSetting.set(currentSetButton.isSelected());
    super.ok();
  }

  /**
   * Holds an inclusive range; one word gives equal bounds, so "42" matches exactly 42 and "10 20"
   * matches 10 through 20.
   */
  public static class Thresholds {
    public final Bound lowBound;
    public final Bound highBound;

    public Thresholds(@NotNull final String text) {
      // Splitting on a single space turns runs of spaces into empty words: "10  20" gives three
      // words, so both bounds become null and isValid() returns false.
      final String[] words = text.trim().split(" ");
      if (words.length == 2) {
        lowBound = Bound.parse(words[0]);
        highBound = Bound.parse(words[1]);
      } else {
        if (words.length == 1) {
          lowBound = highBound = Bound.parse(words[0]);
        } else {
          lowBound = highBound = null;
        }
      }
    }

    /**
     * Both ends are inclusive. Call isValid() first, because both bounds are null for malformed
     * text.
     */
    public boolean containsDouble(final double value) {
      return lowBound.compareToDouble(value) <= 0 && highBound.compareToDouble(value) >= 0;
    }

    public boolean containsLong(final long value) {
      return lowBound.compareToLong(value) <= 0 && highBound.compareToLong(value) >= 0;
    }

    public boolean containsUnsignedLong(final long value) {
      return lowBound.compareToUnsignedLong(value) <= 0 && highBound.compareToUnsignedLong(value) >= 0;
    }

    public boolean isValid() {
      return lowBound != null && highBound != null;
    }

    /**
     * Each subclass compares its stored value to a candidate read as a double, a signed long or an
     * unsigned long; a positive result means the bound is larger.
     */
    public abstract static class Bound {
      abstract int compareToDouble(final double another);
      abstract int compareToLong(final long another);
      abstract int compareToUnsignedLong(final long another);

      @Override public abstract String toString();

      @Nullable
      static Bound parse(@NotNull final String word) {
        final Long longValue = StringUtils.parseLongOrNull(word);
        if (longValue != null) {
          return new LongBound(longValue);
        } else {
          try {
            return new UnsignedLongBound(Long.parseUnsignedLong(word));
          } catch (NumberFormatException e) {
            final Double value = StringUtils.parseDoubleOrNull(word);
            if (value != null)
              return new DoubleBound(value);
          }
        }
        return null;
      }

      // Converts a long holding an unsigned value to double
      static double unsignedToDouble(final long longValue) {
        // With the top bit set, the value is halved by an unsigned shift and doubled. For example,
        // -1L (2^64-1) becomes (2^63-1)*2.0, about 1.8446744073709552E19; only the lowest bit is
        // lost, which a double cannot hold at that size anyway.
        if (longValue >= 0L)
          return longValue;
        else
          return (longValue >>> 1L) * 2.0;
      }
    }

    static class LongBound extends Bound {
      final long value;

      public LongBound(final long value) {
        this.value = value;
      }

      @Override int compareToDouble(final double another) {
        return Double.compare(this.value, another);
      }

      @Override int compareToLong(final long another) {
        return Long.compare(this.value, another);
      }

      @Override int compareToUnsignedLong(final long another) {
        // A negative signed bound lies below every unsigned value, so it answers -1 without
        // comparing.
        return value < 0L ? -1 : Long.compareUnsigned(this.value, another);
      }

      @Override public String toString() {
        return ValueFormatter2.formatCount(value);
      }
    }

    static class UnsignedLongBound extends Bound {
      final long value;

      public UnsignedLongBound(final long value) {
        this.value = value;
      }

      @Override int compareToDouble(final double another) {
        return Double.compare(unsignedToDouble(value), another);
      }

      @Override int compareToLong(final long another) {
        // Any negative signed candidate lies below the unsigned bound, hence 1; otherwise both are
        // non-negative and unsigned comparison gives the numeric order.
        return another < 0L ? 1 : Long.compareUnsigned(this.value, another);
      }

      @Override int compareToUnsignedLong(final long another) {
        return Long.compareUnsigned(this.value, another);
      }

      @Override public String toString() {
        // Prints the stored bits as an unsigned decimal, so a stored -1L shows as
        // 18446744073709551615.
        return Long.toUnsignedString(value);
      }
    }

    static class DoubleBound extends Bound {
      final double value;

      DoubleBound(final double value) {
        this.value = value;
      }

      @Override int compareToDouble(final double another) {
        return Double.compare(this.value, another);
      }

      @Override int compareToLong(final long another) {
        // The long is widened to double, so candidates beyond 2^53 are compared after rounding.
        return Double.compare(this.value, another);
      }

      @Override int compareToUnsignedLong(final long another) {
        // Unsigned candidates go through unsignedToDouble, so values with the top bit set compare
        // as large positives, not negatives.
        return Double.compare(this.value, unsignedToDouble(another));
      }

      @Override public String toString() {
        return Double.toString(value);
      }
    }
  }
}
