/*
 * Static helpers that turn local or remote paths into slash-separated absolute strings and split
 * them into base name and parent for SFTP path handling.
 */
package com.alvero.sftp;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.io.File;

public final class PathUtils {

  public static @NotNull String pathOf(@NotNull File f) {
    return normalizePath(f.getPath());
  }

  public static @NotNull String resolve(@NotNull File dir, @NotNull String filename) {
    String p = pathOf(dir);
    // Root is handled separately so the result is "/name" rather than "//name".
    if (p.equals("/")) {
      String r = "/" + filename;
      assert r != null;
      return r;
    } else {
      String r = p + '/' + filename;
      assert r != null;
      return r;
    }
  }

  public static @NotNull String normalizePath(@NotNull String path) {
    String ret = path.replace('\\', '/');
    assert ret != null;
    // A relative path returns as soon as the leading slash is added, so its trailing slashes stay:
    // "a\\b\\" gives "/a/b/".
    if (!ret.startsWith("/")) {
      String r = "/" + ret;
      assert r != null;
      return r;
    }
    // For "//a//b/" the two loops give "/a//b"; doubled slashes inside the path are kept.
    while (ret.startsWith("//")) {
      ret = ret.substring(1);
    }
    while (ret.length() > 1 && ret.endsWith("/")) {
      ret = ret.substring(0, ret.length() - 1);
    }
    String r = ret;
    assert r != null;
    return r;
  }

  public static @NotNull String baseName(@NotNull String path) {
    if (path.equals("/")) {
      return "/";
    }
    int slash = path.lastIndexOf('/');
    String r = slash == -1 ? path : path.substring(slash + 1);
    assert r != null;
    return r;
  }

  /** @return <code>null</code> if <code>path</code> is root */
  public static @Nullable2 String parentPath(@NotNull String path) {
    int len = path.length();
    if (len == 0) {
      return null;
    }

    int slash = path.lastIndexOf('/');
    if (slash == 0 && len == 1) {
      return null;
    } else if (slash == -1) {
      return null;
    } else {
      // A slash at index 0 means the parent is root: "/a" gives "/", while "/a/b" gives "/a"; "a"
      // with no slash and "/" itself give null above.
      String r = path.substring(0, slash == 0 ? 1 : slash);
      assert r != null;
      return r;
    }
  }
}
