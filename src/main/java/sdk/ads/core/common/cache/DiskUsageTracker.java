/*
 * Keeps a folder within a byte limit by evicting the least recently touched files. A TouchFileTask
 * stamps its file with the current time, lists that file's siblings and sorts them oldest first by
 * modification time. It then deletes from the front until the summed length fits maxSize. Because
 * the touched file is now the newest, it is removed last. The executor is single-threaded, so
 * tasks submitted to it run one after another.
 */
package sdk.ads.core.common.cache;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Keeps the cache folder under its size: a touched file is newest, the oldest go first. */
public class DiskUsageTracker {
  public final long maxSize;
  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  public DiskUsageTracker(long maxSize) {
    this.maxSize = maxSize;
  }

  public class TouchFileTask implements Runnable {
    public final File file;

    public TouchFileTask(File file) {
      this.file = file;
    }

    @Override
    public void run() {
      file.setLastModified(System.currentTimeMillis());
      File[] files = file.getParentFile().listFiles();
      if (files == null) {
        return;
      }
      Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
      long total = 0;
      for (File f : files) {
        total += f.length();
      }
      // The loop stops once total is at or below maxSize. A file that fails to delete keeps its
      // bytes in total, so the next oldest is tried. For example, files of 40, 30 and 50 bytes
      // with maxSize 100 give a total of 120; deleting the 40 leaves 80, and the loop stops.
      for (int i = 0; i < files.length && total > maxSize; i++) {
        long size = files[i].length();
        if (files[i].delete()) {
          total -= size;
        }
      }
    }
  }
}
