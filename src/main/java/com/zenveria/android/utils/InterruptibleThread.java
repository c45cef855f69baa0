package com.zenveria.android.utils;

import com.zenveria.android.analytics.Logger;

/**
 * Abstract class which simplifies a lot of the Thread management logic.
 * Usage: - override the method doWork(), which should handle all your long loops
 * or execution
 * - add a call to checkInterrupted anytime there is potential for 
 * the thread to be interrupted
 * - use the pause() function instead of a sleep anytime the thread needs to
 * be paused for a length of time. If any InterruptedException occur in here
 * then the thread will automatically be able to exit by catching an InterruptedException
 * in doWork()
 * - overriding the interrupt() method will stop all blocking calls, however there is
 * no protection from deadlocks. If you are calling other blocking methods be sure to
 * interrupt them and that you have no deadlock problems.
 */
public abstract class InterruptibleThread extends Thread {

    private static final Logger log = Logger.createNamed(InterruptibleThread.class.getSimpleName());

    protected Object lock = new Object();
    protected boolean running;
    protected volatile boolean interrupted = false;


    public InterruptibleThread(String name) {
        super(name);
    }

    protected abstract void doWork() throws InterruptedException;

    /**
     * The flag is checked before and after the wait. wake() or the timeout ends the wait early,
     * and interrupt() makes a waiting call throw.
     */
    protected final void pause(long length) throws InterruptedException {
        synchronized (lock) {
            checkInterrupted();
            lock.wait(length);
            checkInterrupted();
        }
    }

    /**
     * Check if the thread has been interrupted, and if so throw an exception.
     * With this we can add a couple more lines to turn this interrupt into
     * an actual exception, which can then be propagated up and used to exit the
     * thread
     */
    public final void checkInterrupted() throws InterruptedException {
        if (interrupted)
            throw new InterruptedException("Thread was interrupted");
    }

    /**
     * Wakes every thread waiting in pause(), not only this one.
     */
    public void wake() {
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
    }

    @Override
    public void interrupt() {
        // The own flag is set first, so checkInterrupted throws even if Thread.interrupt fails.
        interrupted = true;
        //try to interrupt superclass in case there are any children of this thread
        try {
            super.interrupt();
        }
        catch (IllegalThreadStateException ignored) {}
    }

    @Override
    public boolean isInterrupted() {
        // Reports only this class's flag, not the Thread interrupt status.
        return interrupted;
    }

    @Override
    public final void run() {
        try {
            // Exceptions from doWork end the thread and are logged, never rethrown.
            doWork();
        }
        catch (InterruptedException e) {
            //thrown from sleep/wait command
            log.logInfo("Thread " + getName() + " was intrerrupted");
            // currentThread() is this thread here, so this also goes through the overridden
            // interrupt() and sets the flag.
            currentThread().interrupt();
        }
        catch (Exception e) {
            log.logInfo("Thread " + getName() + e);
        }
    }
}
