// Stand-in for the id poll of the Getui one-key phone login SDK (no registry serves it). There is no id service to
// poll, so the task stops its timer on its first run.
package com.getui.gysdk.verify;

import java.util.TimerTask;

public class PollTask extends TimerTask {
    private final VerifyManager manager;

    public PollTask(VerifyManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        cancel();
        if (manager.timer != null) {
            manager.timer.cancel();
            manager.timer = null;
        }
    }
}
