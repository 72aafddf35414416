// Stand-in for the MIUI framework's miui.yellowpage.ThreadPool (not served by any registry):
// runs each task on a shared background pool.
package miui.yellowpage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
