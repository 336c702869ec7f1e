/*
 * Turns an asynchronous service bind into a blocking wait: onServiceConnected puts the binder into
 * a one-slot queue, and getBinder blocks until a binder arrives.
 */
package app.ad.net;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class BinderWaiter implements ServiceConnection {

  public boolean bound = false;

  public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

  /**
   * Can be called only once per instance; a second call throws IllegalStateException. It must not
   * run on the thread that delivers onServiceConnected, or it waits forever.
   */
  public IBinder getBinder() throws InterruptedException {
    if (bound) {
      throw new IllegalStateException();
    }
    bound = true;
    return binderQueue.take();
  }

  @Override
  public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
    try {
      // put blocks while the single slot is still full, for example when a reconnect happens
      // before the first binder was taken; if interrupted, the binder is dropped.
      binderQueue.put(iBinder);
    } catch (InterruptedException e) {
    }
  }

  @Override
  public void onServiceDisconnected(final ComponentName componentName) {
  }
}
