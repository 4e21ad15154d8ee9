/*
 * Provides the hot spots list: the method points computed with a NodeAcceptFilter over the
 * metrics, trimmed to the leading entries by first weight.
 */
package com.alvero.ak.alloc;

import com.alvero.ui.MeasureKind;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.Metric;
import com.alvero.util2.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

final
class TopCallsTree extends MethodListSource {

  public TopCallsTree(@NotNull AppComponent2 appComponent, @NotNull Database snapshot, @NotNull MeasureKind settings,
      @NotNull Metric[] specs) {

    super(appComponent, snapshot, settings, specs, null, null, false, new NodeAcceptFilter(specs));
  }

  @Override
  protected PlainRow[] loadSourcePoints() {
    PlainRow[] nodes = computePoints(profile, columns, null, true, filter);

    if (nodes.length == 0) return nodes;

    Arrays.sort(nodes, (a, b) -> -MathUtils.compare(a.weights[0], b.weights[0]));

    // The cutoff is a twentieth of the first row's weight, using integer division: 1000 gives 50,
    // while anything under 20 gives 0.
    long cutoff = nodes[0].weights[0] / 20;

    ArrayList<PlainRow> check = new ArrayList<>();
    for (PlainRow node : nodes) {
      // At least six rows are kept when present; after that, the first row under the cutoff ends
      // the list. For example, weights 1000, 900, 40, 30, 20, 10, 5 keep the first six and stop at
      // 5.
      if (node.weights[0] < cutoff && check.size() > 5) break;
      check.add(node);
    }
    return check.toArray(new PlainRow[0]);
  }

}
