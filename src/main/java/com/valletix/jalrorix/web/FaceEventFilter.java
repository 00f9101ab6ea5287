/*
 * Decides which face-detection results become events. filter passes each result through a chain of
 * checks and accepts it only if every check passes. The checks keep state between calls: the last
 * result and current state, the last emitted event, a per-status timestamp array and a repeat
 * counter. Results must therefore be fed in time order, from one thread. Thresholds in
 * milliseconds for statuses 0 to 7 come from three static tables. The listener is called only from
 * checkTolerance, with a DetectResult of status 99.
 */
package com.valletix.jalrorix.web;

import android.util.SparseIntArray;

import com.valtaro.library.core.DetectResult;

public class FaceEventFilter {
    private DetectResult lastResult;
    private DetectResult pendingEvent;
    private DetectResult lastEvent;
    private int currentState;
    private final int historySize = 8; // 各状态时间戳数组长度
    private int repeatCount = 0; // 同一状态连续出现次数
    private int lastType = -1; // 上一检测事件
    private int lastAccepted = 0;
    private FaceEventListener listener;

    public interface FaceEventListener {
        void onFaceEvent(DetectResult event);
    }

    /**
     * The tables are static, so every filter instance shares them. SparseIntArray.get returns 0
     * for a status that is not in a table.
     */
    private static SparseIntArray cooldownMap = new SparseIntArray();
    private static SparseIntArray repeatCooldownMap;
    private static SparseIntArray toleranceMap;

    // 距上次发送事件的冷却时间，按上次事件的状态取值
    static {
        cooldownMap.put(0, 0);
        cooldownMap.put(1, 60 * 1000);
        cooldownMap.put(2, 60 * 1000);
        cooldownMap.put(3, 60 * 1000);
        cooldownMap.put(4, 60 * 1000);
        cooldownMap.put(5, 60 * 1000);
        cooldownMap.put(6, 60 * 1000);
        cooldownMap.put(7, 60 * 1000);
    }

    // 同一状态重复发送的冷却时间
    static {
        repeatCooldownMap = new SparseIntArray();
        repeatCooldownMap.put(0, 0);
        repeatCooldownMap.put(1, 0);
        repeatCooldownMap.put(2, 0);
        repeatCooldownMap.put(3, 0);
        repeatCooldownMap.put(4, 0);
        repeatCooldownMap.put(5, 0);
        repeatCooldownMap.put(6, 60 * 1000);
        repeatCooldownMap.put(7, 60 * 1000);
    }

    // 状态需持续的时间
    static {
        toleranceMap = new SparseIntArray();
        toleranceMap.put(0, 0);
        toleranceMap.put(1, 3000);
        toleranceMap.put(2, 3000);
        toleranceMap.put(3, 3000);
        toleranceMap.put(4, 0);
        toleranceMap.put(5, 5000);
        toleranceMap.put(6, 3000);
        toleranceMap.put(7, 0);
    }

    private long[] timestamps = new long[historySize];

    public FaceEventFilter() {

    }

    // 检测连续次数
    private boolean checkRepeat(DetectResult detectResult) {
        // Statuses above 5 skip the count. Any other status must arrive three times in a row. For
        // example 2, 2, 2 passes on the third result and resets the counter, so a fourth 2 starts
        // a new run at 1. A sequence 2, 3 restarts the count at 1 for status 3.
        if (detectResult.status > 5) {
            return true;
        }

        if (detectResult.status == lastType) {
            repeatCount++;
        } else {
            lastType = detectResult.status;
            repeatCount = 1;
        }
        if (repeatCount == 3) {
            repeatCount = 0;
            lastType = -1;
            return true;
        }
        return false;
    }

    // 检测时间容忍
    private boolean checkTolerance(DetectResult result) {
        // A status must last longer than its toleranceMap time, measured from lastResult, which is
        // replaced whenever the status changes. For example status 1 at t=0, then t=2000, fails; a
        // later status 1 at t=3500 passes (3500 > 3000) and becomes the new lastResult. Status 7
        // passes at once.
        if (result.status == 7) {
            return true;
        }
        if (lastResult == null) {
            // The first result becomes the baseline, except status 5, which is rejected without
            // being recorded.
            if (result.status == 5) {
                return false;
            }

            lastResult = result;
            setState(result.status);
        }

        if (lastResult.status != result.status) {
            lastResult = result;
            // Moving from state 5 to a lower status resets the state to 0, sends a status-99 event
            // straight to the listener and rejects this result.
            if (result.status < 5 && currentState == 5) {
                setState(0);
                if (listener != null) {
                    listener.onFaceEvent(new DetectResult(99));
                }
                return false;
            }
        }

        long duration = Math.abs(result.timeStamp - lastResult.timeStamp);
        // The comparison is strict. With tolerance 0 a result still needs a timestamp different
        // from lastResult's, so a first result or a status change never passes here. Statuses
        // above 5 pass without moving currentState or lastResult.
        if (duration > toleranceMap.get(result.status)) {
            if (result.status <= 5) {
                setState(result.status);
                lastResult = result;
            }
            return true;
        }
        return false;
    }

    /**
     * currentState only ever takes statuses of 5 or below.
     */
    private void setState(int state) {
        if (state <= 5) {
            currentState = state;
        }
    }

    private boolean checkNotDuplicate(DetectResult result) {
        // Statuses 0 and 4, and any status above 5, may repeat. Any other status is rejected when
        // it equals lastAccepted, the status filter last let through.
        if (result.status == 0) {
            return true;
        }
        if (result.status == 4) {
            return true;
        }
        if (result.status > 5) {
            return true;
        }
        return lastAccepted != result.status;
    }

    // 连续的状态 0 需超过三分钟才放行
    private boolean checkPending(DetectResult result) {
        // pendingEvent marks when the current run of status 0 began, and any other status clears
        // it. A status-0 result passes once it is more than 180000 ms past that start, and the run
        // then restarts from it. A rejected status 0 still sets lastAccepted to 0.
        if (result.status > 5) {
            return true;
        }

        if (result.status != 0) {
            pendingEvent = null;
            return true;
        }
        if (pendingEvent == null) {
            pendingEvent = result;
        }
        long timeGap = result.timeStamp - pendingEvent.timeStamp;
        if (Math.abs(timeGap) > 3 * 60 * 1000) {
            pendingEvent = result;
            return true;
        }
        lastAccepted = result.status;
        return false;
    }

    // 距上次发送的事件需超过其冷却时间
    private boolean checkCooldown(DetectResult result) {
        // The first result to reach this check is accepted and recorded. Later ones must be
        // further from lastEvent than the cooldown of lastEvent's status: after a status-3 event
        // the gap must exceed 60000 ms, after a status-0 event any gap above 0 will do.
        if (lastEvent == null) {
            lastEvent = result;
            return true;
        }
        return Math.abs(result.timeStamp - lastEvent.timeStamp) > cooldownMap.get(lastEvent.status);
    }

    // 同一状态重复发送的冷却
    private boolean checkRepeatCooldown(DetectResult result) {
        // For each status, timestamps holds when that status was last accepted, and 0 means never,
        // so the first acceptance of each status always passes. Indexing by status requires the
        // status to be below historySize.
        if (timestamps[result.status] == 0) {
            timestamps[result.status] = result.timeStamp;
            lastEvent = result;
            return true;
        }
        long elapsed = Math.abs(result.timeStamp - timestamps[result.status]);
        boolean passed = elapsed > repeatCooldownMap.get(result.status);
        if (passed) {
            timestamps[result.status] = result.timeStamp;
            lastEvent = result;
        }
        return passed;
    }

    /**
     * The && short-circuits, so once a check fails, the checks after it neither run nor update
     * their state. checkRepeatCooldown runs only after all the others pass, and it can still
     * reject.
     */
    boolean filter(DetectResult event) {
        boolean accepted = checkRepeat(event)
                && checkTolerance(event)
                && checkNotDuplicate(event)
                && checkPending(event)
                && checkCooldown(event);
        if (accepted) {
            accepted = checkRepeatCooldown(event);
            // lastAccepted is recorded here even when checkRepeatCooldown has just rejected the
            // result.
            if (lastAccepted <= 5) {
                lastAccepted = event.status;
            }
        }
        return accepted;
    }

    public void setListener(FaceEventListener listener) {
        this.listener = listener;
    }
}
