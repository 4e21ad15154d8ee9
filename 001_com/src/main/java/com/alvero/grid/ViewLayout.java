/*
 * Four layout modes. FILLED makes LayerScrollBar hide its bar, and each is* method tests for one
 * constant.
 */
package com.alvero.grid;

public enum ViewLayout {
  FILLED,
  LEFT,
  RIGHT,
  TREE;

  public boolean isFilled()   { return this == FILLED; }
  public boolean isLeft()     { return this == LEFT; }
  public boolean isRight()    { return this == RIGHT; }
  public boolean isTree()     { return this == TREE; }
}
