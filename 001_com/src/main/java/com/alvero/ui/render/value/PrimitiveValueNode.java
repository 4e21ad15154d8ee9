package com.alvero.ui.render.value;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Style;
import com.alvero.support.StringUtils;
import com.alvero.alloc.JavaTypes;
import com.alvero.alloc.Reference;
import com.alvero.reference.FieldRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one primitive slot value. rawBits holds the integer value, or the IEEE bit pattern when
 * the signature is 'F' or 'D'.
 */
public final class PrimitiveValueNode implements Reference {

  public final long location;
  @Nullable public final FieldRef field;
  @NotNull private final JavaTypes type;
  /**
   * Case is kept as given: appendTo and format fold it, but the constructor and isFloating do not.
   */
  private final char signature;

  private final long rawBits;
  private final double floatingValue;

  private static final char SIG_FLOAT = 'F';
  private static final char SIG_DOUBLE = 'D';

  public PrimitiveValueNode(int slot, long loc, @Nullable FieldRef field, @NotNull JavaTypes type, char signature, long rawBits) {
    this.location = loc;
    this.field = field;
    this.type = type;
    this.signature = signature;

    this.rawBits = rawBits;
    // Only the upper-case 'F' and 'D' decode here, and 'F' uses only the low 32 bits. Every other
    // signature stores 0, which is never read because isFloating() is false for it.
    this.floatingValue = (signature == SIG_DOUBLE)
                         ? Double.longBitsToDouble(rawBits)
                         : (signature == SIG_FLOAT)
                           ? Float.intBitsToFloat((int)rawBits)
                           : 0;
  }

  /**
   * Double for 'F' and 'D', Long otherwise, so chars and booleans compare as their raw bits.
   * Example: 1.5f gives Double 1.5, true gives Long 1.
   */
  @NotNull
  public Comparable<?> getComparableValue() {
    return isFloating() ? Double.valueOf(floatingValue) : Long.valueOf(rawBits);
  }

  private boolean isFloating() {
    return signature == SIG_FLOAT || signature == SIG_DOUBLE;
  }

  // The same members under the names the value decoders (alloc/types) call.
  public void render(IconTarget target) { appendTo(target); }

  public void writeTo(IconTarget target) { appendTo(target); }

  public Comparable<?> toComparable() { return getComparableValue(); }

  public void appendTo(IconTarget target) {
    // Upper-casing folds the lower-case signatures into the same cases. Only 'j' and 'Q' print
    // unsigned, so a rawBits of -1 with 'j' prints 18446744073709551615.
    char sig = Character.toUpperCase(signature);
    switch (sig) {
      case 'B':
      case 'I':
      case 'J':
      case 'P':
      case 'Q':
      case 'S': {
        target.withDefaultText((signature == 'j' || sig == 'Q')
                               ? Long.toUnsignedString(rawBits)
                               : ValueFormatter2.formatCount(rawBits));
        if (rawBits != 0) {
          // Two hex digits per byte of the type size, so a 4-byte value pads to 8 digits. A value
          // of zero gets no hex suffix.
          target.withText("  0x" + StringUtils.toHex(rawBits, 2 * type.getSize(signature)), Style.MUTED_TEXT);
        }
        // Only printable ASCII (32 to 127) gets a character echo, so a byte of 65 also shows 'A'.
        if (sig == 'B' && rawBits >= 32 && rawBits < 128) target.withDefaultText(" '" + (char)rawBits + "'");
        break;
      }
      case 'C':
        // The cast keeps the low 16 bits, so a rawBits of 65 prints 'A' followed by its hex code.
        target.withDefaultText("'" + (char)rawBits + "'");
        target.withText("  '\\u" + StringUtils.charToHex((char)rawBits) + "'", Style.MUTED_TEXT);
        break;
      case 'D':
        target.withDefaultText(Double.toString(floatingValue));
        break;
      case 'F':
        target.withDefaultText(Float.toString(Float.intBitsToFloat((int)rawBits)));
        break;
      case 'Z':
        target.withDefaultText(rawBits == 0 ? "false" : "true");
        break;
      default:
        // Any signature outside these cases throws rather than printing.
        throw new RuntimeException("Bad signature: " + signature);
    }
  }

  /**
   * Plain-text counterpart of appendTo. A char of 0 prints "0" rather than a NUL character, and
   * the thousands separator is optional.
   */
  public static String format(char signature, long rawBits, boolean enableThousandsSeparator) {
    char sig = Character.toUpperCase(signature);
    switch (sig) {
      case 'B':
      case 'I':
      case 'J':
      case 'P':
      case 'Q':
      case 'S': {
        // The separator flag reaches only the signed integrals; unsigned values always go through
        // formatUnsigned.
        return ((signature == 'j' || sig == 'Q')
                ? StringUtils.formatUnsigned(rawBits)
                : enableThousandsSeparator ? ValueFormatter2.formatCount(rawBits) : Long.toString(rawBits));
      }
      case 'C': {
        if (rawBits == 0) return "0";
        return "'" + (char)rawBits + "'";
      }
      case 'D':
        // Static, so rawBits is decoded here on each call; 'F' reads only the low 32 bits.
        return Double.toString(Double.longBitsToDouble(rawBits));
      case 'F':
        return Float.toString(Float.intBitsToFloat((int)rawBits));
      case 'Z':
        return rawBits == 0 ? "false" : "true";
      default:
        throw new RuntimeException("Bad signature: " + signature);
    }
  }
}
