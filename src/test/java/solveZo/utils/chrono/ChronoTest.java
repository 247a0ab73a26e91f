/*
 * Checks that Chrono adds each start-stop interval, at least as long as the sleep, to its elapsed
 * total until reset clears it to zero.
 */
package solveZo.utils.chrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChronoTest {
    @Test
    public void intervalsAddUpUntilReset() throws Exception {
        Chrono chrono = new Chrono("test");
        chrono.start();
        Thread.sleep(20);
        long first = chrono.stop();
        chrono.start();
        Thread.sleep(30);
        long second = chrono.stop();
        assertTrue(first >= 20 && second >= 30);
        assertEquals(first + second, chrono.getElapsed());
        chrono.reset();
        assertEquals(0, chrono.getElapsed());
    }
}
