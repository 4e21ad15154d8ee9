/*
 * Shared base for TestNG test and configuration method nodes. A null configType marks a plain test
 * method, and a non-null one holds the configuration kind. That single field drives getAnnotation,
 * the display name and the description. The status is filled from event attributes and added to
 * the report entry only when present.
 */
package com.alvero.youmonitor.testng;

import com.alvero.util2.ReportWriter;
import com.alvero.support.StringUtils;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.TestDescribable;
import com.alvero.youmonitor.attributes.Attributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TestMethodNode extends TestngNode implements TestDescribable {

  /**
   * Accepts both test and configuration method nodes, since both extend this class.
   */
  @NotNull
  public static final EventFilter METHOD_FILTER = (event) -> event instanceof TestMethodNode;

  @Nullable
  public final String configType;

  @NotNull
  public final String className;
  @NotNull
  public final String methodName;

  @Nullable
  public String status;

  TestMethodNode(long startTime, @Nullable String configType, @NotNull String className, @NotNull String methodName) {
    super(startTime);
    this.configType = configType;
    this.className = className;
    this.methodName = methodName;
  }

  @Override
  @NotNull
  public String getClassName() {
    return className;
  }

  @Override
  @NotNull
  public String getMethodName() {
    return methodName;
  }

  @Override
  @Nullable
  public String getAnnotation() {
    return configType;
  }

  @Override
  public void applyAttributes(@NotNull Attributes attributes) {
    super.applyAttributes(attributes);
    // Runs after the parent has applied its own attributes; the status becomes whatever findString
    // returns for "status".
    status = attributes.findString("status");
  }

  @Override
  @NotNull
  public final String getDisplayName() {
    // With configType "BeforeMethod", class "A" and method "setUp" this gives "BeforeMethod
    // A.setUp"; a test method "foo" gives " A.foo", with a leading space.
    return StringUtils.nullToEmpty(configType) + " " + className + "." + methodName;
  }

  @Override
  @NotNull
  public final String describe() {
    // For example "TestNG BeforeMethod configuration method A.setUp()" or "TestNG test method
    // A.foo()".
    return (configType != null ? "TestNG " + configType + " configuration method " : "TestNG test method ") + className + "." + methodName + "()";
  }

  @Override
  public void applyEntry(@NotNull ReportWriter writer) {
    writer.addRow("Class", className);
    writer.addRow("Method", methodName);
    if (status != null) {
      writer.addRow("Status", status);
    }
  }
}
