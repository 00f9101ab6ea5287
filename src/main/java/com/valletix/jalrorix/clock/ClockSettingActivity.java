/*
 * Lets the user set up a timed playback alarm for the book passed in the "bookid" extra. onCreate
 * fills each row from stored preferences. Row clicks open dialogs, or a section picker returning
 * through onActivityResult, which edit the on-screen texts and the hour and minute fields. The
 * toolbar save action writes these values back to preferences and calls
 * AlarmClockJob.scheduleAlarm. The visible TextView texts are the working state that saveSettings
 * stores, and only one book's settings are kept at a time.
 */
package com.valletix.jalrorix.clock;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.ToolbarActivity;
import com.valletix.jalrorix.job.AlarmClockJob;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.Utils;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;

public class ClockSettingActivity extends ToolbarActivity {

    private View bookLayout;
    private TextView bookText;
    private View bookItemLayout;
    private TextView bookItemText;
    private View repeatLayout;
    private TextView repeatText;
    private View timeLayout;
    private TextView timeText;
    private View modeLayout;
    private TextView modeText;
    private View helpView;
    private SwitchCompat clockSwitch;
    /**
     * Hour and minute are kept as ints instead of parsing timeText; they start from the stored
     * values (default 7 and 0), change in the time picker, and are written by saveSettings.
     */
    private int hour;
    private int minute;
    private String bookId;
    /**
     * Fallback repeat text, built in onCreate from the first five repeat_day entries.
     */
    private String defaultRepeat;
    private String[] repeatDays;
    /**
     * Checkbox state for the repeat dialog; rebuilt each time the dialog opens and read by its
     * confirm button.
     */
    private boolean[] repeatChecked;

    /**
     * Order matters: showModeDialog maps text equal to index 0 to choice 0 and anything else to
     * choice 1, and onCreate uses the same first string as the stored default.
     */
    private static final String[] MODE_NAMES = {"连续播放", "单曲循环"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("bookid");
        // Without a book id the screen cannot work, so it finishes before setContentView. The
        // return stops the view lookups below from running against an unset layout.
        if (TextUtils.isEmpty(bookId)) {
            toast("无效的书本");
            finish();
            return;
        }
        setTitle(R.string.book_main_item3);
        setContentView(R.layout.activity_clock);

        // This array must have at least five entries, because defaultRepeat reads indexes 0 to 4.
        repeatDays = getResources().getStringArray(R.array.repeat_day);

        clockSwitch = (SwitchCompat) findViewById(R.id.clock_switch);
        // Toggling only enables or disables the rows; nothing is stored until save runs.
        clockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setControlsEnabled(isChecked);
            }
        });

        TextView tipsTextView = (TextView) findViewById(R.id.text_tips);

        SimplifySpanBuild spanBuilder = new SimplifySpanBuild(this, tipsTextView);
        spanBuilder.append(new SpecialTextUnit("温馨提示：").setTextSize(18.0F).setTextStyle(Typeface.ITALIC).setTextColor(themeColor)).append("特色闹钟功能可以设定某个时间自动开始播放指定课本指定章节的课文（").append(new SpecialTextUnit("仅支持已下载的并含有“听磁带”功能的课本，部分机型功能可能受限").setTextColor(Color.RED)).append("），让孩子每天早晨在书香园的朗朗读书声中醒来吧！");
        tipsTextView.setText(spanBuilder.build());

        bookLayout = findViewById(R.id.clock_book_layout);
        bookText = (TextView) findViewById(R.id.clock_book);
        bookItemLayout = findViewById(R.id.clock_book_item_layout);
        bookItemText = (TextView) findViewById(R.id.clock_book_item);
        bookItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSection();
            }
        });
        repeatLayout = findViewById(R.id.clock_repeat_layout);
        repeatText = (TextView) findViewById(R.id.clock_repeat);
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatDialog();
            }
        });
        timeLayout = findViewById(R.id.clock_time_layout);
        timeText = (TextView) findViewById(R.id.clock_time);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        modeLayout = findViewById(R.id.clock_mode_layout);
        modeText = (TextView) findViewById(R.id.clock_mode);
        helpView = findViewById(R.id.clock_help);
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeDialog();
            }
        });

        // setChecked fires the listener only when the checked state changes, so a stored false
        // would not trigger it. The explicit setControlsEnabled call keeps the rows in step with
        // the switch in both cases.
        boolean clockState = PrefUtils.get(this, "clock_state", false);
        clockSwitch.setChecked(clockState);
        setControlsEnabled(clockState);

        //书本
        BookItem book = BookManager.getInstance().findBook(this, bookId);
        if (book != null) {
            bookText.setText(book.bookname);
        }
        //课文名称
        String selectedBookId = PrefUtils.get(this, "selected_book_id", "");
        // The stored section name is shown only when the stored book is this book. This keeps
        // another book's section from appearing here.
        if (bookId.equals(selectedBookId)) {
            String bookItemName = PrefUtils.get(this, "selected_book_item", "");
            bookItemText.setText(bookItemName);
        }
        //重复
        defaultRepeat = repeatDays[0] + ' ' + repeatDays[1] + ' ' + repeatDays[2] + ' ' + repeatDays[3] + ' ' + repeatDays[4];
        String repeat = PrefUtils.get(this, "selected_book_repeat", defaultRepeat);
        repeatText.setText(repeat);
        //时间
        hour = PrefUtils.get(this, "selected_book_hour", 7);
        minute = PrefUtils.get(this, "selected_book_minute", 0);
        timeText.setText(Utils.formatTime(hour, minute));
        //模式
        String mode = PrefUtils.get(this, "selected_book_mode", "连续播放");
        modeText.setText(mode);

        // The help row is wired only when the manufacturer check or any of the package checks
        // succeeds; otherwise its visibility stays as the layout sets it and it has no click
        // handler.
        if (isXiaomi() || isQihooInstalled() || isBaiduInstalled() || isLbeInstalled() || isTencentInstalled() || isCleanMasterInstalled()) {
            helpView.setVisibility(View.VISIBLE);
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHelp();
                }
            });
        }
        showMenuText("保存", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Passes each check result as its own boolean extra so ClockHelpActivity receives the same
     * conditions that made the help row clickable.
     */
    public void openHelp() {
        Intent intent = new Intent(this, ClockHelpActivity.class);
        intent.putExtra("miui", isXiaomi());
        intent.putExtra("qihoo", isQihooInstalled());
        intent.putExtra("baidu", isBaiduInstalled());
        intent.putExtra("tencent", isTencentInstalled());

        intent.putExtra("lbe", isLbeInstalled());
        intent.putExtra("liebao", isCleanMasterInstalled());
        startActivity(intent);
    }

    /**
     * 是否小米
     */
    private boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * 是否安装360手机卫士
     */
    private boolean isQihooInstalled() {
        return Utils.isAppInstalled(this, "com.qihoo360.mobilesafe");
    }

    /**
     * 是否安装百度手机卫士
     */
    private boolean isBaiduInstalled() {
        return Utils.isAppInstalled(this, "cn.opda.a.phonoalbumshoushou");
    }

    /**
     * 是否安装腾讯手机管家
     */
    private boolean isTencentInstalled() {
        return Utils.isAppInstalled(this, "com.tencent.qqpimsecure");
    }

    /**
     * 是否安装LBE安全大师
     */
    private boolean isLbeInstalled() {
        return Utils.isAppInstalled(this, "com.lbe.security");
    }

    /**
     * 是否安装猎豹清理大师
     */
    private boolean isCleanMasterInstalled() {
        return Utils.isAppInstalled(this, "com.cleanmaster.mguard_cn");
    }

    /**
     * Covers the book, section, repeat, time and mode rows. Only the last four have click handlers
     * here.
     */
    private void setControlsEnabled(boolean enabled) {
        bookLayout.setEnabled(enabled);

        bookItemLayout.setEnabled(enabled);

        repeatLayout.setEnabled(enabled);

        timeLayout.setEnabled(enabled);

        modeLayout.setEnabled(enabled);
    }

    private void save() {
        // Turning the alarm off stores just clock_state=false and reschedules. Book, section and
        // time values on screen are discarded, and the earlier stored ones stay.
        if (!clockSwitch.isChecked()) {
            PrefUtils.put(this, "clock_state", false);
            AlarmClockJob.scheduleAlarm(this, true);
            finish();
            return;
        }
        String selectedBookId = PrefUtils.get(this, "selected_book_id", "");
        String selectedBookName = PrefUtils.get(this, "selected_book_name", "");
        String selectedBookItem = PrefUtils.get(this, "selected_book_item", "");
        // Checks the on-screen section text rather than the stored one, so a section picked in
        // this session satisfies it.
        if (TextUtils.isEmpty(bookItemText.getText().toString())) {
            toast("请先选择章节");
            return;
        }
        // A non-empty stored id that differs from this book means another book already owns the
        // alarm. Saving waits for confirmation in the dialog, which shows the stored name and
        // section. An empty stored id, or the same book, saves at once.
        if (!TextUtils.isEmpty(selectedBookId) && !selectedBookId.equals(bookId)) {
            showDialog("保存提示", "您已设置以下课本定时播放，要覆盖保存该设置吗？\n课本：" + selectedBookName + "\n章节：" + selectedBookItem, "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSettings();
                }
            }, "取消", null);
            return;
        }
        saveSettings();
    }

    /**
     * Every field is written from the current screen state and the hour and minute ints.
     * AlarmClockJob.scheduleAlarm is called only after all keys are written, and then the screen
     * closes.
     */
    private void saveSettings() {
        PrefUtils.put(this, "clock_state", clockSwitch.isChecked());
        PrefUtils.put(this, "selected_book_id", bookId);
        PrefUtils.put(this, "selected_book_name", bookText.getText().toString());
        PrefUtils.put(this, "selected_book_item", bookItemText.getText().toString());
        PrefUtils.put(this, "selected_book_repeat", repeatText.getText().toString());
        PrefUtils.put(this, "selected_book_hour", hour);
        PrefUtils.put(this, "selected_book_minute", minute);
        PrefUtils.put(this, "selected_book_mode", modeText.getText().toString());
        AlarmClockJob.scheduleAlarm(this, true);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used by chooseSection. Only an OK result replaces the section
        // text; cancelling keeps the previous text.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                String title = data.getStringExtra("title");
                bookItemText.setText(title);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void chooseSection() {
        // 书本状态：1 下载中，2 已下载，3 解压中
        int s = BookManager.getInstance().getBookState(bookId);
        if (s == 2) {
            Intent intent = new Intent(this, ClockSelectSectionActivity.class);
            intent.putExtra("bookid", bookId);
            // Sends the current section text so the picker can tell which section is selected now.
            intent.putExtra("selectedBookItem", bookItemText.getText());
            startActivityForResult(intent, 1001);
        } else if (s == 1) {
            toast("书本正在下载中");
        } else if (s == 3) {
            toast("书本正在解压中");
        } else {
            // Any other state value falls here, not just the not-downloaded case.
            showDialog("提示", "要设置书本定时播放，请先下载该书本", "下载", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookDownloadUtils.cancelDownload(ClockSettingActivity.this, bookId, false);
                }
            }, "取消", null);
        }
    }

    private void showRepeatDialog() {
        String repeat = repeatText.getText().toString();
        repeatChecked = new boolean[repeatDays.length];
        for (int i = 0; i < repeatDays.length; i++) {
            // A day counts as checked when its name appears anywhere in the current repeat text.
            // This works for the space-separated format that both defaultRepeat and the confirm
            // button produce.
            if (repeat.contains(repeatDays[i])) {
                repeatChecked[i] = true;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.clock_repeat)
                .setMultiChoiceItems(R.array.repeat_day, repeatChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        repeatChecked[which] = isChecked;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Selected names are joined in array order, each followed by a space.
                        // Checking d0 and d2 gives "d0 d2 ", and checking nothing gives an empty
                        // string.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < repeatDays.length; i++) {
                            if (repeatChecked[i]) {
                                sb.append(repeatDays[i]).append(' ');
                            }
                        }
                        repeatText.setText(sb.toString());
                    }
                })
                .create().show();
    }

    private void showTimePicker() {
        // The final false sets is24HourView, so the picker shows a 12-hour clock. The listener
        // still receives hourOfDay in 0 to 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
                timeText.setText(Utils.formatTime(hour, minute));
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    private void showModeDialog() {
        // Only an exact match with the first mode name selects choice 0; any other text, including
        // empty, preselects choice 1.
        int which = !modeText.getText().toString().equals("连续播放") ? 1 : 0;

        new AlertDialog.Builder(this)
                .setTitle(R.string.clock_mode)
                .setSingleChoiceItems(MODE_NAMES, which, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No confirm button is shown: tapping a choice closes the dialog and
                        // applies it immediately.
                        dialog.dismiss();
                        modeText.setText(MODE_NAMES[which]);
                    }
                })
                .create().show();
    }
}
