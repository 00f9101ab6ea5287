/*
 * Runs a daily alarm through the android-job library. scheduleAlarm reads the saved on/off flag,
 * hour and minute from preferences. It then books one exact job for the next occurrence, or
 * cancels every job under the alarm tag when the flag is off. When that job fires, onRunJob checks
 * quiet hours, the on/off flag and the saved repeat days; if today matches and a work id is
 * stored, it wakes the screen and opens CheckTokenActivity with the saved work, mode and section.
 * onRunJob then always calls scheduleAlarm again, so each run books the next one.
 */
package com.valletix.jalrorix.job;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.book.CheckTokenActivity;
import com.valletix.jalrorix.utils.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AlarmClockJob extends Job {

    /**
     * Set only inside one showAlarmIfDue call, between acquireWakeLock and releaseWakeLock, and
     * null the rest of the time.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        // The finally block reschedules even when showAlarmIfDue throws, because the exact job
        // runs once and nothing else here books the next day's alarm.
        try {
            showAlarmIfDue();
            return Result.SUCCESS;
        } finally {
            scheduleAlarm(getContext(), false);
        }
    }

    private void showAlarmIfDue() {
        Logger2.log("onReadAlarm");
        // Quiet hours and a switched-off alarm both end the run early without showing anything,
        // yet the job still reports success and onRunJob still reschedules it.
        if (AppUtils.isNoDisturbTime(getContext())) {
            Logger2.log("勿扰模式定时闹钟不弹出");
            return;
        }
        boolean open = PrefUtils.getBoolean(getContext(), "clock_state", false);
        if (!open) {
            Logger2.log("定时闹钟关闭");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        long currentTimeStamp = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTimeStamp);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and getRepeatDayName turns it into the
        // matching entry of the Monday-first repeat_day array.
        int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
        String[] repeatDayArray = getContext().getResources().getStringArray(R.array.repeat_day);
        String currentDay = getRepeatDayName(dayIndex, repeatDayArray);
        // 默认重复：周一至周五
        String defValue = repeatDayArray[0] + " " + repeatDayArray[1] + " " + repeatDayArray[2] + " "
                + repeatDayArray[3] + " " + repeatDayArray[4];
        String repeat = PrefUtils.getString(getContext(), "selected_book_repeat", defValue);
        String mode = PrefUtils.getString(getContext(), "selected_book_mode", "连续播放");
        String section = PrefUtils.getString(getContext(), "selected_book_item", "");
        // A substring test on the saved space-separated string, so it matches the default built
        // above and any saved list that uses the same day names.
        if (repeat.contains(currentDay)) {
            String workId = PrefUtils.getString(getContext(), "selected_book_id", "");
            // Without a saved work id there is nothing to open, so nothing is shown.
            if (!TextUtils.isEmpty(workId)) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on before the activity starts, and
                // ON_AFTER_RELEASE lets the screen stay on a little after the lock is released
                // right after send returns.
                acquireWakeLock();
                Intent intent = new Intent(getContext(), CheckTokenActivity.class);
                intent.putExtra("workId", workId);
                intent.putExtra("mode", mode);
                intent.putExtra("section", section);
                intent.putExtra("clock", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Request code 0 and flags 0, and send passes the same intent again as fill-in; a
                // send failure is only printed, and the wake lock is still released below.
                PendingIntent pi = PendingIntent.getActivity(getContext(), 0, intent, 0);
                try {
                    pi.send(getContext(), 0, intent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                releaseWakeLock();
            }
        }
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.FULL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "定时闹钟");
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        // The null check turns a release without a prior acquire into a no-op.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Requires at least seven entries, Monday first: Calendar.SUNDAY (1) maps to index 6 and
     * Calendar.MONDAY (2) to index 0, and any other value gives an empty string.
     */
    private String getRepeatDayName(int dayIndex, String[] repeatDays) {
        String repeatDay = "";
        switch (dayIndex) {
            case Calendar.MONDAY:
                repeatDay = repeatDays[0];
                break;
            case Calendar.TUESDAY:
                repeatDay = repeatDays[1];
                break;
            case Calendar.WEDNESDAY:
                repeatDay = repeatDays[2];
                break;
            case Calendar.THURSDAY:
                repeatDay = repeatDays[3];
                break;
            case Calendar.FRIDAY:
                repeatDay = repeatDays[4];
                break;
            case Calendar.SATURDAY:
                repeatDay = repeatDays[5];
                break;
            case Calendar.SUNDAY:
                repeatDay = repeatDays[6];
                break;
        }
        return repeatDay;
    }

    /**
     * The boolean goes to setUpdateCurrent, which decides whether a request already pending under
     * the same tag is replaced.
     */
    public static void scheduleAlarm(Context context, boolean exact) {
        boolean open = PrefUtils.getBoolean(context, "clock_state", false);
        if (open) {
            Calendar calendar = Calendar.getInstance();
            long currentTimeStamp = calendar.getTimeInMillis();
            int hour = PrefUtils.getInt(context, "selected_book_hour", 7);
            int minute = PrefUtils.getInt(context, "selected_book_minute", 0);
            // Only hour and minute are replaced, so the target is today at the saved time with the
            // current seconds and milliseconds; the defaults give 7:00.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            long alarmTimeStamp = calendar.getTimeInMillis();
            long interval = alarmTimeStamp - currentTimeStamp;
            long intervalAfterCurrentTime = 0;
            // A time already passed today moves to tomorrow. For example, at 08:30 with a 07:00
            // alarm the interval is -90 minutes, and adding 24 hours gives 22 h 30 min.
            if (alarmTimeStamp <= currentTimeStamp) {
                intervalAfterCurrentTime = interval + TimeUnit.HOURS.toMillis(24);
            } else {
                intervalAfterCurrentTime = interval;
            }
            try {
                // A build or schedule failure is printed and swallowed, so the caller gets no
                // signal that no alarm was booked.
                new JobRequest.Builder("定时闹钟")
                        .setExact(intervalAfterCurrentTime)
                        .setUpdateCurrent(exact)
                        .build()
                        .schedule();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With the alarm off, every job under this tag is cancelled, so a pending run does not
            // fire.
            JobManager.instance().cancelAllForTag("定时闹钟");
        }
    }
}
