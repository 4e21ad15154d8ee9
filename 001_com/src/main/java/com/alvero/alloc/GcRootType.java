/*
 * Describes kinds of garbage collection roots, each with a bit mask, a display name and a local
 * flag. The public types in ROOT_TYPES use distinct single bits from 1 to 128. The static block
 * combines the local ones into LOCAL_FLAGS_MASK and maps JVMTI heap root names onto these types.
 * Equality and hashing use only the mask.
 */
package com.alvero.alloc;

import com.alvero.util2.Checks;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class GcRootType {
	@NotNull
	public static final GcRootType HELD_BY_JVM = new GcRootType(1, "Held by JVM");
	@NotNull
	public static final GcRootType JNI_GLOBAL = new GcRootType(2, "JNI global reference");
	@NotNull
	public static final GcRootType JNI_LOCAL = new GcRootType(4, "JNI local reference", true);
	@NotNull
	public static final GcRootType LOCAL_VARIABLE = new GcRootType(8, "Local variable", true);
	@NotNull
	public static final GcRootType NATIVE_STACK_LOCAL = new GcRootType(16, "Local variable on native stack", true);
	@NotNull
	public static final GcRootType THREAD = new GcRootType(32, "Thread");
	@NotNull
	public static final GcRootType MONITOR = new GcRootType(64, "Monitor");
	public static final GcRootType SYSTEM_CLASS = new GcRootType(128, "System class");
	/**
	 * These private types reuse masks 1 to 64, so each equals the public type with the same mask,
	 * e.g. OTHER equals HELD_BY_JVM. They are not in ROOT_TYPES and do not add to
	 * LOCAL_FLAGS_MASK.
	 */
	private static final GcRootType OTHER = new GcRootType(1, "Other");
	private static final GcRootType PINNING = new GcRootType(2, "Pinning");
	private static final GcRootType INTERIOR = new GcRootType(4, "Interior");
	private static final GcRootType STACK_LOCAL = new GcRootType(8, "Stack Local");
	private static final GcRootType FINALIZER_QUEUE_ENTRY = new GcRootType(16, "Finalizer Queue Entry");
	private static final GcRootType GC_HANDLE = new GcRootType(32, "GC Handle");
	private static final GcRootType REFCOUNTED = new GcRootType(64, "Refcounted");
	/**
	 * Mask -1 sets all bits and passes the constructor check, which rejects only values above 128.
	 */
	public static final GcRootType ALL_GC_ROOTS = new GcRootType(-1, "All GC Roots");
	public static final GcRootType[] ROOT_TYPES = {HELD_BY_JVM, JNI_GLOBAL, JNI_LOCAL, LOCAL_VARIABLE, NATIVE_STACK_LOCAL, THREAD, MONITOR, SYSTEM_CLASS};
	/**
	 * Computed in the static block: JNI_LOCAL 4 | LOCAL_VARIABLE 8 | NATIVE_STACK_LOCAL 16 gives
	 * 28.
	 */
	public static final int LOCAL_FLAGS_MASK;
	public static final HashMap<String, GcRootType> BY_JVMTI_NAME;
	private final int mask;
	@NotNull
	private final String description;
	private final boolean local;

	private GcRootType(int mask, @NotNull String description) {
		this(mask, description, false);
	}

	private GcRootType(int mask, @NotNull String description, boolean local) {
		// Rejects masks above 128, the highest bit used in ROOT_TYPES; negative masks are allowed.
		if (mask > 128) Checks.assertionFailed();

		this.mask = mask;
		this.description = description;
		this.local = local;
	}

	public int getMask() {
		return this.mask;
	}

	@NotNull
	public String getName() {
		return this.description;
	}

	public boolean isLocal() {
		return this.local;
	}

	@Override
	public String toString() {
		// Uses the identity hash, so two types that are equal by mask still print differently.
		return "Root@" + Integer.toHexString(System.identityHashCode(this)) + "{" + this.description + "}";
	}

	@Override
	public int hashCode() {
		return this.mask;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GcRootType && ((GcRootType) obj).mask == this.mask;
	}

	static {
		// The block runs after every static field initializer above it, so ROOT_TYPES and all
		// instances already exist.
		int localMask = 0;
		GcRootType[] rootTypes = ROOT_TYPES;
		for (GcRootType rootType : rootTypes) {
			if (rootType.local)
				localMask |= rootType.mask;
		}
		LOCAL_FLAGS_MASK = localMask;
		BY_JVMTI_NAME = new HashMap<>();
		BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_JNI_GLOBAL", JNI_GLOBAL);
		BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_JNI_LOCAL", JNI_LOCAL);
		BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_MONITOR", MONITOR);
		// The JVMTI OTHER and STACK_LOCAL kinds map onto HELD_BY_JVM and LOCAL_VARIABLE, and
		// NATIVE_STACK_LOCAL gets no entry.
		BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_OTHER", HELD_BY_JVM);
		BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_STACK_LOCAL", LOCAL_VARIABLE);
		BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_SYSTEM_CLASS", SYSTEM_CLASS);
		BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_THREAD", THREAD);
	}
}
