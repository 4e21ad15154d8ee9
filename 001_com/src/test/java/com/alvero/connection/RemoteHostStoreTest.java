package com.alvero.connection;

import com.alvero.JobProcess;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.ag.log.LogHandler;
import com.alvero.ag.log.LogLevel;
import com.alvero.ag.log.Logger2;
import com.alvero.injection.SaveManager;
import com.alvero.proxy.ProxySettings;
import com.alvero.v.ssh.Config;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Settings files of a fresh settings folder's config dir, loaded as AppModule and AppModule2 create their stores. */
class RemoteHostStoreTest {
  static {
    // Runs when the class is initialized, so it takes effect before either test creates a store in
    // the temp folder.
    JobProcess.isolateHome();
  }

  /** No file is there before the first save: no ERROR is logged, and a host once saved loads at the next start. */
  @Test
  void freshFolderLoadsWithoutErrorAndASavedHostLoads(@TempDir File dir) {
    List<String> errors = new ArrayList<>();
    // Only ERROR entries are kept. The message and throwable are joined so the final assertion
    // shows both.
    LogHandler handler = (date, level, message, throwable) -> {
      if (level == LogLevel.ERROR) {
        errors.add(message + " " + throwable);
      }
    };
    // Logger2 is one instance for the whole JVM, so the finally block must remove the handler or
    // later tests would keep filling this list.
    Logger2.getInstance().addHandler(handler);
    try {
      // ProxySettings is created first on the same folder, so its load of the empty config dir
      // must log no error either.
      new ProxySettings(dir, new SaveManager(), new DisposableContainer());
      RemoteHostStore store = new RemoteHostStore(dir, new SaveManager());
      assertEquals(0, store.getHosts().length);
      Config host = new Config();
      host.setName("build-server");
      store.add(host);
      store.save();
      Config[] loaded = new RemoteHostStore(dir, new SaveManager()).getHosts();
      assertEquals(1, loaded.length);
      assertEquals("build-server", loaded[0].getName());
      assertEquals(List.of(), errors);
    } finally {
      Logger2.getInstance().removeHandler(handler);
    }
  }
}
