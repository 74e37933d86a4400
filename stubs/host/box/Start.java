/*
 * Starts the console of the box stand-in (see Box and Console) under Robolectric, outside any test
 * run, so that it reads the process's own standard input. stubs/start.sh runs it.
 */
package box;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // The app's timers and the tuner's threads would keep the JVM running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
