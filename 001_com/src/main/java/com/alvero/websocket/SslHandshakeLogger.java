/*
 * Logs the peer certificates once the first TLS handshake on the channel succeeds, then removes
 * itself from the pipeline. The SslHandler passed in must be the one in the same pipeline, since
 * its engine's session is what gets inspected.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;
import com.alvero.util2.log.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.ssl.SslHandshakeCompletionEvent;

import lombok.SneakyThrows;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

/** Listens for the initial SSL handshake. */
public final class SslHandshakeLogger extends ChannelInboundHandlerAdapter {

    /**
     * Source of the TLS session whose peer certificates are logged.
     */
    private final @NotNull SslHandler sslHandler;

    public SslHandshakeLogger(@NotNull SslHandler sslHandler) {
        this.sslHandler = sslHandler;
    }

    @Override
    @SneakyThrows
    public void userEventTriggered(ChannelHandlerContext context, Object event) {
        // Only the success event matches; a failed handshake event leaves this handler in the
        // pipeline.
        if (event == SslHandshakeCompletionEvent.SUCCESS) {
            try {
                // Throws when the peer sent no verified certificates; that case is swallowed below
                // and nothing is logged.
                Certificate[] certificates = sslHandler.engine().getSession().getPeerCertificates();
                for (Certificate certificate : certificates) {
                    if (certificate instanceof X509Certificate) {
                        // X.509 certificates are logged by issuer only; other certificate types
                        // are logged whole with their class.
                        Log.info("SSL handshake completed; X509Certificate;"
                                + " issuer=" + ((X509Certificate) certificate).getIssuerDN());
                    } else {
                        Log.info("SSL certificate; " + certificate.getClass() + "; " + certificate);
                    }
                }
            } catch (SSLPeerUnverifiedException ignored) {}
            // Removed on success even if the certificate lookup failed, so logging happens at most
            // once.
            context.pipeline().remove(this);
        }
        super.userEventTriggered(context, event);
    }
}
