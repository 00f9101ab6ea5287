package com.galveren.flippedjxb.listener;

import com.galveren.flippedjxb.core.RefreshHost;

/**
 * Hears the SDK server's state for the user (onServerState: 1 signed in elsewhere, 2 app lost, 4 busy, else fine) and
 * the device binding.
 */
public interface ServerStateListener extends RefreshHost {
    void onBindResult(int code, String msg);
}
