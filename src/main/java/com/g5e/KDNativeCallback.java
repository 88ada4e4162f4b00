/*
 * Carries a native context and function pair with a priority, and runs it on the main thread.
 * Instances come from a shared pool of up to 64 objects. post() adds the object to a shared
 * priority queue and schedules one main-looper task. That task polls the highest-priority pending
 * callback, calls the native invoke, and returns the object to the pool. A callback must not be
 * touched once posted, because after it runs the same object may be handed out again by obtain().
 */
package com.g5e;

import android.os.Handler;
import android.os.Looper;

import java.util.PriorityQueue;

public final class KDNativeCallback implements Runnable, Comparable<KDNativeCallback> {
    private static final androidx.core.util.Pools.SynchronizedPool<KDNativeCallback> sPool =
        new androidx.core.util.Pools.SynchronizedPool<>(64);
    long context;

    long function;
    int priority;

    public static KDNativeCallback obtain() {
        final KDNativeCallback c = KDNativeCallback.sPool.acquire();
        if (c != null) {
            return c;
        }
        return new KDNativeCallback();
    }

    public void recycle() {
        KDNativeCallback.sPool.release(this);
    }


    @Override // java.lang.Runnable
    public void run() {
        KDNativeCallback.invoke(this.context, this.function);
        // Recycling after invoke returns this object to the pool, so a later obtain() may reuse it
        // with new values.
        recycle();
    }

    @Override // Comparable
    public int compareTo(KDNativeCallback other) {
        // The arguments are reversed so that a higher priority sorts first: with priorities 5 and
        // 1 pending, the 5 is polled first.
        return Integer.compare(other.priority, this.priority);
    }


    public static KDNativeCallback obtain(long context, long function, int priority) {
        KDNativeCallback callback = obtain();
        callback.context = context;
        callback.function = function;
        callback.priority = priority;
        return callback;
    }

    private static final PriorityQueue<KDNativeCallback> sQueue = new PriorityQueue<>();

    /**
     * The engine's way to run a callback on the UI thread; pending callbacks run highest priority
     * first.
     */
    public void post() {
        synchronized (sQueue) {
            sQueue.add(this);
        }
        // Each post schedules exactly one poll, so every queued callback gets one run. The poll
        // may pick a callback with a higher priority than this one.
        new Handler(Looper.getMainLooper()).post(KDNativeCallback::runNext);
    }

    private static void runNext() {
        final KDNativeCallback c;
        synchronized (sQueue) {
            c = sQueue.poll();
        }
        c.run();
    }

    static native void invoke(long context, long function);
}
