/*
 * Paths of the sharing service API; SharingClient sends each of its requests to one of them.
 */
package com.alvero.youmonitor.sharing;

public final class Endpoints {

  public static final String PING_PATH = "/v1/ping";
  public static final String INFO_PATH = "/v1/info";
  public static final String REPOSITORIES_PATH = "/v1/repositories";
  public static final String SYNC_PATH = "/v1/sync";
}
