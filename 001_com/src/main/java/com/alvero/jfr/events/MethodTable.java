/*
 * Assigns each JFR method frame an integer index in the session's method table, creating a
 * MethodRecord the first time a method is seen. Lookups go through two cache levels: a cache keyed
 * by the JFR method object itself, then a key built from owner, name and descriptor. Both
 * getMethodIndex and getConstructorIndex end in registerMethod, so equal keys from either path
 * share one slot. Frames whose class looks empty, path-like or like a native library get extra
 * flag bits and may be stored with the name folded into the owner.
 */
package com.alvero.jfr.events;

import app.hash.LongIntMap;
import app.hash.ObjectIntMap;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.MethodRecord;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.Strings;
import com.alvero.support.Utils;

import org.openjdk.jmc.common.IMCMethod;
import org.openjdk.jmc.common.IMCType;

final class MethodTable
{
    @NotNull
    final ProfilingSession session;

    /**
     * Keyed by content, so two different IMCMethod objects that describe the same method resolve
     * to one index.
     */
    private final ObjectIntMap<MethodKey> methodKeys = new ObjectIntMap<>();
    /**
     * Cache keyed by the JFR method object. A get result of 0 or less counts as "not cached yet".
     */
    private final ObjectIntMap<IMCMethod> methodIds = new ObjectIntMap<>();
    private final ObjectIntMap<String> constructorIds = new ObjectIntMap<>();

    /**
     * Slot 1 is filled in the constructor, before any reserveSlot call, and is never reused for a
     * real method.
     */
    public final static int OWN_METHOD_INDEX = 1;
    @NotNull
    public final LongIntMap threadIdMap = new LongIntMap();

    public MethodTable(@NotNull ProfilingSession session)
    {
        this.session = session;

        final MethodRecord own = new MethodRecord(
                session.internString("<<own>>"),
                session.internString("()"),
                session.internString("own"),
                session.internString("void"),
                0, 0
        );

        // The "own" pseudo-method is placed directly at the fixed index rather than reserved, so
        // its slot exists from construction onwards.
        session.getMethods().addRecord(OWN_METHOD_INDEX, own);
    }

    public int getMethodIndex(@NotNull IMCMethod method, int baseFlags)
    {
        final int existing = methodIds.get(method);
        if (existing > 0)
            return existing;

        final String methodName = Strings.orDefault(method.getMethodName(), "unknown");
        final IMCType methodType = method.getType();
        // A method with no type gets an empty class name, and the empty name alone is enough to
        // enter the flagged branch below.
        final String typeName = methodType != null ? methodType.getFullName() : null;
        String className = Strings.nullToEmpty(typeName);
        final String desc = Strings.orDefault(method.getFormalDescriptor(), "()V");

        int flags = baseFlags;

        // JFR 原生方法表示判断
        if (className.isEmpty() ||
            className.contains("/") ||
            className.contains("\\") ||
            isLibraryPath(className) ||
            isLibraryPath(methodName)) {
            // These bits are ORed onto the caller's flags; they never clear any bits the caller
            // set.
            flags |= 0x802;
        }

        final int result;
        // If the flags match NON_JAVA, the name is folded into the owner and the owner is left
        // empty. For example, class "libc.so" and method "write" are stored as owner "" and name
        // "libc.so.write". With an empty class name, only the method name is used.
        if (MethodInfo.NON_JAVA.matches(flags)) {
            className = className.isEmpty() ? methodName : className + "." + methodName;
            result = registerMethod(className, "", desc, flags);
        } else {
            result = registerMethod(methodName, className, desc, flags);
        }

        methodIds.put(method, result);
        return result;
    }

    private boolean isLibraryPath(@NotNull String path)
    {
        // The suffix check ignores case, so both "KERNEL32.DLL" and "libjvm.so" count as library
        // paths.
        String lowerPath = path.toLowerCase();
        return lowerPath.endsWith(".so") ||
               lowerPath.endsWith(".dll") ||
               lowerPath.endsWith(".dylib");
    }

    public int getConstructorIndex(@NotNull String className)
    {
        final int existing = constructorIds.get(className);
        if (existing > 0)
        {
            return existing;
        }

        final String constructorName = "<<init>>";
        final String constructorDescription = "()V";

        // Constructor frames are registered with flags 0. Because they use the same key map, an
        // ordinary method with the same owner, name and descriptor would share this index.
        final int result = registerMethod(constructorName, className, constructorDescription, 0);
        constructorIds.put(className, result);
        return result;
    }

    private int registerMethod(@NotNull String methodName, @NotNull String className, @NotNull String desc, int flags)
    {
        final MethodKey methodKey = new MethodKey(className, methodName, desc);
        final int existing = methodKeys.get(methodKey);
        if (existing == 0)
        {
            final com.alvero.snapshot.MethodTable methodTable = session.getMethods();
            // The slot comes from the session table, so indices are unique across the whole
            // session and not just within this instance.
            final int index = methodTable.reserveSlot();
            methodTable.addRecord(index, new MethodRecord(
                    session.internString(methodName),
                    session.internString(desc),
                    session.internString(className),
                    session.indexOfString(MethodInfo.extractReturnType(desc)),
                    0,
                    flags
                    ));
            methodKeys.put(methodKey, index);
            return index;
        }
        else
            return existing;
    }

    public int getOwnIndex()
    {
        return OWN_METHOD_INDEX;
    }

    private static class MethodKey
    {
        @NotNull
        public final String ownerName;
        @NotNull
        public final String methodName;
        @NotNull
        public final String descriptor;

        public MethodKey(
                @NotNull String ownerName,
                @NotNull String methodName,
                @NotNull String descriptor)
        {
            this.methodName = methodName;
            this.descriptor = descriptor;
            this.ownerName = ownerName;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            final MethodKey key = (MethodKey)o;
            return ownerName.equals(key.ownerName) &&
                   methodName.equals(key.methodName) &&
                   descriptor.equals(key.descriptor);
        }

        @Override
        public int hashCode()
        {
            int result = ownerName.hashCode();
            result = Utils.hashOfTriple(result, methodName.hashCode(), descriptor.hashCode());
            return result;
        }
    }

    /** The method id of the class's constructor frame, created on first use (see getConstructorIndex). */
    public int getOrCreateId(@NotNull String className)
    {
        return getConstructorIndex(className);
    }
}
