package com.alvero.support.http;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

/**
 * Builds the User-Agent text "product/version (system info)"; the system part is added only
 * where asked for.
 */
public final class UserAgentBuilder {
  /**
   * Empty by default, so version "v" with no product formats as "/v".
   */
  private @NotNull String product = "";
  private @Nullable2 String version;
  private @Nullable2 String systemInfo;

  public @NotNull UserAgentBuilder withProduct(@NotNull String product) {
    this.product = product;
    return this;
  }

  public @NotNull UserAgentBuilder product(@NotNull String product) {
    return withProduct(product);
  }

  public @NotNull UserAgentBuilder withVersion(@NotNull String version) {
    this.version = version;
    return this;
  }

  public @NotNull UserAgentBuilder version(@NotNull String version) {
    return withVersion(version);
  }

  /** Adds the OS name, OS version, architecture and Java version of this JVM. */
  public @NotNull UserAgentBuilder addSystemInfo() {
    // Each call reads the properties afresh and replaces earlier text. A missing property is
    // written as "null".
    systemInfo = System.getProperty("os.name") + " " + System.getProperty("os.version") + "; " +
                 System.getProperty("os.arch") + "; Java " + System.getProperty("java.version");
    return this;
  }

  public @NotNull UserAgent build() {
    return new UserAgent(product, version, systemInfo);
  }

  public record UserAgent(@NotNull String product, @Nullable2 String version, @Nullable2 String systemInfo) {
    public @NotNull String format() {
      StringBuilder sb = new StringBuilder(product);
      // An empty version is left out together with its slash: product "p" and version "v" give
      // "p/v", and version "" gives "p".
      if (version != null && !version.isEmpty()) {
        sb.append('/').append(version);
      }
      // An empty system part still adds " ()"; only null leaves it out.
      if (systemInfo != null) {
        sb.append(" (").append(systemInfo).append(')');
      }
      return sb.toString();
    }

    @Override
    public @NotNull String toString() {
      return format();
    }
  }
}
