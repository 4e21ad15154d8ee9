/*
 * Waits for Netty's handshake event and traces each peer certificate reported by the SSL engine's
 * session: the issuer for X.509 certificates, class and text for others. It then removes itself
 * from the pipeline, so it logs once per channel after the first successful handshake.
 */
package com.alvero.f.websocket;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.ssl.SslHandshakeCompletionEvent;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

import com.alvero.util2.log.Log;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/** Logs the peer certificates after a successful SSL handshake, then removes itself from the pipeline. */
public final class CertificateLoggingHandler extends ChannelInboundHandlerAdapter {
  @NotNull
  private final SslHandler sslHandler;

  public CertificateLoggingHandler(@NotNull SslHandler sslHandler) {
    this.sslHandler = sslHandler;
  }

  @Override
  @SneakyThrows
  public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
    // Only the shared SUCCESS instance matches here; a failed handshake leaves the handler in the
    // pipeline, and the event is still passed on.
    if (evt == SslHandshakeCompletionEvent.SUCCESS) {
      // If the peer was not authenticated, getPeerCertificates throws SSLPeerUnverifiedException;
      // it is swallowed, nothing is logged, and the handler is still removed.
      try {
        for (Certificate certificate : sslHandler.engine().getSession().getPeerCertificates()) {
          if (certificate instanceof X509Certificate) {
            Log.trace("SSL handshake completed; X509Certificate; issuer=" + ((X509Certificate)certificate).getIssuerDN());
          } else {
            Log.trace("SSL certificate; " + certificate.getClass() + "; " + certificate);
          }
        }
      } catch (SSLPeerUnverifiedException ignored) {
      }
      ctx.pipeline().remove(this);
    }
    super.userEventTriggered(ctx, evt);
  }
}
