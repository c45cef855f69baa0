/*
 * One caller's handle on a shared LoadTask. It is a waiter told the result through onLoaded, it
 * can hold a listener for that result, and it can block on the task. Cancelling drops this request
 * from the task and re-sorts a queued task by the waiters left.
 */
package com.zenveria.android.utils;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

class LoadRequest implements Promise, LoadCallback {

    final AbstractLoader owner;

    /**
     * Deadline this request asked for; maxPriorityTime reads it to order a shared task in the
     * queue.
     */
    private final long priorityTime;

    private final AtomicBoolean cancelled;

    private volatile LoadTask task;

    private Callback listener;

    private volatile Result result;

    public LoadRequest(AbstractLoader owner, LoadTask task, long priorityTime) {

        this.owner = owner;

        this.cancelled = new AtomicBoolean();

        this.task = task;

        this.priorityTime = priorityTime;

    }

    @Override
    public Promise addListener(Callback lsn) {

        // Uses the same monitor as onLoaded, so a listener added while the result arrives is
        // either stored before dispatch or sees the result.
        synchronized (this) {

            Result res = result;

            if (res != null) {

                if (owner.callbackExecutor != null) {

                    owner.callbackExecutor.execute(new ResultDispatcher(lsn, res));

                } else {

                    lsn.onComplete(res);
                }

            } else {

                // Only one listener is held; a later call before the result replaces an earlier
                // one.
                this.listener = lsn;
            }

            return this;
        }
    }

    @Override
    public Result awaitResult() throws InterruptedException, ExecutionException {

        LoadTask task = this.task;

        if (task != null) {

            try {

                return result = (Result) task.get();

            } catch (InterruptedException ie) {

                // An interrupted wait withdraws this request before rethrowing.
                cancel(true);

                throw ie;

            } catch (CancellationException c) {

                throw new InterruptedException(c.toString());

            }

        } else {

            return result;
        }
    }

    @Override
    public boolean cancel(boolean interrupt) {

        // Only the first call acts; later calls return true.
        if (!cancelled.getAndSet(true)) {

            LoadTask task = this.task;

            if (task != null) {

                synchronized (owner.lock) {

                    task.removeWaiter(this);

                    QueueKey qk = new QueueKey(owner, task.getKey());

                    // A queued task is re-inserted with a deadline taken from its remaining
                    // waiters, or left out when none remain.
                    if (owner.queue.remove(qk) != null) {

                        List waiters = task.getWaiters();

                        if ((waiters != null) && waiters.size() > 0) {

                            qk.setDeadline(owner.maxPriorityTime(waiters));

                            owner.queue.put(qk, task);
                        }
                    }

                    // Cancels the load only when this was its last reference; otherwise returns
                    // false.
                    return task.cancel(interrupt);
                }

            } else {

                return false;
            }

        } else {
            return true;
        }
    }

    public long getPriorityTime() {

        return priorityTime;
    }

    @Override
    public void onLoaded(Object key, Result value) {

        result = value;

        synchronized (this) {

            if (listener != null) {

                if (owner.callbackExecutor != null) {

                    owner.callbackExecutor.execute(new ResultDispatcher(listener, value));

                } else {

                    listener.onComplete(value);
                }
            }
        }

        // Cleared so that later awaitResult calls return the stored result without the task.
        task = null;
    }

}
