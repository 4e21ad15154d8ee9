/*
 * Holds one saved connection profile in Gson-serialized form: a direct agent host, an SSH
 * controller session, broker access options, optional proxy and tunnel settings, and an expanded
 * flag. The flags useController and useBroker pick the route, and isDirect is true only when both
 * are false. The no-argument constructor fills every non-null field with placeholder endpoints and
 * empty strings, so a new profile can be serialized before anything is edited.
 */
package com.alvero.remote;

import com.google.gson.annotations.SerializedName;
import com.alvero.proxy.ProxySettings;
import com.alvero.remote2.PasswordAuthParams;
import com.alvero.remote2.RemoteHost;
import com.alvero.remote2.SessionGroup;
import com.alvero.remote2.SshEndpoint;
import com.alvero.util2.Defaults;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConnectionProfile {
  /**
   * Shared by every profile; each construction takes the next value, so ids start at 1 and rise in
   * creation order within one run.
   */
  private static final AtomicInteger idCounter = new AtomicInteger();
  @SerializedName("name")
  @NotNull
  private String myName = "";
  @SerializedName("directAgent")
  @NotNull
  private RemoteHost directAgent;
  @SerializedName("hostController")
  @NotNull
  private final ControllerSession hostController;
  @SerializedName("useController")
  private boolean useController;
  @SerializedName("useBroker")
  private boolean useBroker;
  @SerializedName("brokerOptions")
  @NotNull
  private final RemoteAccess brokerOptions;
  @SerializedName("proxySettings")
  @Nullable
  private ProxySettings proxySettings;
  @SerializedName("tunnel")
  @Nullable
  private SessionGroup tunnel;
  @SerializedName("useTunnel")
  private boolean useTunnel;
  @SerializedName("expanded")
  public boolean expanded;
  /**
   * Transient, so Gson neither writes nor reads it; its value comes from idCounter in the
   * constructor or from setInstanceId.
   */
  private transient int instanceId;

  public ConnectionProfile() {
    this.useController = false;
    // The default agent has an empty host and the port spec "10001-10010"; while the name is also
    // empty, getName returns that empty host.
    this.directAgent = new RemoteHost("", "10001-10010");
    this.hostController = new ControllerSession(new SshConfig(), new SshEndpoint("", 22), new PasswordAuthParams("", Defaults.EMPTY_PASSWORD));
    this.useBroker = false;
    this.brokerOptions = new RemoteAccess(new SshEndpoint("", 80), "", "");
    this.tunnel = null;
    // Tunnel use starts enabled even though tunnel stays null until setTunnel supplies a
    // SessionGroup, so callers must still check getTunnel for null.
    this.useTunnel = true;
    this.instanceId = idCounter.incrementAndGet();
  }

  @NotNull
  public String getName() {
    // An empty stored name falls back to the agent host, e.g. name "" with host "build01" yields
    // "build01"; any non-empty name wins.
    String name = !myName.isEmpty() ? myName : directAgent.getHost();
    if (name == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return name;
  }

  public void setName(@NotNull String myName) {
    if (myName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.myName = myName;
  }

  @NotNull
  public RemoteHost getDirectAgent() {
    RemoteHost directAgent = this.directAgent;
    if (directAgent == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return directAgent;
  }

  public void setDirectAgent(@NotNull RemoteHost directAgent) {
    if (directAgent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.directAgent = directAgent;
  }

  @NotNull
  public ControllerSession getHostController() {
    ControllerSession hostController = this.hostController;
    if (hostController == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return hostController;
  }

  public boolean isDirect() {
    // Example: useController=false and useBroker=true give false; both true also give false, so
    // this result alone does not say which route is set.
    return !isUseController() && !isUseBroker();
  }

  public boolean isUseController() {
    return useController;
  }

  public boolean isUseBroker() {
    return useBroker;
  }

  public void setUseController(boolean useController) {
    this.useController = useController;
  }

  public void setUseBroker(boolean useBroker) {
    this.useBroker = useBroker;
  }

  @NotNull
  public RemoteAccess getBrokerOptions() {
    RemoteAccess brokerOptions = this.brokerOptions;
    if (brokerOptions == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return brokerOptions;
  }

  @Nullable
  public ProxySettings getProxySettings() {
    return proxySettings;
  }

  public void setProxySettings(@Nullable ProxySettings proxySettings) {
    this.proxySettings = proxySettings;
  }

  @Nullable
  public SessionGroup getTunnel() {
    return tunnel;
  }

  public void setTunnel(@Nullable SessionGroup tunnel) {
    this.tunnel = tunnel;
  }

  public boolean isUseTunnel() {
    return useTunnel;
  }

  public void setUseTunnel(boolean useTunnel) {
    this.useTunnel = useTunnel;
  }

  public int getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(int instanceId) {
    this.instanceId = instanceId;
  }
}
