package com.galveren.flippedjxb.sdk.Listener;

import com.galveren.ienglish.Listener.OpenListener;

/** Hears the opening of a whole book through Flippedjxb.openBook. */
public interface OpenBookListener extends OpenListener {
}
