/*
 * Shared pool of two fixed worker threads for background tasks such as advertising-id lookups.
 */
package app.ad.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
  public static ExecutorService executor = Executors.newFixedThreadPool(2);
}
