/*
 * Keeps the saved remote host configs in memory, reads them from a JSON file in the given
 * directory when constructed, and writes them back through save. The Gson instance carries an
 * adapter for AuthParams, so the credentials inside each config are written as an object whose
 * single member name picks the concrete class to read back. Entries are keyed by each Config's
 * in-memory id, and the list is read and changed under the store's own lock.
 */
package com.alvero.connection;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.annotations.NotNull;
import com.alvero.sftp.KeyCredentials;
import com.alvero.sftp.SocketCredentials;
import com.alvero.v.ssh.Config;
import com.alvero.injection.SaveManager;
import com.alvero.injection.Saveable;
import com.alvero.support.FileIo;
import com.alvero.support.FileUtils;
import com.alvero.support.json.JsonHelper;
import com.alvero.ag.log.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class RemoteHostStore implements Saveable {
  @NotNull private final File dir;
  @NotNull private final Gson gson;
  @NotNull private ArrayList<Config> hosts = new ArrayList<>();

  public RemoteHostStore(@NotNull File dir, @NotNull SaveManager saveManager) {
    this.dir = dir;
    // The adapter is registered for AuthParams exactly, not for its subclasses, so the adapter's
    // own gson calls for PasswordAuth, KeyCredentials and SocketCredentials use Gson's default
    // handling instead of re-entering the adapter.
    gson = JsonHelper.createBuilder()
        .registerTypeAdapter(AuthParams.class, new AuthParamsAdapter())
        .create();

    // Loading runs before registration, so the store is already holding the loaded hosts when the
    // save manager gets it.
    loadHosts();
    saveManager.register(this);
  }

  @NotNull
  private File hostsFile() {
    return new File(dir, "remote-hosts-20250111.json");
  }

  private void loadHosts() {
    try {
      // fall back to older file names
      File f = hostsFile();
      // The current name is tried first, then two older dated names, then the undated one; the
      // first that exists is read, and when none exists the undated name is passed on.
      if (!f.exists()) {
        f = new File(dir, "remote-hosts-20231120.json");
      }
      if (!f.exists()) {
        f = new File(dir, "remote-hosts-20220530.json");
      }
      if (!f.exists()) {
        f = new File(dir, "remote-hosts.json");
      }
      var text = FileUtils.readTextIfExists(f);
      final Config[] hostsArr = gson.fromJson(text, Config[].class);
      // A null parse result leaves hosts as the empty list from its initializer.
      if (hostsArr != null) {
        hosts = new ArrayList<>();
        Collections.addAll(hosts, hostsArr);
      }
    } catch (Throwable e) {
      // Any failure, including malformed JSON, is only logged, and hosts keeps what it held
      // before.
      Logger2.error(e);
    }
  }

  @Override
  public void save() {
    File f = hostsFile();
    if (FileUtils.exists(f)) {
      FileIo.tryWriteFile(f, gson.toJson(hosts));
    }
  }

  public synchronized void add(@NotNull Config config) {
    // Removing by id first makes re-adding an edited config replace its old entry instead of
    // duplicating it; the entry moves to the end of the list.
    removeById(config.getId());
    hosts.add(config);
  }

  public void register(@NotNull Config config) {
    add(config);
  }

  @NotNull
  public synchronized Config[] getHosts() {
    // Returns a snapshot array, so callers can iterate without holding the lock.
    return hosts.toArray(new Config[0]);
  }

  public synchronized void remove(@NotNull Config config) {
    removeById(config.getId());
  }

  private synchronized void removeById(int id) {
    hosts.removeIf(config -> config.getId() == id);
  }

  // auth params are written as an object with a single member named after their type
  private class AuthParamsAdapter extends TypeAdapter<AuthParams> {
    private static final String PASS_TAG = "pass";
    private static final String KEY_TAG = "key";
    private static final String SSH_AGENT_TAG = "ssh_agent";

    /**
     * Expects exactly one member, such as {"key": {...}}: the member name picks the class, its
     * value is read as that class, and endObject fails if a second member follows.
     */
    public AuthParams readAuthParams(JsonReader in) {
      try {
        in.beginObject();
        var name = in.nextName();
        AuthParams params;
        if (name.equals(PASS_TAG)) {
          params = gson.fromJson(in, PasswordAuth.class);
        } else if (name.equals(KEY_TAG)) {
          params = gson.fromJson(in, KeyCredentials.class);
        } else if (name.equals(SSH_AGENT_TAG)) {
          params = gson.fromJson(in, SocketCredentials.class);
        } else {
          throw new RuntimeException("unknown auth params type: " + name);
        }
        in.endObject();
        return params;
      } catch (Throwable e) {
        // Checked failures from the reader propagate unchanged; the RuntimeException return type
        // only lets the call follow throw.
        throw sneakyThrow(e);
      }
    }

    public void writeAuthParams(JsonWriter out, AuthParams params) {
      try {
        out.beginObject();
        if (params instanceof PasswordAuth) {
          out.name(PASS_TAG);
          gson.toJson(params, PasswordAuth.class, out);
        } else if (params instanceof KeyCredentials) {
          out.name(KEY_TAG);
          gson.toJson(params, KeyCredentials.class, out);
        } else if (params instanceof SocketCredentials) {
          out.name(SSH_AGENT_TAG);
          gson.toJson(params, SocketCredentials.class, out);
        } else {
          throw new RuntimeException("unknown auth params type: " + params.getClass());
        }
        out.endObject();
      } catch (Throwable e) {
        throw sneakyThrow(e);
      }
    }

    @Override
    public AuthParams read(JsonReader in) {
      return readAuthParams(in);
    }

    @Override
    public void write(JsonWriter out, AuthParams value) {
      writeAuthParams(out, value);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so it checks nothing and the original throwable
      // propagates as is.
      throw (T) thrown;
    }
  }
}
