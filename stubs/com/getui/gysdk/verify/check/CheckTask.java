// Stand-in for the id check of the Getui one-key phone login SDK (no registry serves it). There is no id service:
// the check only logs.
package com.getui.gysdk.verify.check;

import com.getui.gysdk.util.Logger;

public class CheckTask implements Runnable {
    @Override
    public void run() {
        Logger.log("no id service to check");
    }
}
