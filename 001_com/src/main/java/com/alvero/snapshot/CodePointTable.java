/*
 * Maps one int key to a (method index, line number) pair and back, with stored records as Range
 * objects whose begin is the method index and end the line number. internRecord picks the encoding
 * that fits, methodIndexOf and lineNumberOf decode all three forms, and getMethod resolves through
 * the MethodTable given at construction.
 */
package com.alvero.snapshot;

import app.hash.LongIntMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.protocol.generated.CodePointRecordProto;
import com.alvero.protocol.generated.CodePointTableProto;

// A code point key is either a plain method index (non-negative), a method index and line number
// packed into the key itself (sign bit and REF_FLAG set), or the index of a stored record (sign bit only).
final public class CodePointTable extends RecordList<Range, CodePointTableProto, CodePointRecordProto.Builder> {

  /**
   * An inline key holds the line in bits 19 to 29 and the method index in bits 0 to 18, below
   * REF_FLAG at bit 30 and the sign bit at 31.
   */
  private static final int LINE_BITS = 11;
  private static final int INDEX_BITS = 19;

  private static final int SIGN_BIT = (int) (1L << 31);
  private static final int REF_FLAG = 1 << 30;

  private static final int LINE_MASK = (1 << LINE_BITS) - 1;
  private static final int INDEX_MASK = (1 << INDEX_BITS) - 1;

  //////////////////////////////////////////////////////////////////////////////////////////////////

  private final @NotNull MethodTable recordSource;

  //////////////////////////////////////////////////////////////////////////////////////////////////

  public CodePointTable(@NotNull MethodTable recordSource) {
    super(CodePointTableProto.getDefaultInstance());
    this.recordSource = recordSource;
  }

  /**
   * Binds the other table's data to the given method table, so getMethod resolves against it
   * rather than against obj's.
   */
  public CodePointTable(@NotNull CodePointTable obj, @NotNull MethodTable recordSource) {
    super(obj);
    this.recordSource = recordSource;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  void fillRecord(final int index, final @NotNull CodePointRecordProto.Builder it) {
    setRecord(index, new Range(it.getMethodIndex(), it.getLineNumber()));
  }

  @Override
  public @Nullable CodePointRecordProto buildRecord(int index, @NotNull CodePointRecordProto.Builder builder) {
    final Range range = getRecord(index);
    return range == null ? null : builder
      .setMethodIndex(range.begin)
      .setLineNumber(range.end)
      .build();
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////

  @NotNull public MethodInfo getMethod(final int codePointKey) {
    return recordSource.requireRecord(methodIndexOf(codePointKey));
  }

  int methodIndexOf(final int codePointKey) {
    if (codePointKey >= 0)
      return codePointKey;
    if ((codePointKey & REF_FLAG) != 0)
      return codePointKey & INDEX_MASK;
    // Clearing the sign bit gives back the record id that internRecord assigned.
    return requireRecord(codePointKey & ~SIGN_BIT).begin;
  }

  public int lineNumberOf(final int codePointKey) {
    if (codePointKey >= 0)
      return 0;
    if ((codePointKey & REF_FLAG) != 0)
      return (codePointKey >> INDEX_BITS) & LINE_MASK;
    return requireRecord(codePointKey & ~SIGN_BIT).end;
  }

  public int internRecord(final @NotNull LongIntMap index, final int methodIndex, final int lineNumber) {
    // A key with no line is the bare method index, which lineNumberOf reads back as 0.
    if (lineNumber <= 0)
      return methodIndex;

    if (methodIndex <= INDEX_MASK && lineNumber <= LINE_MASK)
      return (lineNumber << INDEX_BITS) | methodIndex | REF_FLAG | SIGN_BIT;

    final long key = ByteCodec.pack(lineNumber, methodIndex);
    final int existing = index.get(key);
    // A 0 result is taken as no entry; every key stored here carries the sign bit and so is never
    // 0.
    if (existing != 0)
      return existing;

    final int id = size();
    setRecord(id, new Range(methodIndex, lineNumber));

    final int codePointKey = id | SIGN_BIT;
    index.put(key, codePointKey);
    return codePointKey;
  }

  /**
   * Each record the list reports goes in under the same packed (line, method) key that
   * internRecord builds, so internRecord later finds it instead of adding a duplicate.
   */
  public void saveIndex(@NotNull final LongIntMap index) {
    addListener((final int id, @NotNull final Range it) ->
        index.put(ByteCodec.pack(it.end, it.begin), id | SIGN_BIT)
    );
  }

  /** Copies a code point of another table (same method ids) into this one. */
  public void add(final int codePointKey, final @NotNull Range range) { setRecord(codePointKey, range); }

  public int getOrAdd(final @NotNull LongIntMap index, final int methodIndex, final int lineNumber) { return internRecord(index, methodIndex, lineNumber); }

  public int getOrCreate(final @NotNull LongIntMap index, final int methodIndex, final int lineNumber) { return internRecord(index, methodIndex, lineNumber); }
}
