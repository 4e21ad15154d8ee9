/*
 * Kinds of garbage-collection root, each identified by a single-bit mask, a display name and a
 * flag saying whether the root is local. The static blocks run in textual order, so
 * LOCAL_FLAGS_MASK is built only after ALL_TYPES exists. equals and hashCode use only the mask, so
 * constants from the second group compare equal to the first-group constants that share a bit.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.util.HashMap;

public final class GcRootType {

  public static final @NotNull GcRootType HELD_BY_JVM         = new GcRootType(1 << 0, "Held by JVM");
  public static final @NotNull GcRootType JNI_GLOBAL          = new GcRootType(1 << 1, "JNI global reference");
  /**
   * Local roots add their bit to LOCAL_FLAGS_MASK.
   */
  public static final @NotNull GcRootType JNI_LOCAL           = new GcRootType(1 << 2, "JNI local reference", true);
  public static final @NotNull GcRootType LOCAL_VARIABLE      = new GcRootType(1 << 3, "Local variable", true);
  public static final @NotNull GcRootType LOCAL_NATIVE_STACK  = new GcRootType(1 << 4, "Local variable on native stack", true);
  public static final @NotNull GcRootType THREAD              = new GcRootType(1 << 5, "Thread");
  public static final @NotNull GcRootType MONITOR             = new GcRootType(1 << 6, "Monitor");
  public static final GcRootType SYSTEM_CLASS                 = new GcRootType(1 << 7, "System class");

  /** The HPROF names of the root kinds above. */
  public static final GcRootType JAVA_FRAME = LOCAL_VARIABLE, NATIVE_STACK = LOCAL_NATIVE_STACK, THREAD_OBJECT = THREAD,
      MONITOR_USED = MONITOR, STICKY_CLASS = SYSTEM_CLASS;

  /**
   * Holds the eight first-group kinds, bits 1 through 128. The second group and ALL_GC_ROOTS are
   * left out.
   */
  public static final GcRootType[] ALL_TYPES = {
    HELD_BY_JVM,
    JNI_GLOBAL,
    JNI_LOCAL,
    LOCAL_VARIABLE,
    LOCAL_NATIVE_STACK,
    THREAD,
    MONITOR,
    SYSTEM_CLASS
  };

  /**
   * ORs the bits of the local kinds: JNI_LOCAL 4, LOCAL_VARIABLE 8 and LOCAL_NATIVE_STACK 16 give
   * 28.
   */
  public static final int LOCAL_FLAGS_MASK;

  static {
    int mask = 0;
    for (GcRootType type : ALL_TYPES) {
      if (type.local) {
        mask |= type.mask;
      }
    }
    LOCAL_FLAGS_MASK = mask;
  }

  /**
   * These reuse bits 1 through 64, so OTHER equals HELD_BY_JVM, PINNING equals JNI_GLOBAL, and so
   * on. None of them is local.
   */
  public static final GcRootType
    OTHER               = new GcRootType(1 << 0, "Other"),
    PINNING             = new GcRootType(1 << 1, "Pinning"),
    INTERIOR            = new GcRootType(1 << 2, "Interior"),
    STACK_LOCAL         = new GcRootType(1 << 3, "Stack Local"),
    FINALIZER_QUEUE_ENTRY = new GcRootType(1 << 4, "Finalizer Queue Entry"),
    GC_HANDLE           = new GcRootType(1 << 5, "GC Handle"),
    REFCOUNTED          = new GcRootType(1 << 6,"Refcounted");

  public static final HashMap<String, GcRootType> TYPES_BY_NAME = new HashMap<>();
  /**
   * Another name for the same map object, not a copy.
   */
  public static final HashMap<String, GcRootType> BY_NAME = TYPES_BY_NAME;

  static {
    TYPES_BY_NAME.put("JVMTI_HEAP_ROOT_JNI_GLOBAL", JNI_GLOBAL);
    TYPES_BY_NAME.put("JVMTI_HEAP_ROOT_JNI_LOCAL", JNI_LOCAL);
    TYPES_BY_NAME.put("JVMTI_HEAP_ROOT_MONITOR", MONITOR);
    // The JVMTI "other" root kind is mapped to HELD_BY_JVM, and the stack-local kind to
    // LOCAL_VARIABLE.
    TYPES_BY_NAME.put("JVMTI_HEAP_ROOT_OTHER", HELD_BY_JVM);
    TYPES_BY_NAME.put("JVMTI_HEAP_ROOT_STACK_LOCAL", LOCAL_VARIABLE);
    TYPES_BY_NAME.put("JVMTI_HEAP_ROOT_SYSTEM_CLASS", SYSTEM_CLASS);
    TYPES_BY_NAME.put("JVMTI_HEAP_ROOT_THREAD", THREAD);
  }

  /**
   * A mask of -1 has every bit set and still passes the constructor check, which only caps the
   * value at 128.
   */
  public static final GcRootType ALL_GC_ROOTS = new GcRootType(-1, "All GC Roots");

  private final int mask;
  private final @NotNull String description;
  private final boolean local;

  private GcRootType(int mask, @NotNull String description) {
    this(mask, description, false);
  }

  private GcRootType(int mask, @NotNull String description, boolean local) {
    // Allows masks up to 1 << 7, the highest bit used above.
    Preconditions2.checkTrue(mask <= 128);

    this.mask = mask;
    this.description = description;
    this.local = local;
  }

  public int getMask() {
    return mask;
  }

  public @NotNull String getName() {
    return description;
  }

  public boolean isLocal() {
    return local;
  }

  @Override
  public String toString() {
    // Uses the identity hash, so two instances that are equal by mask still print differently.
    return "Root@" + Integer.toHexString(System.identityHashCode(this)) + "{" + description + "}";
  }

  @Override
  public int hashCode() {
    return mask;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof GcRootType && ((GcRootType) obj).mask == mask;
  }
}
