/*
 * Full-screen reply editor that collects text with inline emoticons and returns it to the caller
 * as the content extra of a RESULT_OK intent. The title, length limit, hint, send label and
 * emoticon cap come from intent extras. The unsent draft is kept in the reply_content preference
 * between visits. inputMode tracks whether the keyboard or the emoticon menu is showing, and
 * setInputMode hides one before showing the other. It is driven by focus changes, the emoticon
 * button and the layout shrinking when the keyboard opens. Two RxJava timers, one showing the
 * keyboard and one reacting to layout, are disposed in onDestroy.
 */
package com.valletix.jalrorix.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.ExpressionEditText;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.view.emojicon.TimEmojiconMenu;
import com.jalrorix.commonlib.view.emojicon.listener.EmojiconMenuListener;
import com.jalrorix.commonlib.view.emojicon.domain.TimEmojicon;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class ReplyActivity extends AppCompatActivity implements View.OnLayoutChangeListener {
    private View rootView;
    private TextView titleView;
    private TextView sendButton;
    private ExpressionEditText contentEdit;
    private TextView limitView;
    private ImageButton expressionButton;
    private TimEmojiconMenu emoticonMenu;
    /**
     * Because this starts as EMOTICON, the setInputMode(TEXT) call in initViews is not a no-op: it
     * hides the menu and requests focus.
     */
    private InputMode inputMode = InputMode.EMOTICON;
    private int replyLimit;
    private String placeholder;
    private int maxEmotion;
    /**
     * Emoticon count reported by the editor; it is compared with maxEmotion before another
     * emoticon is inserted.
     */
    private int currentLength;
    /**
     * Set once the emoticon menu listener is attached, so the listener is attached only once.
     */
    private boolean listenerAttached;
    private int selectionStart;
    private Disposable showKeyboardTask;
    /**
     * Smallest drop in the root view's bottom, in pixels, that counts as the keyboard opening.
     * initViews sets it to a quarter of the screen height.
     */
    private int layoutThreshold = 0;
    private Disposable layoutTask;

    public enum InputMode {
        TEXT,
        EMOTICON,
        NONE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat the status bar is made translucent by a window flag. From Lollipop on, the
        // layout extends under a transparent status bar. Older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_reply);
        initViews();
        // The keyboard is requested after a 100 ms delay, on the main thread. Keeping the
        // disposable lets onDestroy cancel the request if the activity closes first.
        showKeyboardTask = Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long time) throws Exception {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Saves the current text as a draft. After a send the editor has just been cleared, so an
        // empty draft is stored.
        PrefUtils.putString(this, "reply_content", contentEdit.getEditableText().toString());
        if (showKeyboardTask != null && !showKeyboardTask.isDisposed()) {
            showKeyboardTask.dispose();
        }
        if (layoutTask != null && !layoutTask.isDisposed()) {
            layoutTask.dispose();
        }
        super.onDestroy();
    }

    private void initViews() {
        limitView = (TextView) findViewById(R.id.tvLimit);
        emoticonMenu = (TimEmojiconMenu) findViewById(R.id.emojicon_menu);
        expressionButton = (ImageButton) findViewById(R.id.ivExpression);
        sendButton = (TextView) findViewById(R.id.tvSendReply);
        titleView = (TextView) findViewById(R.id.tvReplyTitle);
        rootView = findViewById(R.id.replyRoot);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A fixed label is used when the title extra is missing or empty; reply_limit and
        // max_emotion default to 100.
        titleView.setText(TextUtils.isEmpty(title) ? "回复：" : title);
        replyLimit = intent.getIntExtra("reply_limit", 100);
        placeholder = intent.getStringExtra("reply_placeholder");
        String sendTitle = intent.getStringExtra("send_title");
        if (!TextUtils.isEmpty(sendTitle)) {
            sendButton.setText(sendTitle);
        }
        maxEmotion = intent.getIntExtra("max_emotion", 100);
        // A cap of 0 hides the emoticon button, so no emoticons can be entered.
        if (maxEmotion == 0) {
            expressionButton.setVisibility(View.GONE);
        }
        contentEdit = (ExpressionEditText) findViewById(R.id.etContent);
        contentEdit.setHint(placeholder);
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus switches to TEXT mode, which does nothing if already there, and
                // hides the menu. Losing focus hides the keyboard.
                if (hasFocus) {
                    setInputMode(InputMode.TEXT);
                    emoticonMenu.setVisibility(View.GONE);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    if (contentEdit.hasFocus()) {
                        contentEdit.clearFocus();
                    }
                }
            }
        });

        rootView.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        expressionButton.setOnClickListener(clickListener);

        contentEdit.setMaxLimit(replyLimit);
        contentEdit.setOnExpressionTextChangedListener(new ExpressionEditText.OnExpressionTextChangedListener() {
            @Override
            public void onEmojiCount(int length) {
                currentLength = length;
            }

            @Override
            public void onTextLengthChanged(int length) {
                // The counter shows the typed length against the limit, for example 12/100.
                limitView.setText(AppUtils.format("%d/%d", length, replyLimit));
            }
        });

        // The counter is reset to 0/limit before the draft is restored, so a length update from
        // setText is not overwritten afterwards.
        String text = PrefUtils.getString(this, "reply_content", "");
        setInputMode(InputMode.TEXT);
        limitView.setText(AppUtils.format("0/%d", replyLimit));
        if (!TextUtils.isEmpty(text)) {
            contentEdit.setText(text);
        }

        // A quarter of getScreenSize's second value: for 1920 the threshold is 480.
        layoutThreshold = AppUtils.getScreenSize(this)[1] / 4;
        rootView.addOnLayoutChangeListener(this);
    }

    private void setInputMode(InputMode mode) {
        // Asking for the current mode returns early, so repeated calls do not hide and refocus.
        if (mode == inputMode) {
            return;
        }

        hideCurrentInput();
        inputMode = mode;

        // NONE only hides the current input and shows nothing.
        switch (inputMode) {
            case TEXT:
                contentEdit.requestFocus();
                break;
            case EMOTICON:
                if (!listenerAttached) {
                    showEmoticonMenu();
                }
                emoticonMenu.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero bottoms are skipped, so the first layout, which has no earlier size, cannot
        // trigger. Example: with threshold 480, a bottom going from 1920 to 1100 drops by 820, so
        // TEXT mode is set 50 ms later.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > layoutThreshold) {
            layoutTask = Observable.timer(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long time) throws Exception {
                            setInputMode(InputMode.TEXT);
                        }
                    });
        }
    }

    private void hideCurrentInput() {
        // TEXT hides the keyboard through whichever view has focus, then takes focus off the
        // editor; EMOTICON only hides the menu.
        switch (inputMode) {
            case TEXT:
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                contentEdit.clearFocus();
                break;
            case EMOTICON:
                emoticonMenu.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.replyRoot:
                    // Tapping the root view closes the screen without setting a result; onDestroy
                    // still stores whatever text remains as the draft.
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    contentEdit.clearFocus();
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                case R.id.tvSendReply:
                    String content = contentEdit.getText().toString();
                    // Empty text is refused with a toast, and the screen stays open.
                    if (TextUtils.isEmpty(content)) {
                        AppUtils.toast(ReplyActivity.this, "请输入回复内容");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    setResult(RESULT_OK, intent);
                    // The editor and the saved draft are cleared before finishing, so the next
                    // visit starts empty.
                    contentEdit.setText("");
                    PrefUtils.putString(ReplyActivity.this, "reply_content", "");
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                case R.id.ivExpression:
                    // Toggles between the emoticon menu and the keyboard; from NONE it opens the
                    // menu.
                    setInputMode(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
                    break;
            }
        }
    };

    private void showEmoticonMenu() {
        emoticonMenu.setEmojiconMenuListener(new EmojiconMenuListener() {
            @Override
            public void onExpressionClicked(TimEmojicon emojicon) {

                // Only emoticons that are not BIG_EXPRESSION and have a code are inserted, at the
                // cursor. Once the reported emoticon count reaches maxEmotion, a toast is shown
                // instead.
                if (emojicon.getType() != TimEmojicon.Type.BIG_EXPRESSION) {
                    if(emojicon.getCode() != null){
                        if (currentLength >= maxEmotion) {
                            AppUtils.toast(ReplyActivity.this, "最多输入" + maxEmotion + "的表情");
                            return;
                        }
                        selectionStart = contentEdit.getSelectionStart();
                        contentEdit.getText().insert(selectionStart, emojicon.getCode());
                    }
                }
            }

            @Override
            public void onDeleteImageClicked() {
                if (!TextUtils.isEmpty(contentEdit.getText())) {
                    // Deletion sends a delete key press to the editor, so it acts like the
                    // keyboard's backspace at the cursor.
                    KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
                            0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    contentEdit.dispatchKeyEvent(event);
                }
            }
        });
        listenerAttached = true;
    }
}
