/*
 * Base for the book screens. On creation it records a start time, listens for the pay-success
 * broadcast and takes music-stream audio focus, and on destruction it releases both. Subclasses
 * react by overriding onPaySuccess and focusChange, and read how long the screen has been open
 * through getReadDuration.
 */
package jalrorix.booksdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jalrorix.commonlib.activity.AbsEvalActivity;

import java.util.Calendar;

public abstract class BaseBookActivity extends AbsEvalActivity {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so pay-success broadcasts reach
	 * onPaySuccess only while the activity exists.
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("jalrorix.booksdk.action.PAY_SUCCESS")) {
				onPaySuccess(intent);
			}
		}
	};
	/**
	 * Any focus change other than a full gain, including transient losses, reaches focusChange as
	 * false.
	 */
	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int change) {
			focusChange(change == AudioManager.AUDIOFOCUS_GAIN);
		}
	};

	// Called when the screen's audio focus is lost or regained
	public void focusChange(boolean focused) {
	}

	/**
	 * Empty hook; the intent is the received broadcast, passed through unchanged.
	 */
	protected void onPaySuccess(Intent intent) {

	}

	/**
	 * Set in onCreate; getReadDuration may later move it forward to midnight.
	 */
	private long startTime;

	// True locks portrait, false landscape
	protected void setOrientation(boolean isPortrait) {
		setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		startTime = System.currentTimeMillis();
		IntentFilter filter = new IntentFilter();
		filter.addAction("jalrorix.booksdk.action.PAY_SUCCESS");
		registerReceiver(payReceiver, filter);
		((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payReceiver);
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(focusListener);
	}

	// Seconds since start, counted from midnight once the day has changed
	public int getReadDuration() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
		int day1 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(System.currentTimeMillis());
		int day2 = calendar.get(Calendar.DAY_OF_MONTH);
		// Example: opened at 23:50 on the 5th and read at 00:10 on the 6th, the days differ, the
		// calendar still holds the current time, and zeroing hour, minute and second moves
		// startTime to midnight of the 6th, so about 600 is returned. The move is stored, so later
		// calls keep counting from that midnight.
		if (day1 != day2) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			startTime = calendar.getTimeInMillis();
		}
		return (int) ((System.currentTimeMillis() - startTime)/1000);
	}

}
