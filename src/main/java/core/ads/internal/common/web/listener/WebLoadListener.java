package core.ads.internal.common.web.listener;

/**
 * The load state an AdWebView reports to; AdViewState is the one kind.
 */
public interface WebLoadListener {
}
