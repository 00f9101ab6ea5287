/*
 * NiceDialog that keeps its fragment instance across configuration changes and dismisses itself
 * whenever it is recreated from saved state.
 */
package com.jalrorix.commonlib.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.othershe.nicedialog.NiceDialog;

public class JalrorixNiceDialog extends NiceDialog {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (null != savedInstanceState) {
            // Allowing state loss avoids the IllegalStateException a plain dismiss can throw once
            // state has been saved.
            dismissAllowingStateLoss();
        }
    }

    public static JalrorixNiceDialog newInstance() {
        return new JalrorixNiceDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
