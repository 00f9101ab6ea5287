/*
 * Single-method callback that hands one result of type T to the receiver.
 */
package com.jalrorix.wangxiao.callback;

public interface ResultCallback<T> {
    void accept(T result);
}
