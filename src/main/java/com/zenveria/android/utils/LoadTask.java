/*
 * FutureTask that loads one key for every request sharing it. Requests register as waiters and
 * each takes a reference under the loader's lock. cancel drops one reference and cancels the load
 * only at zero. When the load ends or is cancelled, done turns the outcome into a Result, tells
 * the waiters and then the loader's callbacks, and asks the loader to start the next queued task.
 */
package com.zenveria.android.utils;

import com.zenveria.android.analytics.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

class LoadTask extends FutureTask {
    
    @SuppressWarnings({ "rawtypes" })
    private final List waiters;

    /**
     * Number of requests retaining the task, guarded by the loader's lock.
     */
    private int refCount;

    final AbstractLoader owner;
    
    final private Object key;

    @SuppressWarnings("unchecked")
    public LoadTask(AbstractLoader owner, Object key) {

        super(new LoadCallable(owner, key));

        this.waiters = new LinkedList();
        
        this.owner = owner;
        
        this.key = key;

    }
    
    @SuppressWarnings("unchecked")
    private void notifyWaiters(Result result) {
        
        final List callbacks = owner.callbacks;
        
        LoadCallback[] copy;
        
        synchronized (owner.lock) {
            
            synchronized (callbacks) {
                
                int off = waiters.size();
                
                // Copied under both locks so the callbacks run unlocked and can change waiters or
                // callbacks without affecting this loop.
                copy = (LoadCallback[]) waiters.toArray(
                        new LoadCallback[off + callbacks.size()]);
                
                for (Iterator it = callbacks.iterator(); it.hasNext();) {
                    
                    copy[off++] = (LoadCallback) it.next();
                }
                
            }
        }
        
        Object key = this.key;
        
        for(int i=0; i<copy.length; i++) {
            
            try {
                
                copy[i].onLoaded(key, result);
                
            } catch (RuntimeException r) {
                
                // A failing callback is logged and the remaining ones are still called.
                Logger.createNamed(AbstractLoader.class.getSimpleName()).logError(r);
                
            }
        }
    }

    protected List getWaiters() {

        return waiters;
    }

    protected void addWaiter(LoadRequest token) {

        waiters.add(token);
    }

    protected void retain() {

        refCount++;
    }

    protected void removeWaiter(LoadRequest token) {

        waiters.remove(token);
    }

    public Object getKey() {

        return key;

    }

    @Override
    public boolean cancel(boolean interrupt) {

        synchronized (owner.lock) {

            if (--refCount == 0) {

                // The key leaves inFlight so that a new load for it creates a fresh task.
                owner.inFlight.remove(key);

                return super.cancel(interrupt);

            } else {
                return false;
            }
        }
    }

    @Override
    protected void done() {
        
        Result result;
        
        if (isCancelled()) {
            // A cancelled load still notifies its waiters, with a CancellationException result.
            result = new Result(new CancellationException());
        } else {
            try {
                result = (Result) get();
            } catch (Exception r) {
                result = new Result(r);
            }
        }

        notifyWaiters(result);

        owner.startNextTask();
    }
}
