/*
 * Runs a loopback HTTP server on a port the system picks; the constructor binds it and starts the
 * accept loop on the worker pool. Each connection is served on its own pooled thread: serve reads
 * the request line, decodes the URL, fetches it through httpStack and copies the body to both the
 * client and a .download file. A complete, successful copy is renamed to its MD5 name and handed
 * to DiskUsageTracker. A port of 0, with isAlive false, means binding failed.
 */
package sdk.ads.core.common;

import sdk.ads.core.common.cache.DiskUsageTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

/**
 * The SDK's local proxy for ad videos on 127.0.0.1: GET /<url-encoded original> streams the
 * original to the player and keeps a copy in the cache folder, which later plays from disk.
 */
public class ProxyCacheServer {
  public final CacheConfig config;
  public final int port;
  private final ServerSocket serverSocket;
  private final ExecutorService workers = Executors.newCachedThreadPool();

  public ProxyCacheServer(CacheConfig config) {
    this.config = config;
    ServerSocket socket = null;
    try {
      socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    serverSocket = socket;
    // 0 signals that no socket could be bound.
    port = socket == null ? 0 : socket.getLocalPort();
    if (socket != null) {
      workers.execute(this::acceptLoop);
    }
  }

  public boolean isAlive() {
    return serverSocket != null && !serverSocket.isClosed();
  }

  private void acceptLoop() {
    while (isAlive()) {
      try {
        // accept blocks until a client connects; closing the socket makes it throw, which ends the
        // loop.
        Socket client = serverSocket.accept();
        // Each client gets its own thread, so one long stream does not hold up others; the cached
        // pool grows as needed.
        workers.execute(() -> serve(client));
      } catch (Exception e) {
        return;
      }
    }
  }

  private void serve(Socket client) {
    try (Socket socket = client) {
      StringBuilder line = new StringBuilder();
      InputStream in = socket.getInputStream();
      // Reads only the request line, one byte at a time up to '\n'; the rest of the request is
      // ignored.
      for (int c; (c = in.read()) != -1 && c != '\n'; ) {
        line.append((char) c);
      }
      // Example: "GET /a%2Fb.mp4 HTTP/1.1" gives parts[1] "/a%2Fb.mp4"; stripping the slash and
      // decoding gives "a/b.mp4".
      String[] parts = line.toString().trim().split(" ");
      String url = URLDecoder.decode(parts[1].substring(1), "utf-8");
      File cached = new File(config.cacheRoot, config.fileNameGenerator.generate(url));
      // Writing goes to this sibling file first, so a half-written copy never carries the final
      // name.
      File partial = new File(cached.getPath() + ".download");
      OutputStream out = socket.getOutputStream();
      try (Response response = config.httpStack.open(url)) {
        // Content-Type falls back to application/octet-stream when the reply has none.
        String type = response.header("Content-Type", "application/octet-stream");
        // No Content-Length is sent, and Connection: close tells the player to read until the
        // socket closes.
        out.write(("HTTP/1.1 " + response.code() + " OK\r\nContent-Type: " + type
            + "\r\nConnection: close\r\n\r\n").getBytes("utf-8"));
        InputStream body = response.body().byteStream();
        byte[] buffer = new byte[8192];
        try (FileOutputStream file = new FileOutputStream(partial)) {
          // Each chunk goes to the player and the file in the same step, so the copy grows with
          // playback. If the player disconnects, the write throws and the finally block below
          // discards the partial file.
          for (int n; (n = body.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            file.write(buffer, 0, n);
          }
        }
        out.flush();
        // Only a complete 2xx body is kept; if the rename fails, no cached file is left.
        if (response.isSuccessful() && partial.renameTo(cached)) {
          DiskUsageTracker diskUsage = config.diskUsage;
          // TouchFileTask runs on the tracker's own executor, off this connection's thread.
          diskUsage.executor.submit(diskUsage.new TouchFileTask(cached));
        }
      } finally {
        // Always runs: after a successful rename nothing is left to delete, and after a failure
        // the incomplete copy is removed.
        partial.delete();
      }
    } catch (Exception e) {
      // Any failure only closes the client socket through try-with-resources; no error response is
      // sent.
      e.printStackTrace();
    }
  }
}
