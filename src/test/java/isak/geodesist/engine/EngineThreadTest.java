/*
 * Checks that constructing an EngineThread, even with a null engine, does not start it.
 */
package isak.geodesist.engine;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class EngineThreadTest {

    /** A thread that started itself could call back into an engine that does not hold it yet. */
    @Test
    public void engineThreadWaitsForTheEngineToStartIt() {
        assertFalse(new EngineThread(null).isAlive());
    }
}
