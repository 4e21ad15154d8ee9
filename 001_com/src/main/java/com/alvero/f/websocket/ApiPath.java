/*
 * Represents the UI WebSocket API path as a product plus a protocol version on top of
 * AbstractPath: create supplies defaults, parse rebuilds one from text, and buildPath renders the
 * text.
 */
package com.alvero.f.websocket;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Path of the UI WebSocket API
 *
 * Format is /ui/(product)/ws/api/(versionCode)
 */
public final class ApiPath extends AbstractPath<ApiPath> {
   /**
    * Starts from AgentType.getDefault() and ProtocolVersion.defaultVersion(); parse overwrites
    * both after calling it.
    */
   public static @NotNull ApiPath create() {
     ApiPath apiPath = new ApiPath().setProduct(AgentType.getDefault()).setProtocolVersion(
            ProtocolVersion.defaultVersion());
      {
         ApiPath tmpVar = apiPath;
         if (tmpVar != null) {
            return tmpVar;
         }
      }

      throw new IllegalStateException("Method must not return null");
   }

   /**
    * Returns null on any mismatch. Example: "/ui/abc/ws/api/2" splits into five parts, then abc
    * must be a known product code and 2 a known version; a trailing slash still passes, but an
    * extra segment gives six parts.
    */
   public static @Nullable ApiPath parse(@NotNull String path) {
      String[] array = NettyUtils.splitPath(path);
      if (array.length != 5) return null;
      if (!array[0].equals("ui")) return null;

      AgentType product = AgentType.fromCode(array[1]);
      if (product == null) return null;

      if (!array[2].equals("ws")) return null;
      if (!array[3].equals("api")) return null;

      ProtocolVersion version = ProtocolVersion.fromValue(array[4]);
      if (version == null) return null;

      return create().setProduct(product).setProtocolVersion(version);
   }

   private ApiPath() {
   }

   @Override
   protected @NotNull String buildPath() {
      String tmpVar = "/ui/" + getProduct() + "/ws/api/" + getProtocolVersion();
      if (tmpVar != null) {
         return tmpVar;
      }

      throw new IllegalStateException("Method must not return null");
   }
}
