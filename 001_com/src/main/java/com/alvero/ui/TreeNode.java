package com.alvero.ui;

import com.alvero.annotations.NotNull;

/**
 * Dimens under the name the value decoders and process rows use for the gap between two parts of
 * a row (SPACE and SPACER are Dimens.GAP, as DpiScale.SPACE in the TextOutput world).
 */
public final class TreeNode {
  /**
   * Both names hold the same Dimens.GAP object, so they never differ.
   */
  @NotNull public static final Dimens SPACE = Dimens.GAP, SPACER = Dimens.GAP;

  private TreeNode() {}
}
