/*
 * Orders rows by one numeric column of AllocationEntry values; any other row counts as
 * Long.MIN_VALUE, so it sorts first in ascending order and ties with other non-entry rows.
 */
package com.alvero.ak.alloc;

import com.alvero.util2.MathUtils;
import com.alvero.util2.Checks;

import java.util.Comparator;

final class ColumnComparator implements Comparator<Row>
{
  private final int column;

  public ColumnComparator( int column )
  {
    if( column < 0 )
    {
      Checks.fail();
    }

    this.column = column;
  }

  @Override
  public int compare( Row o1, Row o2 )
  {
    return MathUtils.compare( o1 instanceof AllocationEntry e ? e.values[ this.column ] : Long.MIN_VALUE,
        o2 instanceof AllocationEntry e ? e.values[ this.column ] : Long.MIN_VALUE );
  }
}
