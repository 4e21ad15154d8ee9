package com.alvero.ui.search;

import com.alvero.ui.GridBuilder;
import com.alvero.ui.PopupContent;
import com.alvero.ui.RegexFilterField;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextField;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Popup that asks for a field name and a value range. After a successful accept2(), fieldName and
 * range hold what was entered.
 */
public final class FieldValueDialog extends PopupContent {
  @NotNull
  private final TextField nameField;
  @NotNull
  private final TextField thresholdsField;

  @NotNull
  private final JRadioButton allSnapshotButton;
  @NotNull
  private final JRadioButton currentSetButton;

  @NotNull
  private static final String settingsKey = "find-object-by-field-value";
  @NotNull
  private final BooleanPreference findInSetSetting;
  private final boolean hasSetContext;

  public String fieldName;
  public FieldValueRange range;

  /**
   * @param initialText Initial text for editing. It is used later to decide which field should get initial focus.
   */
  public FieldValueDialog(boolean hasSetContext, @Nullable2 String initialText, @NotNull PreferenceStore prefs) {
    // Stored under "find-object-by-field-value.find-in-set" with a default of true, so the first
    // dialog opened with a set selects the set-only option.
    this.findInSetSetting = new BooleanPreference(prefs, settingsKey + ".find-in-set", true);

    this.hasSetContext = hasSetContext;

    nameField = new TextField(new LocalizedString(prefs, "find-object-by-field-value.names"), initialText);
    // When a name is prefilled, the thresholds field is given an explicit empty text instead of
    // null.
    thresholdsField = new TextField(new LocalizedString(prefs, "find-object-by-field-value.thresholds"), initialText != null ? "" : null);

    allSnapshotButton = SwingUtils.createRadioButton("Find in entire snapshot{e}");
    currentSetButton = SwingUtils.createRadioButton("Find in current set only{c}");

    // Grouped so that only one of the two buttons is selected at a time.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(currentSetButton);
    buttonGroup.add(allSnapshotButton);

    // A prefilled name leaves the thresholds as the next thing to type, so focus goes there;
    // otherwise it goes to the name.
    setFocusComponent((JComponent)(initialText != null ? thresholdsField : nameField).getEditor().getEditorComponent());

    GridBuilder layout = new GridBuilder(2);

    layout.addComponent(SwingUtils.createLabelFor("Field name:", nameField.getEditor().getEditorComponent())).insetBottom(3).insetRight(10);

    layout.addStretched(nameField).insetBottom(3);
    nameField.setEditable(true);
    final Dimension pps = nameField.getPreferredSize();
    // Width is 250 for minimum and preferred and at most 350; the height stays the field's own
    // preferred height.
    nameField.setMinimumSize(new Dimension(250, pps.height));
    nameField.setPreferredSize(new Dimension(250, pps.height));
    nameField.setMaximumSize(new Dimension(350, pps.height));

    // Three cells in one row, so the label, the help link and the closing "):" read as one label.
    GridBuilder syntaxPanel = new GridBuilder(3);
    syntaxPanel.addComponent(SwingUtils.createLabelFor("Thresholds (", thresholdsField.getEditor().getEditorComponent())).insetTop(0).insetBottom(3);
    syntaxPanel.addComponent(RegexFilterField.createSyntaxHelp(
      "Syntax:\n\n" +
      "<exact value>\n" +
      "<min value> <max value>"
    )).insetBottom(3);
    syntaxPanel.addComponent(SwingUtils.createLabel("):")).insetBottom(3).insetRight(10);
    layout.addComponent(syntaxPanel.createPanel());

    layout.addStretched(thresholdsField).insetBottom(3);
    thresholdsField.setEditable(true);
    final Dimension pps1 = thresholdsField.getPreferredSize();
    // Sized like the name field, so both fields have the same width limits.
    thresholdsField.setMinimumSize(new Dimension(250, pps1.height));
    thresholdsField.setPreferredSize(new Dimension(250, pps1.height));
    thresholdsField.setMaximumSize(new Dimension(350, pps1.height));

    layout.addStretchedRow(allSnapshotButton).insetTop(10);
    layout.addStretchedRow(currentSetButton);

    add(layout.createPanel(), BorderLayout.CENTER);
    getOkAction().setText("Find");

    // The stored choice is read only when a set exists. Without one, the set-only option is
    // disabled and the entire snapshot is forced.
    if (hasSetContext) {
      currentSetButton.setSelected(findInSetSetting.getValue());
      allSnapshotButton.setSelected(!findInSetSetting.getValue());
    } else {
      currentSetButton.setEnabled(false);
      allSnapshotButton.setSelected(true);
    }
  }

  /** isCurrentSetOnly under the name the find action uses. */
  public boolean isUseSelection() {
    return isCurrentSetOnly();
  }

  /**
   * Can be true only with a set context, since the set-only button is otherwise disabled and never
   * selected.
   */
  public boolean isCurrentSetOnly() {
    return currentSetButton.isSelected();
  }

  @Override
  public void accept2() {
    // fieldName is assigned before validation, so after a rejected attempt it can still hold the
    // rejected text.
    fieldName = nameField.getText();
    if (fieldName.isEmpty())
      throw new SnapshotException("Please specify the field name");

    final String threshsText = thresholdsField.getText();
    if (threshsText.isEmpty())
      throw new SnapshotException("Please specify the thresholds. Click the \"?\" link for help.");
    // Assigned before the isValid check, so after a rejected attempt range can hold an invalid
    // range.
    range = new FieldValueRange(threshsText);

    if (!range.isValid())
      throw new SnapshotException("Specified thresholds are incorrect. Click the \"?\" link for help.");

    // The choice is stored only when it was available, so a forced "entire snapshot" never
    // overwrites the saved preference.
    if (hasSetContext)
      findInSetSetting.setValue(currentSetButton.isSelected());

    // Reached only when every check above passed.
    super.accept2();
  }

  /**
   * One token means an exact value, with min and max sharing the same Bound. Two tokens mean a
   * range. Any other count leaves both bounds null, which isValid() reports as false.
   */
  public static class FieldValueRange implements com.alvero.ui.query.ValueConditions.ValuePredicate {
    /**
     * Both null when the text had neither one nor two parts; for one part they are the same
     * object.
     */
    public final Bound low;
    public final Bound high;

    public FieldValueRange(@NotNull final String threshsText) {
      // The split is on a single space, so "10  20" with two spaces gives ["10", "", "20"], three
      // parts, and is rejected. trim() only removes outer whitespace.
      final String[] split = threshsText.trim().split(" ");
      if (split.length == 2) {
        low = Bound.parse(split[0]);
        high = Bound.parse(split[1]);
      } else if (split.length == 1)
        low = high = Bound.parse(split[0]);
      else
        low = high = null;
    }

    /**
     * Each compare method returns the sign of (bound - other), as Comparable does, after bringing
     * both to a common type.
     */
    public abstract static class Bound {
      // Converts other value to bound type, compares and return result
      abstract int compareDouble(double other);
      abstract int compareLong(long other);
      abstract int compareUnsigned(long other);

      // Returns string representation
      @Override
      public abstract String toString();

      /**
       * Text that fits a signed long stays a LongBound. Long.parseUnsignedLong then takes 2^63 ..
       * 2^64-1, kept in the same 64 bits. Decimals such as "1.5" or "1e3" become a DoubleBound,
       * and anything else gives null.
       */
      static @Nullable2
      Bound parse(@NotNull String text) {
        // Tried first, so text that fits a signed long never becomes an UnsignedLongBound or a
        // DoubleBound.
        Long l = Strings.tryParseLong(text);
        if (l != null)
          return new LongBound(l);

        try {
          l = Long.parseUnsignedLong(text);
          return new UnsignedLongBound(l);
        } catch (NumberFormatException ignored) {
          // Reached only when both integer parses fail, e.g. for "-1.5" or "1e3".
          Double d = Strings.tryParseDouble(text);
          if (d != null)
            return new DoubleBound(d.doubleValue());
        }
        return null;
      }

      /**
       * Reads l as unsigned. For l < 0 the value is at least 2^63, so it is halved with >>> and
       * doubled in floating point. The lost low bit is below double precision. Example: -1L
       * (2^64-1) gives 9223372036854775807 * 2.0, which is 2^64.
       */
      static double toDouble(long l) {
        if (l >= 0)
          return l;
        else
          return (l >>> 1) * 2.0;
      }
    }

    static class LongBound extends Bound {
      final long value;

      public LongBound(long value) {
        this.value = value;
      }

      int compareDouble(double other) {
        return Double.compare(value, other);
      }

      int compareLong(long other) {
        return Long.compare(value, other);
      }

      int compareUnsigned(long other) {
        if (value < 0)
          return -1;             // a negative value is below any unsigned value
        else
          return Long.compareUnsigned(value, other);
      }

      public String toString() {
        return TimeLabels.formatCount(value);
      }
    }

    static class UnsignedLongBound extends Bound {
      final long value;

      public UnsignedLongBound(long value) {
        this.value = value;
      }

      int compareDouble(double other) {
        return Double.compare(toDouble(value), other);
      }

      /**
       * As parse builds it, value is at least 2^63, so it is also above every non-negative long.
       */
      int compareLong(long other) {
        if (other < 0)
          return 1;              // any unsigned value is above a negative value
        else
          return Long.compareUnsigned(value, other);
      }

      int compareUnsigned(long other) {
        return Long.compareUnsigned(value, other);
      }

      public String toString() {
        return Long.toUnsignedString(value);
      }
    }

    static class DoubleBound extends Bound {
      final double value;

      DoubleBound(double value) {
        this.value = value;
      }

      int compareDouble(double other) {
        return Double.compare(value, other);
      }

      /**
       * other is widened to double, so longs past 2^53 compare by their nearest double: 2^53+1
       * compares equal to 9007199254740992.0.
       */
      int compareLong(long other) {
        return Double.compare(value, other);
      }

      int compareUnsigned(long other) {
        return Double.compare(value, toDouble(other));
      }

      public String toString() {
        return Double.toString(value);
      }
    }

    /**
     * Both ends are inclusive. Call this only after isValid(); a null bound throws
     * NullPointerException.
     */
    public boolean containsDouble(double val) {
      // A reversed range such as "20 10" is valid but contains nothing, since no value is both at
      // least 20 and at most 10.
      return low.compareDouble(val) <= 0 && high.compareDouble(val) >= 0;
    }

    /**
     * val is signed here: -1 is below 0, while containsUnsigned reads the same bits as 2^64-1.
     */
    public boolean containsLong(long val) {
      return low.compareLong(val) <= 0 && high.compareLong(val) >= 0;
    }

    /**
     * val is read as an unsigned 64-bit value.
     */
    public boolean containsUnsigned(long val) {
      return low.compareUnsigned(val) <= 0 && high.compareUnsigned(val) >= 0;
    }

    /**
     * False when either bound failed to parse, e.g. for "abc" or "1 2 3".
     */
    public boolean isValid() {
      return low != null && high != null;
    }

    /** This range when both ends parsed, else null. */
    public FieldValueRange validate() {
      return isValid() ? this : null;
    }

    /** A field's integral value is in the range (as containsLong). */
    @Override
    public boolean testIntegral(long value) {
      // The raw bits are read as a signed long, so a value above 2^63-1 tests as negative.
      return containsLong(value);
    }

    @Override
    public boolean testDecimal(double value) {
      return containsDouble(value);
    }
  }
}
