/*
 * execute opens the URL, resumes with a Range header when bytes are already saved, and streams
 * into filePath. Along the way it updates volatile figures that the main thread reads. It checks
 * runId before starting and before each write, and calls onChange at most every 200 ms, plus once
 * at the end.
 */
package app.ad.sdk.engine.task;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP download to a file. status: 0 init, 1 waiting, 2 downloading, 3 paused, 4 failed,
 * 5 downloaded. A paused task continues where it stopped when the server answers the range.
 */
public class DownloadTask {
    public String url;
    public Object appObj;
    public String tag;
    public String filePath;
    public String name;
    public volatile int status;
    public volatile long progressBytes;
    public volatile long totalBytes;
    public volatile long speed;
    public volatile float progress;
    /** A run stops once this no longer matches the number it was started with. */
    public volatile int runId;

    /**
     * Runs on a worker thread; onChange is called on it whenever the figures or status change.
     */
    public void execute(int id, Runnable onChange) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Resumes from the saved byte count. A server that ignores the range answers 200, and
            // the file is then rewritten from zero.
            if (progressBytes > 0) {
                connection.setRequestProperty("Range", "bytes=" + progressBytes + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                progressBytes = 0;
            }
            // The content length counts only the remaining bytes, so the offset is added back: 300
            // saved plus 700 left gives 1000.
            totalBytes = progressBytes + connection.getContentLengthLong();
            // A pause or restart during the connect ends the run here without touching status,
            // after one change notice.
            if (id != runId) {
                onChange.run();
                return;
            }
            status = 2;
            onChange.run();
            long start = System.currentTimeMillis();
            long startBytes = progressBytes;
            long notified = start;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(filePath, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (id != runId) {
                        onChange.run();
                        return;
                    }
                    out.write(buffer, 0, read);
                    progressBytes += read;
                    progress = totalBytes > 0 ? (float) progressBytes / totalBytes : 0;
                    long now = System.currentTimeMillis();
                    // Bytes per second for this run only: 500000 bytes in 2000 ms gives 250000.
                    speed = now > start ? (progressBytes - startBytes) * 1000 / (now - start) : 0;
                    if (now - notified >= 200) {
                        notified = now;
                        onChange.run();
                    }
                }
            }
            totalBytes = progressBytes;
            progress = 1;
            status = 5;
        } catch (IOException e) {
            // A stale run's failure leaves the status set by whatever replaced it.
            if (id == runId) {
                status = 4;
            }
        }
        onChange.run();
    }
}
