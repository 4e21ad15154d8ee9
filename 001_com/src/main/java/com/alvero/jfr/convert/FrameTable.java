/*
 * Maps JFR methods, and synthetic constructor frames, to integer frame IDs. It creates a
 * MethodRecord in the context's call tree the first time each distinct class/name/descriptor
 * triple is seen. Lookups go through three caches: methodIds is keyed by the IMCMethod object and
 * classIds by class name, and both fall through to keyIds, which is keyed by content and is the
 * only place that allocates. The constructor writes a fixed "<<own>>" record under OWN_FRAME_ID
 * before any other frame is created, and a 0 from the maps means "not yet assigned".
 */
package com.alvero.jfr.convert;

import app.hash.HandleResolver;
import app.hash.ObjectIndexMap;
import com.alvero.graph.Method;
import com.alvero.graph.MethodRecord;
import com.alvero.graph.MethodTable;
import com.alvero.graph.ProfilingContext;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.openjdk.jmc.common.IMCMethod;
import org.openjdk.jmc.common.IMCType;

/**
 * Assigns frame IDs to JFR methods, storing the method records in the method table
 * of the profiling context.
 */
final class FrameTable {

  /**
   * Keyed by content, so two IMCMethod objects describing the same method share one ID.
   */
  private final ObjectIndexMap<MethodKey> keyIds = new ObjectIndexMap<>();
  private final ObjectIndexMap<IMCMethod> methodIds = new ObjectIndexMap<>();
  private final ObjectIndexMap<String> classIds = new ObjectIndexMap<>();
  @NotNull
  public final HandleResolver idCache = new HandleResolver();
  @NotNull
  final ProfilingContext context;

  /**
   * Returns the cached ID for this exact IMCMethod object, so a later call with different flags
   * still gets the first ID.
   */
  public int frameIdFor(@NotNull IMCMethod jfrMethod, int flags) {
    int ret = methodIds.get(jfrMethod);
    if (ret > 0) return ret;
    // Null parts get defaults: the name becomes "unknown", a missing type becomes an empty class,
    // and the descriptor becomes "()V".
    String name = StringUtils.defaultIfNull(jfrMethod.getMethodName(), "unknown");
    String typeName = null;
    IMCType type = jfrMethod.getType();
    if (type != null) {
      typeName = type.getFullName();
    }
    String cls = StringUtils.nullToEmpty(typeName);
    String desc = StringUtils.defaultIfNull(jfrMethod.getFormalDescriptor(), "()V");
    // An empty class, a class that looks like a path (contains / or \), or a class or name ending
    // in a native library suffix adds bits 0x802 to the flags.
    if (cls.isEmpty() || cls.contains("/") || cls.contains("\\") || isNativeLibrary(cls) || isNativeLibrary(name))
      flags |= 0x802;
    // With NON_JAVA set, the class is folded into the name and the class part is left empty, e.g.
    // class "libc.so" and name "malloc" give name "libc.so.malloc"; an empty class leaves the name
    // as is.
    if (Method.NON_JAVA.isSetIn(flags)) {
      ret = frameId(cls.isEmpty() ? name : cls + '.' + name, "", desc, flags);
    } else {
      ret = frameId(name, cls, desc, flags);
    }
    methodIds.put(jfrMethod, ret);
    return ret;
  }

  /**
   * Compares suffixes case-insensitively, so "KERNEL32.DLL" matches ".dll".
   */
  private boolean isNativeLibrary(@NotNull String cls) {
    cls = cls.toLowerCase();
    return cls.endsWith(".so") || cls.endsWith(".dll") || cls.endsWith(".dylib");
  }

  /**
   * One "<<init>>" frame with descriptor "()V" and flags 0 per class name, cached by that name.
   */
  public int constructorFrameId(@NotNull String clsName) {
    int ret = classIds.get(clsName);
    if (ret > 0) return ret;
    ret = frameId("<<init>>", clsName, "()V", 0);
    classIds.put(clsName, ret);
    return ret;
  }

  /**
   * Allocates a new call-tree index only for an unseen key, registering string IDs for name,
   * signature and class, plus a type-name ID for the return type parsed from the signature.
   */
  private int frameId(@NotNull String name, @NotNull String clsName, @NotNull String sig, int flags) {
    MethodKey key = new MethodKey(clsName, name, sig);
    int ret = keyIds.get(key);
    if (ret == 0) {
      MethodTable fd = context.getCallTree();
      ret = fd.allocateIndex();
      fd.addRecord(ret, new MethodRecord(
              context.stringId(name),
              context.stringId(sig),
              context.stringId(clsName),
              context.typeNameId(Method.getReturnTypeName(sig)), 0, flags));
      keyIds.put(key, ret);
    }
    return ret;
  }

  public int getOwnFrameId() {
    return OWN_FRAME_ID;
  }

  /**
   * Equality and hash cover all three strings, so the field order in the constructor does not
   * matter.
   */
  private static class MethodKey {
    @NotNull
    public final String methodName;

    @NotNull
    public final String descriptor;

    @NotNull
    public final String className;

    public MethodKey(@NotNull String className, @NotNull String methodName, @NotNull String descriptor) {
      this.methodName = methodName;
      this.descriptor = descriptor;
      this.className = className;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      MethodKey that = (MethodKey) o;
      return className.equals(that.className) &&
              methodName.equals(that.methodName) &&
              descriptor.equals(that.descriptor);
    }

    @Override
    public int hashCode() {
      return MathUtils.hash(className.hashCode(), methodName.hashCode(), descriptor.hashCode());
    }
  }

  public static final int OWN_FRAME_ID = 1;

  /**
   * Registers the "<<own>>" record directly at index OWN_FRAME_ID rather than through
   * allocateIndex.
   */
  public FrameTable(@NotNull ProfilingContext context) {
    this.context = context;
    MethodRecord frameRec = new MethodRecord(this.context.stringId("<<own>>"),
            this.context.stringId("()"),
            this.context.stringId("own"),
            this.context.stringId("void"), 0, 0);
    this.context.getCallTree().addRecord(OWN_FRAME_ID, frameRec);
  }
}
