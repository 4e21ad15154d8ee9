/*
 * Holds the Java runtime description of a monitored process: agent version, VM arguments, system
 * properties and three classpath strings. Instances come only from create, which reads each value
 * by key from an Attributes set; RunEvent later reads the properties map from it to list system
 * properties.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;
import com.alvero.youmonitor.parsing.AttributeParserHint;

public class JavaInfo implements Attribute {
  @NotNull
  public final String agentVersion;
  @NotNull
  @AttributeParserHint("vmArguments")
  public final StringArrayAttribute vmArguments;
  @NotNull
  @AttributeParserHint("properties")
  public final MapAttribute properties;
  @NotNull
  public final String classpath;
  @NotNull
  public final String systemClasspath;
  @NotNull
  public final String bootClasspath;

  private JavaInfo(@NotNull String agentVersion, @NotNull StringArrayAttribute vmArguments, @NotNull MapAttribute properties,
                   @NotNull String classpath, @NotNull String systemClasspath, @NotNull String bootClasspath) {
    this.agentVersion = agentVersion;
    this.vmArguments = vmArguments;
    this.properties = properties;
    this.classpath = classpath;
    this.systemClasspath = systemClasspath;
    this.bootClasspath = bootClasspath;
  }

  @NotNull
  public static JavaInfo create(@NotNull Attributes attributes) {
    return new JavaInfo(
      attributes.getString("agentVersion"),
      (StringArrayAttribute) attributes.getAttribute("vmArguments"),
      (MapAttribute) attributes.getAttribute("properties"),
      attributes.getString("classpath"),
      attributes.getString("systemClasspath"),
      attributes.getString("bootClasspath"));
  }
}
