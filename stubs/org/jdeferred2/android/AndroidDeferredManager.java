// Stand-in for jdeferred's Android module (jdeferred-android-aar), which no registry here serves: jdeferred-core's DefaultDeferredManager whose combined promises call back on the main looper.
package org.jdeferred2.android;

import android.os.Handler;
import android.os.Looper;

import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.impl.DeferredObject;
import org.jdeferred2.multiple.MasterProgress;
import org.jdeferred2.multiple.MultipleResults;
import org.jdeferred2.multiple.OneReject;

import java.util.concurrent.ExecutorService;

public class AndroidDeferredManager extends DefaultDeferredManager {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public AndroidDeferredManager() {
        super();
    }

    public AndroidDeferredManager(ExecutorService executorService) {
        super(executorService);
    }

    /**
     * Only this combined form is moved to the main looper here; jdeferred's Android manager also
     * sends callbacks of promises from its single-task when overloads to the UI thread by default.
     */
    @Override
    public Promise<MultipleResults, OneReject<?>, MasterProgress> when(Iterable<?> iterable) {
        return onMainLooper(super.when(iterable));
    }

    private static <D, F, P> Promise<D, F, P> onMainLooper(Promise<D, F, P> promise) {
        final DeferredObject<D, F, P> deferred = new DeferredObject<>();
        promise.done(result -> runOnMainLooper(() -> deferred.resolve(result)))
                .fail(reject -> runOnMainLooper(() -> deferred.reject(reject)))
                .progress(progress -> runOnMainLooper(() -> deferred.notify(progress)));
        return deferred.promise();
    }

    /** Always a message on the main looper, as the library sends it, even when already on that thread. */
    private static void runOnMainLooper(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
