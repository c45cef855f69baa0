/*
 * Runs keyed loads through a subclass's load(K), with one LoadTask per key shared by all its
 * callers. load either puts a new task in flight and executes it, or files it in a TreeMap under a
 * QueueKey whose deadline sets its turn. Each caller gets its own LoadRequest, registered as a
 * waiter on the task. The task's LoadCallable runs load(K) and drops the key from inFlight.
 * LoadTask.done then notifies the waiters and calls startNextTask, which moves the
 * highest-deadline live task in flight. queue, inFlight and the task waiter lists are read and
 * changed only under lock.
 */
package com.zenveria.android.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;

import com.zenveria.android.errors.ErrorMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import org.xml.sax.SAXException;

/**
 * Loads values for keys on an executor. Only one load runs at a time;
 * further requests wait in a queue ordered by their priority deadline.
 * Requests for the same key share one task. Results are delivered to
 * listeners on the callback executor when one is set.
 */
public abstract class AbstractLoader<K, V> implements AsyncCache<K, V> {

    private final Executor executor;
    final Executor callbackExecutor;
    private Priority defaultPriority = Priority.NORMAL;

    final Object lock = new Object();

    /**
     * Waiting tasks keyed by QueueKey; the first entry has the largest deadline.
     */
    final TreeMap queue = new TreeMap();
    final Map inFlight = new HashMap();
    /**
     * Loader-wide callbacks, told of every key's result after the task's own waiters.
     */
    final List<LoadCallback<K, V>> callbacks = new ArrayList<>(5);

    public AbstractLoader(Executor executor, Executor callback) {
        this.executor = executor;
        this.callbackExecutor = callback;
    }

    @Override
    public Promise<V> load(K key, Priority priority) {

        LoadTask task;

        LoadRequest prom;

        boolean immediate = priority == Priority.IMMEDIATE;

        boolean schedule = immediate;

        synchronized (lock) {

            // The deadline comes from the priority and the uptime clock; the queue serves larger
            // deadlines first.
            long stamp = priority.toLong(SystemClock.uptimeMillis());

            task = (LoadTask) inFlight.get(key);

            if (task == null) {

                // A non-immediate request waits whenever anything is queued or loading. An
                // IMMEDIATE one is put in flight and executed even while another load runs.
                if (!immediate && (!queue.isEmpty() || inFlight.size() >= 1)) {

                    QueueKey qkey = new QueueKey(this, key);

                    // Queue keys are ordered by deadline, so the queued entry is found by its key.
                    for (Iterator it = queue.entrySet().iterator(); it.hasNext();) {

                        Map.Entry e = (Map.Entry) it.next();

                        Object k = ((QueueKey) e.getKey()).key;

                        if (k == key || (k != null && k.equals(key))) {

                            task = (LoadTask) e.getValue();

                            // Taken out before re-insertion because a new deadline means a new
                            // place in the TreeMap.
                            it.remove();

                            break;
                        }
                    }

                    if (task == null) {

                        task = new LoadTask(this, key);

                        qkey.setDeadline(stamp);

                    } else {

                        // Merging never lowers the deadline: a waiter at 500 and a new stamp of
                        // 300 keep 500.
                        qkey.setDeadline(Math.max(stamp, maxPriorityTime(task.getWaiters())));
                    }

                    queue.put(qkey, task);

                } else {

                    task = new LoadTask(this, key);

                    inFlight.put(key, task);

                    schedule = true;

                }
            }

            // Counts the requests sharing the task; LoadTask.cancel cancels the load only after
            // every one of them has cancelled.
            task.retain();

            prom = new LoadRequest(this, task, stamp);

            task.addWaiter(prom);

        }

        if (schedule) {

            executor.execute(task);
        }

        return prom;
    }

    /**
     * Largest priority time among the waiting requests, or 0 for none; times 300, 900 and 600 give
     * 900.
     */
    long maxPriorityTime(List waiters) {

        if (waiters == null || waiters.isEmpty()) { return 0; }

        long deadline = 0;

        for (Iterator it = waiters.iterator(); it.hasNext();) {

            LoadRequest prom = (LoadRequest) it.next();

            long cur = prom.getPriorityTime();

            if (cur > deadline) {

                deadline = cur;
            }
        }

        return deadline;
    }

    @TargetApi(9)
    protected void startNextTask() {

        LoadTask task = null;
        synchronized (lock) {

            // Starts work only when nothing is in flight, which holds once LoadCallable has
            // removed the finished key.
            if (inFlight.size() < 1) {
                // pollFirstEntry is a NavigableMap method from API level 9; older levels take
                // firstKey off one entry at a time, at most once per queued entry.
                if (Build.VERSION.SDK_INT >= 9) {

                    for (Map.Entry e = (Map.Entry) queue.pollFirstEntry(); e != null; e = (Map.Entry) queue.pollFirstEntry()) {
                        
                        task = (LoadTask) e.getValue();

                        // Tasks already done, such as cancelled ones, are dropped and the next
                        // entry is tried.
                        if (!task.isDone()) {

                            QueueKey qk = (QueueKey) e.getKey();
                            
                            inFlight.put(qk.key, task);
                            
                            break;
                        }
                    }

                } else {

                    int size = queue.size();

                    for (; size > 0; size--) {

                        QueueKey qk = (QueueKey) queue.firstKey();

                        task = (LoadTask) queue.remove(qk);

                        if (!task.isDone()) {

                            inFlight.put(qk.key, task);

                            break;
                        }
                    }
                }
            }
        }

        if (task != null) {

            executor.execute(task);
        }
    }

    @Override
    public Promise<V> peek(K key) {

        // Loads at defaultPriority, which starts as NORMAL.
        return load(key, defaultPriority);
    }

    protected abstract V load(K key) throws ErrorMessageException, IOException, SAXException;
}
