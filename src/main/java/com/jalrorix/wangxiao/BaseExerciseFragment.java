/*
 * Renders one exercise at a time into a container that a subclass supplies, building the views for
 * choice, audio-scoring, text or math input, and ordering (sort) exercises, and reports the
 * learner's answer through onAnswerResult. renderExercise calls renderByType, which dispatches on
 * the exercise type string. Each builder inflates through inflateLayout, so its layout lands in
 * addedViews, and renderExercise then swaps those layouts into the container, with slide
 * transitions from API 23 up. The state shared across an exercise must be cleared with resetState
 * before the next one: the answer lock, the current GIF, the sort slots and the selected slot.
 * Audio plays through the host's player wrapper, and onStatusChanged animates whichever GIF
 * belongs to the audio now playing.
 */
package com.jalrorix.wangxiao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.Player;
import com.bumptech.glide.request.target.SimpleTarget;
import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.google.gson.Gson;
import com.jalrorix.tools.PermissionUtils;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.Exercise.OptionsBean;
import com.jalrorix.wangxiao.bean.Exercise.QuestionBean;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.util.ViewAnimations;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.util.guide.GuidePopup;
import com.jalrorix.wangxiao.view.AudioScoreView;
import com.jalrorix.wangxiao.view.CheckedImageView;
import com.jalrorix.wangxiao.view.CheckedTextView;
import com.jalrorix.wangxiao.view.LabelView;
import com.jalrorix.game.MathView;
import com.jalrorix.game.TextInputView;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

public abstract class BaseExerciseFragment extends BaseFragment {
    /**
     * Asset clips that the sort builders queue before each source item when a sort exercise has
     * more than one item. Entry i goes before item i, so only the first six items can get a number
     * clip.
     */
    private static final String[] AUDIO_NUMBER_URLS = new String[] {
            "file:///android_asset/num1.mp3",
            "file:///android_asset/num2.mp3",
            "file:///android_asset/num3.mp3",
            "file:///android_asset/num4.mp3",
            "file:///android_asset/num5.mp3",
            "file:///android_asset/num6.mp3"
    };

    /**
     * Parent that renderExercise empties and refills. Inflated layouts use it for their layout
     * params but are attached only at the end of renderExercise.
     */
    private ViewGroup contentContainer;
    /**
     * Kept across exercises because resetState does not clear it. The letter keyboard is therefore
     * inflated once, and createKeyboard re-registers it in addedViews for each later text input
     * exercise.
     */
    private ViewGroup keyboardView;

    private AudioScoreView audioScoreView;
    private VoiceLineView voiceLineView;
    private TextView audioScoreTips;
    private TextView audioScoreInfo;
    private View audioScorePlayBg;
    private View audioScoreResultBg;
    private LabelView audioScoreResultText;
    private TextView audioScoreSubmit;
    /**
     * GIF on the button that replays the learner's own recording. Unlike the other GIFs it rests
     * on its last frame while idle, both after creation and after playback stops.
     */
    protected GifDrawable audioScoreDrawable;

    /**
     * Result mark of the option whose is_correct flag is set, picked while the choices are built.
     * resetAnswerViews shows it with the right image to reveal the answer.
     */
    private ImageView resultIcon;
    private TextInputView textInput;
    private MathView mathInput;
    private GifDrawable referenceDrawable;
    private GifDrawable attachDrawable;
    /**
     * The GIF tied to the audio started most recently. Every play helper sets it before playing so
     * that onStatusChanged starts, stops and rewinds the matching button.
     */
    private GifDrawable currentAudioDrawable;
    private TransitionSet transitionSet;
    /**
     * Playlist for sort exercises, filled while the sort view is built and replayed whole by
     * playSortAudio. resetState clears it; without that it would keep the previous exercise's
     * clips.
     */
    private List<String> audioUrls = new ArrayList<>();
    /**
     * Every layout built for the current exercise, in inflation order. That order is the
     * top-to-bottom order in which renderExercise adds the layouts to the container.
     */
    private List<ViewGroup> addedViews = new ArrayList<>();

    /**
     * Set by the first choice tap or submit. The later submit handlers check it and return early,
     * so onAnswerResult fires at most once until resetState clears the flag.
     */
    private boolean answerLocked;
    /**
     * Gate for the long-press recorder. It is only set true by the permission grant callback or,
     * when permission is already held, by the host's sound setting.
     */
    private boolean recordPermissionGranted;
    /**
     * While true, playAudio and playAudioList return at once, so prompts cannot play over a
     * recording in progress.
     */
    private boolean recording;
    protected HashMap<Integer, Integer> answerIndexMap = new HashMap<>();

    /**
     * Each getter returns a view that createAudioScore assigned. Each is null until that method
     * first runs, and resetState leaves it pointing at the last panel built.
     */
    public AudioScoreView getAudioScoreView() {
        return audioScoreView;
    }

    public TextView getAudioScoreTips() {
        return audioScoreTips;
    }

    public TextView getAudioScoreInfo() {
        return audioScoreInfo;
    }

    public LabelView getAudioScoreResultText() {
        return audioScoreResultText;
    }

    public View getAudioScorePlayBg() {
        return audioScorePlayBg;
    }

    public TextView getAudioScoreSubmit() {
        return audioScoreSubmit;
    }

    public View getAudioScoreResultBg() {
        return audioScoreResultBg;
    }

    public VoiceLineView getVoiceLineView() {
        return voiceLineView;
    }

    /**
     * Must be called before renderExercise, which returns without drawing anything while the
     * container is null.
     */
    protected void setContentContainer(ViewGroup contentContainer) {
        this.contentContainer = contentContainer;
    }

    protected ViewGroup getContentContainer()  {
        return contentContainer;
    }

    /**
     * Inflating with the container as parent but attachToRoot false gives the view the container's
     * LayoutParams type and leaves it detached. Adding it to addedViews is the only thing that
     * makes renderExercise show it, so a builder that inflates any other way would see its view
     * dropped.
     */
    protected ViewGroup inflateLayout(int layoutResId)  {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContentContainer().getContext())
                .inflate(layoutResId, getContentContainer(), false);
        addedViews.add(layout);
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment leaves the foreground. The resulting player state
        // change also stops and rewinds the current GIF in onStatusChanged.
        stopAudio();
    }

    /**
     * Clears the per-exercise state; call it before rendering a new exercise, because the builders
     * append to addedViews and audioUrls. It leaves the container, the keyboard, currentPosition
     * and the audio score views in place.
     */
    protected void resetState()  {
        resultIcon = null;
        textInput = null;
        mathInput = null;
        recording = false;
        answerLocked = false;
        transitionSet = null;
        addedViews.clear();
        referenceDrawable = null;
        attachDrawable = null;
        audioScoreDrawable = null;
        currentAudioDrawable = null;
        // A new sort exercise starts with its first slot selected.
        selectedIndex = 0;
        sortAnswers = null;
        sortImageViews = null;
        sortContents = null;
        sortChoices = null;
        sortImageChoices = null;
        audioUrls.clear();
    }

    /**
     * Order of steps: the outgoing children get left slides, the builders run, and the new layouts
     * get right slides. beginDelayedTransition then records the current scene, and the children
     * are replaced afterwards, so the swap animates between the two. onExerciseReady runs when the
     * 300 ms transition ends, or at once where transitions are off.
     */
    protected void renderExercise(Exercise exercise) {
        if (getContentContainer() == null) {
            return;
        }
        // The targets are the children still attached, that is the previous exercise's views,
        // taken before the removeAllViews call below removes them.
        if (supportsTransition()) {
            transitionSet = new TransitionSet();
            for (int i = 0; i < getContentContainer().getChildCount(); i++) {
                transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(getContentContainer().getChildAt(i)));
            }
        }
        renderByType(exercise);
        if (supportsTransition()) {
            for (ViewGroup layout : addedViews) {
                transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(layout));
            }

            transitionSet.setDuration(300L);
            transitionSet.addListener(new Transition.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    onExerciseReady();
                }
            });
            // Must come before the removeAllViews and addView calls below: the framework captures
            // the start state here and animates the changes made afterwards in the same frame.
            TransitionManager.beginDelayedTransition(getContentContainer(), transitionSet);
        } else {
            // On this path onExerciseReady runs before the new layouts are attached. On the
            // transition path it runs only after they have slid in.
            onExerciseReady();
        }

        getContentContainer().removeAllViews();
        for (ViewGroup layout : addedViews) {
            getContentContainer().addView(layout);
        }
    }

    /**
     * Called once the new exercise is on screen. It is empty here so subclasses can start timers
     * or prompts.
     */
    protected void onExerciseReady() {}

    /**
     * True from API 23 (M) up. Subclasses may override it to turn the slide animations off.
     */
    protected boolean supportsTransition() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Each branch compares the hash first and then calls equals, so a branch is taken only when
     * both agree. The first three branches put a question header above the answer area and pass 0,
     * 1 or 2 to createQuestionView. The sort branch builds its own title inside the sort layout.
     * An unmatched type adds no layouts, so the container ends up empty.
     */
    protected void renderByType(Exercise exercise) {
        // types are matched by hash code and value
        String type = exercise.type;
        if (type.hashCode() == 36258968 && type.equals("")) {
            createQuestionView(exercise, 0);
            renderChoiceType(exercise);
        } else if (type.hashCode() == 26511700 && type.equals("")) {
            createQuestionView(exercise, 1);
            createAudioScore(exercise);
        } else if (type.hashCode() == 22763273 && type.equals("")) {
            createQuestionView(exercise, 2);
            renderInputType(exercise);
        } else if (type.hashCode() == 25285371 && type.equals("")) {
            renderSortType(exercise);
        }
    }

    /**
     * Puts the solved state back on the views built by the last render. The choice branch reveals
     * the correct option's mark, the input branches clear the typed answer, and the sort branches
     * fill every slot with its correct item. The sort restores read sortChoices or
     * sortImageChoices, so they must follow a render of the same sub type.
     */
    protected void resetAnswerViews(Exercise exercise)  {
        String type = exercise.type;
        if (type.hashCode() == 36258968 && type.equals("")) {
            if (resultIcon != null) {
                resultIcon.setImageResource(R2.drawable.wx_exercise_right);
                resultIcon.setVisibility(View.VISIBLE);
            }
        } else if (type.hashCode() == 22763273 && type.equals("")) {
            String subType = exercise.sub_type;
            // Either hash counts as text input, matching the two sub types that renderInputType
            // sends to createTextInputView, plain and sensitive.
            if ((subType.hashCode() == 829104 || subType.hashCode() == 752470) && subType.equals("")) {
                if (textInput != null) {
                    textInput.reset();
                }
            } else if (subType.hashCode() == 828391 && subType.equals("")) {
                if (mathInput != null) {
                    mathInput.clearActive();
                }
            }
        } else if (type.hashCode() == 25285371 && type.equals("")) {
            String subType = exercise.sub_type;
            // Either hash counts as text sort, matching the two sub types that renderSortType
            // sends to createTextSortView.
            if ((subType.hashCode() == 829104 || subType.hashCode() == 712013) && subType.equals("")) {
                restoreSortAnswers(exercise);
            } else if (subType.hashCode() == 719625 && subType.equals("")) {
                restoreImageSortAnswers(exercise);
            }
        }
    }

    /**
     * Builds the header: an HTML title, an optional input line, an optional reference audio button
     * and an attachment shown as an image, text or audio button according to attach_type. The type
     * argument only decides whether the input line and the text attachment appear and, for the
     * audio score type, what fills the text area. The layout is already registered in addedViews
     * when it is returned.
     */
    protected ViewGroup createQuestionView(final Exercise exercise, int type)  {
        final QuestionBean question = exercise.question;
        final ViewGroup titleLayout = inflateLayout(R2.layout.layout_wx_question1);
        final View titleContainer = titleLayout.findViewById(R2.id.title_layout);
        final TextView titleText = (TextView) titleLayout.findViewById(R2.id.question_title);
        final ImageView referenceView = (ImageView) titleLayout.findViewById(R2.id.question_reference);
        final View referenceSpace = titleLayout.findViewById(R2.id.question_reference_space);
        final ImageView attachImage = (ImageView) titleLayout.findViewById(R2.id.question_attach_image);
        final TextView attachText = (TextView) titleLayout.findViewById(R2.id.question_attach_text);
        final View attachTextBg = titleLayout.findViewById(R2.id.question_attach_text_bg);
        final TextView questionText = (TextView) titleLayout.findViewById(R2.id.question_text);

        titleText.setText(Html.fromHtml(question.text));
        // The line count exists only after layout, hence the post. The ratio and text size shrink
        // as the title wraps: with 3 lines the ratio is formatted from 11 - 3 = 8 and the size
        // becomes 17 - 3 = 14 sp. A count of 0 or above 10 uses 10 for the ratio, and from 16
        // lines up the size is left alone.
        titleText.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = titleText.getLineCount();
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
                layoutParams.dimensionRatio = FormatUtils.format("", lineCount > 0 && lineCount < 11 ? (11 - lineCount) : 10);
                titleContainer.setLayoutParams(layoutParams);
                if (lineCount > 0 && lineCount < 16)
                    titleText.setTextSize(17 - lineCount);
            }
        });

        // type 2 is the input exercise, type 1 the audio score exercise
        boolean hasInput = false;
        // The input exercise skips this line because its input view takes question.input as its
        // template.
        if (type != 2 && !TextUtils.isEmpty(question.input)) {
            // Raw newlines are dropped, so only the HTML markup breaks the line.
            questionText.setText(Html.fromHtml(question.input.replaceAll("\n", "")));
            questionText.setVisibility(View.VISIBLE);
            questionText.post(new Runnable() {
                @Override
                public void run() {
                    adjustQuestionTextSize(questionText);
                }
            });
            hasInput = true;
        }

        // A reference clip adds a play button, autoplays unless the exercise opts out, and
        // schedules a replay hint.
        if (!TextUtils.isEmpty(question.reference)) {
            referenceView.setVisibility(View.VISIBLE);
            referenceSpace.setVisibility(View.VISIBLE);
            try {
                referenceDrawable = new GifDrawable(getResources(), R2.drawable.wx_interupt_audio_play);
                referenceView.setImageDrawable(referenceDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                referenceView.setImageResource(R2.drawable.wx_interupt_audio_play);
            }

            // Only one hint timer lives at a time. The shared disposable is disposed before a new
            // 2 s timer is stored, and an open guide is dismissed first. Exceptions from showing
            // the guide are caught, so a late timer cannot crash the UI.
            GuidePopup.dismissGuide();
            if (disposable != null)
                disposable.dispose();
            disposable = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            try {
                                GuidePopup.showGuideForView(getActivity(), referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // The button is rewound and stopped so it shows its first frame. onStatusChanged
            // starts it only once the player reports it is ready.
            referenceDrawable.seekToFrame(0);
            referenceDrawable.stop();
            referenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playReferenceAudio(question);
                }
            });
            // The click listener always allows a replay. nonautomaticPlay only suppresses the
            // first, automatic play.
            if (!exercise.nonautomaticPlay) {
                playReferenceAudio(question);
            }
        }

        if (!TextUtils.isEmpty(question.attach)) {
            // attach_type selects among the image, text and audio attachment forms. Each form
            // re-anchors questionText below whichever attachment view it makes visible, so the
            // input line never overlaps it.
            if (question.attach_type.equals("")) {
                attachImage.setVisibility(View.VISIBLE);
                attachTextBg.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) questionText.getLayoutParams();
                layoutParams.topToBottom = R2.id.question_attach_image;
                questionText.setLayoutParams(layoutParams);
                // Attachment images skip the memory cache and keep only the source data on disk,
                // so each render decodes them again.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R2.drawable.wx_default_icon)
                        .error(R2.drawable.wx_default_icon)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate();
                Glide.with(callback)
                        .load(question.attach)
                        .apply(requestOptions)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource,
                                    com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                ViewGroup.LayoutParams lp = attachImage.getLayoutParams();
                                lp.height = AppUtils.dp2px(attachImage.getContext(), (float) resource.getIntrinsicHeight());
                                attachImage.setLayoutParams(lp);
                                attachImage.setImageDrawable(resource);
                            }
                        });
            } else if (question.attach_type.equals("")) {
                // The text attachment is skipped only for the input exercise with an empty input.
                // In that case the input builders may take the attachment as their template
                // instead of showing it here.
                if (type != 2 || !TextUtils.isEmpty(question.input)) {
                    attachImage.setVisibility(View.GONE);
                    attachTextBg.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) questionText.getLayoutParams();
                    layoutParams.topToBottom = R2.id.question_attach_text_bg;
                    questionText.setLayoutParams(layoutParams);
                    attachText.setText(Html.fromHtml(question.attach.replaceAll("\n", "")));
                    // Marks the text area as used, so the audio score block below does not
                    // overwrite it.
                    hasInput = true;
                }
            } else if (question.attach_type.equals("")) {
                // An audio attachment reuses the image slot as a play button wired like the
                // reference button, with attachDrawable as its animation.
                attachImage.setVisibility(View.VISIBLE);
                attachTextBg.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) questionText.getLayoutParams();
                layoutParams.topToBottom = R2.id.question_attach_image;
                questionText.setLayoutParams(layoutParams);
                try {
                    attachDrawable = new GifDrawable(getResources(), R2.drawable.wx_interupt_audio_play);
                    attachImage.setImageDrawable(attachDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                    attachImage.setImageResource(R2.drawable.wx_interupt_audio_play);
                }


                attachDrawable.seekToFrame(0);
                attachDrawable.stop();
                attachImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAttachAudio(question);
                    }
                });
                if (!exercise.nonautomaticPlay) {
                    playAttachAudio(question);
                }
                GuidePopup.dismissGuide();
                if (disposable != null)
                    disposable.dispose();
                disposable = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                try {
                                    GuidePopup.showGuideForView(getActivity(), referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }

        // For the audio score exercise with neither an input line nor a text attachment, the
        // expected answer text is shown. It goes in the question line when an attachment exists,
        // and in the text attachment area otherwise.
        if (type == 1 && !hasInput) {
            if (!TextUtils.isEmpty(question.attach)) {
                questionText.setText(Html.fromHtml(exercise.correct_answer));
                questionText.setVisibility(View.VISIBLE);
                questionText.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustQuestionTextSize(questionText);
                    }
                });
            } else {
                attachImage.setVisibility(View.GONE);
                attachTextBg.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) questionText.getLayoutParams();
                layoutParams.topToBottom = R2.id.question_attach_text_bg;
                questionText.setLayoutParams(layoutParams);
                attachText.setText(Html.fromHtml(exercise.correct_answer));
            }
        }

        // After layout, a text attachment of one or two lines gets a flatter 9:1 background.
        // Longer text keeps the layout's own ratio.
        if (attachText.getVisibility() == View.VISIBLE) {
            attachText.post(new Runnable() {
                @Override
                public void run() {
                    if (attachText.getLineCount() <= 2) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) attachTextBg.getLayoutParams();
                        layoutParams.dimensionRatio = "9:1";
                        attachTextBg.setLayoutParams(layoutParams);
                    }
                }
            });
        }

        return titleLayout;
    }

    /**
     * Sizes in sp: 1 line gives 16 (18 on tablets), 2 lines give 15 (17), and anything else gives
     * 14 (16). It is posted after layout because getLineCount is 0 before that, and 0 would fall
     * into the last case.
     */
    private void adjustQuestionTextSize(TextView questionText) {
        if (questionText.getLineCount() == 1) {
            float size = FormatUtils.isTablet(callback) ? 18 : 16;
            questionText.setTextSize(size);
        } else if (questionText.getLineCount() == 2) {
            float size = FormatUtils.isTablet(callback) ? 17 : 15;
            questionText.setTextSize(size);
        } else {
            float size = FormatUtils.isTablet(callback) ? 16 : 14;
            questionText.setTextSize(size);
        }
    }

    /**
     * The drawable is assigned before playback starts so that the player's state callbacks animate
     * this button.
     */
    private void playReferenceAudio(QuestionBean question) {
        currentAudioDrawable = referenceDrawable;
        playAudio(question.reference);
    }

    private void playAttachAudio(QuestionBean question) {
        currentAudioDrawable = attachDrawable;
        playAudio(question.attach);
    }

    /**
     * The layout depends on the first option's content_type alone, so an empty option list throws
     * here. Two options whose contents are each shorter than two characters get the two-button
     * judge layout; other text options get the list layout.
     */
    private void renderChoiceType(Exercise exercise) {
        String type = exercise.options.get(0).content_type;
        if (type.hashCode() == 829104 && type.equals("")) {
            if (exercise.options.size() == 2 && exercise.options.get(0).content.length() < 2 && exercise.options.get(1).content.length() < 2) {
                createJudgeChoices(exercise);
            } else {
                createTextChoices(exercise);
            }
        } else if (type.hashCode() == 719625 && type.equals("")) {
            createImageChoices(exercise);
        }
    }

    /**
     * Any option longer than 12 characters switches all options to the second text layout; for
     * example, a single 13-character option is enough. The layout has four slots, and option i
     * uses slot i, so at most four options fit.
     */
    protected ViewGroup createTextChoices(Exercise exercise)  {
        List<OptionsBean> options = exercise.options;
        int textType = 0;
        for (OptionsBean option : options) {
            if (option.content.length() > 12) {
                textType = 1;
                break;
            }
        }
        int layoutResId = textType == 0 ? R2.layout.layout_wx_text_answer : R2.layout.layout_wx_text_answer2;
        ViewGroup layout = inflateLayout(layoutResId);
        final View[] choiceLayouts = new View[] {
                layout.findViewById(R2.id.choice1),
                layout.findViewById(R2.id.choice2),
                layout.findViewById(R2.id.choice3),
                layout.findViewById(R2.id.choice4)
        };
        final TextView[] choiceTextViews = new TextView[] {
                (TextView) layout.findViewById(R2.id.choice_text1),
                (TextView) layout.findViewById(R2.id.choice_text2),
                (TextView) layout.findViewById(R2.id.choice_text3),
                (TextView) layout.findViewById(R2.id.choice_text4)
        };
        final ImageView[] choiceResultViews = new ImageView[] {
                (ImageView) layout.findViewById(R2.id.choice1_result),
                (ImageView) layout.findViewById(R2.id.choice2_result),
                (ImageView) layout.findViewById(R2.id.choice3_result),
                (ImageView) layout.findViewById(R2.id.choice4_result)
        };
        for (int i = 0; i < options.size(); i++) {
            final OptionsBean option = options.get(i);
            final View layoutView = choiceLayouts[i];
            final ImageView resultView = choiceResultViews[i];
            // When more than one option is marked correct, the last one wins as resultIcon.
            if (option.is_correct) {
                resultIcon = resultView;
            }
            choiceLayouts[i].setVisibility(View.VISIBLE);
            choiceTextViews[i].setText(Html.fromHtml(option.content));
            choiceLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last argument tells onChoiceSelected which background set to use: 0 for
                    // text, 1 for judge, 2 for image.
                    onChoiceSelected(option, layoutView, resultView, 0);
                }
            });
        }
        return layout;
    }

    /**
     * The two buttons are TextViews that hold both the label and the background. onChoiceSelected
     * therefore recolours them directly, with no child highlighting.
     */
    protected ViewGroup createJudgeChoices(Exercise exercise)  {
        List<OptionsBean> options = exercise.options;
        ViewGroup layout = inflateLayout(R2.layout.layout_wx_judge_answer);
        final TextView[] choiceViews = new TextView[] {
                (TextView) layout.findViewById(R2.id.choice1),
                (TextView) layout.findViewById(R2.id.choice2)
        };
        final ImageView[] choiceResultViews = new ImageView[] {
                (ImageView) layout.findViewById(R2.id.choice1_result),
                (ImageView) layout.findViewById(R2.id.choice2_result)
        };
        for (int i = 0; i < options.size(); i++) {
            final OptionsBean option = options.get(i);
            final View layoutView = choiceViews[i];
            final ImageView resultView = choiceResultViews[i];
            if (option.is_correct) {
                resultIcon = resultView;
            }
            choiceViews[i].setText(option.content);
            choiceViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChoiceSelected(option, layoutView, resultView, 1);
                }
            });
        }
        return layout;
    }

    /**
     * Each option's content is the image source handed to Glide. dontTransform keeps the image's
     * own scaling instead of a crop to the view.
     */
    protected ViewGroup createImageChoices(Exercise exercise)  {
        List<OptionsBean> options = exercise.options;
        ViewGroup layout = inflateLayout(R2.layout.layout_wx_img_answer);
        final View[] choiceLayouts = new View[] {
                layout.findViewById(R2.id.choice1),
                layout.findViewById(R2.id.choice2),
                layout.findViewById(R2.id.choice3),
                layout.findViewById(R2.id.choice4)
        };
        final ImageView[] choiceImageViews = new ImageView[] {
                (ImageView) layout.findViewById(R2.id.choice_img1),
                (ImageView) layout.findViewById(R2.id.choice_img2),
                (ImageView) layout.findViewById(R2.id.choice_img3),
                (ImageView) layout.findViewById(R2.id.choice_img4)
        };
        final ImageView[] choiceResultViews = new ImageView[] {
                (ImageView) layout.findViewById(R2.id.choice1_result),
                (ImageView) layout.findViewById(R2.id.choice2_result),
                (ImageView) layout.findViewById(R2.id.choice3_result),
                (ImageView) layout.findViewById(R2.id.choice4_result)
        };
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R2.drawable.wx_default_icon)
                .error(R2.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .dontAnimate();
        for (int i = 0; i < options.size(); i++) {
            final OptionsBean option = options.get(i);
            final View layoutView = choiceLayouts[i];
            final ImageView resultView = choiceResultViews[i];
            if (option.is_correct) {
                resultIcon = resultView;
            }
            choiceLayouts[i].setVisibility(View.VISIBLE);
            Glide.with(callback)
                    .load(option.content)
                    .apply(requestOptions)
                    .into(choiceImageViews[i]);
            choiceLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChoiceSelected(option, layoutView, resultView, 2);
                }
            });
        }
        return layout;
    }

    /**
     * Locks answering, then runs a scale transition on the result mark. The answer is reported to
     * onAnswerResult only when that transition ends, so subclasses see it after the animation.
     * type selects the background drawables, and the text list also recolours the children of the
     * tapped row.
     */
    protected void onChoiceSelected(final OptionsBean option, final View layoutView, final ImageView resultView, int type)  {
        if (answerLocked)
            return;
        answerLocked = true;
        TransitionSet set = new TransitionSet();
        set.addTransition(new com.transitionseverywhere.extra.Scale().addTarget(resultView));
        set.addListener(new Transition.TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                onAnswerResult(option.is_correct, option.content);
            }
        });
        // Started before the visibility and image changes below so that the result mark scales in
        // rather than appearing at once.
        TransitionManager.beginDelayedTransition((ViewGroup)layoutView.getParent(), set);
        if (option.is_correct) {
            callback.playSound("");
            resultView.setImageResource(R2.drawable.wx_exercise_right);
            resultView.setVisibility(View.VISIBLE);
            if (type == 0) {
                layoutView.setBackgroundResource(R2.drawable.wx_choice_right_bg);
                highlightChoiceGroup((ViewGroup)layoutView);
            } else if (type == 1) {
                layoutView.setBackgroundResource(R2.drawable.wx_choice_right_bg2);
            } else {
                layoutView.setBackgroundResource(R2.drawable.wx_choice_right_bg);
            }
        } else {
            callback.playSound("");
            resultView.setImageResource(R2.drawable.wx_exercise_wrong);
            resultView.setVisibility(View.VISIBLE);
            if (type == 0) {
                layoutView.setBackgroundResource(R2.drawable.wx_choice_wrong_bg);
                highlightChoiceGroup((ViewGroup)layoutView);
            } else if (type == 1) {
                layoutView.setBackgroundResource(R2.drawable.wx_choice_wrong_bg2);
            } else {
                layoutView.setBackgroundResource(R2.drawable.wx_choice_wrong_bg);
            }
        }
    }

    /**
     * Receives the outcome with an answer string: the option content, the typed text, the math
     * text, or a JSON array of slot indexes for sort exercises.
     */
    protected void onAnswerResult(boolean isRight, String option)  {}

    /**
     * Turns text white and gives other non-image children a white background. Image children are
     * skipped, so the result mark keeps its own look.
     */
    protected void highlightChoiceGroup(ViewGroup group)  {
        for (int i = 0; i < group.getChildCount(); i++) {
            View childView = group.getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView)childView).setTextColor(Color.WHITE);
            } else if (!(childView instanceof ImageView)) {
                childView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Builds the recording panel and stores its views in fields that subclasses read through the
     * getters to drive scoring. The play button replays the file saved for currentPosition, and
     * the submit button calls onAudioScoreSubmit.
     */
    protected void createAudioScore(final Exercise exercise) {
        ViewGroup layout = inflateLayout(R2.layout.layout_wx_audio_score);
        audioScoreTips = (TextView) layout.findViewById(R2.id.audio_score_tips);
        audioScoreInfo = (TextView) layout.findViewById(R2.id.audio_score_info);
        audioScoreView = (AudioScoreView) layout.findViewById(R2.id.audio_socre_btn);
        voiceLineView = (VoiceLineView) layout.findViewById(R2.id.audio_score_voice_line);
        audioScorePlayBg = layout.findViewById(R2.id.audio_socre_play_bg);
        final ImageView playView = (ImageView) layout.findViewById(R2.id.audio_socre_play_img);
        try {
            audioScoreDrawable = new GifDrawable(getResources(), R2.drawable.wx_audio_score_play);
            playView.setImageDrawable(audioScoreDrawable);
        } catch (Exception e) {
            e.printStackTrace();
            playView.setImageResource(R2.drawable.wx_audio_score_play);
        }
        // The score GIF rests on its last frame. onStatusChanged returns it there whenever
        // playback stops.
        audioScoreDrawable.seekToFrame(audioScoreDrawable.getNumberOfFrames() - 1);
        audioScoreDrawable.stop();
        audioScoreResultBg = layout.findViewById(R2.id.audio_socre_result_bg);
        audioScoreResultText = (LabelView) layout.findViewById(R2.id.audio_socre_result_text);
        audioScoreSubmit = (TextView) layout.findViewById(R2.id.audio_score_submit);
        audioScorePlayBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSavedAudioScore(exercise, currentPosition);
            }
        });
        audioScoreSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudioScoreSubmit();
            }
        });

        // Reset first, so a new panel starts without permission. A missing permission is requested
        // and sets the flag only through the grant callback. An existing permission takes the
        // host's soundEnabled value instead.
        recordPermissionGranted = false;
        if (!PermissionUtils.hasPermission(callback, "android.permission.RECORD_AUDIO")) {
            PermissionUtils.requestPermission(callback, new PermissionUtils.PermissionGrantedAction() {
                @Override
                public void action() {
                    recordPermissionGranted = true;
                }
            }, "android.permission.RECORD_AUDIO");
        } else {
            recordPermissionGranted = callback.soundEnabled;
        }

        // Three engine states: failed, connected, or still starting. Only the connected state
        // enables the record button.
        if (callback.isEngineFailed()) {
            audioScoreTips.setText("手机存储空间不足，为不影响评测，请及时清理");
            audioScoreView.setEnabled(false);
        } else if (callback.isConnected()) {
            audioScoreTips.setText("长按话筒，开始录音");
            audioScoreView.setEnabled(true);
        } else {
            audioScoreTips.setText("引擎初始化中...");
            audioScoreView.setEnabled(false);
        }
        // A long press starts recording and the release ends it. Without permission the press
        // shows a dialog and the release does nothing, so onRecordEnd never runs unmatched.
        audioScoreView.setLongPressCallback(new AudioScoreView.LongPressCallback() {
            @Override
            public void onLongPress() {
                if (!recordPermissionGranted) {
                    callback.showDialog("", "请检查录音权限是否开启，" +
                            "或是否有其它应用正在占用麦克风功能", "", null);
                    return;
                }
                onRecordStart(exercise);
            }

            @Override
            public void onRelease() {
                if (!recordPermissionGranted)
                    return;
                onRecordEnd();
            }
        });
    }

    /**
     * The name combines the exercise id and position; for example, id 42 at position 3 gives
     * audio_score_42_3.wav in the app's audio directory.
     */
    public File getAudioScoreFile(Exercise exercise, int position) {
        return new File(FileUtils.getAudioDir(callback), "audio_score_"+ exercise.id + "_" + position + ".wav");
    }

    /**
     * The score GIF is selected even when no file exists. In that case nothing plays and the GIF
     * stays at rest.
     */
    protected void playSavedAudioScore(Exercise exercise, int position) {
        currentAudioDrawable = audioScoreDrawable;
        File audioScoreFile = getAudioScoreFile(exercise, position);
        if (audioScoreFile.exists())
            playAudio(audioScoreFile.getAbsolutePath());
    }

    protected void onAudioScoreSubmit() {}

    /**
     * The base version sets the recording flag that blocks prompt playback, updates the tip and
     * vibrates for 50 ms. Subclasses add the actual capture.
     */
    protected void onRecordStart(Exercise exercise) {
        recording = true;
        audioScoreTips.setText("松开手指，停止录音");
        callback.vibrator(50L);
    }

    /**
     * Disables the record button after each take. Re-enabling it is left to subclasses.
     */
    protected void onRecordEnd() {
        recording = false;
        audioScoreTips.setText("");
        audioScoreView.setEnabled(false);
    }

    private void renderInputType(Exercise exercise) {
        String subType = exercise.sub_type;
        if (subType.hashCode() == 829104 && subType.equals("")) {
            createTextInputView(exercise, false);
        } else if (subType.hashCode() == 752470 && subType.equals("")) {
            createTextInputView(exercise, true);
        } else if (subType.hashCode() == 828391 && subType.equals("")) {
            createMathInputView(exercise);
        }
    }

    /**
     * The template comes from question.input or, failing that, from the attachment. The sensitive
     * flag is passed through to TextInputView. The keyboard is created after the input layout, so
     * it sits below it.
     */
    protected void createTextInputView(Exercise exercise, boolean sensitive) {
        ViewGroup layout = inflateLayout(R2.layout.layout_wx_input2);
        textInput = (TextInputView) layout.findViewById(R2.id.question_text_input);
        final ImageView resultView = (ImageView) layout.findViewById(R2.id.input_result);

        if (!TextUtils.isEmpty(exercise.question.input)) {
            Logger2.log("textInputView input: " + exercise.question.input);
            textInput.setTemplate(exercise.question.input, sensitive);
        } else if (!TextUtils.isEmpty(exercise.question.attach) && exercise.question.attach_type.equals("")) {
            Logger2.log("textInputView attach: " + exercise.question.attach);
            textInput.setTemplate(exercise.question.attach, sensitive);
        }

        createKeyboard(resultView);
    }

    /**
     * The keyboard view is inflated once and reused. Every call re-registers all the listeners on
     * the same key views, which replaces the old ones so they act on the current textInput and
     * this exercise's resultView.
     */
    protected void createKeyboard(final ImageView resultView) {
        if (keyboardView == null) {
            keyboardView = inflateLayout(R2.layout.layout_wx_input2_keyboard);
        } else {
            addedViews.add(keyboardView);
        }
        ViewGroup keyboard = keyboardView;
        TextView nextBtn = (TextView) keyboard.findViewById(R2.id.input_next);
        final TextView[] keyViews = new TextView[] {
                (TextView) keyboard.findViewById(R2.id.key_q),
                (TextView) keyboard.findViewById(R2.id.key_w),
                (TextView) keyboard.findViewById(R2.id.key_e),
                (TextView) keyboard.findViewById(R2.id.key_r),
                (TextView) keyboard.findViewById(R2.id.key_t),
                (TextView) keyboard.findViewById(R2.id.key_y),
                (TextView) keyboard.findViewById(R2.id.key_u),
                (TextView) keyboard.findViewById(R2.id.key_i),
                (TextView) keyboard.findViewById(R2.id.key_o),
                (TextView) keyboard.findViewById(R2.id.key_p),
                (TextView) keyboard.findViewById(R2.id.key_a),
                (TextView) keyboard.findViewById(R2.id.key_s),
                (TextView) keyboard.findViewById(R2.id.key_d),
                (TextView) keyboard.findViewById(R2.id.key_f),
                (TextView) keyboard.findViewById(R2.id.key_g),
                (TextView) keyboard.findViewById(R2.id.key_h),
                (TextView) keyboard.findViewById(R2.id.key_j),
                (TextView) keyboard.findViewById(R2.id.key_k),
                (TextView) keyboard.findViewById(R2.id.key_l),
                (TextView) keyboard.findViewById(R2.id.key_z),
                (TextView) keyboard.findViewById(R2.id.key_x),
                (TextView) keyboard.findViewById(R2.id.key_c),
                (TextView) keyboard.findViewById(R2.id.key_v),
                (TextView) keyboard.findViewById(R2.id.key_b),
                (TextView) keyboard.findViewById(R2.id.key_n),
                (TextView) keyboard.findViewById(R2.id.key_m),
                (TextView) keyboard.findViewById(R2.id.key_quot),
                (TextView) keyboard.findViewById(R2.id.key_dash),
                (TextView) keyboard.findViewById(R2.id.key_space),
        };
        final CheckedImageView capsBtn = (CheckedImageView) keyboard.findViewById(R2.id.key_caps);
        final TextView deleteBtn = (TextView) keyboard.findViewById(R2.id.key_del);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextInputSubmit(resultView);
            }
        });
        // Key i types entry i of the normal or shift table, chosen by the caps state at the time
        // of the tap. The order of keyViews must match the tables.
        for (int i = 0; i < keyViews.length; i++) {
            final int keyIndex = i;
            keyViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.playSound("");
                    textInput.typeChar(capsBtn.isChecked() ? SHIFT_KEY_CHARS[keyIndex] : NORMAL_KEY_CHARS[keyIndex]);
                }
            });
        }
        // The caps key flips its own checked state and then relabels every key to match.
        capsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.playSound("");
                capsBtn.setChecked(!capsBtn.isChecked());
                updateKeyboardCase(capsBtn.isChecked(), keyViews);
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.playSound("");
                textInput.delete();
            }
        });
    }

    private static final char[] NORMAL_KEY_CHARS = new char[] {};

    private static final char[] SHIFT_KEY_CHARS = new char[] {};

    /**
     * Iterates over the length of the table, so the key array must be at least that long.
     */
    private void updateKeyboardCase(boolean shift, TextView[] keys) {
        for (int i = 0; i < NORMAL_KEY_CHARS.length; i++) {
            keys[i].setText(String.valueOf(shift ? SHIFT_KEY_CHARS[i] : NORMAL_KEY_CHARS[i]));
        }
    }

    /**
     * Correctness is decided by TextInputView. A scale-in animator, not a transition, reveals the
     * mark, and the input text is read when the animation ends.
     */
    protected void onTextInputSubmit(final ImageView resultView) {
        if (answerLocked)
            return;
        answerLocked = true;
        final boolean isRight = textInput.isCorrect();
        if (isRight) {
            callback.playSound("");
            resultView.setImageResource(R2.drawable.wx_exercise_right);
        } else {
            callback.playSound("");
            resultView.setImageResource(R2.drawable.wx_exercise_wrong);
        }
        resultView.setVisibility(View.VISIBLE);
        ViewAnimations.scaleIn(resultView, 300L, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                String answer = textInput.getInputText();
                onAnswerResult(isRight, answer);
            }
        });
    }

    /**
     * The keys are ordered 0 to 9, then dot, then delete. Indexes 10 and 11 get their own
     * handlers, and every other index types MATH_KEY_CHARS at the same position.
     */
    protected ViewGroup createMathInputView(Exercise exercise) {
        ViewGroup layout = inflateLayout(R2.layout.layout_wx_input1);
        mathInput = (MathView) layout.findViewById(R2.id.question_math_input);
        final ImageView resultView = (ImageView) layout.findViewById(R2.id.input_result);
        TextView[] keys = new TextView[] {
                (TextView) layout.findViewById(R2.id.key_0),
                (TextView) layout.findViewById(R2.id.key_1),
                (TextView) layout.findViewById(R2.id.key_2),
                (TextView) layout.findViewById(R2.id.key_3),
                (TextView) layout.findViewById(R2.id.key_4),
                (TextView) layout.findViewById(R2.id.key_5),
                (TextView) layout.findViewById(R2.id.key_6),
                (TextView) layout.findViewById(R2.id.key_7),
                (TextView) layout.findViewById(R2.id.key_8),
                (TextView) layout.findViewById(R2.id.key_9),
                (TextView) layout.findViewById(R2.id.key_dot),
                (TextView) layout.findViewById(R2.id.key_del)
        };
        TextView nextBtn = (TextView) layout.findViewById(R2.id.input_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.playSound("");
                onMathInputSubmit(resultView);
            }
        });

        // Same template fallback as the text input: the input first, then the attachment; the math
        // view stays hidden when neither applies.
        if (!TextUtils.isEmpty(exercise.question.input)) {
            Logger2.log("mathView input: " + exercise.question.input);
            mathInput.setText(exercise.question.input);
            mathInput.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(exercise.question.attach) && exercise.question.attach_type.equals("")) {
            Logger2.log("mathView attach: " + exercise.question.attach);
            mathInput.setText(exercise.question.attach);
            mathInput.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < keys.length; i++) {
            if (i == 10) {
                keys[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.playSound("");
                        mathInput.inputChar('.');
                    }
                });
            } else if (i == 11) {
                keys[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.playSound("");
                        mathInput.delete();
                    }
                });
            } else {
                final int keyIndex = i;
                keys[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.playSound("");
                        mathInput.inputChar(MATH_KEY_CHARS[keyIndex]);
                    }
                });
            }
        }

        return layout;
    }

    private static final char[] MATH_KEY_CHARS = new char[] {};

    /**
     * The answer counts as right when MathView reports it complete. The text is captured before
     * the transition, so the reported answer is the one that was judged.
     */
    protected void onMathInputSubmit(final ImageView resultView) {
        if (answerLocked)
            return;
        answerLocked = true;
        final String text = mathInput.getInputText();
        final boolean isRight = mathInput.isComplete();
        TransitionSet set = new TransitionSet();
        set.addTransition(new com.transitionseverywhere.extra.Scale().addTarget(resultView));
        set.addListener(new Transition.TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                onAnswerResult(isRight, text);
            }
        });
        TransitionManager.beginDelayedTransition((ViewGroup) resultView.getParent(), set);
        if (isRight) {
            callback.playSound("");
            resultView.setImageResource(R2.drawable.wx_exercise_right);
        } else {
            callback.playSound("");
            resultView.setImageResource(R2.drawable.wx_exercise_wrong);
        }
        resultView.setVisibility(View.VISIBLE);
    }

    /**
     * Prefers a cached local copy of the file. Otherwise the string is parsed as a URI, which
     * covers asset file URLs and remote addresses. Nothing plays without a host, while recording,
     * or while the host is paused.
     */
    private void playAudio(String filename) {
        if (callback == null || recording || callback.paused)
            return;
        Logger2.log("playAudio: " + filename);
        File file = FileUtils.getCachedFile(callback, filename);
        Uri uri = file.exists() ? Uri.fromFile(file) : Uri.parse(filename);
        callback.getExoUtil().play(uri);
    }

    /**
     * All URIs go to the player in a single call. An empty list, like the other blocking
     * conditions, plays nothing.
     */
    private void playAudioList(List<String> list) {
        if (callback == null || recording || callback.paused || list.isEmpty())
            return;
        Uri[] uris = new Uri[list.size()];
        for (int i = 0; i < uris.length; i++) {
            String filename = list.get(i);
            Logger2.log("playAudioList: " + filename);
            File file = FileUtils.getCachedFile(callback, filename);
            uris[i] = file.exists() ? Uri.fromFile(file) : Uri.parse(filename);
        }
        callback.getExoUtil().play(uris);
    }

    private void stopAudio() {
        callback.getExoUtil().stop();
    }

    /**
     * The GIF runs only while the player is ready and set to play. Any other state stops it and
     * rewinds it: to the last frame for the score GIF, to the first frame for the others.
     */
    @Override
    public void onStatusChanged(boolean playWhenReady, int playbackState) {
        super.onStatusChanged(playWhenReady, playbackState);
        if (playbackState == Player.STATE_READY && playWhenReady) {
            if (currentAudioDrawable != null) {
                currentAudioDrawable.start();
            }
        } else {
            if (currentAudioDrawable != null) {
                currentAudioDrawable.stop();
                if (currentAudioDrawable == audioScoreDrawable) {
                    currentAudioDrawable.seekToFrame(currentAudioDrawable.getNumberOfFrames() - 1);
                } else {
                    currentAudioDrawable.seekToFrame(0);
                }
            }
        }
    }

    /**
     * Answer slots of a text sort. Slot i shows the content of sortAnswers[i], or its hint when
     * empty.
     */
    private CheckedTextView[] sortContents;
    private ImageView[] sortImageViews;
    protected CheckedTextView[] sortChoices;
    protected CheckedImageView[] sortImageChoices;
    /**
     * Slot i holds the item placed there, or null, and the array is sized to destination_sequence.
     * The order is right when every slot i holds the item whose index is i.
     */
    protected Exercise.ContentBean[] sortAnswers;
    /**
     * Position used to name the saved recording that the replay button plays.
     */
    protected int currentPosition;
    /**
     * Slot that the next tapped choice fills; it is drawn checked or with the selected background.
     */
    private int selectedIndex;

    private void renderSortType(Exercise exercise) {
        String subType = exercise.sub_type;
        if (subType.hashCode() == 829104 && subType.equals("")) {
            createTextSortView(exercise, false);
        } else if (subType.hashCode() == 712013 && subType.equals("")) {
            createTextSortView(exercise, true);
        } else if (subType.hashCode() == 719625 && subType.equals("")) {
            createImageSortView(exercise);
        }
    }

    /**
     * Builds the ordering view. The source items appear as slot hints or are played as audio, and
     * the destination items become tappable choices, up to six. Extra rows open by count: more
     * than 2 items shows rows 2 and 5, more than 4 also shows rows 3 and 6. With 5 items, for
     * example, both pairs are shown.
     */
    protected ViewGroup createTextSortView(final Exercise exercise, boolean sensitive) {
        ViewGroup layout = inflateLayout(sensitive ? R2.layout.layout_wx_text_sort2 : R2.layout.layout_wx_text_sort);
        TextView titleText = (TextView) layout.findViewById(R2.id.question_title);
        final ImageView referenceView = (ImageView) layout.findViewById(R2.id.question_reference);
        View referenceSpace = layout.findViewById(R2.id.question_reference_space);
        TextView nextBtn = (TextView) layout.findViewById(R2.id.sort_next);
        final ImageView resultView = (ImageView) layout.findViewById(R2.id.sort_result);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortSubmit(exercise, resultView);
            }
        });
        View layout2 = layout.findViewById(R2.id.layout2);
        View layout3 = layout.findViewById(R2.id.layout3);
        View layout5 = layout.findViewById(R2.id.layout5);
        View layout6 = layout.findViewById(R2.id.layout6);
        View[] indexViews = new View[] {
                layout.findViewById(R2.id.sort_index1),
                layout.findViewById(R2.id.sort_index2),
                layout.findViewById(R2.id.sort_index3),
                layout.findViewById(R2.id.sort_index4),
                layout.findViewById(R2.id.sort_index5),
                layout.findViewById(R2.id.sort_index6)
        };
        sortContents = new CheckedTextView[6];
        sortContents[0] = (CheckedTextView) layout.findViewById(R2.id.sort_content1);
        sortContents[1] = (CheckedTextView) layout.findViewById(R2.id.sort_content2);
        sortContents[2] = (CheckedTextView) layout.findViewById(R2.id.sort_content3);
        sortContents[3] = (CheckedTextView) layout.findViewById(R2.id.sort_content4);
        sortContents[4] = (CheckedTextView) layout.findViewById(R2.id.sort_content5);
        sortContents[5] = (CheckedTextView) layout.findViewById(R2.id.sort_content6);
        // Whether the sources are audio is decided by the first item alone.
        boolean audioSource = exercise.source_sequence.get(0).content_type.equals("");
        boolean hasReference = !TextUtils.isEmpty(exercise.question.reference);
        if (hasReference) {
            audioUrls.add(exercise.question.reference);
        }
        if (audioSource) {
            // each source audio is preceded by its number
            for (int i = 0; i < exercise.source_sequence.size(); i++) {
                // Number clips are added only when there is more than one item. With a reference
                // and three items, the playlist is reference, num1, item 1, num2, item 2, num3,
                // item 3.
                if (exercise.source_sequence.size() > 1 && i < 6) {
                    audioUrls.add(AUDIO_NUMBER_URLS[i]);
                }
                if (!TextUtils.isEmpty(exercise.source_sequence.get(i).content)) {
                    audioUrls.add(exercise.source_sequence.get(i).content);
                }
            }
        } else {
            // Text sources become hints: item i is the hint of slot i, so at most six fit.
            for (int i = 0; i < exercise.source_sequence.size(); i++) {
                Exercise.ContentBean bean = exercise.source_sequence.get(i);
                sortContents[i].setHintText(bean.content);
            }
        }
        if (hasReference || audioSource) {
            referenceView.setVisibility(View.VISIBLE);
            referenceSpace.setVisibility(View.VISIBLE);
            try {
                referenceDrawable = new GifDrawable(getResources(), R2.drawable.wx_interupt_audio_play);
                referenceView.setImageDrawable(referenceDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                referenceView.setImageResource(R2.drawable.wx_interupt_audio_play);
            }
            GuidePopup.dismissGuide();
            if (disposable != null)
                disposable.dispose();
            disposable = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            try {
                                GuidePopup.showGuideForView(getActivity(), referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            referenceDrawable.seekToFrame(0);
            referenceDrawable.stop();
            referenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSortAudio();
                }
            });
            // This playlist always autoplays; nonautomaticPlay is not checked here.
            playSortAudio();
        }
        sortChoices = new CheckedTextView[6];
        sortChoices[0] = (CheckedTextView) layout.findViewById(R2.id.sort_choice1);
        sortChoices[1] = (CheckedTextView) layout.findViewById(R2.id.sort_choice2);
        sortChoices[2] = (CheckedTextView) layout.findViewById(R2.id.sort_choice3);
        sortChoices[3] = (CheckedTextView) layout.findViewById(R2.id.sort_choice4);
        sortChoices[4] = (CheckedTextView) layout.findViewById(R2.id.sort_choice5);
        sortChoices[5] = (CheckedTextView) layout.findViewById(R2.id.sort_choice6);
        titleText.setText(exercise.question.text);
        sortAnswers = new Exercise.ContentBean[exercise.destination_sequence.size()];
        if (exercise.destination_sequence.size() > 2) {
            if (layout2 != null) {
                layout2.setVisibility(View.VISIBLE);
            }
            layout5.setVisibility(View.VISIBLE);
        }
        if (exercise.destination_sequence.size() > 4) {
            if (layout3 != null) {
                layout3.setVisibility(View.VISIBLE);
            }
            layout6.setVisibility(View.VISIBLE);
        }
        // Choice i and slot i open together, capped at six by the array length.
        for (int i = 0; i < exercise.destination_sequence.size() && i < sortChoices.length; i++) {
            final Exercise.ContentBean bean = exercise.destination_sequence.get(i);
            sortChoices[i].setVisibility(View.VISIBLE);
            sortChoices[i].setText(bean.content);
            sortChoices[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortChoiceClick((CheckedTextView) v, bean);
                }
            });
            sortContents[i].setLeftVisible(true);
            sortContents[i].setRightVisible(true);
            indexViews[i].setVisibility(View.VISIBLE);
            sortContents[i].setVisibility(View.VISIBLE);
            sortContents[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortContentClick(v, exercise);
                }
            });
        }
        // The first draw shows every slot empty, with slot 0 selected because resetState set
        // selectedIndex to 0.
        updateSortContents();
        return layout;
    }

    /**
     * Places each item in the slot equal to its own index, which is the correct order, and marks
     * every choice as used. Each index must be below the number of slots.
     */
    private void restoreSortAnswers(Exercise exercise) {
        for (int i = 0; i < exercise.destination_sequence.size() && i < sortChoices.length; i++) {
            Exercise.ContentBean bean = exercise.destination_sequence.get(i);
            sortChoices[i].setChecked(true);
            sortChoices[i].setBackgroundResource(R2.drawable.wx_answer_text_sort_checked_bg);
            sortAnswers[bean.index] = bean;
        }
        updateSortContents();
    }

    /**
     * The answer is right only when every slot is filled and slot i holds index i. The reported
     * answer is a JSON array of indexes with -1 for an empty slot: slots holding 1 and 0 and one
     * empty slot give [1,0,-1], which is wrong.
     */
    protected void onSortSubmit(Exercise exercise, ImageView resultView) {
        if (answerLocked)
            return;
        answerLocked = true;
        int[] answerIndexes = new int[sortAnswers.length];
        boolean right = true;
        for (int i = 0; i < sortAnswers.length; i++) {
            answerIndexes[i] = sortAnswers[i] == null ? -1 : sortAnswers[i].index;
            if (sortAnswers[i] == null || sortAnswers[i].index != i) {
                right = false;
            }
        }
        final String answer = new Gson().toJson(answerIndexes);
        TransitionSet set = new TransitionSet();
        set.addTransition(new com.transitionseverywhere.extra.Scale().addTarget(resultView));
        final boolean isRight = right;
        set.addListener(new Transition.TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                onAnswerResult(isRight, answer);
            }
        });
        TransitionManager.beginDelayedTransition((ViewGroup) resultView.getParent(), set);
        if (right) {
            callback.playSound("");
            resultView.setImageResource(R2.drawable.wx_exercise_right);
            resultView.setVisibility(View.VISIBLE);
        } else {
            callback.playSound("");
            resultView.setImageResource(R2.drawable.wx_exercise_wrong);
            resultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shares referenceDrawable with the single-clip helpers, so the one button animates through
     * the whole playlist.
     */
    private void playSortAudio() {
        currentAudioDrawable = referenceDrawable;
        playAudioList(audioUrls);
    }

    /**
     * Only visible slots are touched. A filled slot shows its item's content and an empty one gets
     * null, and only the selected slot is drawn checked.
     */
    protected void updateSortContents() {
        if (sortContents == null) {
            return;
        }
        for (int i = 0; i < sortContents.length; i++) {
            if (sortContents[i].getVisibility() == View.VISIBLE) {
                if (sortAnswers != null && sortAnswers.length > i && sortAnswers[i] != null) {
                    sortContents[i].setDisplayText(sortAnswers[i].content);
                } else {
                    sortContents[i].setDisplayText(null);
                }
                sortContents[i].setChecked(i == selectedIndex);
            }
        }
    }

    /**
     * Tapping a slot selects it and empties it. The removed item's choice is unchecked by matching
     * index, so it can be placed again. Tapping an empty slot only selects it.
     */
    protected void onSortContentClick(View view, Exercise exercise) {
        for (int i = 0; i < sortContents.length; i++) {
            if (sortContents[i] == view) {
                selectedIndex = i;
            }
        }
        Exercise.ContentBean bean = sortAnswers[selectedIndex];
        sortAnswers[selectedIndex] = null;
        for (int i = 0; i < exercise.destination_sequence.size(); i++) {
            if (bean != null && exercise.destination_sequence.get(i).index == bean.index) {
                sortChoices[i].setChecked(false);
                sortChoices[i].setBackgroundResource(R2.drawable.wx_answer_text_sort_bg);
            }
        }
        updateSortContents();
    }

    /**
     * Checking a choice puts its item into the selected slot; unchecking removes it from every
     * slot. Selection then moves to the first empty slot, or stays put when none is left. With
     * slots [A, empty, B] and slot 1 selected, tapping C gives [A, C, B] and slot 1 stays
     * selected.
     */
    protected void onSortChoiceClick(CheckedTextView view, Exercise.ContentBean bean) {
        if (view.isChecked()) {
            view.setChecked(false);
            view.setBackgroundResource(R2.drawable.wx_answer_text_sort_bg);
            updateSortAnswer(bean, false);
        } else {
            view.setChecked(true);
            view.setBackgroundResource(R2.drawable.wx_answer_text_sort_checked_bg);
            updateSortAnswer(bean, true);
        }
        selectFirstEmptySlot();
        updateSortContents();
    }

    private void selectFirstEmptySlot() {
        if (sortAnswers == null) {
            return;
        }
        for (int i = 0; i < sortAnswers.length; i++) {
            if (sortAnswers[i] == null) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Items are matched by reference. Adding writes the item into the selected slot and clears it
     * from any other slot, so an item occupies at most one slot.
     */
    private void updateSortAnswer(Exercise.ContentBean bean, boolean add) {
        if (sortAnswers == null) {
            return;
        }
        if (add) {
            // put the bean into the selected slot and remove it from any other slot
            for (int i = 0; i < sortAnswers.length; i++) {
                if (i == selectedIndex) {
                    sortAnswers[i] = bean;
                } else if (sortAnswers[i] == bean) {
                    sortAnswers[i] = null;
                }
            }
        } else {
            for (int i = 0; i < sortAnswers.length; i++) {
                if (sortAnswers[i] == bean) {
                    sortAnswers[i] = null;
                }
            }
        }
    }

    /**
     * The layout and the side padding follow the item count, with the larger dp value on large
     * screens. 3 items use the first layout with 40/30 dp. 2 items use the third with 75/50. More
     * than 4 use the second with 40/30. Counts of 1 or 4 use the third layout with 75/50 when any
     * source text reaches 15 characters, and the first with 20/15 otherwise; for example, 4 short
     * items on a normal screen get 15 dp.
     */
    protected ViewGroup createImageSortView(final Exercise exercise) {
        ViewGroup layout;
        int padding;
        if (exercise.destination_sequence.size() <= 4) {
            if (exercise.destination_sequence.size() == 3) {
                layout = inflateLayout(R2.layout.layout_wx_img_sort);
                padding = AppUtils.isLargeScreen(callback) ? AppUtils.dp2px(callback, 40.0F) : AppUtils.dp2px(callback, 30.0F);
            } else if (exercise.destination_sequence.size() == 2) {
                padding = AppUtils.isLargeScreen(callback) ? AppUtils.dp2px(callback, 75.0F) : AppUtils.dp2px(callback, 50.0F);
                layout = inflateLayout(R2.layout.layout_wx_img_sort3);
            } else if (hasLongContent(exercise.source_sequence, 15)) {
                layout = inflateLayout(R2.layout.layout_wx_img_sort3);
                padding = AppUtils.isLargeScreen(callback) ? AppUtils.dp2px(callback, 75.0F) : AppUtils.dp2px(callback, 50.0F);
            } else {
                padding = AppUtils.isLargeScreen(callback) ? AppUtils.dp2px(callback, 20.0F) : AppUtils.dp2px(callback, 15.0F);
                layout = inflateLayout(R2.layout.layout_wx_img_sort);
            }
        } else {
            layout = inflateLayout(R2.layout.layout_wx_img_sort2);
            padding = AppUtils.isLargeScreen(callback) ? AppUtils.dp2px(callback, 40.0F) : AppUtils.dp2px(callback, 30.0F);
        }
        TextView titleText = (TextView) layout.findViewById(R2.id.question_title);
        final ImageView referenceView = (ImageView) layout.findViewById(R2.id.question_reference);
        View referenceSpace = layout.findViewById(R2.id.question_reference_space);
        TextView nextBtn = (TextView) layout.findViewById(R2.id.sort_next);
        final ImageView resultView = (ImageView) layout.findViewById(R2.id.sort_result);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortSubmit(exercise, resultView);
            }
        });
        TextView[] sortTexts = new TextView[] {
                (TextView) layout.findViewById(R2.id.sort_text1),
                (TextView) layout.findViewById(R2.id.sort_text2),
                (TextView) layout.findViewById(R2.id.sort_text3),
                (TextView) layout.findViewById(R2.id.sort_text4),
                (TextView) layout.findViewById(R2.id.sort_text5),
                (TextView) layout.findViewById(R2.id.sort_text6)
        };
        sortImageViews = new ImageView[6];
        sortImageViews[0] = (ImageView) layout.findViewById(R2.id.sort_content1);
        sortImageViews[1] = (ImageView) layout.findViewById(R2.id.sort_content2);
        sortImageViews[2] = (ImageView) layout.findViewById(R2.id.sort_content3);
        sortImageViews[3] = (ImageView) layout.findViewById(R2.id.sort_content4);
        sortImageViews[4] = (ImageView) layout.findViewById(R2.id.sort_content5);
        sortImageViews[5] = (ImageView) layout.findViewById(R2.id.sort_content6);
        LinearLayout firstLine = (LinearLayout) layout.findViewById(R2.id.first_text_line_layout);
        LinearLayout secondLine = (LinearLayout) layout.findViewById(R2.id.second_text_line_layout);
        firstLine.setPadding(padding, 0, padding, 0);
        if (secondLine != null) {
            secondLine.setPadding(padding, 0, padding, 0);
        }
        // Audio sources build the same playlist as the text sort but with no reference clip, and
        // show the label of each item that has content. Autoplay here also ignores
        // nonautomaticPlay.
        if (exercise.source_sequence.get(0).content_type.equals("")) {
            for (int i = 0; i < exercise.source_sequence.size(); i++) {
                if (exercise.source_sequence.size() > 1 && i < 6) {
                    audioUrls.add(AUDIO_NUMBER_URLS[i]);
                }
                if (!TextUtils.isEmpty(exercise.source_sequence.get(i).content)) {
                    audioUrls.add(exercise.source_sequence.get(i).content);
                    sortTexts[i].setVisibility(View.VISIBLE);
                }
            }
            referenceView.setVisibility(View.VISIBLE);
            referenceSpace.setVisibility(View.VISIBLE);
            try {
                referenceDrawable = new GifDrawable(getResources(), R2.drawable.wx_interupt_audio_play);
                referenceView.setImageDrawable(referenceDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                referenceView.setImageResource(R2.drawable.wx_interupt_audio_play);
            }
            GuidePopup.dismissGuide();
            if (disposable != null)
                disposable.dispose();
            disposable = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            try {
                                GuidePopup.showGuideForView(getActivity(), referenceView, GuideInfo.PLAY_AUDIO_AGAIN);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            referenceDrawable.seekToFrame(0);
            referenceDrawable.stop();
            referenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSortAudio();
                }
            });
            playSortAudio();
        } else {
            // Text sources are written into the labels, item i into label i.
            for (int i = 0; i < exercise.source_sequence.size(); i++) {
                Exercise.ContentBean bean = exercise.source_sequence.get(i);
                sortTexts[i].setText(bean.content);
                sortTexts[i].setVisibility(View.VISIBLE);
            }
        }
        sortImageChoices = new CheckedImageView[6];
        sortImageChoices[0] = (CheckedImageView) layout.findViewById(R2.id.sort_choice1);
        sortImageChoices[1] = (CheckedImageView) layout.findViewById(R2.id.sort_choice2);
        sortImageChoices[2] = (CheckedImageView) layout.findViewById(R2.id.sort_choice3);
        sortImageChoices[3] = (CheckedImageView) layout.findViewById(R2.id.sort_choice4);
        sortImageChoices[4] = (CheckedImageView) layout.findViewById(R2.id.sort_choice5);
        sortImageChoices[5] = (CheckedImageView) layout.findViewById(R2.id.sort_choice6);
        titleText.setText(exercise.question.text);
        sortAnswers = new Exercise.ContentBean[exercise.destination_sequence.size()];
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R2.drawable.wx_default_icon)
                .error(R2.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .dontAnimate();
        // With more than four items, choices 5 and 6 start invisible, not gone. The loop below
        // reveals the ones in use, so an unused sixth still keeps its space.
        if (exercise.destination_sequence.size() > 4) {
            sortImageChoices[4].setVisibility(View.INVISIBLE);
            sortImageChoices[5].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < exercise.destination_sequence.size() && i < sortImageChoices.length; i++) {
            final Exercise.ContentBean bean = exercise.destination_sequence.get(i);
            sortImageChoices[i].setVisibility(View.VISIBLE);
            Glide.with(callback)
                    .load(bean.content)
                    .apply(requestOptions)
                    .into(sortImageChoices[i]);
            sortImageChoices[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortImageChoiceClick((CheckedImageView) v, bean);
                }
            });
            sortImageViews[i].setVisibility(View.VISIBLE);
            sortImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortImageClick(v, exercise);
                }
            });
        }
        updateSortImages();
        return layout;
    }

    /**
     * Returns true on the first item whose content is at least minLength long; a 15-character item
     * with minLength 15 counts.
     */
    private boolean hasLongContent(List<Exercise.ContentBean> list, int minLength) {
        for (int i = 0; i < list.size(); i++) {
            Logger2.debug("tester content.length =  " + list.get(i).content.length());
            if (list.get(i).content.length() >= minLength) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same restore as the text sort, applied to the image choices and slots.
     */
    private void restoreImageSortAnswers(Exercise exercise) {
        for (int i = 0; i < exercise.destination_sequence.size() && i < sortImageChoices.length; i++) {
            Exercise.ContentBean bean = exercise.destination_sequence.get(i);
            sortImageChoices[i].setChecked(true);
            sortImageChoices[i].setBackgroundResource(R2.drawable.wx_answer_text_sort_checked_bg);
            sortAnswers[bean.index] = bean;
        }
        updateSortImages();
    }

    /**
     * Reloads the image of every visible, filled slot through Glide and clears the others. Only
     * the selected slot gets the highlighted background. Null entries are skipped for layouts that
     * lack some slot ids.
     */
    protected void updateSortImages() {
        if (sortImageViews == null) {
            return;
        }
        Logger2.debug("sortImageViews 长度 :" + sortImageViews.length);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R2.drawable.wx_default_icon)
                .error(R2.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform()
                .dontAnimate();
        for (int i = 0; i < sortImageViews.length; i++) {
            if (sortImageViews[i] != null) {
                if (sortImageViews[i].getVisibility() == View.VISIBLE && sortAnswers != null && sortAnswers[i] != null) {
                    Glide.with(callback)
                            .load(sortAnswers[i].content)
                            .apply(requestOptions)
                            .into(sortImageViews[i]);
                } else {
                    sortImageViews[i].setImageDrawable(null);
                }
                if (i == selectedIndex) {
                    sortImageViews[i].setBackgroundResource(R2.drawable.wx_sort_img_select_bg);
                } else {
                    sortImageViews[i].setBackgroundResource(R2.drawable.wx_sort_img_normal_bg);
                }
            }
        }
    }

    /**
     * Same as the text slot tap, except the item is taken and cleared inside the matching loop.
     */
    protected void onSortImageClick(View view, Exercise exercise) {
        Exercise.ContentBean bean = null;
        for (int i = 0; i < sortImageViews.length; i++) {
            if (sortImageViews[i] == view) {
                selectedIndex = i;
                bean = sortAnswers[i];
                sortAnswers[i] = null;
            }
        }
        for (int i = 0; i < exercise.destination_sequence.size(); i++) {
            if (bean != null && exercise.destination_sequence.get(i).index == bean.index) {
                sortImageChoices[i].setChecked(false);
                sortImageChoices[i].setBackgroundResource(R2.drawable.wx_answer_text_sort_bg);
            }
        }
        updateSortImages();
    }

    /**
     * Same toggle and selection rule as onSortChoiceClick, redrawn with updateSortImages.
     */
    protected void onSortImageChoiceClick(CheckedImageView view, Exercise.ContentBean bean) {
        if (view.isChecked()) {
            view.setChecked(false);
            view.setBackgroundResource(R2.drawable.wx_answer_text_sort_bg);
            updateSortAnswer(bean, false);
        } else {
            view.setChecked(true);
            view.setBackgroundResource(R2.drawable.wx_answer_text_sort_checked_bg);
            updateSortAnswer(bean, true);
        }
        selectFirstEmptySlot();
        updateSortImages();
    }
}
