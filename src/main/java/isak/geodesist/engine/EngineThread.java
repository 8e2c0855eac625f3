/*
 * A named HandlerThread that tells the engine when its looper is ready and can be stopped
 * synchronously.
 */
package isak.geodesist.engine;

import android.os.HandlerThread;

public final class EngineThread extends HandlerThread {

    private Engine engine;

    public EngineThread(Engine engine) {
        super("EngineThread");
        this.engine = engine;
    }

    /**
     * Quits the looper and waits for the thread to finish. Any exception from join is ignored.
     */
    public void destroy() {
        quit();
        try {
            join();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onLooperPrepared() {
        engine.onThreadReady();
    }
}
