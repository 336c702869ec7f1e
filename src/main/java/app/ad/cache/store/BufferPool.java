package app.ad.cache.store;

/** Part of the proxy's config that nothing reads. */
public class BufferPool {
}
