package com.lanverix.syslogd.threadpool;

/**
 * FIFO based queue to manage all workers. This is a first-in first-out controller,
 * thus threads receive tasks in the order they are requested.
 */
public final class PoolFifoController {
    /**
     * Circular buffer of capacity cap; slots from tx up to p (wrapping) hold the sz queued items,
     * all other slots are null.
     */
    private Object[] items = null;

    private int cap = 0;

    private int sz = 0;

    private int p = 0;

    private int tx = 0;

    /**
     * Default constructor
     *
     * @param cap Queue capacity
     */
    public PoolFifoController(int cap) {
        // A zero or negative capacity becomes 1 so the modulo in put and take never divides by
        // zero.
        this.cap = cap > 0 ? cap : 1;
        this.items = new Object[this.cap];
        this.p = 0;
        this.tx = 0;
        this.sz = 0;
    }

    /**
     * Returns the queue capacity
     */
    public final int getCapacity() {
        return this.cap;
    }

    /**
     * Returns the number of items in the queue
     */
    public final synchronized int getSize() {
        return this.sz;
    }

    /**
     * Checks if the queue is empty
     *
     * @return <tt>true</tt> if queue is empty, <tt>false</tt> otherwise
     */
    public synchronized boolean isEmpty() {
        return this.sz == 0;
    }

    /**
     * Checks if the queue is full
     *
     * @return <tt>true</tt> if queue is full, <tt>false</tt> otherwise
     */
    public synchronized boolean isFull() {
        return this.sz == this.cap;
    }

    /**
     * Puts an object in the queue
     *
     * @param o Object to insert
     * @throws InterruptedException If the thread is interrupted when waiting for an empty space
     */
    public synchronized void put(Object o) throws InterruptedException {
        this.awaitNotFull();
        this.items[this.p] = o;
        // Write index wraps round; with cap 3, p moves 0, 1, 2, 0.
        this.p = (this.p + 1) % this.cap;
        this.sz++;
        // notifyAll, not notify, because waiters on this monitor wait for different conditions
        // (not empty, not full, empty, full), and a single notify could wake the wrong one.
        this.notifyAll();
    }

    /**
     * Retrieves an object from the queue
     *
     * @return The object removed from the queue
     * @throws InterruptedException If the thread is interrupted when waiting for a non-empty queue
     */
    public synchronized Object take() throws InterruptedException {
        this.awaitNotEmpty();
        Object o = this.items[this.tx];
        // Clears the slot so the queue holds no reference to an item already handed out.
        this.items[this.tx] = null;
        this.tx = (this.tx + 1) % this.cap;
        this.sz--;
        this.notifyAll();
        return o;
    }

    /**
     * Removes all items from the queue and returns them
     */
    public synchronized Object[] takeAll() throws InterruptedException {
        // Sized from sz before draining; takes made while this lock is held never block, because
        // the monitor stays held and exactly sz items are present.
        Object[] aReturn = new Object[this.sz];

        for (int i = 0; i < aReturn.length; i++) {
            aReturn[i] = this.take();
        }

        return aReturn;
    }

    /**
     * Waits for the queue to be empty, with a timeout.
     *
     * @param iTimeOut Timeout period in milliseconds (0 means forever)
     */
    public synchronized boolean awaitEmpty(long iTimeOut)
            throws InterruptedException {
        if (iTimeOut == 0) {
            this.awaitEmpty();
            return true;
        } else {
            // Absolute deadline, so spurious or early wake-ups only shorten the remaining wait
            // rather than restart it.
            long lTimeOut = System.currentTimeMillis() + iTimeOut;

            long iRemaining = iTimeOut;
            // A non-positive remaining time ends the loop; wait(0) would otherwise mean waiting
            // forever.
            while (!isEmpty() && (iRemaining > 0)) {
                this.wait(iRemaining);
                iRemaining = lTimeOut - System.currentTimeMillis();
            }
            return this.isEmpty();
        }
    }

    /**
     * Wait for the queue to be empty. Method finishes instantly if no job
     * available a priori.
     */
    public synchronized void awaitEmpty() throws InterruptedException {
        while (!this.isEmpty()) {
            this.wait();
        }
    }

    /**
     * Waits until there are items in the queue.
     */
    public synchronized void awaitNotEmpty() throws InterruptedException {
        while (this.isEmpty()) {
            this.wait();
        }
    }

    /**
     * Waits until the queue is full.
     */
    public synchronized void awaitFull() throws InterruptedException {
        while (!this.isFull()) {
            this.wait();
        }
    }

    /**
     * Waits until space available.
     */
    public synchronized void awaitNotFull() throws InterruptedException {
        while (this.isFull()) {
            this.wait();
        }
    }
}
