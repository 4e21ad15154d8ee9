import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The demo application that "Profile demo" on the Welcome page starts with the profiler agent: a few threads that keep
 * doing some work - computing, allocating and dropping objects, throwing and catching an exception, waiting on a shared
 * lock that the main thread holds while it sleeps - until the process is ended.
 */
public class DemoApp {
  private static final Object lock = new Object();
  private static final Map<Integer, List<String>> cache = new HashMap<>();

  public static void main(String[] args) throws InterruptedException {
    for (int i = 0; i < 3; i++) {
      Thread worker = new Thread(DemoApp::work, "Worker-" + i);
      worker.start();
    }
    while (true) {
      Thread.sleep(1000);
      synchronized (lock) {
        cache.clear();
        Thread.sleep(200);
      }
    }
  }

  private static void work() {
    long round = 0;
    while (true) {
      double sum = 0;
      for (int i = 1; i < 200_000; i++) {
        sum += Math.sqrt(i) / i;
      }
      List<String> words = new ArrayList<>();
      for (int i = 0; i < 1000; i++) {
        words.add("word " + i + " of round " + round + ": " + sum);
      }
      try {
        Integer.parseInt(words.get(0));
      } catch (NumberFormatException e) {
        sum = -sum;
      }
      synchronized (lock) {
        cache.put((int) (round++ % 100), words);
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        return;
      }
    }
  }
}
