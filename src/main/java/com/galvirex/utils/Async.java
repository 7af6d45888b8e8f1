/*
 * Counts deferrals in mPendingDeferrals and queues callbacks in mCallbacks until mResolved is set.
 * All three fields are guarded by the Async's own monitor. Resolving runs the queue while that
 * monitor is held, on whichever thread resolved, which for timeout() is the main thread.
 */
package com.galvirex.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves once, either by resolve(), when every deferral handed out has run, or when its
 * timeout expires. Callbacks added after that run at once.
 */
public class Async {

    private boolean mResolved = false;
    private int mPendingDeferrals = 0;
    private final List<Runnable> mCallbacks = new ArrayList<>();

    public synchronized void resolve() {
        // Makes any later resolve do nothing, e.g. the timeout firing after the deferrals have
        // already finished.
        if (mResolved) {
            return;
        }
        mResolved = true;
        for (Runnable callback : mCallbacks) {
            callback.run();
        }
        // Cleared to release the callbacks; mResolved already stops them from running a second
        // time.
        mCallbacks.clear();
    }

    public synchronized void onResolved(Runnable callback) {
        if (mResolved) {
            callback.run();
        } else {
            mCallbacks.add(callback);
        }
    }

    /**
     * Each deferral counts once, however often it is run.
     */
    public synchronized Runnable defer() {
        // Hand out every deferral before any of them runs, because the first time this count drops
        // back to zero resolves. For example, defer, run it, then defer again resolves after the
        // first run.
        mPendingDeferrals++;
        return new Runnable() {
            private boolean mDone = false;

            @Override
            public void run() {
                synchronized (Async.this) {
                    if (mDone) {
                        return;
                    }
                    mDone = true;
                    mPendingDeferrals--;
                    if (mPendingDeferrals == 0) {
                        resolve();
                    }
                }
            }
        };
    }

    /**
     * A listener of the given interface whose first call counts as the deferral.
     */
    public <T> T defer(Class<T> listenerInterface) {
        final Runnable deferral = defer();
        Object listener = Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class<?>[]{listenerInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Object's equals, hashCode and toString reach this handler too. They are
                        // answered by identity and a label, so they never count as the deferral.
                        if (method.getDeclaringClass() == Object.class) {
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                default:
                                    return "Deferral of " + Async.this;
                            }
                        }
                        // Any listener method, whatever its arguments, runs the deferral and
                        // returns null.
                        deferral.run();
                        return null;
                    }
                });
        return listenerInterface.cast(listener);
    }

    public void timeout(int milliseconds) {
        // Posted on the main looper, so this resolve runs on the main thread whatever thread
        // called timeout. An Async that has already resolved ignores it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                resolve();
            }
        }, milliseconds);
    }
}
