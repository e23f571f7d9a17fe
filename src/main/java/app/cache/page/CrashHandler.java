/*
 * Uncaught-exception handler that only prints the throwable's stack trace, shared through the
 * single INSTANCE.
 */
package app.cache.page;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final CrashHandler INSTANCE = new CrashHandler();
    
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
    }
}
