package exec;

import java.util.concurrent.Executor;

// Runs each task directly on the calling thread.
final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {
    }

    @Override
    public void execute(Runnable runnable) {
        // Exceptions thrown by the task propagate to the caller of execute.
        runnable.run();
    }
}
