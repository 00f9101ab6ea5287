/*
 * Shows a finished exercise set in read-only review form. A horizontal strip of numbered tabs,
 * colored green or red by each review's correct flag, picks which ExerciseReviewBean is rendered,
 * and the left and right buttons step through the same strip. Selecting a tab updates the
 * adapter's selectedIndex and calls setPosition, which stops audio, resets state and hands the
 * review's content to the base class for rendering. The create… overrides let the base build each
 * exercise type, then mark the correct option, the learner's my_answer and a right or wrong icon,
 * hide submit and input controls, and add the analysis text. currentReview is the state these
 * overrides share, so it must be set before rendering starts.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.view.RxView;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.Exercise.ContentBean;
import com.jalrorix.wangxiao.bean.Exercise.OptionsBean;
import com.jalrorix.wangxiao.bean.ExerciseReview.ExerciseReviewBean;
import com.jalrorix.wangxiao.view.AudioScoreView;
import com.jalrorix.wangxiao.view.CheckedImageView;
import com.jalrorix.wangxiao.view.CheckedTextView;
import com.jalrorix.wangxiao.view.LabelView;
import com.jalrorix.game.MathView;
import com.jalrorix.wangxiao.view.SquareTextView;
import com.jalrorix.game.TextInputView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ExerciseReviewFragment extends BaseExerciseFragment {
    /**
     * Reviews in tab order; tab i shows reviews.get(i).
     */
    private List<ExerciseReviewBean> reviews;
    /**
     * Index into reviews of the review being shown; a value past the end empties the content area
     * instead of rendering.
     */
    private int position;
    private RecyclerView recyclerView;
    /**
     * The review being rendered. showCurrentReview sets it before renderExercise so the create…
     * overrides can read my_answer and correct.
     */
    private ExerciseReviewBean currentReview;

    /**
     * Only stores the list. It must run before onViewCreated or setPosition, because
     * showCurrentReview reads reviews.size().
     */
    public void setReviews(List<ExerciseReviewBean> reviews) {
        this.reviews = reviews;
    }

    /**
     * Stores the index and re-renders at once; the tab adapter calls this on every selection
     * change, so reviews and the content container must already be set.
     */
    public void setPosition(int position) {
        this.position = position;
        showCurrentReview();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exercise_review, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup contentContainer = (ViewGroup) view.findViewById(R.id.exercise_frame);
        recyclerView = (RecyclerView) view.findViewById(R.id.index_scroll_view);
        // callback serves as the Context for the layout manager, so it must be non-null by the
        // time the view is created.
        recyclerView.setLayoutManager(new LinearLayoutManager(callback, LinearLayoutManager.HORIZONTAL, false));
        final TabAdapter adapter = new TabAdapter();
        recyclerView.setAdapter(adapter);

        // Both buttons feed one stream, and throttleFirst passes only the first click in any
        // one-second window from either button, so three fast taps on right advance by one tab.
        View left = view.findViewById(R.id.index_left);
        View right = view.findViewById(R.id.index_right);
        // 0: previous item, 1: next item
        RxView.clicks(left).map(v -> 0).mergeWith(RxView.clicks(right).map(v -> 1))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread()).
                subscribe(o -> {
                    adapter.moveSelection(o == 1);
                });

        // showCurrentReview uses getContentContainer(), so the container has to be set first.
        setContentContainer(contentContainer);
        // Renders the review at the current position, which is 0 unless setPosition was called
        // earlier.
        showCurrentReview();
    }

    /**
     * Stops any ExoUtil playback first so audio from the previous review does not keep playing.
     * With 3 reviews, position 3 gives 3 > 2 and the container is cleared; with an empty list, 0 >
     * -1, so nothing is shown.
     */
    private void showCurrentReview() {
        if (callback != null) {
            callback.getExoUtil().stop();
        }
        if (position > reviews.size() - 1) {
            getContentContainer().removeAllViews();
            return;
        }
        resetState();
        currentReview = reviews.get(position);
        // content is the Exercise to draw; the overrides below read currentReview while it is
        // built.
        renderExercise(currentReview.content);
    }

    @Override
    protected void renderByType(Exercise exercise) {
        super.renderByType(exercise);
        showAnalysis(exercise.answer_analyse);
    }

    /**
     * Inflates the analysis layout through inflateLayout and fills its text; a null or empty
     * answer_analyse shows a fixed placeholder message instead.
     */
    private void showAnalysis(String answer_analyse) {
        View view = inflateLayout(R.layout.layout_exercise_review_analyse);
        TextView tv = (TextView) view.findViewById(R.id.exercise_analyse);
        if (TextUtils.isEmpty(answer_analyse)) {
            tv.setText("本题暂无解析内容");
        } else {
            tv.setText(answer_analyse);
        }
    }

    /**
     * Empty, like the other answer handlers below: in review, picking a choice, submitting or
     * tapping sort items changes nothing.
     */
    @Override
    protected void onChoiceSelected(OptionsBean optionsBean, View v, ImageView resultIcon, int retryCount) {

    }

    @Override
    protected void onSortSubmit(Exercise exercise, ImageView resultIcon) {

    }

    /**
     * One numbered tab; its click passes the holder to the owning adapter so the adapter can read
     * the holder's current position.
     */
    private static class TabViewHolder extends RecyclerView.ViewHolder {
        TabAdapter adapter;
        SquareTextView textView;

        TabViewHolder(View itemView, TabAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            textView = (SquareTextView) itemView.findViewById(R.id.text);

            textView.setOnClickListener(v -> adapter.onTabClicked(this));
        }
    }

    /**
     * One tab per review. selectedIndex is the highlighted tab and starts at 0, matching
     * position's default, so the first tab is highlighted on first display.
     */
    private class TabAdapter extends RecyclerView.Adapter<TabViewHolder> {
        int selectedIndex;

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            bindTabView(holder, position);
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTabView(parent, viewType);
        }

        public TabViewHolder createTabView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wx_tab_index_item, parent, false);
            return new TabViewHolder(itemView, this);
        }

        /**
         * Tabs are labeled from 1, so position 0 shows "1". The background combines the review's
         * correct color with the selected or normal state.
         */
        public void bindTabView(TabViewHolder holder, int position) {
            holder.textView.setText(String.valueOf(position + 1));
            boolean selected = position == selectedIndex;
            setIndexBackground(holder.textView, selected, reviews.get(position).correct);
        }

        @Override
        public int getItemCount() {
            // reviews stays null until setReviews, and then the strip is simply empty.
            return reviews == null ? 0 : reviews.size();
        }

        /**
         * Plays a click sound, then selects the holder's current adapter position rather than the
         * position it was first bound at.
         */
        private void onTabClicked(TabViewHolder holder) {
            callback.playSound("08公布结果-答案解析点题.mp3");
            selectItem(holder.getAdapterPosition());
        }

        /**
         * Clicking the selected tab again returns early, so the review is not re-rendered. Both
         * the old and the new tab are rebound so only the new one shows the selected background;
         * moving from 2 to 4 refreshes items 2 and 4, then setPosition(4) renders reviews.get(4).
         */
        private void selectItem(int newIndex) {
            if (selectedIndex == newIndex) {
                return;
            }
            int oldIndex = selectedIndex;
            selectedIndex = newIndex;

            notifyItemChanged(oldIndex);
            notifyItemChanged(selectedIndex);

            setPosition(newIndex);
        }

        /**
         * Steps one tab and scrolls it into view. Next is clamped to the last index and to at
         * least 0; previous is clamped to at least 0. With 5 reviews at index 4, next gives min(5,
         * 4) = 4, which selectItem ignores; at index 0, previous gives max(-1, 0) = 0.
         */
        private void moveSelection(boolean next) {
            if (next) {
                selectItem(Math.max(Math.min(selectedIndex + 1, reviews.size() - 1), 0));
            } else {
                selectItem(Math.max(selectedIndex - 1, 0));
            }

            recyclerView.scrollToPosition(selectedIndex);
        }

        /**
         * currentCorrect chooses green or red; selected chooses the select or the normal drawable
         * of that color.
         */
        private void setIndexBackground(View view, boolean selected, boolean currentCorrect) {
            if (currentCorrect) {
                view.setBackgroundResource(selected ? R.drawable.wx_image_index_green_select : R.drawable.wx_image_index_green_normal);
            } else {
                view.setBackgroundResource(selected ? R.drawable.wx_image_index_red_select : R.drawable.wx_image_index_red_normal);
            }
        }
    }

    @Override
    protected void onSortImageChoiceClick(CheckedImageView cv, ContentBean choice) {

    }

    @Override
    protected void onSortChoiceClick(CheckedTextView tv, ContentBean sort) {

    }

    @Override
    protected void onSortContentClick(View v, Exercise exercise) {

    }

    @Override
    protected void onSortImageClick(View v, Exercise exercise) {

    }

    @Override
    protected void onTextInputSubmit(ImageView resultIcon) {

    }

    @Override
    protected void onMathInputSubmit(ImageView resultIcon) {

    }

    @Override
    protected ViewGroup createQuestionView(Exercise exercise, int type) {
        ViewGroup questionContainer = super.createQuestionView(exercise, type);
        questionContainer.findViewById(R.id.top_padding_space).setVisibility(View.GONE);
        return questionContainer;
    }

    @Override
    protected ViewGroup createTextChoices(Exercise exercise) {
        ViewGroup choicesContainer = super.createTextChoices(exercise);
        View[] choices = new View[]{
                choicesContainer.findViewById(R.id.choice1),
                choicesContainer.findViewById(R.id.choice2),
                choicesContainer.findViewById(R.id.choice3),
                choicesContainer.findViewById(R.id.choice4)
        };
        ImageView[] icons = new ImageView[]{
                (ImageView) choicesContainer.findViewById(R.id.choice1_result),
                (ImageView) choicesContainer.findViewById(R.id.choice2_result),
                (ImageView) choicesContainer.findViewById(R.id.choice3_result),
                (ImageView) choicesContainer.findViewById(R.id.choice4_result)
        };
        List<OptionsBean> options = exercise.options;
        for (int i = 0; i < options.size(); i++) {
            OptionsBean bean = options.get(i);
            if (bean.is_correct) {
                // 正确答案
                icons[i].setImageResource(R.drawable.wx_exercise_right);
                icons[i].setVisibility(View.VISIBLE);
                choices[i].setBackgroundResource(R.drawable.wx_choice_right_bg);
                highlightChoiceGroup((ViewGroup) choices[i]);
            } else {
                if (bean.content.equals(currentReview.my_answer)) {
                    // 错误答案
                    icons[i].setImageResource(R.drawable.wx_exercise_wrong);
                    icons[i].setVisibility(View.VISIBLE);
                    choices[i].setBackgroundResource(R.drawable.wx_choice_wrong_bg);
                    highlightChoiceGroup((ViewGroup) choices[i]);
                } else {
                    choices[i].setBackgroundResource(R.drawable.wx_text_choice_bg);
                }
            }
        }
        return choicesContainer;
    }

    @Override
    protected ViewGroup createJudgeChoices(Exercise exercise) {
        ViewGroup choicesContainer = super.createJudgeChoices(exercise);
        List<OptionsBean> options = exercise.options;
        TextView[] choices = new TextView[]{
                (TextView) choicesContainer.findViewById(R.id.choice1),
                (TextView) choicesContainer.findViewById(R.id.choice2),
        };
        ImageView[] icons = new ImageView[]{
                (ImageView) choicesContainer.findViewById(R.id.choice1_result),
                (ImageView) choicesContainer.findViewById(R.id.choice2_result),
        };
        for (int i = 0; i < options.size(); i++) {
            OptionsBean bean = options.get(i);
            if (bean.is_correct) {
                // 正确答案
                icons[i].setImageResource(R.drawable.wx_exercise_right);
                icons[i].setVisibility(View.VISIBLE);
                choices[i].setBackgroundResource(R.drawable.wx_choice_right_bg2);
            } else {
                if (bean.content.equals(currentReview.my_answer)) {
                    // 错误答案
                    icons[i].setImageResource(R.drawable.wx_exercise_wrong);
                    icons[i].setVisibility(View.VISIBLE);
                    choices[i].setBackgroundResource(R.drawable.wx_choice_wrong_bg2);
                } else {
                    choices[i].setBackgroundResource(R.drawable.wx_text_choice_judge_bg);
                }
            }
        }
        return choicesContainer;
    }

    @Override
    protected ViewGroup createImageChoices(Exercise exercise) {
        ViewGroup choicesContainer = super.createImageChoices(exercise);
        List<OptionsBean> options = exercise.options;
        View[] choices = new View[]{
                choicesContainer.findViewById(R.id.choice1),
                choicesContainer.findViewById(R.id.choice2),
                choicesContainer.findViewById(R.id.choice3),
                choicesContainer.findViewById(R.id.choice4)
        };
        ImageView[] icons = new ImageView[]{
                (ImageView) choicesContainer.findViewById(R.id.choice1_result),
                (ImageView) choicesContainer.findViewById(R.id.choice2_result),
                (ImageView) choicesContainer.findViewById(R.id.choice3_result),
                (ImageView) choicesContainer.findViewById(R.id.choice4_result)
        };
        for (int i = 0; i < options.size(); i++) {
            OptionsBean bean = options.get(i);
            if (bean.is_correct) {
                // 正确答案
                icons[i].setImageResource(R.drawable.wx_exercise_right);
                icons[i].setVisibility(View.VISIBLE);
                choices[i].setBackgroundResource(R.drawable.wx_choice_right_bg);
            } else {
                if (bean.content.equals(currentReview.my_answer)) {
                    // 错误答案
                    icons[i].setImageResource(R.drawable.wx_exercise_wrong);
                    icons[i].setVisibility(View.VISIBLE);
                    choices[i].setBackgroundResource(R.drawable.wx_choice_wrong_bg);
                } else {
                    choices[i].setBackgroundResource(R.drawable.wx_text_choice_bg);
                }
            }
        }
        return choicesContainer;
    }

    @Override
    protected void createAudioScore(Exercise exercise) {
        ViewGroup audioScoreContainer = inflateLayout(R.layout.layout_wx_audio_score);
        AudioScoreView audioBtn = (AudioScoreView) audioScoreContainer.findViewById(R.id.audio_socre_btn);
        View playBg = audioScoreContainer.findViewById(R.id.audio_socre_play_bg);
        View resultBg = audioScoreContainer.findViewById(R.id.audio_socre_result_bg);
        ImageView playImg = (ImageView) audioScoreContainer.findViewById(R.id.audio_socre_play_img);
        audioScoreContainer.findViewById(R.id.audio_score_voice_line).setVisibility(View.GONE);
        playBg.setVisibility(View.VISIBLE);
        resultBg.setVisibility(View.VISIBLE);
        audioScoreContainer.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        audioScoreContainer.findViewById(R.id.audio_score_submit).setVisibility(View.GONE);
        audioScoreContainer.findViewById(R.id.audio_score_tips).setVisibility(View.GONE);
        // saved recordings, keyed by exercise id
        final HashMap<String, String> scores = PrefUtils.getAudioScoreRecords(callback);
        // The play circle becomes active only when a saved record exists for this exercise id and
        // its file exists. The stored value is parsed as an int to find the file, and it is parsed
        // again on each click.
        if (scores != null && scores.get(String.valueOf(exercise.id)) != null && getAudioScoreFile(exercise, Integer.parseInt(scores.get(String.valueOf(exercise.id)))).exists()) {
            playBg.setBackgroundResource(R.drawable.wx_audio_score_circle_bg);
            playBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSavedAudioScore(exercise, Integer.parseInt(scores.get(String.valueOf(exercise.id))));
                }
            });
        } else {
            playBg.setBackgroundResource(R.drawable.wx_audio_score_circle_gray_bg);
        }
        // Uses the animated GIF when it loads; otherwise the plain resource is set on the image.
        try {
            audioScoreDrawable = new pl.droidsonroids.gif.GifDrawable(getResources(), R.drawable.wx_audio_score_play);
            playImg.setImageDrawable(audioScoreDrawable);
        } catch (Exception e) {
            e.printStackTrace();
            playImg.setImageResource(R.drawable.wx_audio_score_play);
        }
        // Seeking to the last frame and stopping leaves the animation still on its final frame
        // instead of playing.
        audioScoreDrawable.seekToFrame(audioScoreDrawable.getNumberOfFrames() - 1);
        audioScoreDrawable.stop();
        audioBtn.setEnabled(false);
        final LabelView resultText = (LabelView) audioScoreContainer.findViewById(R.id.audio_socre_result_text);
        // my_answer holds the score text here, and an empty value shows "0". The circle is green
        // when the review is correct and red otherwise.
        resultText.setText(TextUtils.isEmpty(currentReview.my_answer) ? "0" : currentReview.my_answer);
        resultBg.setBackgroundResource(currentReview.correct ? R.drawable.wx_audio_score_circle_green_bg : R.drawable.wx_audio_score_circle_red_bg);
    }

    @Override
    protected ViewGroup createTextSortView(Exercise exercise, boolean hasImage) {
        ViewGroup sortContainer = super.createTextSortView(exercise, hasImage);
        final ImageView resultIcon = (ImageView) sortContainer.findViewById(R.id.sort_result);
        View btnNext = sortContainer.findViewById(R.id.sort_next);
        btnNext.setVisibility(View.GONE);
        if (currentReview.correct) {
            resultIcon.setImageResource(R.drawable.wx_exercise_right);
            resultIcon.setVisibility(View.VISIBLE);
        } else {
            resultIcon.setImageResource(R.drawable.wx_exercise_wrong);
            resultIcon.setVisibility(View.VISIBLE);
        }
        Type type = new TypeToken<int[]>() {
        }.getType();
        // my_answer is read as a JSON int array of content indices. Gson returns null for null or
        // empty input, and then sortAnswers is left untouched.
        int[] sortAnswerReview = new Gson().fromJson(currentReview.my_answer, type);
        if (sortAnswerReview != null) {
            int p;
            ContentBean result;
            // Slot i gets the content whose index equals entry i, so [2,0,1] puts the bean with
            // index 2 first. Entries past sortAnswers.length are dropped, and an index with no
            // match leaves null in its slot.
            for (int i = 0; i < sortAnswerReview.length; i++) {
                p = sortAnswerReview[i];
                result = findContentByIndex(exercise, p);
                if (i < sortAnswers.length) {
                    sortAnswers[i] = result;
                }
            }
        }
        // Redraws the sort slots from sortAnswers so the restored order is displayed.
        updateSortContents();
        return sortContainer;
    }

    /**
     * Linear search of destination_sequence for the first bean whose index field equals p,
     * returning null when none matches. p is that field, not a list position.
     */
    private ContentBean findContentByIndex(Exercise exercise, int p) {
        ContentBean bean;
        int index;
        for (int i = 0; i < exercise.destination_sequence.size(); i++) {
            bean = exercise.destination_sequence.get(i);
            index = bean.index;
            if (index == p) {
                return bean;
            }
        }
        return null;
    }

    @Override
    protected ViewGroup createImageSortView(Exercise exercise) {
        ViewGroup sortContainer = super.createImageSortView(exercise);
        final ImageView resultIcon = (ImageView) sortContainer.findViewById(R.id.sort_result);
        View btnNext = sortContainer.findViewById(R.id.sort_next);
        btnNext.setVisibility(View.GONE);
        if (currentReview.correct) {
            resultIcon.setImageResource(R.drawable.wx_exercise_right);
            resultIcon.setVisibility(View.VISIBLE);
        } else {
            resultIcon.setImageResource(R.drawable.wx_exercise_wrong);
            resultIcon.setVisibility(View.VISIBLE);
        }
        Type type = new TypeToken<int[]>() {
        }.getType();
        int[] sortAnswerReview = new Gson().fromJson(currentReview.my_answer, type);
        if (sortAnswerReview != null) {
            int p;
            ContentBean result;
            for (int i = 0; i < sortAnswerReview.length; i++) {
                p = sortAnswerReview[i];
                result = findContentByIndex(exercise, p);
                if (i < sortAnswers.length) {
                    sortAnswers[i] = result;
                }
            }
        }
        updateSortImages();
        return sortContainer;
    }

    @Override
    protected void createTextInputView(Exercise exercise, boolean hasImage) {
        ViewGroup inputContainer = inflateLayout(R.layout.layout_wx_input2);
        TextInputView inputView = (TextInputView) inputContainer.findViewById(R.id.question_text_input);
        ImageView resultIcon = (ImageView) inputContainer.findViewById(R.id.input_result);
        if (currentReview.correct) {
            resultIcon.setImageResource(R.drawable.wx_exercise_right);
            resultIcon.setVisibility(View.VISIBLE);
        } else {
            resultIcon.setImageResource(R.drawable.wx_exercise_wrong);
            resultIcon.setVisibility(View.VISIBLE);
        }
        // Template priority is the learner's my_answer, then question.input, then question.attach
        // when attach_type is "文字". If none applies, no template is set.
        if (!TextUtils.isEmpty(currentReview.my_answer)) {
            inputView.setTemplate(currentReview.my_answer, hasImage);
        } else if (!TextUtils.isEmpty(exercise.question.input)) {
            inputView.setTemplate(exercise.question.input, hasImage);
        } else if (!TextUtils.isEmpty(exercise.question.attach) && exercise.question.attach_type.equals("文字")) {
            inputView.setTemplate(exercise.question.attach, hasImage);
        }
    }

    @Override
    protected ViewGroup createMathInputView(Exercise exercise) {
        ViewGroup mathInputContainer = super.createMathInputView(exercise);
        mathInputContainer.findViewById(R.id.keyboard_layout).setVisibility(View.GONE);
        MathView mathView = (MathView) mathInputContainer.findViewById(R.id.question_math_input);
        ImageView resultIcon = (ImageView) mathInputContainer.findViewById(R.id.input_result);
        if (currentReview.correct) {
            resultIcon.setImageResource(R.drawable.wx_exercise_right);
            resultIcon.setVisibility(View.VISIBLE);
        } else {
            resultIcon.setImageResource(R.drawable.wx_exercise_wrong);
            resultIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(currentReview.my_answer)) {
            mathView.setText(currentReview.my_answer);
        }
        return mathInputContainer;
    }
}
