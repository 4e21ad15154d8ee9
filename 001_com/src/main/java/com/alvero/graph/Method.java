/*
 * Represents one method entry built from a MethodRecord: the class, name, descriptor, return type
 * and source name are held as resolved refs, and flag bits are read from the record's mask on each
 * query. Equality and hashing go by those resolved values; compareWith orders by class name and
 * then method name, ignoring case. Two mutable int slots, index and altIndex, start at -1 and are
 * set by callers later, and the blocking answer is computed on first use and then cached. Static
 * helpers turn raw JVM descriptors into readable parameter lists and return type names. The append
 * methods render the source location or the name into an IconTarget.
 */
package com.alvero.graph;

import com.alvero.ThreadLocalBuffers;
import com.alvero.reference.ClassRef;
import com.alvero.reference.MethodDescriptor;
import com.alvero.reference.MethodRef;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Dimens;
import com.alvero.ui.Style;
import com.alvero.ui.alloc.Sortable;
import com.alvero.util2.BitFlags;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Method implements Sortable {
  @NotNull
  public static final Method[] EMPTY_ARRAY = new Method[0];

  /**
   * Same text that appendLocation and appendLocationSimple write as a literal when a line is known
   * but no source name is.
   */
  public static final String LINE = "Line";

  /**
   * Each flag owns one distinct bit of the record's mask, and the is* getters below test that bit
   * through getMask.
   */
  public static final BitFlags.Flag INTERNAL       = new BitFlags.Flag("Internal", 0x1);
  public static final BitFlags.Flag NON_JAVA 			= new BitFlags.Flag("NonJava", 0x2);
  public static final BitFlags.Flag WALL_TIME      = new BitFlags.Flag("WallTime", 0x4);
  public static final BitFlags.Flag NOT_INSTRUMENTED = new BitFlags.Flag("NotInstrumented", 0x8);
  public static final BitFlags.Flag NEVER_FILTER 	= new BitFlags.Flag("NeverFilter", 0x10);
  public static final BitFlags.Flag INSTRUMENTED_FOR_TRACING = new BitFlags.Flag("InstrumentedForTracing", 0x80);
  public static final BitFlags.Flag ALWAYS_WALL_TIME = new BitFlags.Flag("AlwaysWallTime", 0x100);
  public static final BitFlags.Flag EXCLUDED_BY_ADAPTIVE_TRACING = new BitFlags.Flag("ExcludedByAdaptiveTracing", 0x200);
  public static final BitFlags.Flag NATIVE = new BitFlags.Flag("Native", 0x800);
  private static final BitFlags.Flag NEVER_EXCLUDE_BY_ADAPTIVE_TRACING = new BitFlags.Flag("NeverExcludeByAdaptiveTracing", 0x1000);
  private static final BitFlags.Flag SHOULD_INLINE_RESULT_CALCULATED = new BitFlags.Flag("ShouldInlineResultCalculated", 0x2000);
  private static final BitFlags.Flag SHOULD_INLINE = new BitFlags.Flag("ShouldInline", 0x4000);


  /**
   * Groups all twelve flags declared above, including the three private ones.
   */
  public static final BitFlags KNOWN_FLAGS = new BitFlags(
          INTERNAL, NON_JAVA, WALL_TIME, NOT_INSTRUMENTED, NEVER_FILTER, 
          INSTRUMENTED_FOR_TRACING, ALWAYS_WALL_TIME, EXCLUDED_BY_ADAPTIVE_TRACING, NATIVE,
          NEVER_EXCLUDE_BY_ADAPTIVE_TRACING, SHOULD_INLINE_RESULT_CALCULATED, SHOULD_INLINE
  );
  /**
   * Table position of this entry; getId returns it and toString prints it.
   */
  private final int ordinal;
  @NotNull
  private final MethodRecord record;

  @NotNull
  private final ClassRef className;
  @NotNull
  private final MethodRef memberName;
  @NotNull
  private final MethodDescriptor signature;
  @NotNull
  private final ClassRef returnType;
  @Nullable
  private final String sourceName;

  /**
   * Fixed at construction from the name alone, so later changes to the record cannot alter it.
   */
  private final boolean accessor;
  // lazily computed by isBlocking()
  @Nullable
  private Boolean blocking;
  /**
   * A value of -1 means unset; hasIndex checks only this slot, never altIndex.
   */
  private int index;
  private int altIndex;
  /**
   * Derived from the two pseudo-method names, independently of the INTERNAL bit in the mask.
   */
  public final boolean internal;
  public final boolean constructor;
  public final boolean ownPseudo;
  public final boolean flagged;
  /** The same flag under the name the heap's allocation frames read it: such a frame stands for its nearest unflagged ancestor. */
  public final boolean aliased;


  public Method(int ordinal, @NotNull MethodRecord record, @NotNull ClassRef className, @NotNull MethodRef memberName,
                @NotNull MethodDescriptor signature, @NotNull ClassRef returnType, @Nullable String sourceName,
                boolean flagged)
  {
    this.ordinal = ordinal;
    this.flagged = flagged;
    // Set from the same argument, so aliased and flagged always agree.
    this.aliased = flagged;
    this.record = record;

    this.memberName = memberName;
    this.signature = signature;
    this.className = className;
    this.returnType = returnType;
    this.sourceName = StringUtils.normalize(sourceName);

    // Matches names such as "access$000", because startsWith only checks the prefix.
    this.accessor = this.memberName.getName().startsWith("access$");
    this.internal = "<Objects allocated during JVM startup>".equals(this.memberName.getName()) ||
            "<Stack trace could not be retrieved>".equals(this.memberName.getName());
    // True only for the exact name "<<init>>"; a plain "<init>" name leaves it false.
    this.constructor = "<<init>>".equals(memberName.getName());
    this.ownPseudo = "<<own>>".equals(memberName.getName());

    // Both slots begin unset and are filled later through setIndex/setAltIndex or their aliases.
    this.index = -1;
    this.altIndex = -1;
  }

  public int getOrdinal() {
    return this.ordinal;
  }

  public boolean isFlagged()  {
    return this.flagged;
  }

  @NotNull
  public MethodRecord getRecord() {
    return this.record;
  }

  /**
   * Neither signature nor return type is compared, so overloads of one method return 0. Example:
   * "a/B" versus "A/b" also ties on the class name because case is ignored.
   */
  public int compareWith(Method other) {
    int classOrder = this.className.getInternalName().compareToIgnoreCase(other.className.getInternalName());
    if (classOrder != 0) {
      return classOrder;
    }

    return this.memberName.getName().compareToIgnoreCase(other.memberName.getName());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Method)) return false;

    Method that = (Method)o;
    // Checks the class, descriptor, name, return type and source name. Ordinal, record, flagged
    // and the index slots are ignored, so two table entries can be equal.
    if (!this.className.getInternalName().equals(that.className.getInternalName())) return false;
    if (!this.signature.getDescriptor().equals(that.signature.getDescriptor())) return false;
    if (!this.memberName.getName().equals(that.memberName.getName())) return false;
    if (!this.returnType.getInternalName().equals(that.returnType.getInternalName())) return false;
    if (!Objects.equals(this.sourceName, that.sourceName)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the five fields that equals reads with multiplier 29; a null source name
    // contributes 0.
    int result = this.memberName.hashCode();
    result = 29 * result + this.signature.hashCode();
    result = 29 * result + this.className.hashCode();
    result = 29 * result + this.returnType.hashCode();
    result = 29 * result + (this.sourceName != null ? this.sourceName.hashCode() : 0);
    return result;
  }

  @NotNull
  public String getName() {
    return this.memberName.getName();
  }


  @NotNull
  public String getBaseName() {
    // Returns the name with the fixed suffix taken off through StringUtils.removeSuffix.
    String name = this.memberName.getName();
    String suffix = "$$YJP$$";
    return StringUtils.removeSuffix(name, suffix);
  }

  @NotNull
  public MethodDescriptor getSignature() {
    return this.signature;
  }

  @NotNull
  public ClassRef getClassName() {
    return this.className;
  }

  @NotNull
  public ClassRef getReturnType() {
    return this.returnType;
  }

  @NotNull
  public String getFullSignature() {
    // Example: internal name "a/B", name "run" and descriptor "()V" give "a/B : run()V".
    String name = getClassName().getInternalName() + " : " + getName() + getSignature().getDescriptor();
    return name;
  }

  @Nullable
  public String getSourceName() {
    return this.sourceName;
  }

  public boolean isAccessor() {
    return this.accessor;
  }

  public boolean isTraceable() {
    // Constructors and the two internal pseudo-methods are the only exclusions; the mask bits play
    // no part here.
    return !this.constructor && !this.internal;
  }

  public int getIndex() {
    return this.index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public boolean hasIndex() {
    return getIndex() != -1;
  }

  public int getAltIndex() {
    return this.altIndex;
  }

  public void setAltIndex(int altIndex) {
    this.altIndex = altIndex;
  }

  /**
   * Turns a raw descriptor into a parameter list and drops the return type. Example:
   * "(ILjava/lang/String;[J)V" becomes "(int, java.lang.String, long[])" when dottedName is true,
   * and "(int, String, long[])" when it is false.
   */
  public static String formatSignature(@NotNull String signature, boolean dottedName) {
    // A string that does not start with '(' is logged and replaced by "()" instead of throwing.
    if (!signature.startsWith("(")) {
      Log.warn("Bad signature: " + signature);
      return "()";
    }

    // A string that already ends at ')' has no return part, so it comes back unformatted. Example:
    // "(I)" stays "(I)".
    if (signature.endsWith(")")) {
      return signature;
    } else {
      // Searches for the last ')', so the parameter span runs from index 1 up to it.
      int closeBrace = signature.lastIndexOf(41);
      if (closeBrace == -1) {
        throw new IllegalArgumentException("Signature should contain ')': " + signature);
      } else {
        StringBuilder result = ThreadLocalBuffers.getBuilder();
        result.append('(');

        // appendType returns the position after each type, which drives the loop forward. The
        // comma check relies on the builder from getBuilder holding nothing but "(" before the
        // first type.
        for(int pos = 1; pos < closeBrace; pos = appendType(result, signature, pos, closeBrace, dottedName)) {
          if (result.length() > 1) {
            result.append(", ");
          }
        }

        result.append(')');
        return result.toString();
      }
    }
  }

  /**
   * Appends one readable type starting at pos and returns the index just past it. end bounds only
   * the run of '[' characters; the class name search is not bounded by it.
   */
  public static int appendType(@NotNull StringBuilder out, @NotNull String signature, int pos, int end, boolean dottedName) {
    String name;
    if (pos >= signature.length()) {
      throw new IllegalArgumentException("Start position out of bounds");
    } else {
      int start = pos;
      int arrayLevel;
      // Each '[' adds one "[]" after the element type. A run of '[' that reaches end with no
      // element type throws.
      for(arrayLevel = 0; signature.charAt(pos) == '['; ++pos) {
        ++arrayLevel;
        if (pos + 1 == end) {
          throw new IllegalArgumentException("Invalid type signature: " + StringUtils.quote(signature) + ", start " + start);
        }
      }

      // Letters that are not primitive codes or 'L' all fall into the default branch and throw.
      switch(signature.charAt(pos++)) {
      case 'B':
        name = "byte";
        break;
      case 'C':
        name = "char";
        break;
      case 'D':
        name = "double";
        break;
      case 'E':
      case 'G':
      case 'H':
      case 'K':
      case 'M':
      case 'N':
      case 'O':
      case 'P':
      case 'Q':
      case 'R':
      case 'T':
      case 'U':
      case 'W':
      case 'X':
      case 'Y':
      default:
        throw new IllegalArgumentException("Invalid type signature: " + StringUtils.quote(signature) + ", start " + start);
      case 'F':
        name = "float";
        break;
      case 'I':
        name = "int";
        break;
      case 'J':
        name = "long";
        break;
      case 'L':
        // The class name runs from just after 'L' up to the next ';'. A missing ';' throws.
        int semicolon = signature.indexOf(';', pos);
        if (semicolon == -1) {
          throw new IllegalArgumentException("Invalid type signature: " + signature);
        }

        name = signature.substring(pos, semicolon).replace('/', '.');
        // replace keeps the length, so pos moves past the class name and its ';'. Example:
        // "Ljava/lang/String;" at index 2 resumes at 20.
        pos += name.length() + 1;
        // Without dotted names only the simple name remains: "java.lang.String" becomes "String".
        if (!dottedName) {
          int lastDot = name.lastIndexOf('.');
          if (lastDot != -1) {
            name = name.substring(lastDot + 1);
          }
        }
        break;
      case 'S':
        name = "short";
        break;
      case 'V':
        name = "void";
        break;
      case 'Z':
        name = "boolean";
      }

      out.append(name);

      while(arrayLevel > 0) {
        out.append("[]");
        --arrayLevel;
      }

      return pos;
    }
  }

  /**
   * Reads whatever follows the last ')'. Example: "(I)V" gives "void" and "(I)[Ljava/lang/Object;"
   * gives "java.lang.Object[]". It returns null when there is no ')' or when ')' is the last
   * character.
   */
  @Nullable
  public static String getReturnTypeName(@NotNull String originalSignature) {
    int rparen = originalSignature.lastIndexOf(41);
    if (rparen != -1 && rparen != originalSignature.length() - 1) {
      StringBuilder out = new StringBuilder();
      appendType(out, originalSignature, rparen + 1, originalSignature.length(), true);
      return out.toString();
    } else {
      return null;
    }
  }

  /**
   * The flag getters read the record's mask on every call and keep no copy.
   */
  public boolean isExcludedByAdaptiveTracing() {
    return EXCLUDED_BY_ADAPTIVE_TRACING.isSet(getMask());
  }



  public boolean isNative() {
    return NATIVE.isSet(this.getMask());
  }

  public boolean isNonJava() {
    return NON_JAVA.isSet(this.getMask());
  }

  public int getMask() {
    return this.record.mask;
  }

  /**
   * The result is computed from class and method names only once, and the Boolean field caches it
   * for later calls.
   */
  public boolean isBlocking() {
    if (this.blocking != null) {
      return this.blocking;
    }


    // known JDK methods that wait for events, connections or I/O
    String className = getClassName().getInternalName();
    String methodName = getName();
    boolean result = className.equals("com.ibm.tools.attach.javaSE.IPC") && methodName.equals("waitSemaphore")
                     || className.equals("java.lang.ref.Reference") && methodName.equals("waitForReferencePendingList")
                     || className.equals("java.net.DualStackPlainSocketImpl") && methodName.equals("accept0")
                     || className.equals("java.net.PlainSocketImpl") && methodName.equals("accept0")
                     || className.equals("java.net.PlainSocketImpl") && methodName.equals("socketAccept")
                     || className.equals("sun.awt.X11.XToolkit") && methodName.equals("waitForEvents")
                     || className.equals("sun.awt.windows.WToolkit") && methodName.equals("eventLoop")
                     || className.equals("sun.nio.ch.EPoll") && methodName.equals("wait")
                     || className.equals("sun.nio.ch.EPollArrayWrapper") && methodName.equals("epollWait")
                     || className.equals("sun.nio.ch.Iocp") && methodName.equals("getQueuedCompletionStatus")
                     || className.equals("sun.nio.ch.KQueue") && methodName.equals("poll")
                     || className.equals("sun.nio.ch.Net") && methodName.equals("accept")
                     || className.equals("sun.nio.ch.ServerSocketChannelImpl") && methodName.equals("accept0")
                     || className.equals("sun.nio.ch.WEPoll") && methodName.equals("wait")
                     || className.equals("sun.nio.ch.WindowsSelectorImpl$SubSelector") && methodName.equals("poll0");
    
    this.blocking = result;
    return result;
  }

  public void appendLocation(@NotNull IconTarget target, int line, @NotNull Style style, @Nullable Dimens prefix, @Nullable Dimens suffix) {
    String sourceName = getSourceName();
    boolean isNative = isNative();
    boolean addedSomething = false;
    if (sourceName != null) {
      if (prefix != null) {
        target.appendGap(prefix);
      }

      target.appendText(sourceName, style);
      addedSomething = true;
    }

    // For native methods the line number is ignored entirely.
    if (isNative) {
      if (sourceName == null) {
        if (prefix != null) {
          target.appendGap(prefix);
        }

        target.appendText("(native)", style);
      } else {
        target.appendText(" (native)", style);
      }

      addedSomething = true;
    } else if (line > 0) {
      if (sourceName == null) {
        if (prefix != null) {
          target.appendGap(prefix);
        }

        target.appendText("Line", style);
      }

      target.appendText(":", style);
      target.appendText(Integer.toString(line), style);
      addedSomething = true;
    }

    // When there is no source name, the method is not native and line is 0 or below, nothing is
    // written, not even the gaps.
    if (addedSomething && suffix != null) {
      target.appendGap(suffix);
    }

  }

  /**
   * Writes no gaps. "Native Method" replaces both the source name and the line, and otherwise the
   * output matches appendLocation's pieces.
   */
  public void appendLocationSimple(@NotNull IconTarget target, int line, @NotNull Style style) {
    String sourceName = getSourceName();
    if (isNative()) {
      target.appendText("Native Method", style);
    } else {
      if (sourceName != null) {
        target.appendText(sourceName, style);
      }

      if (line > 0) {
        if (sourceName == null) {
          target.appendText("Line", style);
        }

        target.appendText(":", style);
        target.appendText(Integer.toString(line), style);
      }

    }
  }

  public void appendName(@NotNull IconTarget target) {
    // Checks.assertNonJava is called only for methods whose NON_JAVA bit is clear; the name is
    // then appended in every case.
    if (!isNonJava()) {
      Checks.assertNonJava();
    }

    target.appendIdentifier(getName());
  }

  @Override
  public String toString() {
    // The identity hash tells apart instances that equals treats as the same.
    return "Method@" + Integer.toHexString(System.identityHashCode(this)) + "{" + this.ordinal + " " + getClassName() + " " + getName() + "}";
  }

  /**
   * getDeclaringClass and getOwner both return className, and getId returns the ordinal.
   */
  public ClassRef getDeclaringClass() { return getClassName(); }

  public ClassRef getOwner() { return getClassName(); }

  public int getId() { return getOrdinal(); }

  // The snapshot links a method to the first and last nodes that carry it under these names.
  public int getFirstIndex() { return getIndex(); }

  public void setFirstIndex(int index) { setIndex(index); }

  public int getFirstNode() { return getIndex(); }

  /**
   * The last-node accessors share altIndex, so setLastIndex and setAltIndex write the same field.
   */
  public int getLastNode() { return getAltIndex(); }

  public int getLastIndex() { return getAltIndex(); }

  public void setLastIndex(int index) { setAltIndex(index); }
}
