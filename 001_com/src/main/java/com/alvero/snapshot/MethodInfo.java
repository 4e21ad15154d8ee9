/*
 * Describes one method of a snapshot: resolved owner class, name, descriptor, return type,
 * optional source file name, the raw MethodRecord it was built from, and whether the method filter
 * marked it. The constructor fixes name-based classifications once (access$ accessors, the special
 * roots, the <<init>> and <<own>> pseudo-nodes), while flag queries read the record's mask on each
 * call. Static helpers turn JVM descriptors into readable type lists, and the write methods render
 * a source location into a TextOutput. Besides a memo for isBlockingNative, the start and end
 * indices are the only mutable state, -1 until a caller sets them.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.config.MethodDescriptor;
import com.alvero.config.MethodRef;
import com.alvero.support.BitMask;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;
import com.alvero.ae.methodlist.CallNode;
import com.alvero.ui.TextOutput;
import com.alvero.ui.TextStyle;
import com.alvero.ui.DpiScale;
import com.alvero.ThreadLocalBuffers;

import java.util.Objects;

public final class MethodInfo implements CallNode {
  @NotNull
  public static final MethodInfo[] EMPTY = new MethodInfo[0];

  public static final String LINE_LABEL = "Line";

  /**
   * Named bits of the record's mask; isNative, isNonJava and isExcludedByAdaptiveTracing test the
   * mask against them with matches.
   */
  public static final BitMask.Flag INTERNAL = new BitMask.Flag("Internal", 1L);
  public static final BitMask.Flag NON_JAVA = new BitMask.Flag("NonJava", 2L);
  public static final BitMask.Flag NOT_INSTRUMENTED = new BitMask.Flag("NotInstrumented", 8L);
  public static final BitMask.Flag NEVER_FILTER = new BitMask.Flag("NeverFilter", 16L);
  public static final BitMask.Flag INSTRUMENTED_FOR_TRACING = new BitMask.Flag("InstrumentedForTracing", 128L);
  public static final BitMask.Flag EXCLUDED_BY_ADAPTIVE_TRACING = new BitMask.Flag("ExcludedByAdaptiveTracing", 512L);
  public static final BitMask.Flag NATIVE = new BitMask.Flag("Native", 2048L);
  private static final BitMask.Flag NEVER_EXCLUDE_BY_ADAPTIVE_TRACING = new BitMask.Flag("NeverExcludeByAdaptiveTracing", 4096L);
  private static final BitMask.Flag SHOULD_INLINE_RESULT_CALCULATED = new BitMask.Flag("ShouldInlineResultCalculated", 8192L);
  private static final BitMask.Flag SHOULD_INLINE = new BitMask.Flag("ShouldInline", 16384L);

  public static final BitMask ALL_FLAGS = new BitMask(
      INTERNAL, NON_JAVA, NOT_INSTRUMENTED, NEVER_FILTER, INSTRUMENTED_FOR_TRACING,
      EXCLUDED_BY_ADAPTIVE_TRACING, NATIVE,
      NEVER_EXCLUDE_BY_ADAPTIVE_TRACING, SHOULD_INLINE_RESULT_CALCULATED, SHOULD_INLINE);

  private final int index;

  @NotNull
  private final MethodRecord methodRecord;

  @NotNull
  private final ClassName owner;

  @NotNull
  private final MethodRef method;

  @NotNull
  private final MethodDescriptor signature;

  @NotNull
  private final ClassName returnType;

  @Nullable2
  private final String sourceName;

  /**
   * Memo for isBlockingNative: null until the first call, then that call's answer.
   */
  @Nullable2
  private Boolean nativeCache;

  /**
   * Both indices start at -1, meaning unset; hasStartIndex checks only the start.
   */
  private int startIndex;
  private int endIndex;

  /**
   * Set from the name alone, because javac names its generated accessor methods access$...; the
   * mask plays no part.
   */
  public final boolean synthetic;

  /**
   * Name-derived flags; isRegular counts <<own>> frames as regular but not <<init>> frames or
   * special roots.
   */
  public final boolean isSpecialRoot;
  public final boolean isInit;
  public final boolean isOwn;
  /** No real method: the <<init>>/<<own>> nodes merge time into their parent; the special roots stand for excluded stacks. */
  public final boolean merged, excluded;

  public final boolean isMarked;
  /** An own (line) frame: the call trees list these ahead of the callees, which ColumnCache.computeIndices leaves them out of. */
  public final boolean visible;

  public MethodInfo(
      int index,
      @NotNull MethodRecord methodRecord,
      @NotNull ClassName owner,
      @NotNull MethodRef method,
      @NotNull MethodDescriptor signature,
      @NotNull ClassName returnType,
      @Nullable2 String sourceName,
      boolean isMarked) {
    this.index = index;
    this.isMarked = isMarked;
    this.methodRecord = methodRecord;

    this.method = method;
    this.signature = signature;
    this.owner = owner;
    this.returnType = returnType;
    this.sourceName = Strings.normalize(sourceName);
    this.synthetic = this.method.getName().startsWith("access$");

    // Special roots are recognised by their exact display names, not by any mask bit.
    this.isSpecialRoot = "<Objects allocated during JVM startup>".equals(this.method.getName())
        || "<Stack trace could not be retrieved>".equals(this.method.getName());
    this.isInit = "<<init>>".equals(method.getName());
    this.isOwn = "<<own>>".equals(method.getName());
    // visible, merged and excluded are aliases of the name tests, fixed here and never changed.
    this.visible = isOwn;
    this.merged = isInit || isOwn;
    this.excluded = isSpecialRoot;

    this.startIndex = -1;
    this.endIndex = -1;
  }

  public int getIndex() {
    return index;
  }

  public boolean isMarked() {
    return isMarked;
  }

  @NotNull
  public MethodRecord getRecord() {
    return methodRecord;
  }

  /**
   * Orders case-insensitively by full class name, then method name; descriptors are ignored, so
   * overloads of one method compare as 0, although equals tells them apart.
   */
  public int compareByName(MethodInfo other) {
    int result = owner.getFullName().compareToIgnoreCase(other.owner.getFullName());
    if (result != 0) {
      return result;
    }
    result = method.getName().compareToIgnoreCase(other.method.getName());
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof MethodInfo)) {
      return false;
    }
    MethodInfo that = (MethodInfo)o;
    if (!owner.getFullName().equals(that.owner.getFullName())) {
      return false;
    }
    if (!signature.getDescriptor().equals(that.signature.getDescriptor())) {
      return false;
    }
    if (!method.getName().equals(that.method.getName())) {
      return false;
    }
    if (!returnType.getFullName().equals(that.returnType.getFullName())) {
      return false;
    }
    if (!Objects.equals(sourceName, that.sourceName)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Chains the components' hash codes with multiplier 29; a null sourceName adds 0.
    int hc = method.hashCode();
    hc = 29 * hc + signature.hashCode();
    hc = 29 * hc + owner.hashCode();
    hc = 29 * hc + returnType.hashCode();
    hc = 29 * hc + (sourceName != null ? sourceName.hashCode() : 0);
    return hc;
  }

  @NotNull
  public String getName() {
    return method.getName();
  }

  @NotNull
  public String getDisplayName() {
    return Strings.cutAt(method.getName(), "$$YJP$$");
  }

  @NotNull
  public MethodDescriptor getSignature() {
    return signature;
  }

  @NotNull
  public ClassName getOwner() {
    return owner;
  }

  @NotNull
  public ClassName getReturnType() {
    return returnType;
  }

  @NotNull
  public String getFullName() {
    return getOwner().getFullName() + " : " + getName() + getSignature().getDescriptor();
  }

  @Nullable2
  public String getSourceName() {
    return sourceName;
  }

  public boolean isSynthetic() {
    return synthetic;
  }

  public boolean isRegular() {
    return !isInit && !isSpecialRoot;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  public boolean hasStartIndex() {
    return getStartIndex() != -1;
  }

  public int getEndIndex() {
    return endIndex;
  }

  public void setEndIndex(int endIndex) {
    this.endIndex = endIndex;
  }

  /**
   * Turns a JVM descriptor's parameter part into a readable list, dropping the return type:
   * "(I[Ljava/lang/String;)V" gives "(int, java.lang.String[])". Text not starting with '(' is
   * logged and replaced by "()"; text already ending in ')' is taken as readable and returned
   * unchanged; a '(' with no ')' throws IllegalArgumentException.
   */
  public static String toReadableSignature(@NotNull String s, boolean fullNames) {
    if (!s.startsWith("(")) {
      Logger2.info("Bad signature: " + s);
      return "()";
    }

    if (s.endsWith(")")) {
      return s; // nothing to fix
    }

    // Parameters lie between index 1 and the last ')'; each appendType call returns the index of
    // the next type.
    int hIndex = s.lastIndexOf(')');
    if (hIndex == -1) {
      throw new IllegalArgumentException("Signature should contain ')': " + s);
    }
    StringBuilder result = ThreadLocalBuffers.getStringBuilder();
    result.append('(');
    for (int p = 1; p < hIndex; ) {
      // Past the opening '(' any further content means a type was already written, so a separator
      // goes first.
      if (result.length() > 1) {
        result.append(", ");
      }
      p = appendType(result, s, p, hIndex, fullNames);
    }
    result.append(')');

    return result.toString();
  }

  /**
   * Appends the readable form of the one type starting at start and returns the index just after
   * it. Leading '[' are counted and written as "[]" after the element type; 'L' names run to the
   * next ';', with '/' becoming '.'. Example: "[[Ljava/util/List;" with fullNames false appends
   * "List[][]" and returns start + 18.
   */
  public static int appendType(@NotNull StringBuilder sb, @NotNull String s, int start, int end, boolean fullNames) {
    Preconditions2.requireFalse(start >= s.length(), "Start position out of bounds");
    int pos = start;
    int preParens = 0;
    while (s.charAt(pos) == '[') {
      preParens++;
      pos++;
      // An array prefix that reaches end with no element type is rejected.
      if (pos == end) {
        throw new IllegalArgumentException("Invalid type signature: " + Strings.quote(s) + ", start " + start);
      }
    }
    String type;
    switch (s.charAt(pos++)) {
      case 'B' -> type = "byte";
      case 'C' -> type = "char";
      case 'D' -> type = "double";
      case 'F' -> type = "float";
      case 'I' -> type = "int";
      case 'J' -> type = "long";
      case 'S' -> type = "short";
      case 'Z' -> type = "boolean";
      case 'V' -> type = "void";
      case 'L' -> {
        int p = s.indexOf(';', pos);
        if (p == -1) {
          throw new IllegalArgumentException("Invalid type signature: " + s);
        }
        type = s.substring(pos, p).replace('/', '.');
        // Advances past the name and its ';' using the unshortened length; replace keeps the
        // length, and this must run before the simple-name cut below changes it.
        pos += type.length() + 1;

        if (!fullNames) {
          p = type.lastIndexOf('.');
          if (p != -1) {
            type = type.substring(p + 1);
          }
        }
      }
      default -> throw new IllegalArgumentException("Invalid type signature: " + Strings.quote(s) + ", start " + start);
    }
    sb.append(type);
    for (; preParens > 0; preParens--) {
      sb.append("[]");
    }
    return pos;
  }

  /**
   * Returns the full readable return type after the last ')', e.g. "(I)Ljava/lang/String;" gives
   * "java.lang.String" and "(I)V" gives "void"; null when there is no ')' or nothing follows it,
   * as in an already readable "(int)".
   */
  @Nullable2
  public static String extractReturnType(@NotNull String s) {
    int hIndex = s.lastIndexOf(')');
    if (hIndex == -1 || hIndex == s.length() - 1) {
      return null;
    }

    StringBuilder result = new StringBuilder();
    appendType(result, s, hIndex + 1, s.length(), true);
    return result.toString();
  }

  public boolean isExcludedByAdaptiveTracing() {
    return EXCLUDED_BY_ADAPTIVE_TRACING.matches(getMask());
  }

  public boolean isAdaptive() {
    return isExcludedByAdaptiveTracing();
  }

  public boolean isNative() {
    return NATIVE.matches(getMask());
  }

  public boolean isNonJava() {
    return NON_JAVA.matches(getMask());
  }

  public int getMask() {
    return methodRecord.mask;
  }

  /**
   * Answers from a fixed list of JDK class and method name pairs for natives that wait on sockets,
   * selectors, events or the reference pending list; the NATIVE mask bit is not consulted, and the
   * answer is computed once, then served from nativeCache.
   */
  public boolean isBlockingNative() {
    if (nativeCache != null) {
      return nativeCache;
    }

    String className = getOwner().getFullName();
    String methodName = getName();

    boolean blocking = false;
    if (className.equals("com.ibm.tools.attach.javaSE.IPC") && methodName.equals("waitSemaphore")) {
      blocking = true;
    } else if (className.equals("java.lang.ref.Reference") && methodName.equals("waitForReferencePendingList")) {
      blocking = true;
    } else if (className.equals("java.net.DualStackPlainSocketImpl") && methodName.equals("accept0")) {
      blocking = true;
    } else if (className.equals("java.net.PlainSocketImpl") && methodName.equals("accept0")) {
      blocking = true;
    } else if (className.equals("java.net.PlainSocketImpl") && methodName.equals("socketAccept")) {
      blocking = true;
    } else if (className.equals("sun.awt.X11.XToolkit") && methodName.equals("waitForEvents")) {
      blocking = true;
    } else if (className.equals("sun.awt.windows.WToolkit") && methodName.equals("eventLoop")) {
      blocking = true;
    } else if (className.equals("sun.nio.ch.EPoll") && methodName.equals("wait")) {
      blocking = true;
    } else if (className.equals("sun.nio.ch.EPollArrayWrapper") && methodName.equals("epollWait")) {
      blocking = true;
    } else if (className.equals("sun.nio.ch.Iocp") && methodName.equals("getQueuedCompletionStatus")) {
      blocking = true;
    } else if (className.equals("sun.nio.ch.KQueue") && methodName.equals("poll")) {
      blocking = true;
    } else if (className.equals("sun.nio.ch.Net") && methodName.equals("accept")) {
      blocking = true;
    } else if (className.equals("sun.nio.ch.ServerSocketChannelImpl") && methodName.equals("accept0")) {
      blocking = true;
    } else if (className.equals("sun.nio.ch.WEPoll") && methodName.equals("wait")) {
      blocking = true;
    } else if (className.equals("sun.nio.ch.WindowsSelectorImpl$SubSelector") && methodName.equals("poll0")) {
      blocking = true;
    }

    nativeCache = blocking;
    return blocking;
  }

  public void writeLocation(@NotNull TextOutput out, int line, @NotNull TextStyle style, @Nullable2 DpiScale beforeLocation, @Nullable2 DpiScale afterLocation) {
    boolean displayedLocation = false;

    String sourceName = getSourceName();

    boolean isNative = isNative();

    if (sourceName != null) {
      if (beforeLocation != null) {
        out.appendScale(beforeLocation);
      }

      out.append(sourceName, style);
      displayedLocation = true;
    }

    if (isNative) {
      if (sourceName == null) {
        if (beforeLocation != null) {
          out.appendScale(beforeLocation);
        }
        out.append("(native)", style);
      } else {
        out.append(" (native)", style);
      }
      displayedLocation = true;
    } else if (line > 0) {
      if (sourceName == null) {
        if (beforeLocation != null) {
          out.appendScale(beforeLocation);
        }
        out.append(LINE_LABEL, style);
      }

      out.append(":", style);
      out.append(Integer.toString(line), style);
      displayedLocation = true;
    }

    if (displayedLocation && afterLocation != null) {
      out.appendScale(afterLocation);
    }
  }

  /**
   * Short form with no spacing: a native method writes just "Native Method", dropping source and
   * line; otherwise the text matches writeLocation's.
   */
  public void writeLocationShort(@NotNull TextOutput out, int line, @NotNull TextStyle style) {
    String sourceName = getSourceName();

    if (isNative()) {
      out.append("Native Method", style);
    } else {
      if (sourceName != null) {
        out.append(sourceName, style);
      }

      if (line > 0) {
        if (sourceName == null) {
          out.append(LINE_LABEL, style);
        }
        out.append(":", style);
        out.append(Integer.toString(line), style);
      }
    }
  }

  public void writeName(@NotNull TextOutput out) {
    // The NON_JAVA mask bit must be set; Preconditions2.requireTrue tests it before the name is
    // written.
    Preconditions2.requireTrue(isNonJava());
    out.appendName(getName());
  }

  @Override
  public String toString() {
    // Identity hash plus index, owner and name, so two equal MethodInfo objects still print apart.
    return "Method@" + Integer.toHexString(System.identityHashCode(this)) + "{" + index + " " + getOwner() + " " + getName() + "}";
  }

  public int getId() {
    return getIndex();
  }

  public ClassName getDeclaringClass() {
    return getOwner();
  }

  /** "Owner : name(descriptor)", the text a frozen-thread rule matches frames by. */
  public String getFunctionName() {
    return getFullName();
  }

  /** A method the filters do not mark: the call trees show it, so the method actions take it (ContextQueries.findTree). */
  public boolean isVisible() {
    return !isMarked;
  }
}
