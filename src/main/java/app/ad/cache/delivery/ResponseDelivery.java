package app.ad.cache.delivery;

/** Part of the proxy's config that nothing reads. */
public class ResponseDelivery {
}
