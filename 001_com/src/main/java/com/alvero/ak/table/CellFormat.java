/*
 * Callback with no arguments and no result, run for its side effects.
 */
package com.alvero.ak.table;

public interface CellFormat {
   void run();
}
