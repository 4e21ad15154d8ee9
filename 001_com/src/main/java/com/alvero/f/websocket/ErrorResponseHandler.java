/*
 * Netty inbound handler that inspects the first complete HTTP response on the channel, for example
 * a response that ends a failed WebSocket handshake. It then removes itself from the pipeline. If
 * that response carries SERVER_HEADER and a JSON content type, it reads the body's "message" field
 * and passes the value to listener.setServerId. Every message, inspected or not, is passed on to
 * the next handler.
 */
package com.alvero.f.websocket;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.support.StringUtils;
import com.alvero.util2.json.JsonMaps;
import com.alvero.util2.http.MimeType;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public final class ErrorResponseHandler extends ChannelInboundHandlerAdapter {
    @NotNull
    private final HandshakeErrorHandler listener;

    public ErrorResponseHandler(@NotNull HandshakeErrorHandler listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.listener = listener;
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        if (ctx == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (msg == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        try {
            // Messages that are not a FullHttpResponse pass through, and the handler stays in the
            // pipeline.
            if (!(msg instanceof FullHttpResponse response)) {
                return;
            }
            // Removed before any checks, so only the first full response is ever examined, even
            // when it turns out not to qualify.
            ctx.pipeline().remove(this);

            if (StringUtils.isEmpty(response.headers().get(WsSettings.SERVER_HEADER))) {
                return;
            }

            // A missing Content-Type counts as "", so the response is skipped; any value that
            // contains the JSON MIME type qualifies, including ones with a charset parameter.
            if (!StringUtils.nullToEmpty(response.headers().get(HttpHeaderNames.CONTENT_TYPE)).contains(MimeType.APPLICATION_JSON.value)) {
                return;
            }

            var body = response.content().toString(StandardCharsets.UTF_8);
            try {
                var errorBody = JsonMaps.GSON.fromJson(body, ErrorBody.class);
                // A body that is not valid JSON raises JsonParseException, which is swallowed, so
                // the listener is simply not told; the field keeps "" when "message" is absent.
                listener.setServerId(errorBody.myMessage);
            } catch (JsonParseException ignored) {
            }
        } finally {
            // In finally, so the message is forwarded after every early return and exception path;
            // this handler does not release the message, because the next handler receives it.
            super.channelRead(ctx, msg);
        }
    }

    private static class ErrorBody {
        @Expose
        @SerializedName("message")
        @NotNull
        private String myMessage = "";

        public ErrorBody() {}
    }
}
