// Stand-in for jdeferred's Android module (jdeferred-android-aar), which no registry here serves: an AsyncTask whose outcome settles a jdeferred-core promise.
package org.jdeferred2.android;

import android.os.AsyncTask;

import org.jdeferred2.Promise;
import org.jdeferred2.impl.DeferredObject;

import java.util.concurrent.CancellationException;

public abstract class DeferredAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final DeferredObject<Result, Throwable, Progress> deferred = new DeferredObject<>();
    private Throwable throwable;

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doInBackgroundSafe(params);
        } catch (Throwable e) {
            throwable = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        if (throwable != null) {
            deferred.reject(throwable);
        } else {
            deferred.resolve(result);
        }
    }

    @Override
    protected final void onCancelled() {
        deferred.reject(new CancellationException());
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackgroundSafe(Params... params) throws Exception;

    /**
     * Progress the task publishes never reaches this promise here; jdeferred's Android task
     * forwards it to the promise's progress callbacks.
     */
    public Promise<Result, Throwable, Progress> promise() {
        return deferred.promise();
    }
}
