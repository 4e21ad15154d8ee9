/*
 * Displays an object by one of its string-valued fields, shown in quotes and optionally preceded
 * by a bold label. The constructor resolves once which field to use, and readString follows that
 * field's reference to the string. Both describe and readRaw rely on readString, so a missing
 * field, null reference or empty string produces no output and a null raw value.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Style;
import com.alvero.ui.TreeNode;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringValueDecoder extends ToStringDecoder {
  @Nullable private final String fieldName;
  private int                    index = -1;

  public StringValueDecoder(@NotNull ClassInfo clazz, @NotNull String fieldName) {
    // The field name doubles as the label and as the only candidate field.
    this(fieldName, clazz, fieldName);
  }

  public StringValueDecoder(@Nullable String displayName, @NotNull ClassInfo clazz, @NotNull String... iterations) {
    super(clazz);
    fieldName = displayName;
    // Candidate names are tried in order and the first one that exists wins; if none does, index
    // stays -1.
    for (String iteration : iterations) {
      int index = clazz.indexOfField(iteration);
      if (index >= 0) {
        this.index = index;
        return;
      }
    }
  }

  @Override
  public void describe(@NotNull IconTarget did, @NotNull HeapSnapshot baseSnapshot, int objectId) {
    String s = readString(baseSnapshot, objectId);
    if (s == null) {
      return;
    }

    if (!StringUtils.isEmpty(fieldName)) {
      did.append(TreeNode.SPACE);
      did.append(fieldName, Style.BOLD_TEXT);
    }
    appendPrefix(did);
    did.appendText("\"");
    did.appendText(s);
    did.appendText("\"");
  }

  @Nullable
  public String readString(@NotNull HeapSnapshot snapshot, int objectId) {
    if (index == -1)
      return null;

    int cid = snapshot.getRef(objectId, index + 1);
    if (cid == 0)
      return null;

    String s = snapshot.readString(cid, false);
    if (StringUtils.isEmpty(s))
      return null;

    return s;
  }

  @Override
  @Nullable
  public Object readRaw(@NotNull HeapSnapshot snapshot, int objectId) {
    return readString(snapshot, objectId);
  }
}
