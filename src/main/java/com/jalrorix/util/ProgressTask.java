package com.jalrorix.util;

/**
 * An {@link ActivityTask} whose progress values have the type of its result.
 *
 * @param <H> the host
 * @param <P> the parameters
 * @param <R> the result and progress values
 */
public abstract class ProgressTask<H, P, R> extends ActivityTask<H, P, R, R> {

    public ProgressTask(H host) {
        super(host);
    }
}
