package com.alvero.util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers of the build tool probes, which run inside the profiled build and reach the
 * tool's objects (Maven, Gradle, JUnit, TestNG) without linking against it: {@code call(object, name)}
 * calls a public no-argument method, {@code callForText(object, name)} does so for a text,
 * {@code getField(object, name)} reads a field, {@code pathOf(file)} gives a file's path and {@code sleep(millis)}
 * sleeps.
 */
public final class BuildToolReflection {
  private BuildToolReflection() {
  }

  /** The result of the object's no-argument method of that name, or null for a null object. */
  public static Object call(Object target, String methodName) {
    if (target == null) return null;
    try {
      Method method = findMethod(target.getClass(), methodName);
      // Needed for a public method of a non-public class, which invoke would otherwise refuse, and
      // for the non-public methods findMethod falls back to.
      method.setAccessible(true);
      return method.invoke(target);
    }
    catch (ReflectiveOperationException e) {
      // A missing method, an access failure and an exception thrown by the method itself
      // (InvocationTargetException) all end up here as one unchecked exception.
      throw new IllegalStateException("Cannot call " + methodName + " on " + target.getClass().getName(), e);
    }
  }

  /** The method's result as text, or null where it is null. */
  public static String callForText(Object target, String methodName) {
    Object result = call(target, methodName);
    return result == null ? null : result.toString();
  }

  /** The value of the object's field of that name, declared in its class or a superclass. */
  public static Object getField(Object target, String fieldName) {
    if (target == null) return null;
    // Walks up the class chain, so a private field of a superclass is found; a subclass field of
    // the same name wins.
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
      }
      catch (NoSuchFieldException e) {
        // looked up in the superclass next
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException("Cannot read " + fieldName + " of " + target.getClass().getName(), e);
      }
    }
    throw new IllegalStateException("No field " + fieldName + " in " + target.getClass().getName());
  }

  /** The absolute path of a file, the text of any other object, or null. */
  public static String pathOf(Object file) {
    if (file == null) return null;
    return file instanceof File ? ((File)file).getAbsolutePath() : file.toString();
  }

  /** Sleeps; an interrupt ends the sleep early and stays set on the thread. */
  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      // Catching cleared the interrupt flag; setting it again lets callers up the stack still see
      // it.
      Thread.currentThread().interrupt();
    }
  }

  private static Method findMethod(Class<?> type, String name) throws NoSuchMethodException {
    try {
      // Public methods first, inherited and interface ones included; then each class's own
      // declared methods up the chain, which finds non-public ones.
      return type.getMethod(name);
    }
    catch (NoSuchMethodException e) {
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
        try {
          return c.getDeclaredMethod(name);
        }
        catch (NoSuchMethodException ignored) {
          // looked up in the superclass next
        }
      }
      // The exception from the public lookup is the one reported.
      throw e;
    }
  }
}
