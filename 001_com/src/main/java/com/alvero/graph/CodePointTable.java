package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import app.hash.HandleResolver;
import com.alvero.protocol.generated.CodePointRecordProto;
import com.alvero.protocol.generated.CodePointTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodePointTable extends RecordTable {
  /**
   * Set on code points which carry a line number, either inline or as a reference to a record of this table.
   * Code points without it are plain method indices.
   */
  private static final int REFERENCE_FLAG = 0x8000_0000;

  /**
   * Set when method index and line number are packed into the code point itself:
   * the lower bits hold the method index and the bits above them hold the line number.
   * Values which don't fit into these bit fields are stored as records instead.
   */
  private static final int INLINE_FLAG = 0x4000_0000;

  private static final int LINE_BITS = 11;
  /**
   * Two top bits hold the flags, so with 11 line bits the line field starts at bit 19 and the
   * method field is bits 0-18.
   */
  private static final int LINE_SHIFT = 32 - LINE_BITS - 2;
  private static final int LINE_MASK = (1 << LINE_BITS) - 1;

  private static final int METHOD_MASK = (1 << LINE_SHIFT) - 1;

  @NotNull
  private final MethodTable codePoints;

  /** Creates an empty code-point table. */
  public CodePointTable(@NotNull MethodTable codePoints) {
    super(CodePointTableProto.getDefaultInstance());
    this.codePoints = codePoints;
  }

  public CodePointTable(@NotNull CodePointTable codePoints, @NotNull MethodTable methods) {
    super(codePoints);
    this.codePoints = methods;
  }

  void putRecord(int i, @NotNull CodePointRecordProto.Builder record) {
    setRecord(i, new SourceLocation(record.getMethodIndex(), record.getLineNumber()));
  }

  /**
   * Writes the stored method index and line number of a code-point record into the builder.
   * Returns null if there is no such record.
   */
  @Nullable
  public CodePointRecordProto getRecord(int codePointIndex, @NotNull CodePointRecordProto.Builder b) {
    final SourceLocation location = (SourceLocation)findRecord(codePointIndex);
    if (location == null) return null;

    return b.setMethodIndex(location.methodIndex).setLineNumber(location.lineNumber).build();
  }

  @NotNull
  public Method getMethod(int cpIndex) {
    return (Method) codePoints.recordAt(resolveMethodIndex(cpIndex));
  }

  int resolveMethodIndex(int cpIndex) {
    // A non-negative code point has no flag bits set and is a bare method index.
    if (cpIndex >= 0) return cpIndex;

    if ((cpIndex & INLINE_FLAG) != 0) {
      return cpIndex & METHOD_MASK;
    } else {
      final SourceLocation nested = (SourceLocation)recordAt(cpIndex & ~REFERENCE_FLAG);
      return nested.methodIndex;
    }
  }
  
  public int resolveLineNumber(int cpIndex) {
    if (cpIndex >= 0) return 0;
    
    if ((cpIndex & INLINE_FLAG) != 0) {
      // Arithmetic shift keeps the sign bits, but the mask strips them; for example, line 5 and
      // method 7 give (5 << 19) | 7 plus both flags, decoding back to line 5.
      return (cpIndex >> LINE_SHIFT) & LINE_MASK;
    } else {
      final SourceLocation nested = (SourceLocation)recordAt(cpIndex & ~REFERENCE_FLAG);
      return nested.lineNumber;
    }
  }

  /** Encodes a method index and a line number as a code point, reusing code points already known to the resolver. */
  public int internLocation(@NotNull HandleResolver knownCodePoints, int method, int lineNumber) {
    // Without a positive line number the method index itself is the code point, so no flags are
    // set.
    if (lineNumber <= 0) return method;

    // Both values must fit their bit fields; method up to 524287, line up to 2047.
    if (method <= METHOD_MASK && lineNumber <= LINE_MASK) {
      return method | REFERENCE_FLAG | INLINE_FLAG | (lineNumber << LINE_SHIFT);
    }

    final long methodLine = ByteUtils.pack(lineNumber, method);
    final int known = knownCodePoints.get(methodLine);
    // Zero from the resolver means unknown; a real reference code point is never 0 because its top
    // bit is set.
    if (known != 0) return known;

    // New records are appended, so the index equals the count before insertion.
    final int index = getRecordCount();
    setRecord(index, new SourceLocation(method, lineNumber));

    final int codePoint = index | REFERENCE_FLAG;
    knownCodePoints.put(methodLine, codePoint);
    return codePoint;
  }

  /**
   * Registers the code points of this table in the {@link HandleResolver resolver},
   * keyed by their packed line number and method index.
   */

  public void exportTo(@NotNull HandleResolver resolver) {
    // Only records added after this call notify the listener; the entries it writes match the keys
    // used by internLocation.
    addListener((codePointIndex, location)
      -> resolver.put(ByteUtils.pack(((SourceLocation) location).lineNumber, ((SourceLocation) location).methodIndex), codePointIndex | REFERENCE_FLAG));
  }

  @Override
  void fillRecord(int i, @NotNull GeneratedMessage.Builder builder) {
    putRecord(i, (CodePointRecordProto.Builder) builder);
  }

  @Override
  @Nullable
  public Message toMessage(int i, @NotNull GeneratedMessage.Builder builder) {
    return getRecord(i, (CodePointRecordProto.Builder) builder);
  }

  @NotNull
  public Method resolve(int cpIndex) { return getMethod(cpIndex); }
}
