/*
 * Tests call start before building the app and finish after it: start stores the server URL in
 * Flag.sessionUrl, registers APP_ID with its token, and binds the advertising-id intent to a local
 * service, while finish waits for the SDK's worker pool to empty as the main looper keeps running.
 */
package testhost;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.torrono.sdk.holder.Flag;

import org.robolectric.RuntimeEnvironment;

import app.ad.net.ThreadPool;

import java.util.concurrent.ThreadPoolExecutor;

import server.AdServer;

/** Starts the stub ad server once per JVM and points the SDK at it; registers the advertising-id service. */
public class Host {
    public static final String APP_ID = "YOUR_TORRONO_APP_ID";

    /**
     * Synchronized, so concurrent callers run these steps one at a time.
     */
    public static synchronized String start() {
        try {
            String url = AdServer.start();
            Flag.sessionUrl = url;
            AdServer.register(APP_ID, "YOUR_TORRONO_TOKEN", 1f);
            // The Application is new in every test, so the bind target is registered each time.
            Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
            // Connected at once, so a read on a worker thread never waits on a looper a test has left.
            shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.AdvertisingIdService"),
                    new AdvertisingIdService());
            return url;
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so callers need no throws clause and the test
            // fails at its start.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits (at most 10 s) until the SDK's worker pool is idle, so that no task of this test, such
     * as an advertising-id read, binds after the test has ended, where no binder is registered.
     */
    public static void finish() throws InterruptedException {
        // The cast requires ThreadPool.executor to be a ThreadPoolExecutor; any other executor
        // ends the test with a ClassCastException.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.executor;
        // At most 1000 rounds of about 10 ms; a pool still busy after that is left running and the
        // test ends anyway. Idling the main looper each round lets tasks that wait on posted
        // main-thread work finish.
        for (int i = 0; i < 1000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
