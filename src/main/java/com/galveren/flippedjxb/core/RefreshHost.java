package com.galveren.flippedjxb.core;

/** The screen a token refresh reports to: code 1 when the account signed in on another device. */
public interface RefreshHost {
    void onServerState(int code);
}
