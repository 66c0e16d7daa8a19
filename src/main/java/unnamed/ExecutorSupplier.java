/*
 * Lazily created, process-wide holder for one fixed pool of four threads used for background work.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorSupplier {

    private static ExecutorSupplier instance;
    /**
     * Daemon threads do not keep the process alive, and all four share the name "background".
     */
    private final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "background");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized ExecutorSupplier getInstance() {
        if (instance == null) instance = new ExecutorSupplier();
        return instance;
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
