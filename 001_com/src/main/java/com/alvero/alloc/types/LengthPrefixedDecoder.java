/*
 * Shows an object's count from its generation info as a parenthesised prefix, followed by text
 * from readContent. readContent returns an empty string here and is the hook subclasses override;
 * describe is final, so only the content part can change.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.IconTarget;
import com.alvero.ui.Style;
import com.alvero.ui.TreeNode;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;

public class LengthPrefixedDecoder extends ValueDecoder {

  public LengthPrefixedDecoder(@NotNull ClassInfo clazz) {
    super(clazz);
  }

  @Override
  public void writeValue(@NotNull IconTarget did, @NotNull HeapSnapshot baseSnapshot, int objectId) {
    // A count of zero or less adds nothing.
    int count = baseSnapshot.getGenerationInfo(objectId).count();
    if (count > 0) {
      did.append(TreeNode.SPACE);
      did.append("(" + count + ")", Style.MUTED_TEXT);
    }
  }

  @Override
  @NotNull
  public Comparable<String> sortKey(@NotNull HeapSnapshot snapshot, int objectId) {
    int count = snapshot.getGenerationInfo(objectId).count();
    String prefix = count > 0 ? StringUtils.toSortKey(count) : "";
    return prefix + readContent(snapshot, objectId);
  }

  @Override
  @NotNull
  public final String describe(@NotNull HeapSnapshot snapshot, int objectId) {
    int count = snapshot.getGenerationInfo(objectId).count();
    // Count 3 with content abc gives (3) abc; count 0 gives just abc.
    String prefix = count > 0 ? "(" + count + ") " : "";
    return prefix + readContent(snapshot, objectId);
  }

  @NotNull
  public String readContent(@NotNull HeapSnapshot snapshot, int objectId) {
    return "";
  }
}
