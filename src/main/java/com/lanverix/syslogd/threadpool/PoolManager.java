package com.lanverix.syslogd.threadpool;

/**
 * Manages the thread pool
 */
public final class PoolManager {
    private PoolFifoController queue = null;

    private PoolWorker[] workers = null;

    /**
     * Default constructor
     */
    public PoolManager(int iMaxThreads) {
        // At least one worker, so a non-positive argument still gives a usable pool.
        int maxThreads = Math.max(1, iMaxThreads);
        // The queue holds idle workers, not jobs, so its capacity equals the worker count and a
        // worker's put never blocks.
        this.queue = new PoolFifoController(maxThreads);
        this.workers = new PoolWorker[maxThreads];

        for (int i = 0; i < workers.length; i++) {
            workers[i] = new PoolWorker(this.queue);
        }
    }

    /**
     * Executes a new job.
     * There is no guarantee that the action will be processed immediately.
     *
     * @param rJob Job to execute
     * @throws InterruptedException If the thread is interrupted while waiting
     *                              for an empty work spot
     */
    public void execute(Runnable rJob) throws InterruptedException {
        if (rJob != null) {
            // Takes an idle worker; if all are busy this blocks until one puts itself back.
            PoolWorker w = (PoolWorker) this.queue.take(); // Blocks until there's a free thread
            w.submit(rJob);
        }
    }

    /**
     * Stops all workers
     */
    public void stopWorkers() {
        try {
            // Only idle workers sit in the queue, so busy workers are not stopped here; shutdown
            // handles them after the grace period.
            Object[] aWorkers = this.queue.takeAll();
            for (int i = 0; i < aWorkers.length; i++) {
                ((PoolWorker) aWorkers[i]).stop();
            }
        } catch (InterruptedException ix) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Shuts down the pool cleanly
     */
    public void shutdown() {
        // Stop all workers
        this.stopWorkers();

        // Allows some time for the existing tasks to finish.
        try {
            // Grace period in milliseconds before busy workers are interrupted.
            Thread.sleep(250);
        } catch (InterruptedException ix) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }

        // Interrupt any thread still alive
        for (int i = 0; i < this.workers.length; i++) {
            if (this.workers[i].isAlive()) {
                this.workers[i].stop();
            }
        }
    }
}
