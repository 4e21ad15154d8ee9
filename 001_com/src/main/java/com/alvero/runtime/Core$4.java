/*
 * Accept loop that serves one connection at a time on the running thread. Each socket gets
 * buffered data streams, Core._access$300() is called, and RequestProcessing.dispatchRequest
 * handles the request; the nested finally blocks close input, output and socket even when dispatch
 * throws.
 */
package com.alvero.runtime;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

final class Core$4 implements Runnable {
  final ServerSocket serverSocket;

  Core$4(ServerSocket serverSocket) {
    this.serverSocket = serverSocket;
  }

  public void run() {
    // Any Throwable from accepting or serving leaves the inner loop, is swallowed, and accepting
    // resumes, so run never returns.
    while(true) {
      try {
        while(true) {
          Socket socket = this.serverSocket.accept();

          try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

            try {
              DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

              try {
                Core._access$300();
                RequestProcessing.dispatchRequest(in, out, socket);
              } finally {
                in.close();
              }
            } finally {
              out.close();
            }
          } finally {
            socket.close();
          }
        }
      } catch (Throwable e) {
      }
    }
  }
}
