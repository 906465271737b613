/*
 * Runs a task repeatedly on one background thread: the first start spawns it, each later start
 * queues one more run, and stop ends the loop after the current run.
 */
package unnamed;

public class LoopThread
implements Runnable {
    private Thread thread = null;
    /**
     * Extra runs requested since the last one; reset to zero whenever a new thread is created.
     */
    private int pending;
    private Runnable task;

    public final void run() {
        do {
            this.runTask();
            if (this.isStopped()) {
                return;
            }
            synchronized (this) {
                try {
                    if (this.pending == 0) {
                        // Blocks until start or stop notifies; a stop wake-up still decrements,
                        // which is why start resets the count.
                        this.wait();
                    }
                    --this.pending;
                }
                catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        } while (!this.isStopped());
    }

    public final synchronized void start() {
        if (this.thread == null) {
            this.pending = 0;
            this.thread = new Thread(this);
            this.thread.start();
        } else {
            ++this.pending;
            this.notifyAll();
        }
    }

    public final synchronized void stop() {
        this.thread = null;
        this.notifyAll();
    }

    protected final boolean isStopped() {
        boolean result = false;
        synchronized (this) {
            // A thread from an earlier start/stop cycle sees itself replaced and exits its loop.
            if (Thread.currentThread() != this.thread) {
                result = true;
            }
        }
        return result;
    }

    public final void setTask(Runnable runnable) {
        this.task = runnable;
    }

    protected void runTask() {
        if (this.task != null) {
            this.task.run();
        }
    }
}
