package com.valletix.jalrorix.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.receiver.MainService;

/**
 * Edits the reading-alarm settings, each stored in preferences as soon as it changes.
 */
public class ClockSettingActivity extends AbsActivity {

    /**
     * These keys are shared with ClockSelectSectionActivity and the alarm code, so renaming one
     * orphans saved values.
     */
    public static final String PREF_CLOCK_STATE = "clock_state";
    public static final String PREF_SELECTED_BOOK = "selected_book_id";
    public static final String PREF_SELECTED_BOOK_NAME = "selected_book_name";
    public static final String PREF_SELECTED_BOOK_ITEM = "selected_book_item";
    public static final String PREF_REPEAT = "selected_book_repeat";
    public static final String PREF_TIME_HOUR = "selected_book_hour";
    public static final String PREF_TIME_MINUTE = "selected_book_minute";
    public static final String PREF_MODE = "selected_book_mode";

    /**
     * Stored verbatim as the PREF_MODE value and shown as is; changing this text stops saved
     * values from matching.
     */
    public static final String MODE_CONTINUE = "连续播放";
    public static final String MODE_REPEAT = "单曲循环";

    private View bookLayout;
    private TextView bookNameView;

    private View bookItemLayout;
    private TextView bookItemView;

    private View repeatLayout;
    private TextView repeatView;

    private View timeLayout;
    private TextView timeView;

    private View modeLayout;
    private TextView modeView;

    private boolean[] checkState;
    private String[] repeats;
    private String defaultRepeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.book_main_item3);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));

        setContentView(R.layout.activity_clock);
        repeats = getResources().getStringArray(R.array.repeat_day);

        final SwitchCompat clockSwitch = (SwitchCompat) findViewById(R.id.clock_switch);
        clockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The state is saved before the alarm is rescheduled, so the rescheduling sees the
                // new value.
                PrefUtils.putBoolean(ClockSettingActivity.this, PREF_CLOCK_STATE, isChecked);
                MainService.setReadAlarm(ClockSettingActivity.this);
                enableClock(isChecked);
            }
        });

        TextView tipsView = (TextView) findViewById(R.id.text_tips);
        SimplifySpanBuild simplifySpan = new SimplifySpanBuild(this, tipsView);
        simplifySpan.a(new SpecialTextUnit("温馨提示：").a(18.0F).b(2).a(themeColor))
                .a("特色闹钟功能可以设定某个时间自动开始播放指定课本指定章节的课文（")
                .a(new SpecialTextUnit("仅支持已下载的并且有听磁带功能的课本").a(Color.RED))
                .a("），让孩子每天早晨在纳米盒的朗朗读书声中醒来吧！");
        tipsView.setText(simplifySpan.a());

        bookLayout = findViewById(R.id.clock_book_layout);
        bookNameView = (TextView) findViewById(R.id.clock_book);
        bookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBook();
            }
        });

        bookItemLayout = findViewById(R.id.clock_book_item_layout);
        bookItemView = (TextView) findViewById(R.id.clock_book_item);
        bookItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBookItem();
            }
        });

        repeatLayout = findViewById(R.id.clock_repeat_layout);
        repeatView = (TextView) findViewById(R.id.clock_repeat);
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRepeat();
            }
        });

        timeLayout = findViewById(R.id.clock_time_layout);
        timeView = (TextView) findViewById(R.id.clock_time);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime();
            }
        });

        modeLayout = findViewById(R.id.clock_mode_layout);
        modeView = (TextView) findViewById(R.id.clock_mode);
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClockMode();
            }
        });

        // The listener is already attached, so applying the saved state can fire it, storing the
        // same value and rescheduling the alarm.
        boolean clockState = PrefUtils.getBoolean(this, PREF_CLOCK_STATE, false);
        clockSwitch.setChecked(clockState);
        enableClock(clockState);

        String bookName = PrefUtils.getString(this, PREF_SELECTED_BOOK_NAME, "");
        bookNameView.setText(bookName);

        String bookItem = PrefUtils.getString(this, PREF_SELECTED_BOOK_ITEM, "");
        bookItemView.setText(bookItem);

        // Requires repeat_day to have at least five entries. With no saved value, the first five
        // are joined by single spaces.
        defaultRepeat = repeats[0] + " " + repeats[1] + " " + repeats[2] + " " +
                repeats[3] + " " + repeats[4];
        String repeat = PrefUtils.getString(this, PREF_REPEAT, defaultRepeat);
        repeatView.setText(repeat);

        // These defaults (hour 7, minute 0) must match those in setTime, or the picker opens on a
        // different time than shown.
        int hour = PrefUtils.getInt(this, PREF_TIME_HOUR, 7);
        int minute = PrefUtils.getInt(this, PREF_TIME_MINUTE, 0);
        timeView.setText(CommonUtils.formatTime(hour, minute));

        String mode = PrefUtils.getString(this, PREF_MODE, MODE_CONTINUE);
        modeView.setText(mode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Help is only offered on systems known to block alarms
        if (isMiUi() || has360() || hasBaidu() || hasLBE() || hasTencent() || hasLiebao()) {
            // Item id 100 is the one handled in onOptionsItemSelected.
            menu.add(0, 100, 0, "帮助").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Returning true still shows a menu with no items when none of the checks match.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = true;
        if (item.getItemId() == 100) {
            Intent intent = new Intent(this, ClockHelpActivity.class);
            intent.putExtra("miui", isMiUi());
            intent.putExtra("qihoo", has360());
            intent.putExtra("baidu", hasBaidu());
            intent.putExtra("tencent", hasTencent());
            intent.putExtra("lbe", hasLBE());
            intent.putExtra("liebao", hasLiebao());
            startActivity(intent);
        } else {
            rtn = super.onOptionsItemSelected(item);
        }
        return rtn;
    }

    private boolean isMiUi() {
        // Exact, case-sensitive comparison with the manufacturer string.
        return Build.MANUFACTURER.equals("Xiaomi");
    }

    private boolean has360() {
        // Each of these helpers checks for one installed package. The results decide whether help
        // is offered and are passed to the help screen.
        return CommonUtils.isPackageInstalled(this, "com.qihoo360.mobilesafe");
    }

    private boolean hasBaidu() {
        return CommonUtils.isPackageInstalled(this, "cn.opda.a.phonoalbumshoushou");
    }

    private boolean hasTencent() {
        return CommonUtils.isPackageInstalled(this, "com.tencent.qqpimsecure");
    }

    private boolean hasLBE() {
        return CommonUtils.isPackageInstalled(this, "com.lbe.security");
    }

    private boolean hasLiebao() {
        return CommonUtils.isPackageInstalled(this, "com.cleanmaster.mguard_cn");
    }

    private void enableClock(boolean enable) {
        bookLayout.setEnabled(enable);
        bookItemLayout.setEnabled(enable);
        repeatLayout.setEnabled(enable);
        timeLayout.setEnabled(enable);
        modeLayout.setEnabled(enable);
    }

    @Override
    protected void onActivityResult(int req, int res, Intent intent) {
        // 1000 and 1001 are the request codes used by selectBook and selectBookItem.
        if (req == 1000) {
            if (res == RESULT_OK) {
                String bookId = intent.getStringExtra("bookid");
                String bookName = intent.getStringExtra("bookname");
                bookNameView.setText(bookName);
                PrefUtils.putString(this, PREF_SELECTED_BOOK, bookId);
                PrefUtils.putString(this, PREF_SELECTED_BOOK_NAME, bookName);
                // Section titles belong to the previous book, so a new book clears the saved
                // section.
                bookItemView.setText("");
                PrefUtils.putString(this, PREF_SELECTED_BOOK_ITEM, "");
            }
        } else if (req == 1001) {
            if (res == RESULT_OK) {
                String title = intent.getStringExtra("title");
                bookItemView.setText(title);
                PrefUtils.putString(this, PREF_SELECTED_BOOK_ITEM, title);
            }
        } else {
            super.onActivityResult(req, res, intent);
        }
    }

    private void selectBook() {
        Intent intent = new Intent(this, ClockSelectBookActivity.class);
        startActivityForResult(intent, 1000);
    }

    private void selectBookItem() {
        String bookId = PrefUtils.getString(this, PREF_SELECTED_BOOK, "");
        // The section screen reads the book from preferences, so it is only launched once a book
        // id is saved.
        if( TextUtils.isEmpty(bookId)) {
            toast(getString(R.string.no_selected_book));
            return;
        }
        Intent intent = new Intent(this, ClockSelectSectionActivity.class);
        startActivityForResult(intent, 1001);
    }

    private void setRepeat() {
        String repeat = PrefUtils.getString(this, PREF_REPEAT, defaultRepeat);
        // Rebuilt from the saved string on each open by substring match, so a day name contained
        // in another name would also check that other day.
        checkState = new boolean[repeats.length];
        for (int i = 0; i < repeats.length; i++) {
            if (repeat.contains(repeats[i])) {
                checkState[i] = true;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.clock_repeat)
                .setMultiChoiceItems(R.array.repeat_day, checkState, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only the local array changes here. Nothing is saved unless the positive
                        // button is pressed.
                        checkState[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the checked names in array order, each followed by a space, e.g.
                        // two days give "A B ". Unchecking every day saves an empty string.
                        StringBuilder builder = new StringBuilder();
                        for (int i=0; i<repeats.length; i++) {
                            if (checkState[i]) {
                                builder.append(repeats[i]);
                                builder.append(' ');
                            }
                        }
                        PrefUtils.putString(ClockSettingActivity.this, PREF_REPEAT, builder.toString());
                        repeatView.setText(builder.toString());
                    }
                })
                .create()
                .show();
    }

    private void setTime() {
        int hour = PrefUtils.getInt(this, PREF_TIME_HOUR, 7);
        int minute = PrefUtils.getInt(this, PREF_TIME_MINUTE, 0);
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                PrefUtils.putInt(ClockSettingActivity.this, PREF_TIME_HOUR, hourOfDay);
                PrefUtils.putInt(ClockSettingActivity.this, PREF_TIME_MINUTE, minute);
                timeView.setText(CommonUtils.formatTime(hourOfDay, minute));
                MainService.setReadAlarm(ClockSettingActivity.this);
            }
        }, hour, minute, false);
        dialog.show();
    }

    private void setClockMode() {
        final CharSequence[] items = new CharSequence[]{MODE_CONTINUE, MODE_REPEAT};
        String mode = PrefUtils.getString(this, PREF_MODE, MODE_CONTINUE);
        // Any saved value other than MODE_CONTINUE selects the second item.
        int index = mode.equals(MODE_CONTINUE) ? 0 : 1;
        new AlertDialog.Builder(this)
                .setTitle(R.string.clock_mode)
                .setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single tap commits the choice, because this dialog has no confirm
                        // button.
                        dialog.dismiss();
                        String mode = items[which].toString();
                        PrefUtils.putString(ClockSettingActivity.this, PREF_MODE, mode);
                        modeView.setText(mode);
                    }
                })
                .create()
                .show();
    }
}
