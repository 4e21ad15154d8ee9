/*
 * A saved remote host entry: display name, direct agent address, SSH host controller settings,
 * broker options, and optional proxy, AWS tunnel and SSH tunnel chain settings with their flags.
 * The connection mode is not stored as one field but derived from useBroker, awsTunnel and
 * useController, and setConnectionMode writes all three together so the derived mode reads back as
 * set. Each instance takes a fresh id from a static counter; the id is not saved, and
 * RemoteHostStore matches entries by it. Many methods are aliases for a getter or setter.
 */
package com.alvero.v.ssh;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.connection.AgentAddress;
import com.alvero.connection.AwsTunnelSettings;
import com.alvero.connection.BrokerAddress;
import com.alvero.connection.DiscoveryMethod;
import com.alvero.connection.PasswordAuth;
import com.alvero.connection.TunnelChain;
import com.alvero.proxy.ProxySettings2;
import com.alvero.support.ArrayUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class Config {
  /**
   * Shared by all instances and starting at zero, so the first Config gets id 1; numbering starts
   * again in each process because ids are not saved.
   */
  private static final AtomicInteger ID_COUNTER = new AtomicInteger();

  @Expose
  @SerializedName("name")
  @NotNull private String myName = "";

  @Expose
  @SerializedName("directAgent")
  @NotNull private AgentAddress directAgent;

  @Expose
  @SerializedName("hostController")
  @NotNull private final SshConfig hostController;

  @Expose
  @SerializedName("useController")
  private boolean useController = false;

  @Expose
  @SerializedName("useBroker")
  private boolean useBroker;

  @Expose
  @SerializedName("brokerOptions")
  @NotNull private final BrokerConfig brokerOptions;

  @Expose
  @SerializedName("proxySettings")
  @Nullable2 private ProxySettings2 proxySettings;

  @Expose
  @SerializedName("awsTunnel")
  @Nullable2 private AwsTunnelSettings awsTunnel;

  @Expose
  @SerializedName("tunnel")
  @Nullable2 private TunnelChain tunnel;

  @Expose
  @SerializedName("useTunnel")
  private boolean useTunnel;

  @Expose
  @SerializedName("expanded")
  public boolean expanded;

  // in-memory identity, not saved
  private transient int id;

  {
    // The instance initializer runs on every construction, including Gson's use of the no-argument
    // constructor, so any field absent from the JSON keeps these defaults; id is transient, so
    // Gson never overwrites the fresh counter value.
    directAgent = new AgentAddress("", "10001-10010");
    // Port 22 is the standard SSH port; the password starts empty.
    hostController = new SshConfig(new PathSettings(), new BrokerAddress("", 22), new PasswordAuth("", ArrayUtil.EMPTY_BYTES));
    useBroker = false;
    brokerOptions = new BrokerConfig(new BrokerAddress("", 80), "", "");
    awsTunnel = null;
    tunnel = null;
    // New entries default to going through their tunnel.
    useTunnel = true;

    id = ID_COUNTER.incrementAndGet();
  }

  @NotNull
  public String getName() {
    String host = myName.isEmpty() ? directAgent.getHost() : myName;
    return host;
  }

  public void setName(@NotNull String s) {
    myName = s;
  }

  @NotNull
  public AgentAddress getDirectAgent() {
    return directAgent;
  }

  public void setDirectAgent(@NotNull AgentAddress agentEndPoint) {
    directAgent = agentEndPoint;
  }

  @NotNull
  public SshConfig getHostController() {
    return hostController;
  }

  @NotNull
  public SshConfig getSshConfig() { return getHostController(); }

  public AgentAddress getAgentAddress() { return getDirectAgent(); }

  public void setAgentAddress(@NotNull AgentAddress agentAddress) { setDirectAgent(agentAddress); }

  @NotNull
  public DiscoveryMethod getDiscoveryMethod() { return getConnectionMode(); }

  public DiscoveryMethod getConnectionType() { return getConnectionMode(); }

  public DiscoveryMethod getType() { return getConnectionMode(); }

  public void setType(@NotNull DiscoveryMethod mode) { setConnectionMode(mode); }

  @NotNull
  public DiscoveryMethod getConnectionMode() {
    // Checks run in a fixed order: useBroker wins, then a non-null awsTunnel, then useController.
    // For example, useBroker false, awsTunnel set and useController false still gives AWS_TUNNEL.
    return useBroker ? DiscoveryMethod.CONNECTION_BROKER : (awsTunnel != null ? DiscoveryMethod.AWS_TUNNEL : (useController ? DiscoveryMethod.SSH_ACCESS : DiscoveryMethod.DIRECT_CONNECT));
  }

  public void setDiscoveryMethod(@NotNull DiscoveryMethod mode) { setConnectionMode(mode); }

  public void setConnectionMode(@NotNull DiscoveryMethod mode) {
    // Each case sets all three fields, so getConnectionMode afterwards returns the mode just set;
    // CONNECTION_BROKER also turns useController on.
    switch (mode) {
      case AWS_TUNNEL: {
        useBroker = false;
        useController = true;
        // Keeps existing AWS settings when AWS_TUNNEL is chosen again, and creates defaults only
        // when none are held.
        awsTunnel = awsTunnel != null ? awsTunnel : new AwsTunnelSettings();
        break;
      }
      case DIRECT_CONNECT: {
        useBroker = false;
        useController = false;
        awsTunnel = null;
        break;
      }
      case SSH_ACCESS: {
        useBroker = false;
        useController = true;
        awsTunnel = null;
        break;
      }
      case CONNECTION_BROKER: {
        useBroker = true;
        useController = true;
        awsTunnel = null;
        break;
      }
      // Any other value leaves every field unchanged.
      default:
    }
  }

  @NotNull
  public BrokerConfig getBrokerConfig() { return getBrokerOptions(); }

  @NotNull
  public BrokerConfig getBrokerOptions() {
    return brokerOptions;
  }

  @Nullable2
  public ProxySettings2 getProxySettings() {
    return proxySettings;
  }

  /** The SSH tunnel the connection goes through (ae/applist/ConnectionTestAction's name; the ak twin reads getTunnel there). */
  @Nullable2
  public TunnelChain getProxy() { return getTunnel(); }

  /** Whether the connection goes through its SSH tunnel (isUseTunnel). */
  public boolean useProxy() { return isUseTunnel(); }

  public void setProxySettings(@Nullable2 ProxySettings2 proxySettings) {
    this.proxySettings = proxySettings;
  }

  @Nullable2
  public AwsTunnelSettings getAwsTunnel() {
    return awsTunnel;
  }

  /** The AWS instance settings; null unless the connection mode is AWS_TUNNEL. */
  @Nullable2
  public AwsTunnelSettings getInstanceSettings() { return getAwsTunnel(); }

  @Nullable2
  public TunnelChain getTunnel() {
    return tunnel;
  }

  public void setTunnel(@Nullable2 TunnelChain tunnel) {
    this.tunnel = tunnel;
  }

  @Nullable2
  public TunnelChain getTunnelList() { return getTunnel(); }

  public void setTunnelList(@Nullable2 TunnelChain tunnel) { setTunnel(tunnel); }

  @Nullable2
  public TunnelChain getTunnelConfig() { return getTunnel(); }

  @Nullable2
  public TunnelChain getSshSettings() { return getTunnel(); }

  public boolean isTunnelEnabled() { return isUseTunnel(); }

  public boolean isSshTunnelEnabled() { return isUseTunnel(); }

  /**
   * The route names of the remote-path chooser (ae/applist/RemoteJavaPathOptions): the jump host is the
   * SSH tunnel, used when isUseTunnel, and the target hop the AWS instance settings, as
   * ae/applist/AgentAttachNode sets them on the same endpoint.
   */
  public boolean hasJumpHost() { return isUseTunnel(); }

  @Nullable2
  public TunnelChain getJumpHost() { return getTunnel(); }

  @Nullable2
  public AwsTunnelSettings getTargetHop() { return getAwsTunnel(); }

  /** The AWS instance settings under the name of ae/applist/ConnectionTestAction (same step as getTargetHop; guess). */
  @Nullable2
  public AwsTunnelSettings getLocalPort() { return getAwsTunnel(); }

  public boolean isUseTunnel() {
    return useTunnel;
  }

  public void setUseTunnel(boolean b) {
    useTunnel = b;
  }

  public int getId() {
    return id;
  }

  /**
   * RemoteHostStore.add drops any entry with the same id, so giving two configs one id makes
   * adding one remove the other.
   */
  public void setId(int id) {
    this.id = id;
  }
}
