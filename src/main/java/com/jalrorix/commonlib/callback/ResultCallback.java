/*
 * Receives a result either as an int or as a Uri, each with an extra string.
 */
package com.jalrorix.commonlib.callback;

import android.net.Uri;

public interface ResultCallback {
    void onResult(int result, String extra);
    void onUriResult(Uri uri, String extra);
}
