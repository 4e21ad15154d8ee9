package com.alvero.connection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import lombok.SneakyThrows;

/**
 * Agent address built from a single port, with an empty third argument.
 */
public class BrokerAddress extends AgentAddress {
  public BrokerAddress(@NotNull String brokerHost, int brokerPort) {
    super(brokerHost, Integer.toString(brokerPort), "");
  }

  public int getPort() {
    // Fails unless the port string gives exactly one port.
    int[] ports = getPortNumbers();
    Preconditions2.requireEqual(ports.length, 1);
    return ports[0];
  }

  @NotNull
  public HostInfo getEntry() {
    HostInfo[] ee = getEndpoints();
    Preconditions2.requireEqual(ee.length, 1);
    return ee[0];
  }

  /** The AWS instance the SSH host is reached through (setAwsConfig), as ConnectionTestAction names it; guess. */
  public void setLocalPort(@Nullable2 AwsTunnelSettings awsConfig) {
    setAwsConfig(awsConfig);
  }

  /** The SSH server's own port, the one the connection test forwards to on the remote loopback; guess. */
  public int getLocalPort() {
    return getPort();
  }

  /** Same as {@link #prepareEndpoints()}; its SshConnectionException is not declared. */
  @SneakyThrows
  public void prepare() {
    prepareEndpoints();
  }

  /** Same as {@link #openTunnel()}. */
  public @Nullable2 Transport openTransport() {
    return openTunnel();
  }

  /** Same as {@link #getEndpoints()}: the agents' addresses the broker is reached at. */
  public @NotNull HostInfo @NotNull [] getAgents() {
    return getEndpoints();
  }

  /** Same as {@link #getEntry()}. */
  public @NotNull HostInfo getHostInfo() {
    return getEntry();
  }
}
