/*
 * Orders call-tree nodes first by kind, then within a kind. The kind rank puts threads first, then
 * call frames, query keys, object markers and plain rows, then string values and methods. Within a
 * rank, threads compare by name, frames by the methods they resolve to in the current session
 * state, and queries by SQL text. Plain rows compare by location and methods by their own
 * comparison, while string values all compare equal. Leaf data of any other type makes typeRank
 * throw UnsupportedOsException.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.arrayview.ObjectMarker;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.graph.ThreadRecord;
import com.alvero.query.QueryKey;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

final class NodeComparator implements Comparator {
	@NotNull
	private final Database session;

	public NodeComparator(@NotNull Database session) {
		this.session = session;
	}

	private static int typeRank(CallTreeNode node) {
		if (node instanceof StringValue) {
			return 5;
		} else if (node instanceof Method) {
			return 6;
		} else {
			// Anything that is neither a StringValue nor a Method is cast to AllocationEntry and
			// ranked by the type of its data.
			AllocationEntry leaf = (AllocationEntry) node;
      Object data = leaf.data;
      if (data instanceof ThreadRecord) {
        return 0;
      } else if (data instanceof CallFrame) {
        return 1;
      } else if (data instanceof QueryKey) {
        return 2;
      } else if (data instanceof ObjectMarker) {
        return 3;
      } else if (data instanceof PlainRow) {
        return 4;
      } else {
        throw new UnsupportedOsException(data);
      }
		}
	}

	public int compareNodes(CallTreeNode n1, CallTreeNode n2) {
		// map to ordinal and compare
		int type1 = typeRank(n1);
		int type2 = typeRank(n2);
		if (type1 != type2) {
			// Different ranks settle the order alone, e.g. a thread entry (0) sorts before a
			// method (6) whatever their names.
			return MathUtils.compare(type1, type2);
		}

		if (n1 instanceof StringValue) {
			return 0;
		} else if (n1 instanceof Method) {
			return ((Method) n1).compareWith((Method) n2);
		} else {
			AllocationEntry leaf1 = (AllocationEntry) n1;
			AllocationEntry leaf2 = (AllocationEntry) n2;
			Object data1 = leaf1.data;
			Object data2 = leaf2.data;
			if (type1 == 0) {
				ThreadRecord t1 = (ThreadRecord) data1;
				ThreadRecord t2 = (ThreadRecord) data2;
				return t1.compareName(t2);
			} else if (type1 == 1) {
				CallFrame f1 = (CallFrame) data1;
				CallFrame f2 = (CallFrame) data2;
				// Frames hold only an index, so both are resolved through the session state before
				// their methods are compared.
				return session.getState().resolve(f1.getIndex()).compareWith(session.getState().resolve(f2.getIndex()));
			} else if (type1 == 2) {
				QueryKey q1 = (QueryKey) data1;
				QueryKey q2 = (QueryKey) data2;
				return q1.sql.compareTo(q2.sql);
			} else if (type1 == 4) {
				return ((PlainRow) data1).compareLocation(((PlainRow) data2));
			}
		}
		throw new UnsupportedOsException(type1);
	}

  @Override
  public int compare(Object o1, Object o2) {
    return compareNodes((CallTreeNode) o1, (CallTreeNode) o2);
  }
}
