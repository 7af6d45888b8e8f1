/*
 * Checks Async. defer hands out callbacks, either a Runnable or a proxy of a given interface. The
 * listener passed to onResolved runs once every deferral has run, on an explicit resolve, or when
 * a timeout fires. mResolved counts listener runs within each test.
 */
package com.galvirex.utils;

import static org.junit.Assert.assertEquals;

import com.galvirex.event.EventService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AsyncTest {

    private final AtomicInteger mResolved = new AtomicInteger();

    private final Runnable mCount = new Runnable() {
        @Override
        public void run() {
            mResolved.incrementAndGet();
        }
    };

    @Test
    public void resolvesOnceWhenEveryDeferralHasRun() {
        Async async = new Async();
        Runnable first = async.defer();
        EventService.EventHandlerInterface second = async.defer(EventService.EventHandlerInterface.class);
        async.onResolved(mCount);

        first.run();
        // Running the same deferral twice still leaves resolution waiting for the second one.
        first.run();
        assertEquals(0, mResolved.get());
        // Any call on the interface proxy counts as that deferral having run.
        second.call("loaded");
        assertEquals(1, mResolved.get());

        async.onResolved(mCount);
        async.resolve();
        // Once resolved, a further onResolved and resolve bring the count to 2.
        assertEquals(2, mResolved.get());
    }

    @Test
    public void waitsForResolveWithoutDeferrals() {
        Async async = new Async();
        async.onResolved(mCount);
        // With no deferrals nothing resolves on its own, even after ten seconds of looper time.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, mResolved.get());
        async.resolve();
        assertEquals(1, mResolved.get());
    }

    @Test
    public void timeoutResolvesWithDeferralsPending() {
        Async async = new Async();
        async.defer();
        async.timeout(1000);
        async.onResolved(mCount);
        // 999 ms is one short of the 1000 ms timeout; the last millisecond fires it even though
        // the deferral never ran.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, mResolved.get());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, mResolved.get());
    }
}
