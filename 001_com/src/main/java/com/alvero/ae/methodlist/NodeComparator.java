/*
 * Orders tree nodes for the path column: nodes are first grouped by a type rank, and only nodes of
 * equal rank are compared by content. The rank comes from the node's own class or, for a
 * CallEntry, from the class of its data object. compare casts both arguments to CallNode and
 * passes them to compareNodes, which uses the Database only to resolve a CallFrame's index into a
 * method.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.probe.db.ProbeNode;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ae.inspect.Reserved;

import java.util.Comparator;

final class NodeComparator implements Comparator {
	@NotNull
	private final Database dataSource;

	public NodeComparator(@NotNull Database dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Lower ranks sort first, so thread entries precede call frames, probe nodes, reserved entries
	 * and source points, while NamedValue and MethodInfo nodes come last; any other data type in a
	 * CallEntry throws.
	 */
	private static int typeRank(CallNode node) {
		if (node instanceof NamedValue) {
			return 5;
		} else if (node instanceof MethodInfo) {
			return 6;
		} else {
			Object userObject = ((CallEntry) node).data;
			return switch (userObject) {
				case ThreadInfo threadInfo -> 0;
				case CallFrame callFrame -> 1;
				case ProbeNode probeNode -> 2;
				case Reserved reserved -> 3;
				case SourcePoint sourcePoint -> 4;
				default -> {
					throw new UnexpectedValueException(userObject);
				}
            };
		}
	}

	public int compareNodes(CallNode a, CallNode b) {
		int aRank = typeRank(a);
		int bRank = typeRank(b);
		// Each cast below runs only after both ranks match, so a and b are always cast to the same
		// type.
		if (aRank != bRank) {
			return Utils.compare(aRank, bRank);
		} else if (a instanceof NamedValue) {
			// All NamedValue nodes compare as equal to one another.
			return 0;
		} else if (a instanceof MethodInfo) {
			return ((MethodInfo) a).compareByName((MethodInfo) b);
		} else {
			Object auo = ((CallEntry) a).data;
			Object buo = ((CallEntry) b).data;
			if (aRank == 0) {
				return ((ThreadInfo) auo).compareTo((ThreadInfo) buo);
			} else if (aRank == 1) {
				// A call frame holds only an index, which the current session resolves to a
				// MethodInfo so frames sort by method name.
				int aNode = ((CallFrame) auo).getIndex();
				int bNode = ((CallFrame) buo).getIndex();
				return dataSource.getState().requireMethod(aNode).compareByName(dataSource.getState().requireMethod(bNode));
			} else if (aRank == 2) {
				ProbeNode aProbe = (ProbeNode) auo;
				ProbeNode bProbe = (ProbeNode) buo;
				return aProbe.name.compareTo(bProbe.name);
			} else if (aRank == 4) {
				return ((SourcePoint) auo).compareWith((SourcePoint) buo);
			} else {
				throw new UnexpectedValueException(aRank);
			}
		}
	}

	@Override
	public int compare(Object a, Object b) {
		return compareNodes((CallNode) a, (CallNode) b);
	}
}
