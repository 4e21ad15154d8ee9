/*
 * Common view of every request class: each one exposes the ServerAddress it built in its
 * constructor.
 */
package com.alvero.requests;

import com.alvero.annotations.NotNull;
import com.alvero.support.net.ServerAddress;

public interface Request {
  @NotNull ServerAddress getRequest();
}
