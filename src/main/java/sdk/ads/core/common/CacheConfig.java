/*
 * Bundles the video proxy's dependencies for ProxyCacheServer. All fields are final and set once
 * in the constructor.
 */
package sdk.ads.core.common;

import app.ad.cache.delivery.ResponseDelivery;
import app.ad.cache.http.HttpStack;
import app.ad.cache.store.BufferPool;

import sdk.ads.core.common.cache.DiskUsageTracker;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/** The video proxy's settings: where files go, how they are named, how much disk they may use. */
public class CacheConfig {
  public final File cacheRoot;
  public final BufferPool bufferPool;
  public final DiskUsageTracker diskUsage;
  public final HttpStack httpStack;
  public final ResponseDelivery delivery;
  /**
   * Names each cached file by the MD5 of its URL as 32 lowercase hex digits; %032x keeps the
   * leading zeros that BigInteger drops, so a digest starting 0x0a gives "0a…". The same URL
   * always maps to the same file, while URLs differing only in their query get different files.
   */
  public final FileNameGenerator fileNameGenerator = url -> {
    try {
      byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
      return String.format("%032x", new BigInteger(1, md5));
    } catch (Exception e) {
      // Every Java platform must provide MD5 and UTF-8, so this path is not expected to run.
      throw new IllegalStateException(e);
    }
  };

  public CacheConfig(File cacheRoot, BufferPool bufferPool, DiskUsageTracker diskUsage,
                     HttpStack httpStack, ResponseDelivery delivery) {
    this.cacheRoot = cacheRoot;
    this.bufferPool = bufferPool;
    this.diskUsage = diskUsage;
    this.httpStack = httpStack;
    this.delivery = delivery;
  }

  public interface FileNameGenerator {
    String generate(String url);
  }
}
