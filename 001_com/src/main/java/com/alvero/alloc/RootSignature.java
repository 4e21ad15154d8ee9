/*
 * Identifies one GC root by its index, root type, thread serial, depth and an index into the
 * snapshot's string table. Equality and hashing cover all five fields.
 */
package com.alvero.alloc;

import com.alvero.graph.SnapshotData;
import com.alvero.util2.Checks;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RootSignature {
	public final int rootIndex;
	@NotNull
	public final GcRootType rootType;
	public final int threadSerial;
	public final int depth;
	private final int nameIndex;

	public RootSignature(int rootIndex, @NotNull GcRootType rootType, int threadSerial, int depth, int nameIndex) {
		// A root index of 0 and a negative depth are rejected.
		if (rootIndex == 0) Checks.assertionFailed();

		if (depth < 0) Checks.assertionFailed();

		this.rootIndex = rootIndex;
		this.rootType = rootType;
		this.threadSerial = threadSerial;
		this.depth = depth;
		this.nameIndex = nameIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RootSignature))
			return false;
		RootSignature that = (RootSignature) o;
		if (this.depth != that.depth)
			return false;
		if (this.rootIndex != that.rootIndex)
			return false;
		if (this.nameIndex != that.nameIndex)
			return false;
		// Objects.equals on two boxed ints is a plain value comparison here.
		if (!Objects.equals(this.threadSerial, that.threadSerial))
			return false;
		if (!this.rootType.equals(that.rootType))
			return false;
		return true;
	}

	@Nullable
	public String getDescription(@NotNull SnapshotData snapshot) { return resolveName(snapshot); }

	@Nullable
	public String resolveName(@NotNull SnapshotData snapshot) {
		// getDescription returns this same name, and the result may be null.
		return snapshot.getString(this.nameIndex);
	}

	@Override
	public int hashCode() {
		// Each field is folded in with multiplier 29. For example, rootIndex 1 with LOCAL_VARIABLE
		// (mask 8) and zeros elsewhere gives 37, 1073, 31117, then 902393.
		int result = 29 * this.rootIndex + this.rootType.hashCode();
		result = 29 * result + this.threadSerial;
		result = 29 * result + this.depth;
		result = 29 * result + this.nameIndex;
		return result;
	}
}
