/*
 * Wraps Thread.sleep so callers need no catch block; an interrupt ends the sleep early and the
 * method returns normally.
 */
package app.util;

public class ThreadUtils {
    /**
     * Sleeps, keeping the thread's interrupt flag set when interrupted.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
