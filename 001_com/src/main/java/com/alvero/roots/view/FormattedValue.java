/*
 * Wraps one primitive value read from a heap slot, identified by a one-character type signature
 * and stored as raw bits in a long. It turns that value into display text, a number for sorting,
 * or a boxed sort key. The constructor decodes 'F' and 'D' bits once into doubleValue, and every
 * other signature is read straight from rawValue. writeTo streams styled text with hex and
 * character hints into a TextOutput, while the static formatValue builds a plain string; both
 * upper-case the signature before switching on it.
 */
package com.alvero.roots.view;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.TypeSignatures;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.FieldRef;
import com.alvero.support.Strings;
import com.alvero.support.Utils;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;

public final class FormattedValue implements HeapItem, Comparable
{
  private final int slotIndex;
  public final long tag;
  @Nullable public final FieldRef fieldInfo;
  @NotNull private final TypeSignatures typeInfo;

  /**
   * Type code: the switches accept 'J', 'Q', 'P', 'I', 'S', 'B', 'C', 'D', 'F' and 'Z' in either
   * case, and any other value makes writeTo and formatValue throw.
   */
  private final char signature;
  private final long rawValue;
  private final double doubleValue;

  public FormattedValue(int slotIndex, long tag, @Nullable FieldRef fieldInfo, @NotNull TypeSignatures typeInfo, char signature, long rawValue)
  {
    this.slotIndex = slotIndex;
    this.tag = tag;
    this.fieldInfo = fieldInfo;
    this.typeInfo = typeInfo;
    this.signature = signature;
    this.rawValue = rawValue;
    if (signature == 'F')
    {
      // A float occupies only the low 32 bits of rawValue, so the cast drops the upper half before
      // the bits are reinterpreted.
      doubleValue = Float.intBitsToFloat((int)rawValue);
    }
    else if (signature == 'D')
    {
      doubleValue = Double.longBitsToDouble(rawValue);
    }
    else
    {
      doubleValue = 0.0;
    }
  }

  public char getSignature()
  {
    return signature;
  }

  public double getNumericValue()
  {
    // Integer kinds widen from long to double, so values of both kinds can be compared on one
    // scale.
    return isFloatingPoint() ? doubleValue : rawValue;
  }

  @NotNull
  public Comparable<?> getBoxedValue()
  {
    return isFloatingPoint() ? (Comparable<?>) Double.valueOf(doubleValue) : Long.valueOf(rawValue);
  }

  private boolean isFloatingPoint()
  {
    return signature == 'F' || signature == 'D';
  }

  public int getSlotIndex()
  {
    return slotIndex;
  }

  public int compareValue(@NotNull FormattedValue other)
  {
    // If either side is floating point, both are compared as doubles, so an 'I' of 3 against a 'D'
    // of 2.5 gives a positive result; otherwise the raw longs are compared.
    if (isFloatingPoint() || other.isFloatingPoint())
    {
      return Utils.compareDouble(getNumericValue(), other.getNumericValue());
    }
    return Utils.compareLong(rawValue, other.rawValue);
  }

  public void write(@NotNull TextOutput output) { writeTo(output); }

  public void writeValue(@NotNull TextOutput output) { writeTo(output); }

  /** The value as a sort key, as getBoxedValue. */
  @NotNull
  public Comparable<?> getValue() { return getBoxedValue(); }

  @NotNull
  public Comparable<?> comparableValue() { return getBoxedValue(); }

  public static String format(char signature, long rawValue, boolean showMarks) { return formatValue(signature, rawValue, showMarks); }

  public void writeTo(@NotNull TextOutput output)
  {
    char upperCaseSignature = Character.toUpperCase(signature);
    switch (upperCaseSignature)
    {
      case 'J':
      case 'Q':
      case 'P':
      case 'I':
      case 'S':
      case 'B':
        String displayValueString;
        // Only lowercase 'j', or 'Q' in either case, prints unsigned; uppercase 'J' goes through
        // the count formatter like the other integer kinds.
        if (signature == 'j' || upperCaseSignature == 'Q')
        {
          displayValueString = Long.toUnsignedString(rawValue);
        }
        else
        {
          displayValueString = TimeLabels.formatCount(rawValue);
        }
        output.withText(displayValueString);
        // Zero gets no hex suffix. The digit count passed is twice the byte size the type table
        // gives for this signature, so a 4-byte type asks for 8 hex digits.
        if (rawValue != 0)
        {
          output.setText("  0x" + Strings.toHex(rawValue, typeInfo.getSizeBySignature(signature) * 2), TextStyle.focusedTab);
        }
        // A byte in the printable range 32 to 127 also shows its character.
        if (upperCaseSignature == 'B' && rawValue >= 32 && rawValue < 128)
        {
          output.withText(" '" + (char) rawValue + "'");
        }
        break;
      case 'C':
        output.withText("'" + (char) rawValue + "'");
        output.setText("  '\\u" + Strings.charToHex((char) rawValue) + "'", TextStyle.focusedTab);
        break;
      case 'D':
        output.withText(Double.toString(doubleValue));
        break;
      case 'F':
        output.withText(Float.toString(Float.intBitsToFloat((int)rawValue)));
        break;
      case 'Z':
        output.withText(rawValue == 0 ? "false" : "true");
        break;
      default:
        throw new RuntimeException("Bad signature: " + signature);
    }
  }

  public static String formatValue(char signature, long rawValue, boolean showMarks)
  {
    char upperCaseSignature = Character.toUpperCase(signature);
    switch (upperCaseSignature)
    {
      case 'J':
      case 'Q':
      case 'P':
      case 'I':
      case 'S':
      case 'B':
        if (signature == 'j' || upperCaseSignature == 'Q')
        {
          return Strings.formatUnsigned(rawValue);
        }
        // showMarks selects the count formatter; otherwise the plain signed decimal is returned.
        return showMarks ? TimeLabels.formatCount(rawValue) : Long.toString(rawValue);
      case 'C':
        // A zero char prints as 0 rather than as a quoted NUL character.
        return rawValue == 0 ? "0" : ("'" + (char) rawValue + "'");
      case 'D':
        return Double.toString(Double.longBitsToDouble(rawValue));
      case 'F':
        return Float.toString(Float.intBitsToFloat((int)rawValue));
      case 'Z':
        return rawValue == 0 ? "false" : "true";
      default:
        throw new RuntimeException("Bad signature: " + signature);
    }
  }

  @Override
  public int compareTo(@NotNull Object param) {
    // Accepts only FormattedValue arguments, because the cast fails for any other type.
    return compareValue((FormattedValue) param);
  }
}
