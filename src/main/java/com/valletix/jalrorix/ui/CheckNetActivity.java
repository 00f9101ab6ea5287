/*
 * Shows the progress and outcome of three network checks (hosts, html and resources), each held as
 * a result code and drawn as a colored label. The first codes come from intent extras. When
 * need_check is true, it starts MainService's check and updates each row from ItemResultEvent
 * messages on the main thread, switching the buttons once item 2 reports. If all three pass, only
 * continue is shown; otherwise the user can exit, continue, or open a feedback page whose url
 * carries the three codes.
 */
package com.valletix.jalrorix.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.ItemResultEvent;
import com.valletix.jalrorix.receiver.MainService;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.common.event.ExitEvent;
import com.jalrorix.tools.IntentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckNetActivity extends AppCompatActivity {
    /**
     * One code per check: 0 means passed, 1 failed, and any other value still checking.
     */
    private int[] resultCodes = {0, 0, 0};
    private TextView[] resultViews = new TextView[3];
    private TextView checkResultView;
    private TextView stopButton, skipUseButton, continueUseButton, feedbackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_net);
        resultViews[0] = (TextView) findViewById(R.id.net_check_result1);
        resultViews[1] = (TextView) findViewById(R.id.net_check_result2);
        resultViews[2] = (TextView) findViewById(R.id.net_check_result3);
        checkResultView = (TextView) findViewById(R.id.check_result);
        stopButton = (TextView) findViewById(R.id.stop_btn);
        skipUseButton = (TextView) findViewById(R.id.skip_use_btn);
        continueUseButton = (TextView) findViewById(R.id.continue_use_btn);
        feedbackButton = (TextView) findViewById(R.id.feedback_btn);
        Intent intent = getIntent();
        // A missing extra defaults to 2, which is shown as still checking.
        setResultCode(0, intent.getIntExtra("hostsResult", 2));
        setResultCode(1, intent.getIntExtra("htmlResult", 2));
        setResultCode(2, intent.getIntExtra("resResult", 2));
        boolean need_check = intent.getBooleanExtra("need_check", true);
        if (need_check) {
            MainService.startCheckNet(this, true);
        } else {
            // Without a new check, the buttons reflect the extras straight away.
            updateButtons();
        }
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a static flag on MainService, then closes this screen.
                MainService.stopCheck = true;
                finish();
            }
        });
        continueUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        skipUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts an ExitEvent for its subscribers; this screen itself is not closed here.
                EventBus.getDefault().post(new ExitEvent());
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppUtils.getHttpBaseUrl(CheckNetActivity.this) + "/diary/feedback?type=check&ret=";
                // The codes are appended in order with no separator, so {0, 1, 2} gives "ret=012".
                for (int code : resultCodes) {
                    url += code;
                }
                IntentUtil.openUrl(url);
                finish();
            }
        });
        // Registered last, so events posted before this point are not delivered to this screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkNet(ItemResultEvent event) {
        // event.item is the row index from 0 to 2; success maps to 0 and failure to 1.
        setResultCode(event.item, event.success ? 0 : 1);
        // The buttons change only when item 2 reports; a result for item 0 or 1 updates its label
        // alone.
        if (event.item == 2) {
            updateButtons();
        }
    }

    /**
     * Empty so the back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void updateButtons() {
        // When a check fails, checkResultView is also shown; when all pass, it keeps its current
        // visibility.
        if (allChecksPassed()) {
            stopButton.setVisibility(View.GONE);
            skipUseButton.setVisibility(View.GONE);
            feedbackButton.setVisibility(View.GONE);
            continueUseButton.setVisibility(View.VISIBLE);
        } else {
            stopButton.setVisibility(View.GONE);
            skipUseButton.setVisibility(View.VISIBLE);
            continueUseButton.setVisibility(View.VISIBLE);
            feedbackButton.setVisibility(View.VISIBLE);
            checkResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * index must be 0 to 2, or the array access throws.
     */
    private void setResultCode(int index, int resultCode) {
        resultCodes[index] = resultCode;
        if (resultCode == 0) {
            resultViews[index].setText(R.string.network_check_success);
            resultViews[index].setTextColor(Color.GREEN);
        } else if (resultCode == 1) {
            resultViews[index].setText(R.string.network_check_fail);
            resultViews[index].setTextColor(Color.RED);
        } else {
            resultViews[index].setText(R.string.network_checking);
            resultViews[index].setTextColor(Color.CYAN);
        }
    }

    private boolean allChecksPassed() {
        return resultCodes[0] == 0 && resultCodes[1] == 0 && resultCodes[2] == 0;
    }
}
