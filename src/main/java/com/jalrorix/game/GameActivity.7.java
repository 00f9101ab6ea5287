package com.jalrorix.game;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.LeadingMarginSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.SpanBuilder;
import com.jalrorix.game.model.TaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Shows one exercise at a time inside questionLayout. Each show method inflates its own layout
 * into it and keeps the views that later steps need in fields; resetState clears those fields
 * between exercises.
 */
@Route(path = "/jalrorixGame/openGame")
public class GameActivity extends BaseGameActivity implements Handler.Callback {

    @BindView(R2.id.question_layout)
    FrameLayout questionLayout;

    /** 播放gif动画 */
    private GifDrawable gifDrawable;

    /** 填空的输入控件 */
    private TextInputView inputView;
    private MathView mathView;
    /** 使用对错状态检查的控件 */
    private ImageView checkIcon;

    /** 结果展示控件 */
    private TextView feedbackText;

    /**
     * Index of the selected slot in a sort question. refreshImageSort and refreshTextChoiceState
     * highlight this slot. It starts at 0, so the first slot is highlighted before any tap.
     */
    private int answerIndex;
    ImageView answerImage;
    private View answerView;
    private ImageView resultImage;

    /** 题目内容文本框 */
    private TextView contentView;
    /** 图片排序的选项控件 */
    private ImageView[] imageChoiceChecks;
    private TextView[] scoreTexts;
    /** 图片选择题的答案选项 */
    private ImageItemView[] imageItems;

    private TextItemView[] textItems;
    /**
     * Slot contents of a sort question: entry i is the item placed in slot i, or null when that
     * slot is empty. fillSourceText also reads it in order to fill the bracketed blanks.
     */
    private TaskInfo.ExercisesBean.ContentBean[] sortSlots;
    /** 当前的题目 */
    private TaskInfo.ExercisesBean currentExercise;
    /**
     * With value 3, onSortImageClick ignores taps, and onSortTextClick toggles a slot's text
     * instead of emptying the slot.
     */
    private int gameMode;
    /**
     * With value 2, the sort questions take their order clips from altOrderAudios instead of
     * orderAudios.
     */
    private int gameType;
    /**
     * Distance the slide animations move a view, so it starts or ends fully off-screen.
     */
    private float screenWidth;
    private boolean isPaused;
    /** 待播放的语音列表 */
    private List<String> answerLog = new ArrayList<>();
    /**
     * Built with this activity as its Callback, so delayed messages posted here reach this class's
     * handleMessage.
     */
    private Handler handler = new Handler(this);
    private Typeface typeface;

    /**
     * Drops every per-exercise view reference and list, so nothing from the previous question is
     * touched. typeface, handler, gameMode, gameType and currentExercise are kept.
     */
    private void resetState() {
        isPaused = false;

        gifDrawable = null;

        inputView = null;
        mathView = null;
        checkIcon = null;
        feedbackText = null;

        answerIndex = 0;
        answerView = null;
        resultImage = null;

        sortSlots = null;

        imageChoiceChecks = null;
        scoreTexts = null;

        textItems = null;
        imageItems = null;

        contentView = null;

        // Cleared so the tap-to-play list of the next question does not replay audio from this
        // one.
        answerLog.clear();
    }

    /**
     * Slides the view one screen width to the right in 100 ms. The animator returned for a view is
     * reused, so the listener given here replaces any left from an earlier slide; null means no
     * callback.
     */
    private void slideOut(View view, ViewPropertyAnimatorListener listener) {
        ViewCompat.animate(view)
                .translationX(screenWidth)
                .setDuration(100L)
                .setInterpolator(GameUtils.accelerateInterpolator)
                .setListener(null)
                .setListener(listener)
                .start();
    }

    private void slideIn(View view, ViewPropertyAnimatorListener listener) {
        // Start one screen width to the left, and make the view visible before animating,
        // otherwise the slide in would not be seen.
        view.setTranslationX(-screenWidth);
        view.setVisibility(View.VISIBLE);

        ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(view)
                .translationX(0)
                .setDuration(100L)
                .setInterpolator(GameUtils.decelerateInterpolator)
                .setListener(null);
        viewPropertyAnimatorCompat.setListener(listener);

        viewPropertyAnimatorCompat.start();
    }

    /** 播放列表 */
    private void playAudioList(List<String> list) {
        // Each entry is played from a local file when FileUtils.getFile finds one; otherwise the
        // entry itself is parsed as a URI. An empty list passes an empty array to the player.
        Uri[] uris = new Uri[list.size()];
        for (int i = 0; i < uris.length; i++) {
            String s = list.get(i);
            Logger2.debug("playAudioList: " + s);
            File file = FileUtils.getFile(this, s);
            uris[i] = file.exists() ? Uri.fromFile(file) : Uri.parse(s);
        }
        getExoUtil().play(uris);
    }

    /** 图片类的展示题目 */
    private void showImageQuestion() {
        // Inflated without attaching, then added with explicit MATCH_PARENT params so the question
        // fills questionLayout.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(Res.LayoutRes2.bdc_layout_image_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(Res.ViewIds.question_title);
        ImageView image = (ImageView) viewGroup.findViewById(Res.ViewIds.question_image);

        title.setText(currentExercise.question.prompt);
        // With no content, the image keeps whatever the layout sets.
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            Glide.with(this)
                    .load(FileUtils.getFile(this, currentExercise.question.content))
                    .into(image);
        }
    }

    /** 语音的展示题目 */
    private void showAudioQuestion() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(Res.LayoutRes2.bdc_layout_audio_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(Res.ViewIds.question_title);
        ImageView image = (ImageView) viewGroup.findViewById(Res.ViewIds.question_audio);

        try {
            // If the animated drawable cannot be built, the same resource is shown as a static
            // image.
            gifDrawable = new GifDrawable(getResources(), Res.DrawableIds.bdc_tm_read1);
            image.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
            image.setImageResource(Res.DrawableIds.bdc_tm_read1);
        }
        gifDrawable.b(gifDrawable.c() - 1);
        gifDrawable.stop();
        title.setText(currentExercise.question.prompt);

        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            // The audio path goes into answerLog, so a tap on the image replays it. answerLog is
            // cleared per exercise, so here it holds only this question's clip.
            answerLog.add(currentExercise.question.content);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAudioList(answerLog);
                }
            });

            // Message 8 is posted only when there is audio, 300 ms after the view is added.
            handler.sendEmptyMessageDelayed(8, 300L);
        }
    }

    /** 文本展示题目 */
    private void showTextShowQuestion() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(Res.LayoutRes2.bdc_layout_text_show_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(Res.ViewIds.question_title);
        feedbackText = (TextView) viewGroup.findViewById(Res.ViewIds.question_result);

        feedbackText.setTypeface(typeface);

        title.setText(currentExercise.question.prompt);
    }

    /** 文本的阅读文本 */
    private void showTextQuestion() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(Res.LayoutRes2.bdc_layout_text_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(Res.ViewIds.question_title);
        TextView content = (TextView) viewGroup.findViewById(Res.ViewIds.question_content);

        title.setTypeface(typeface);
        title.setText(currentExercise.question.prompt);

        if (!TextUtils.isEmpty(currentExercise.question.content)) {

            content.setTypeface(typeface);
            // Content is rendered as HTML; when it is empty the view is hidden instead.
            content.setText(Html.fromHtml(currentExercise.question.content));
        } else {
            content.setVisibility(View.GONE);
        }
    }

    /** 朗读全文的语段展示 */
    private void showParagraphQuestion() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(Res.LayoutRes2.bdc_layout_text_paragraph_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(Res.ViewIds.question_title);
        TextView paragraph = (TextView) viewGroup.findViewById(Res.ViewIds.question_paragraph);
        TextView reference = (TextView) viewGroup.findViewById(Res.ViewIds.question_content);

        // Lets a paragraph longer than the view scroll inside the TextView.
        paragraph.setMovementMethod(new ScrollingMovementMethod());

        title.setText(currentExercise.question.prompt);
        paragraph.setText(currentExercise.question.content);
        reference.setText(currentExercise.question.reference);
    }

    /** 展示填空题目的任务 */
    private void showTextInputQuestion(boolean answer) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(Res.LayoutRes2.bdc_layout_text_input_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(Res.ViewIds.question_title);
        inputView = (TextInputView) viewGroup.findViewById(Res.ViewIds.question_input);
        checkIcon = (ImageView) viewGroup.findViewById(Res.ViewIds.input_check);
        TextView content = (TextView) viewGroup.findViewById(Res.ViewIds.question_content);

        title.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            content.setText(Html.fromHtml(currentExercise.question.content));
        } else {
            content.setVisibility(View.GONE);
        }
        // The expected answer and the answer flag are both handed to the input view.
        inputView.setAnswer(currentExercise.answer, answer);
    }

    /** 展示填空朗读 */
    private void showReadAloudInputQuestion(boolean answer) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(Res.LayoutRes2.bdc_layout_text_input_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(Res.ViewIds.question_title);
        inputView = (TextInputView) viewGroup.findViewById(Res.ViewIds.question_input);
        checkIcon = (ImageView) viewGroup.findViewById(Res.ViewIds.input_check);
        TextView content = (TextView) viewGroup.findViewById(Res.ViewIds.question_content);

        // The content view acts as the play button here: an animated icon at its left and the
        // fixed label 朗读. question.content holds an audio path, not display text.
        content.setCompoundDrawablePadding(AppUtils.dp2px(this, 6.0F));
        try {
            gifDrawable = new GifDrawable(getResources(), Res.DrawableIds.bdc_tm_read2);
            content.setCompoundDrawablesWithIntrinsicBounds(gifDrawable, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            content.setCompoundDrawablesWithIntrinsicBounds(Res.DrawableIds.bdc_tm_read2, 0, 0, 0);
        }
        gifDrawable.b(gifDrawable.c() - 1);
        gifDrawable.stop();
        content.setText("朗读");
        title.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            answerLog.add(currentExercise.question.content);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAudioList(answerLog);
                }
            });

            handler.sendEmptyMessageDelayed(8, 300L);
        }

        inputView.setAnswer(currentExercise.answer, answer);
    }

    /** 文本排序的题目 */
    private void showTextSortQuestion() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(Res.LayoutRes2.bdc_layout_text_question2, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        checkIcon = (ImageView) viewGroup.findViewById(Res.ViewIds.sort_check);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(Res.ViewIds.question_title);
        contentView = (TextView) viewGroup.findViewById(Res.ViewIds.question_content);

        contentView.setTypeface(typeface);

        title.setText(currentExercise.question.prompt);
        fillSourceText();
    }

    /** 对于文本的优化填充项目 */
    private void fillSourceText() {
        SpanBuilder spanBuilder = new SpanBuilder();
        int index = 0;
        for (TaskInfo.ExercisesBean.ContentBean contentBean : currentExercise.source_sequence) {
            if (TextUtils.isEmpty(contentBean.content_type)) {
                continue;
            }
            if (contentBean.content_type.equals("文字")) {
                String[] strings;
                boolean needLead = false;
                // Each <br> starts a separate line that gets a hanging indent. Content without
                // <br> stays one unindented line.
                if (contentBean.content.contains("<br>")) {
                    needLead = true;
                    strings = contentBean.content.split("<br>");
                } else {
                    strings = new String[]{contentBean.content};
                }

                for (String s : strings) {
                    // A space is put after every ] so a blank followed by other characters becomes
                    // its own token. Example: "is [a]." becomes "is [a] .", giving tokens "is",
                    // "[a]" and ".". Spaces are not re-added between tokens.
                    String[] split = s.replaceAll("\\]", "] ").split(" ");
                    SpanBuilder builder = new SpanBuilder();
                    for (String s1 : split) {
                        Matcher matcher = bracketPattern.matcher(s1);
                        // Only the first bracket in a token is replaced; the ] split above leaves
                        // at most one per token.
                        if (matcher.find()) {
                            String group = matcher.group(0);
                            String name = matcher.group(1);
                            int start = s1.indexOf(group);
                            int end = start + group.length();
                            builder.append(s1.substring(0, start));

                            // A blank shows the item from sortSlots at the same position when
                            // there is one, underlined and padded with spaces; otherwise it shows
                            // an empty line.
                            if (sortSlots != null && index < sortSlots.length && sortSlots[index] != null) {
                                String s2;
                                // A name starting with @ marks a blank whose filled text goes
                                // through GameUtils.capitalize.
                                if (name.startsWith("@")) {
                                    s2 = GameUtils.capitalize(sortSlots[index].content);
                                } else {
                                    s2 = sortSlots[index].content;
                                }
                                builder.append(' ');
                                builder.appendWithSpan(s2, new UnderlineSpan());
                                builder.append(' ');
                            } else {
                                //填充index位置的填空
                                builder.append(" ______ ");
                            }
                            builder.append(s1.substring(end));

                            // index counts blanks across all items and lines, so the n-th bracket
                            // in the whole source maps to sortSlots[n].
                            index++;
                        } else {
                            builder.append(s1);
                        }
                    }
                    if (needLead) {
                        // First line at margin 0; wrapped lines of the same segment are indented
                        // 24 dp.
                        spanBuilder.appendWithSpan(builder, new LeadingMarginSpan.Standard(0, AppUtils.dp2px(this, 24.0F)));
                    } else {
                        spanBuilder.append(builder);
                    }
                    // Every segment ends with a newline, the last one included.
                    spanBuilder.append('\n');
                }
            }
        }

        contentView.setText(spanBuilder);
    }

    /** 展示图片排序任务 */
    private void showImageSortQuestion(boolean answer) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(Res.LayoutRes2.bdc_layout_image_sort, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        checkIcon = (ImageView) viewGroup.findViewById(Res.ViewIds.sort_check);

        TextView title = (TextView) viewGroup.findViewById(Res.ViewIds.question_title);
        TextView audio = (TextView) viewGroup.findViewById(Res.ViewIds.question_audio);

        //图片的相关信息
        TextView[] texts = new TextView[4];
        // Four fixed slots. destination_sequence (answer mode) or source_sequence (otherwise) may
        // have at most four entries, because both index these arrays directly.
        texts[0] = (TextView) viewGroup.findViewById(Res.ViewIds.text_sort_1);
        texts[1] = (TextView) viewGroup.findViewById(Res.ViewIds.text_sort_2);
        texts[2] = (TextView) viewGroup.findViewById(Res.ViewIds.text_sort_3);
        texts[3] = (TextView) viewGroup.findViewById(Res.ViewIds.text_sort_4);

        imageChoiceChecks = new ImageView[4];
        imageChoiceChecks[0] = (ImageView) viewGroup.findViewById(Res.ViewIds.item_sort_1);
        imageChoiceChecks[1] = (ImageView) viewGroup.findViewById(Res.ViewIds.item_sort_2);
        imageChoiceChecks[2] = (ImageView) viewGroup.findViewById(Res.ViewIds.item_sort_3);
        imageChoiceChecks[3] = (ImageView) viewGroup.findViewById(Res.ViewIds.item_sort_4);

        title.setText(currentExercise.question.prompt);

        if (answer) {
            for (int i = 0; i < currentExercise.destination_sequence.size(); i++) {
                texts[i].setVisibility(View.VISIBLE);
                imageChoiceChecks[i].setVisibility(View.VISIBLE);
                imageChoiceChecks[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSortImageClick(view);
                    }
                });
            }

            // An order clip is spoken before each audio item only when the source has more than
            // one entry.
            boolean has_title = currentExercise.source_sequence.size() > 1;
            int count = 0;
            for (TaskInfo.ExercisesBean.ContentBean contentBean : currentExercise.source_sequence) {
                if (TextUtils.isEmpty(contentBean.content_type)) {
                    continue;
                }
                if (contentBean.content_type.equals("语音")) {
                    // Example with three audio entries A, B, C: the list becomes order0, A,
                    // order1, B, order2, C. Audio entries past the fourth get no order clip.
                    if (has_title && count < 4)
                        answerLog.add(gameType == 2 ? altOrderAudios[count] : orderAudios[count]);
                    answerLog.add(contentBean.content);
                    count++;
                }
            }

            if (!answerLog.isEmpty()) {
                audio.setCompoundDrawablePadding(AppUtils.dp2px(this, 6.0F));
                try {
                    gifDrawable = new GifDrawable(getResources(), Res.DrawableIds.bdc_tm_read2);
                    gifDrawable.b(gifDrawable.c() - 1);
                    gifDrawable.stop();
                    audio.setCompoundDrawablesWithIntrinsicBounds(gifDrawable, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    audio.setCompoundDrawablesWithIntrinsicBounds(Res.DrawableIds.bdc_tm_read2, 0, 0, 0);
                }
                audio.setVisibility(View.VISIBLE);
                audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAudioList(answerLog);
                    }
                });

                handler.sendEmptyMessageDelayed(8, 300L);
            }
        } else {
            // Slot i shows source entry i. Entries with no type, or a type other than 文字, leave
            // their slot hidden.
            for (int i = 0; i < currentExercise.source_sequence.size(); i++) {
                TaskInfo.ExercisesBean.ContentBean contentBean = currentExercise.source_sequence.get(i);
                if (TextUtils.isEmpty(contentBean.content_type)) {
                    continue;
                }
                if (contentBean.content_type.equals("文字")) {
                    texts[i].setText(contentBean.content);

                    texts[i].setVisibility(View.VISIBLE);
                    imageChoiceChecks[i].setVisibility(View.VISIBLE);
                    imageChoiceChecks[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onSortImageClick(view);
                        }
                    });
                }
            }
        }

        refreshImageSort();
    }

    private void refreshImageSort() {
        if (imageChoiceChecks == null) {
            return;
        }
        for (int i = 0; i < imageChoiceChecks.length; i++) {
            // isShown is false when the view or any parent is hidden, so hidden slots are cleared
            // even if sortSlots has an item for them.
            if (imageChoiceChecks[i].isShown() && sortSlots != null && sortSlots[i] != null) {
                Glide.with(this)
                        .load(FileUtils.getFile(this, sortSlots[i].content))
                        .into(imageChoiceChecks[i]);
            } else {
                imageChoiceChecks[i].setImageDrawable(null);
            }

            // Only the selected slot gets the checked background.
            if (i == answerIndex) {
                imageChoiceChecks[i].setBackgroundResource(Res.DrawableIds.bdc_image_sort_checked_bg);
            } else {
                imageChoiceChecks[i].setBackgroundResource(Res.DrawableIds.bdc_image_sort_bg);
            }
        }
    }

    /** 选择图片的事件 */
    private void onSortImageClick(View view) {
        // In mode 3 the image slots cannot be changed.
        if (gameMode == 3)
            return;
        // Taps within 100 ms of the previous one are dropped; timestamp is shared with the other
        // click handlers.
        if (System.currentTimeMillis() - timestamp < 100L) {
            return;
        }
        timestamp = System.currentTimeMillis();

        playSoundDefault(0); // 点击
        TaskInfo.ExercisesBean.ContentBean tempBean = null;
        // Tapping a slot selects it and takes its item out.
        for (int i = 0; i < imageChoiceChecks.length; i++) {
            if (imageChoiceChecks[i] == view) {
                answerIndex = i;
                tempBean = sortSlots[i];
                sortSlots[i] = null;
            }
        }

        // The removed item's option is found by matching index against destination_sequence, and
        // that option is set back to state 0.
        for (int i = 0; i < currentExercise.destination_sequence.size(); i++) {
            if (tempBean != null && currentExercise.destination_sequence.get(i).index == tempBean.index) {
                imageItems[i].setState(0);
            }
        }

        refreshImageSort();
    }

    private void showAudioSortQuestion(boolean answer) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(Res.LayoutRes2.bdc_layout_audio_sort_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        checkIcon = (ImageView) viewGroup.findViewById(Res.ViewIds.sort_check);

        TextView title = (TextView) viewGroup.findViewById(Res.ViewIds.question_title);
        TextView audio = (TextView) viewGroup.findViewById(Res.ViewIds.question_audio);

        //用于显示顺序的对应数字
        TextView[] indexes = new TextView[8];
        // Eight fixed slots. The sequence used to fill them may have at most eight entries.
        indexes[0] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_index_1);
        indexes[1] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_index_2);
        indexes[2] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_index_3);
        indexes[3] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_index_4);
        indexes[4] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_index_5);
        indexes[5] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_index_6);
        indexes[6] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_index_7);
        indexes[7] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_index_8);

        //点线的xml
        View[] views = new View[8];
        views[0] = viewGroup.findViewById(Res.ViewIds.sort_line_1);
        views[1] = viewGroup.findViewById(Res.ViewIds.sort_line_2);
        views[2] = viewGroup.findViewById(Res.ViewIds.sort_line_3);
        views[3] = viewGroup.findViewById(Res.ViewIds.sort_line_4);
        views[4] = viewGroup.findViewById(Res.ViewIds.sort_line_5);
        views[5] = viewGroup.findViewById(Res.ViewIds.sort_line_6);
        views[6] = viewGroup.findViewById(Res.ViewIds.sort_line_7);
        views[7] = viewGroup.findViewById(Res.ViewIds.sort_line_8);


        scoreTexts = new TextView[8];
        scoreTexts[0] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_text_1);
        scoreTexts[1] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_text_2);
        scoreTexts[2] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_text_3);
        scoreTexts[3] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_text_4);
        scoreTexts[4] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_text_5);
        scoreTexts[5] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_text_6);
        scoreTexts[6] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_text_7);
        scoreTexts[7] = (TextView) viewGroup.findViewById(Res.ViewIds.sort_text_8);

        title.setText(currentExercise.question.prompt);

        if (answer) {
            for (int i = 0; i < currentExercise.destination_sequence.size(); i++) {
                scoreTexts[i].setVisibility(View.VISIBLE);
                indexes[i].setVisibility(View.VISIBLE);
                views[i].setVisibility(View.VISIBLE);
                scoreTexts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSortTextClick(view, answer);
                    }
                });
            }

            boolean has_title = currentExercise.source_sequence.size() > 1;
            int count = 0;
            for (TaskInfo.ExercisesBean.ContentBean contentBean : currentExercise.source_sequence) {
                if (TextUtils.isEmpty(contentBean.content_type)) {
                    continue;
                }
                if (contentBean.content_type.equals("语音")) {
                    if (has_title && count < 4)
                        answerLog.add(gameType == 2 ? altOrderAudios[count] : orderAudios[count]);
                    answerLog.add(contentBean.content);
                    count++;
                }
            }

            if (!answerLog.isEmpty()) {
                audio.setCompoundDrawablePadding(AppUtils.dp2px(this, 6.0F));
                try {
                    gifDrawable = new GifDrawable(getResources(), Res.DrawableIds.bdc_tm_read2);
                    gifDrawable.b(gifDrawable.c() - 1);
                    gifDrawable.stop();
                    audio.setCompoundDrawablesWithIntrinsicBounds(gifDrawable, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    audio.setCompoundDrawablesWithIntrinsicBounds(Res.DrawableIds.bdc_tm_read2, 0, 0, 0);
                }
                audio.setVisibility(View.VISIBLE);
                audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAudioList(answerLog);
                    }
                });

                handler.sendEmptyMessageDelayed(8, 300L);
            }
        } else {
            for (int i = 0; i < currentExercise.source_sequence.size(); i++) {
                TaskInfo.ExercisesBean.ContentBean contentBean = currentExercise.source_sequence.get(i);
                if (TextUtils.isEmpty(contentBean.content_type)) {
                    continue;
                }
                if (contentBean.content_type.equals("文字")) {
                    // The text goes in as a hint, so it shows while the slot text is empty.
                    // refreshTextChoiceState sets the text to the slot item or null.
                    scoreTexts[i].setHint(contentBean.content);
                    scoreTexts[i].setTypeface(typeface);

                    scoreTexts[i].setVisibility(View.VISIBLE);
                    indexes[i].setVisibility(View.VISIBLE);
                    views[i].setVisibility(View.VISIBLE);
                    scoreTexts[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onSortTextClick(view, answer);
                        }
                    });
                }
            }
        }

        refreshTextChoiceState();
    }

    private void refreshTextChoiceState() {
        if (scoreTexts == null) {
            return;
        }
        for (int i = 0; i < scoreTexts.length; i++) {
            // The length check covers sortSlots being shorter than the eight text slots.
            if (scoreTexts[i].isShown() && sortSlots != null && sortSlots.length > i && sortSlots[i] != null) {
                scoreTexts[i].setText(sortSlots[i].content);
            } else {
                scoreTexts[i].setText(null);
            }

            if (i == answerIndex) {
                scoreTexts[i].setBackgroundResource(Res.DrawableIds.bdc_text_choice_bg);
            } else {
                scoreTexts[i].setBackgroundResource(0);
            }
        }
    }

    private void onSortTextClick(View view, boolean answer) {
        // In answer mode, mode 3 blocks all taps. Outside answer mode, mode 3 falls through to the
        // toggle below.
        if (answer && gameMode == 3)
            return;
        if (System.currentTimeMillis() - timestamp < 100L) {
            return;
        }
        timestamp = System.currentTimeMillis();

        playSoundDefault(0); // 点击
        for (int i = 0; i < scoreTexts.length; i++) {
            if (scoreTexts[i] == view) {
                answerIndex = i;
            }
        }

        // Mode 3 only shows or hides the slot's own item text and moves the highlight; sortSlots
        // is left unchanged.
        if (gameMode == 3) {
            if (TextUtils.isEmpty(scoreTexts[answerIndex].getText())) {
                scoreTexts[answerIndex].setText(sortSlots[answerIndex].content);
            } else {
                scoreTexts[answerIndex].setText(null);
            }
            for (int i = 0; i < scoreTexts.length; i++) {
                if (i == answerIndex) {
                    scoreTexts[i].setBackgroundResource(Res.DrawableIds.bdc_text_choice_bg);
                } else {
                    scoreTexts[i].setBackgroundResource(0);
                }
            }
        } else {
            // Same rule as for image slots: empty the slot and set the matching text option back
            // to state 0.
            TaskInfo.ExercisesBean.ContentBean tempBean = sortSlots[answerIndex];
            sortSlots[answerIndex] = null;

            for (int i = 0; i < currentExercise.destination_sequence.size(); i++) {
                if (tempBean != null && currentExercise.destination_sequence.get(i).index == tempBean.index) {
                    textItems[i].setState(0);
                }
            }

            refreshTextChoiceState();
        }

    }

    private static class IndexedText {
        int index;
        String text;

        IndexedText(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }

    /**
     * Non-greedy, so each [ pairs with the nearest ]. Group 1 is the text inside. Empty brackets
     * need at least one character, so they do not match.
     */
    private static Pattern bracketPattern = Pattern.compile("\\[(.+?)\\]");
}
