package jalrorix.booksdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jalrorix.commonlib.activity.AbsEvalActivity;

import java.util.Calendar;

public abstract class BaseBookActivity extends AbsEvalActivity {
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("jalrorix.booksdk.action.PAY_SUCCESS")) {
				onPaySuccess(intent);
			}
		}
	};
	protected void onPaySuccess(Intent intent) {

	}

	private long startTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		startTime = System.currentTimeMillis();
		IntentFilter filter = new IntentFilter();
		filter.addAction("jalrorix.booksdk.action.PAY_SUCCESS");
		registerReceiver(payReceiver, filter);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payReceiver);
	}

	// Seconds since start, counted from midnight once the day has changed
	public int setupEnterAnimation() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
		int day1 = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(System.currentTimeMillis());
		int day2 = calendar.get(Calendar.DAY_OF_MONTH);
		if (day1 != day2) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			startTime = calendar.getTimeInMillis();
		}
		int duration = (int) ((System.currentTimeMillis() - startTime)/1000);
		return duration;
	}

}
