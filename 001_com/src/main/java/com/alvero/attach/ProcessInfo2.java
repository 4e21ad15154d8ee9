/*
 * Describes one process that can be attached to, as a record serialized with Gson. Fields marked
 * @Expose are written under their @SerializedName keys, while the transient display name, attach
 * state and extra info are not serialized. The two-argument constructor fills in architecture,
 * owner and host id from Natives for the given pid. The full constructor takes those values
 * ready-made. The agent endpoint and the CPU sampling fields are set later through setters.
 */
package com.alvero.attach;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.Natives;
import com.alvero.support.Strings;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.clr.ProfilerMarker;

@ProfilerMarker
public class ProcessInfo2 {
  @Expose @SerializedName("pid") public final int pid;
  @Expose @SerializedName("app") @NotNull public final ProcessInfo app;
  @Expose @SerializedName("user") @Nullable2 public final String user;
  @Expose @SerializedName("architecture") @NotNull public final String architecture;
  @Expose @SerializedName("agentPort") private int agentPort;
  @Expose @SerializedName("agentIpAddress") @Nullable2 private String agentIpAddress;
  
  @Nullable2
  private transient String displayName;
  @Expose @SerializedName("hostId") @NotNull private final String hostId;
  /**
   * -1 is the starting value until setCpuTimeNs is called. Both constructors leave this field and
   * cpuCount at these initializer values, because field initializers run before either constructor
   * body.
   */
  @Expose @SerializedName("cpuTimeNs") private long cpuTimeNs = -1;
  @Expose @SerializedName("timeNs") private long timeNs;
  @Expose @SerializedName("cpuCount") private int cpuCount = 1;
  
  /**
   * Holds -1 until setAttachState is called. The class itself never reads or interprets the value.
   */
  private transient int attachState = -1;
  @Nullable2
  private transient String extraInfo;

  public ProcessInfo2(int pid, @NotNull ProcessInfo app) {
    this.pid = pid;
    this.app = app;
    this.architecture = Natives.getArchitecture(pid).getName();
    this.user = Natives.getProcessOwner(pid);
    // agentIpAddress is left null here, so hasAgent stays false until setAgent supplies both an
    // address and a positive port.
    this.agentPort = 0;
    this.hostId = Natives.getHostId();
  }
  
  public ProcessInfo2(int pid, @NotNull String hostId, @NotNull ProcessInfo app, @Nullable2 String user, @NotNull String architecture, @NotNull String agentIpAddress, int agentPort) {
    this.pid = pid;
    this.hostId = hostId;
    this.app = app;
    this.user = user;
    this.architecture = architecture;
    this.agentIpAddress = agentIpAddress;
    this.agentPort = agentPort;
  }
  
  @NotNull
  public String getDisplayName() {
    // Falls back to the pid as text, so process 4120 with no name set shows as "4120". Passing
    // null to setDisplayName restores that fallback.
    return this.displayName != null 
    ? this.displayName 
      : Integer.toString(this.pid);
  }
  
  public void setDisplayName(@Nullable2 String displayName) {
    this.displayName = displayName;
  }
  
  @NotNull
  public String getUser() {
    return Strings.orDefault(this.user, "<unknown>");
  }
  
  public int getPid() {
    return this.pid;
  }

  @NotNull
  public String getHostId() {
    return this.hostId;
  }
  
  public boolean hasAgent() {
    // Both parts are required. A port of 0 or below, or a null address, counts as no agent, even
    // right after setAgent.
    return this.agentPort > 0 && this.agentIpAddress != null;
  }
  
  public int getAgentPort() {
    return this.agentPort;
  }
  
  @Nullable2
  public String getAgentIpAddress() {
    return this.agentIpAddress;
  }
  
  public void setAgent(int agentPort, @NotNull String agentIpAddress) {
    this.agentPort = agentPort;
    this.agentIpAddress = agentIpAddress;
  }
  
  public String getAppName() {
    return this.app.commandLine;
  }
  
  public String getAppPath() {
    return this.app.appName;
  }
  
  public long getCpuTimeNs() {
    return this.cpuTimeNs;
  }
  
  public void setCpuTimeNs(long cpuTimeNs) {
    this.cpuTimeNs = cpuTimeNs;
  }
  
  public long getTimeNs() {
    return this.timeNs;
  }
  
  public void setTimeNs(long timeNs) {
    this.timeNs = timeNs;
  }
  
  public int getCpuCount() {
    return this.cpuCount;
  }
  
  public void setCpuCount(int cpuCount) {
    this.cpuCount = cpuCount;
  }
  
  public int getAttachState() {
    return this.attachState;
  }
  
  public void setAttachState(int attachState) {
    this.attachState = attachState;
  }
  
  @Nullable2
  public String getExtraInfo() {
    return this.extraInfo;
  }
  
  public void setExtraInfo(@Nullable2 String extraInfo) {
    this.extraInfo = extraInfo;
  }
}
