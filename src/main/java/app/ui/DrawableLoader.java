/*
 * Turns XML drawables, named by asset path, into Drawable objects on one background thread and
 * hands each result to a Kotlin callback. Callers queue LoadTask objects in taskQueue.
 * LoaderThread takes them, reuses a drawable from drawableCache when one is there, or else parses
 * the XML and caches the result when memory allows. TimeoutChecker runs on the main looper through
 * mainHandler and re-posts itself each second while work is active or queued. The worker and the
 * checker share loaderThread.currentTask and its cancelled flag.
 */
package app.ui;

import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.quamenix.kids.reader.GameApp;

import app.util.ActivityHelper;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;

/***
 * Drawable loader class. Loading drawable from xml and cache.
 */
public final class DrawableLoader {

    /**
     * Queue with loading tasks.
     */
    public final static LinkedBlockingDeque<LoadTask> taskQueue=new LinkedBlockingDeque<>();
    /**
     * Loaded drawables by resource path.
     */
    public final static HashMap<String, Drawable> drawableCache = new HashMap<>();
    /**
     * Worker thread, handling the task queue.
     */
    public static LoaderThread loaderThread=new LoaderThread();
    /**
     * Main thread handler.
     */
    public final static Handler mainHandler=new Handler(Looper.getMainLooper());
    /**
     * Checks every second while a task is running or queued.
     */
    public final static TimeoutChecker timeoutChecker=new TimeoutChecker();

    /**
     * Worker thread class.
     */
    public static final class LoaderThread extends Thread{
        /**
         * Current task instance, may be null if none.
         */
        public LoadTask currentTask;
        /**
         * Cancel flag to stop the thread.
         */
        public boolean cancelled;

        /**
         * Run worker logic.
         */
        @Override
        public void run() {
            while(!cancelled){
                try{
                    // When the queue is drained, cancelled is set and run returns without the
                    // final log line, so the worker does not wait for new tasks.
                    if (taskQueue.isEmpty()) {
                        cancelled = true;
                        return;
                    }
                    // currentTask stays set while the task runs so TimeoutChecker on the main
                    // thread can read its age.
                    currentTask = taskQueue.take();
                    ActivityHelper.log(this, ( "XML TASK>>> " + currentTask.res), null);
                    Drawable drawable = drawableCache.get(currentTask.res);
                    boolean delivered = false;
                    if (drawable != null) {
                        // A cancel set from elsewhere drops the result without calling back;
                        // callbacks run on this worker thread, not the main thread.
                        if (cancelled) {
                            return;
                        }
                        if (currentTask.callback !=null) {
                            currentTask.callback.invoke(drawable);
                            delivered = true;
                        }
                    }
                    // Loaded from XML unless a cached drawable was handed to a callback
                    if (!delivered) {
                        final XmlResourceParser parser = GameApp.getInstance2().getAssets().openXmlResourceParser(currentTask.res);
                        final Drawable loaded = Drawable.createFromXml(GameApp.getInstance2().getResources(), parser);
                        parser.close();
                        final Runtime runtime = Runtime.getRuntime();
                        // Caches only while used heap is under about a third of the limit, in
                        // whole megabytes: with a 512 MB limit, 100 MB used gives 5 and caches,
                        // while 150 MB used gives 3 and does not.
                        final long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
                        if (runtime.maxMemory() / 1048576L / usedMb > 3L) {
                            drawableCache.put(currentTask.res, loaded);
                        }
                        if (cancelled) {
                            return;
                        }
                        if (currentTask.callback !=null) {
                            currentTask.callback.invoke(loaded);
                        }
                    }
                    // Cleared after delivery so TimeoutChecker sees the worker as idle.
                    currentTask =null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ActivityHelper.log(this, "XML LOADER WORK THREAD canceled", null);
        }
    }

    /**
     * The Boolean only records which branch ran; its value is never used.
     */
    private final static class TimeoutChecker implements Runnable{
        @Override
        public void run() {
            Boolean b;
            if(loaderThread.currentTask==null){
                b=null;
            }else{
                // Age is measured from the task id as a millisecond timestamp: id 1000 at time
                // 11500 is 10500 ms old, so the checker only reads cancelled and stops re-posting,
                // while a younger task re-posts it after one second.
                b=System.currentTimeMillis() - loaderThread.currentTask.id >= 10000L
                        ?Boolean.valueOf(loaderThread.cancelled)
                        :Boolean.valueOf(mainHandler.postDelayed(this, 1000L));
            }
            // Null means there is no current task; checking continues only while tasks wait in the
            // queue.
            if (b == null){
                if (taskQueue.isEmpty() == false) {
                    mainHandler.postDelayed(this, 1000L);
                }
            }
        }
    }

    /**
     * One load request, holding an id or creation time, the asset path of the XML and an optional
     * callback for the result.
     */
    public static final class LoadTask{
        public final long id;
        public final String res;
        public final kotlin.jvm.functions.Function1<Drawable, kotlin.Unit> callback;

        public LoadTask(long id, String res, kotlin.jvm.functions.Function1<Drawable, kotlin.Unit> callback, int defaultsMask){
            // bit 1 of the mask: use the current time as id
            this.id = (defaultsMask & 1) != 0 ? System.currentTimeMillis() : id;
            this.res = res;
            this.callback = callback;
        }
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof LoadTask)) {
                return false;
            } else {
                LoadTask task = (LoadTask)other;
                // All three fields must match, so two requests for the same path with different
                // ids are distinct.
                if (id != task.id) {
                    return false;
                } else if (Objects.equals(res, task.res) == false) {
                    return false;
                } else {
                    return Objects.equals(callback, task.callback);
                }
            }
        }
        @Override
        public int hashCode() {
            int idHash = Long.hashCode(id);
            // Mixes the same fields as equals with factor 31, so equal tasks get equal hashes.
            return (idHash * 31 + res.hashCode()) * 31 + (callback == null ? 0 : callback.hashCode());
        }
        @Override
        public String toString() {
            return "Task(id=" + id + ", res=" + res + ", callback=" + callback + ')';
        }
    }
}
