/*
 * A receiver registered in code for the whole engine lifetime; the engine unregisters it on
 * release.
 */
package isak.geodesist.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// Stops the engine service when the device is shutting down.
public class ShutdownReceiver extends BroadcastReceiver {

    /**
     * Registers itself on construction, so unregister must be called with the same context.
     */
    public ShutdownReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_SHUTDOWN));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stopping the service triggers onDestroy, which shuts the engine down.
        Engine.stop(context);
    }
}
