package com.jalrorix.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that works for a host (an activity, a view holder ...) without keeping it alive:
 * each step gets the host, or null once the host is gone.
 *
 * @param <H> the host
 * @param <P> the parameters
 * @param <G> the progress values
 * @param <R> the result
 */
public abstract class ActivityTask<H, P, G, R> extends AsyncTask<P, G, R> {

    private final WeakReference<H> host;

    public ActivityTask(H host) {
        this.host = new WeakReference<>(host);
    }

    public H getHost() {
        return host.get();
    }

    protected void onPreExecute(H host) {
    }

    protected abstract R doInBackground(H host, P[] params);

    protected void onProgressUpdate(H host, G[] values) {
    }

    protected void onPostExecute(H host, R result) {
    }

    protected void onCancelled(H host, R result) {
    }

    @Override
    protected final void onPreExecute() {
        onPreExecute(getHost());
    }

    @SafeVarargs
    @Override
    protected final R doInBackground(P... params) {
        return doInBackground(getHost(), params);
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(G... values) {
        onProgressUpdate(getHost(), values);
    }

    @Override
    protected final void onPostExecute(R result) {
        onPostExecute(getHost(), result);
    }

    @Override
    protected final void onCancelled(R result) {
        onCancelled(getHost(), result);
    }
}
