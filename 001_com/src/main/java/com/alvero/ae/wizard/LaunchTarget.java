/*
 * Holds the server type and configuration profile for a launch; either may be null.
 */
package com.alvero.ae.wizard;

import com.alvero.annotations.Nullable2;
import com.alvero.appserver.ConfigProfile;
import com.alvero.appserver.ServerType;

final class LaunchTarget {
  @Nullable2
  ServerType serverType;
  @Nullable2
  ConfigProfile profile;
}
