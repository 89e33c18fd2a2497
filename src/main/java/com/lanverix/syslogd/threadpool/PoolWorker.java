package com.lanverix.syslogd.threadpool;

/**
 * Defines a thread that manages and executes thread pool requests
 */
public final class PoolWorker {
    private volatile boolean alive = false;

    /**
     * Shared counter for thread names; read and increased only through the synchronized static
     * getNextWorkerID.
     */
    private static int aWorkerId = 0;

    private PoolFifoController queue = null;

    private PoolFifoController space = null;

    private Thread thread = null;

    private int id = 0;

    /**
     * Constructor
     *
     * @param queue Queue to handle the work
     */
    public PoolWorker(PoolFifoController queue) {
        this.queue = queue;
        this.id = PoolWorker.getNextWorkerID();
        // Single-slot hand-off for this worker's next job; submit blocks while a job is still
        // waiting in it.
        this.space = new PoolFifoController(1);
        // Set before the thread starts so workLoop does not exit at once.
        this.alive = true;

        /** Declare Runnable wrapper to support exceptions */
        Runnable run = new Runnable() {
            public void run() {
                try {
                    PoolWorker.this.workLoop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.thread = new Thread(run);
        this.thread.setName("PoolWorker-" + this.id);
        this.thread.start();
    }

    /**
     * Returns the next worker ID
     *
     * @return Next worker ID
     */
    public synchronized static int getNextWorkerID() {
        return PoolWorker.aWorkerId++;
    }

    /**
     * Submits a job to work on
     *
     * @param job Job to process
     * @throws InterruptedException If the current thread was interrupted while waiting
     *                              for space to become available
     */
    public void submit(Runnable job) throws InterruptedException {
        // Only called after this worker was taken from the idle queue, so the slot is normally
        // empty and this does not block.
        this.space.put(job);
    }

    /**
     * Worker loop
     */
    private void workLoop() {
        Runnable rJob = null;

        while (this.alive) {
            try {
                // Puts itself in the queue letting others know it is available
                this.queue.put(this);

                // Blocks until it gets work to do
                rJob = (Runnable) this.space.take();
                PoolWorker.runTask(rJob);
            } catch (InterruptedException ix) {
                // Re-sets the flag; when stop cleared alive the loop then ends, otherwise it
                // repeats.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Executes the work and clears the interrupted flag afterwards.
     */
    private static void runTask(Runnable rJob) {
        try {
            rJob.run(); // Note. This is a blocking operation
        } catch (Exception eE) {
            // This is a static handler (no reference to log), so just print the error for now.
            eE.printStackTrace();
        } finally {
            // Clears any interrupt left by the job so the next put or take in workLoop is not cut
            // short.
            Thread.interrupted();
        }
    }

    /**
     * Stops the internal thread
     */
    public void stop() {
        // Cleared before the interrupt so the woken loop sees alive is false and exits.
        this.alive = false;
        this.thread.interrupt();
    }

    /**
     * Checks if the worker is running
     *
     * @return <tt>true</tt> if the worker is running, <tt>false</tt> otherwise
     */
    public boolean isAlive() {
        return this.thread.isAlive();
    }
}
