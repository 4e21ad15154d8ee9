/*
 * Exposes the inherited get and set of a String TimerHolder as getHost and setHost.
 */
package com.alvero.support;

public class HostHolder extends TimerHolder<String> {
  public String getHost() { return get(); }
  public void setHost(String host) { set(host); }
}
