/*
 * Builds and parses WebSocket API paths of the form /ui/<product>/ws/api/<version>; the ApiPath
 * base holds the product and the protocol version.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public final class WsPath extends ApiPath<WsPath> {
  @NotNull
  public static WsPath defaults() {
    // Uses the default product and the latest protocol version.
    return new WsPath().setProduct(ProxyProtocol.getDefault())
                       .setProtocolVersion(ProtocolVersion.latest());
  }

  /**
   * Returns null unless there are exactly five segments: ui, a known product, ws, api and a known
   * version. With p and v known, "/ui/p/ws/api/v" parses, as does "/ui/p/ws/api/v/" because split
   * drops the trailing empty part; "/ui/p/ws/api" has four parts and gives null.
   */
  @Nullable
  public static WsPath parse(@NotNull String path) {
    String[] parts = AsyncUtil.splitPath(path);
    if (parts.length != 5) {
      return null;
    }
    if (!parts[0].equals("ui")) {
      return null;
    }
    final ProxyProtocol product = ProxyProtocol.fromValue(parts[1]);
    if (product == null) {
      return null;
    }
    if (!parts[2].equals("ws") || !parts[3].equals("api")) {
      return null;
    }
    final ProtocolVersion version = ProtocolVersion.fromValue(parts[4]);
    if (version == null) {
      return null;
    }
    return defaults().setProduct(product)
                     .setProtocolVersion(version);
  }

  private WsPath() {
    super();
  }

  @Override
  @NotNull
  protected String toPathString() {
    // Always emits the leading slash, which parse accepts with or without.
    return "/ui/" + getProduct() + "/ws/api/" + getProtocolVersion();
  }
}
