package com.alvero.ui;

import org.junit.jupiter.api.Test;

import javax.swing.JLabel;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A two-column grid whose row has only its last position free: skipping that position (nextColumn, as
 * TraceHintPanel and the tab panels skip a column) ends the row, so the next cell starts the next row at column 0.
 */
class GridBuilderTest {
  @Test
  void skippingTheLastFreePositionWrapsToTheNextRow() {
    GridBuilder grid = new GridBuilder(2);
    grid.add(new JLabel("a"));
    grid.nextColumn();
    GridBuilder.GridCell next = grid.add(new JLabel("b"));
    assertEquals(0, next.gridx, "column of the cell after the skipped one");
    assertEquals(1, next.gridy, "row of the cell after the skipped one");
  }
}
