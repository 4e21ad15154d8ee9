/*
 * A Netty inbound handler that watches for the first full HTTP response on a channel and then
 * removes itself. If that response has a non-empty SERVER_HEADER and a JSON content type, it reads
 * the "message" field and passes it to the listener's setErrorContext(). Every message, including
 * those it ignores or fails to read, is forwarded down the pipeline in the finally block.
 */
package com.alvero.websocket;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Strings;
import com.alvero.support.http.ContentType;
import com.alvero.support.json.GsonHolder;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;

import java.nio.charset.StandardCharsets;

public final class ErrorResponseHandler extends ChannelInboundHandlerAdapter {

    @NotNull
    private final ProxyConnectHandler listener;

    public ErrorResponseHandler(@NotNull ProxyConnectHandler listener) {
        this.listener = listener;
    }

    @Override
    public void channelRead(@NotNull ChannelHandlerContext ctx, @NotNull Object msg) throws Exception {
        try {
            if (!(msg instanceof FullHttpResponse)) {
                // Ignore
                return;
            }

            // Removed on the first FullHttpResponse whether or not it turns out to be an error.
            // Other message types leave the handler in place.
            ctx.pipeline().remove(this);

            FullHttpResponse response = (FullHttpResponse) msg;
            boolean isErrorResponse = !Strings.isNullOrEmpty(response.headers().get(WsConfig.SERVER_HEADER));
            if (!isErrorResponse) {
                return;
            }

            // A missing Content-Type becomes "", which fails the check below. Using contains()
            // also accepts values with parameters, such as "application/json; charset=utf-8".
            String contentType = Strings.nullToEmpty(response.headers().get(HttpHeaderNames.CONTENT_TYPE));
            if (!contentType.contains(ContentType.APPLICATION_JSON.mimeType)) {
                return;
            }

            String content = response.content().toString(StandardCharsets.UTF_8);
            @Nullable String errorText;
            // Unparsable JSON is skipped. A JSON body without "message" yields the field's default
            // "".
            try {
                //noinspection ConstantConditions
                errorText = GsonHolder.gson.fromJson(content, ErrorBody.class).myMessage;
            } catch (JsonParseException ignored) {
                // Ignore
                return;
            }

            listener.setErrorContext(errorText);
        } finally {
            // Runs on every path, including the early returns, so the message always reaches the
            // next handler.
            super.channelRead(ctx, msg);
        }
    }

    private static class ErrorBody {
        @Expose
        @SerializedName("message")
        @NotNull
        private String myMessage = "";

        public ErrorBody() {
        }
    }
}
