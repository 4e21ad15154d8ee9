/*
 * Reads values from objects handled only as Object by calling their methods reflectively through
 * ReflectionUtil. Each method returns null for a null target. Otherwise it passes a method name
 * joined to its JVM descriptor, such as getPath:()Ljava/lang/String;, and casts the result or
 * returns it as is. The descriptors name JUnit Platform engine types such as TestDescriptor,
 * TestExecutionResult and UniqueId, along with task and task-state objects. Methods whose
 * descriptor returns java.util.Optional hand back the raw Optional, which optionalOrElse can
 * unwrap.
 */
package com.alvero.probes;

public final class ProbeReflectionHelper {
    public static Object optionalOrElse(Object optional, Object other) {
        if (optional == null)
            return null;
        Class clazz = optional.getClass();
        // Looks up orElse on the argument's runtime class and calls it with other. For a
        // java.util.Optional, an empty one yields other and a present one yields its value.
        return ReflectionUtil.callMethod1(clazz, optional, "orElse:(Ljava/lang/Object;)Ljava/lang/Object;", other, null);
    }

    public static String methodSourceGetClassName(Object source) {
        if (source == null)
            return null;
        return (String)ReflectionUtil.callMethod0(source, "getClassName:()Ljava/lang/String;");
    }

    public static String methodSourceGetMethodName(Object source) {
        if (source == null)
            return null;
        return (String)ReflectionUtil.callMethod0(source, "getMethodName:()Ljava/lang/String;");
    }

    public static Object testDescriptorGetSource(Object descriptor) {
        if (descriptor == null)
            return null;
        return ReflectionUtil.callMethod0(descriptor, "getSource:()Ljava/util/Optional;");
    }

    public static Object testDescriptorGetType(Object descriptor) {
        if (descriptor == null)
            return null;
        return ReflectionUtil.callMethod0(descriptor, "getType:()Lorg/junit/platform/engine/TestDescriptor$Type;");
    }

    public static Object testDescriptorGetUniqueId(Object descriptor) {
        if (descriptor == null)
            return null;
        return ReflectionUtil.callMethod0(descriptor, "getUniqueId:()Lorg/junit/platform/engine/UniqueId;");
    }

    public static Object testExecutionResultGetStatus(Object result) {
        if (result == null)
            return null;
        return ReflectionUtil.callMethod0(result, "getStatus:()Lorg/junit/platform/engine/TestExecutionResult$Status;");
    }

    public static Object testExecutionResultGetThrowable(Object result) {
        if (result == null)
            return null;
        return ReflectionUtil.callMethod0(result, "getThrowable:()Ljava/util/Optional;");
    }

    public static Object uniqueIdGetEngineId(Object uniqueId) {
        if (uniqueId == null)
            return null;
        return ReflectionUtil.callMethod0(uniqueId, "getEngineId:()Ljava/util/Optional;");
    }

    public static String abstractTaskGetPath(Object task) {
        if (task == null)
            return null;
        return (String)ReflectionUtil.callMethod0(task, "getPath:()Ljava/lang/String;");
    }

    public static Throwable taskStateInternalGetFailure(Object state) {
        if (state == null)
            return null;
        // A result that is not a Throwable raises ClassCastException here, while null passes
        // through.
        Throwable throwable = (Throwable)ReflectionUtil.callMethod0(state, "getFailure:()Ljava/lang/Throwable;");
        return throwable;
    }

    public static String taskStateInternalGetSkipMessage(Object state) {
        if (state == null)
            return null;
        return (String)ReflectionUtil.callMethod0(state, "getSkipMessage:()Ljava/lang/String;");
    }
}
