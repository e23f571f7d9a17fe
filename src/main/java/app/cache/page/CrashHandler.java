package app.cache.page;

import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final CrashHandler INSTANCE = new CrashHandler();
    
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        int initialValue = StackListView.AnimationThread.initialValue;
        // Only prints the stack trace; nothing is rethrown and no other handler is called.
        throwable.printStackTrace();
    }
}
