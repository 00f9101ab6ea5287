/*
 * Drives the sentence evaluation list of an EvaluationActivity: each row shows a prompt, plays its
 * reference audio or the user's recording, records while the microphone is held, and shows scores
 * once a result exists. Data comes from the activity (exercises, result beans, mode flags,
 * remaining trial count), and user actions go back to it through startEval, stopEngine,
 * cancelEngine, play and startUpload. Player and recorder events come back through
 * refreshPlayState, onPlaybackError, updateVolume and resetRecord, which find rows in holders by
 * position. How a row looks depends on whether its bean exists, whether the activity is buyable,
 * and whether expertMode is set.
 */
package com.example.evaluation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.example.evaluation.model.Exercise;
import com.example.evaluation.model.SentenceBean;
import com.example.evaluation.model.WordBean;
import com.example.evaluation.view.RecordView;
import com.example.evaluation.view.WordScrollView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.jalrorix.commonlib.dialog.DialogUtil;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;

import java.util.List;

/**
 * Lists one row per exercise, followed by a single commit row at the end. Sentence holders are
 * cached by position in holders so player, recorder and mode callbacks can update a visible row
 * without rebinding. A slot is cleared when its holder is bound to another position.
 */
class SentenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host activity. It supplies data, mode flags, the player and the engine, and it receives
     * every user action from the rows.
     */
    private EvaluationActivity activity;
    /**
     * Results indexed like exercises; a null slot means that sentence has not been evaluated yet
     * and selects the unscored layout.
     */
    private SentenceBean[] beans;
    private List<Exercise.ExercisesBean> exercises;
    private int defaultTextColor;//默认字体颜色
    /**
     * Sentence holder currently bound to each exercise position. It has exercises.size() slots, so
     * the commit row has none, and a slot is null when no holder is cached for that position.
     */
    private RecyclerView.ViewHolder[] holders;
    /**
     * Position of the row whose microphone was last pressed; updateVolume draws the waveform into
     * this row.
     */
    private int clickPosition;
    private final int defaultMode = 0;
    /**
     * Position passed to the previous refreshPlayState call, used to reset icons on the row that
     * played before; -1 means none.
     */
    private int lastClickPosition = -1;//上次点击时index

    SentenceAdapter(Context context) {
        // The context must be an EvaluationActivity, or this cast throws.
        activity = (EvaluationActivity) context;
        // Read once and reused whenever the record prompt is restored to its idle text.
        defaultTextColor = activity.getResources().getColor(R.color.evaluation_hint_color);
        beans = activity.getSentenceResults();
        exercises = activity.getExercise().getExercises();
        // The runtime array type is SentenceHolder[], so only sentence holders can be stored even
        // though the field uses the base type.
        holders = new SentenceHolder[exercises.size()];
    }

    @Override
    public int getItemViewType(int position) {
        // Example with five exercises: positions 0 to 4 are sentence rows (type 0), and position 5
        // is the commit row (type 1).
        return position == exercises.size() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 inflates a sentence row; any other value inflates a commit row.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.evaluation_layout_sentence, parent, false);
            return new SentenceHolder(view);
        } else {
            View view = inflater.inflate(R.layout.evaluation_layout_commit, parent, false);
            return new CommitHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only sentence rows are bound here; the commit row is left as it was created.
        if (getItemViewType(position) == 0) {
            bindSentence((SentenceHolder) holder, position);
            // A recycled holder may still sit in the slot of its old position. Clearing that slot
            // first keeps callbacks for the old position away from a row that now shows another
            // sentence. Example: a holder in slot 2 rebound to position 7 leaves slot 2 null and
            // slot 7 holding it.
            for (int i = 0; i < holders.length; i++) {
                if (holders[i] == holder) {
                    holders[i] = null;
                }
            }
            holders[position] = holder;
        }
    }

    /**
     * Sets each part of a sentence row again because holders are reused: the prompt, the
     * reference-audio icon, and then either the scored layout when a bean exists or the unscored
     * layout with the mode hint.
     */
    private void bindSentence(SentenceHolder holder, int position) {
        SentenceBean bean = beans[position];
        holder.tvSentence.setText(exercises.get(position).getQuestion().getContent_display());

        // An empty audio path gets the greyed icon, and a click then shows the no-audio hint from
        // onClick.
        if (TextUtils.isEmpty(exercises.get(position).getQuestion().getAudio())) {//无音频 显示灰图
            holder.ivAiRead.setImageResource(R.drawable.evaluation_ai_no_audio);
        } else {
            holder.ivAiRead.setImageResource(R.drawable.evaluation_ai_default);
        }

        //布局内容
        if (bean != null) {//进行过评测 显示评测成绩
            holder.llNormalScore.setVisibility(View.VISIBLE);

            // A buyable activity always shows the expert scores and removes the mode area with
            // GONE.
            if (activity.isBuyable()) {//显示专家模式
                holder.llModeNormal.setVisibility(View.GONE);
                holder.llExpertScore.setVisibility(View.VISIBLE);
            } else {//非专家模式 可切换
                // Only in standard mode are the switch label and hint reset here; the hint shows
                // the remaining trial count for a logged-in user while it is above zero.
                if (!activity.expertMode) {//标准模式
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.evaluation_switch_default);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.tvModeSwitch.setCompoundDrawables(drawable, null, null, null);
                    holder.tvModeSwitch.setText("标准模式");
                    if (AppUtils.isLoggedIn(activity)) {
                        if (activity.getRemainCount() > 0) {
                            SimplifySpanBuild spanBuilder = new SimplifySpanBuild(activity, holder.tvModeHint);
                            int color = activity.getResources().getColor(R.color.theme_color);
                            spanBuilder
                                    .append("点击切换")
                                    .append(new SpecialTextUnit("专家模式").setTextColor(color))
                                    .append("，还有")
                                    .append(new SpecialTextUnit("" + activity.getRemainCount()).setTextColor(color))
                                    .append("次体验机会");
                            holder.tvModeHint.setText(spanBuilder.build());
                        } else {
                            holder.tvModeHint.setText("您的专家模式体验次数已用完");
                        }
                    }
                }
                // INVISIBLE keeps the hidden panel's space in the layout, unlike the GONE used in
                // the buyable case.
                holder.llModeNormal.setVisibility(activity.expertMode ? View.INVISIBLE : View.VISIBLE);
                holder.llExpertScore.setVisibility(activity.expertMode ? View.VISIBLE : View.INVISIBLE);
            }

            //评测录音
            if (bean.getMp3Path() != null) {
                // The play-recording icon appears only when the bean has a recorded file path.
                holder.ivNormalRead.setVisibility(View.VISIBLE);
            } else {
                holder.ivNormalRead.setVisibility(View.INVISIBLE);
            }

            //综合
            int overall = bean.getOverall();
            // One overall value sets the grade text, its color and the comment. For example, 72
            // gets the middle comment from getScoreComment.
            int overallColor = activity.getScoreColor(overall);
            holder.tvNormalScore.setTextColor(overallColor);
            holder.tvNormalScore.setText(activity.getScoreGrade(overall));
            holder.tvNormalComment.setTextColor(overallColor);
            String comment = getScoreComment(overall);
            holder.tvNormalComment.setText(comment);

            int fluency = bean.getFluency();
            int fluencyColor = activity.getScoreColor(fluency);
            int integrity = bean.getIntegrity();
            int integrityColor = activity.getScoreColor(integrity);
            int rhythm = bean.getRhythm();
            int rhythmColor = activity.getScoreColor(rhythm);
            // The three sub-scores appear as numbers, each colored by its own value through
            // getScoreColor.
            SimplifySpanBuild spanBuilder = new SimplifySpanBuild(activity, holder.tvExpertScore);
            spanBuilder
                    .append("流畅度：")
                    .append(new SpecialTextUnit("" + fluency).setTextColor(fluencyColor))
                    .append("  完整度：")
                    .append(new SpecialTextUnit("" + integrity).setTextColor(integrityColor))
                    .append("  准确度：")
                    .append(new SpecialTextUnit("" + rhythm).setTextColor(rhythmColor));
            holder.tvExpertScore.setText(spanBuilder.build());

            //单词
            List<WordBean> words = bean.getWords();
            // A new horizontal layout manager and WordAdapter are set on each bind, so the
            // per-word results always match this position's bean.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            holder.wordRecycler.setLayoutManager(layoutManager);
            WordAdapter adapter = new WordAdapter(words);
            holder.wordRecycler.setAdapter(adapter);
        } else {//首次未评测 隐藏评测成绩
            // An unscored row hides both score panels and shows only the mode area.
            holder.llNormalScore.setVisibility(View.INVISIBLE);
            holder.llExpertScore.setVisibility(View.INVISIBLE);
            holder.llModeNormal.setVisibility(View.VISIBLE);

            if (activity.isBuyable() || activity.expertMode) {//显示专家模式
                // showExpertMode sets its own hint, so the login and remaining-count hint below
                // applies only outside buyable and expert mode.
                holder.showExpertMode();
            } else {//非专家模式
                if (AppUtils.isLoggedIn(activity)) {
                    if (activity.getRemainCount() > 0) {
                        SimplifySpanBuild spanBuilder = new SimplifySpanBuild(activity, holder.tvModeHint);
                        int color = activity.getResources().getColor(R.color.theme_color);
                        spanBuilder
                                .append("点击切换")
                                .append(new SpecialTextUnit("专家模式").setTextColor(color))
                                .append("，还有")
                                .append(new SpecialTextUnit("" + activity.getRemainCount()).setTextColor(color))
                                .append("次体验机会");
                        holder.tvModeHint.setText(spanBuilder.build());
                    } else {
                        holder.tvModeHint.setText("您的专家模式体验次数已用完");
                    }
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        // One extra item for the trailing commit row.
        return exercises.size() + 1;
    }

    /**
     * Updates a visible row after the mode changes, without rebinding it. It does nothing for the
     * commit position, an uncached row or a buyable activity, and an unscored row is only switched
     * to the expert look, never back.
     */
    void refreshItemMode(int i) {
        if (i != exercises.size()) {
            SentenceHolder oldHolder = (SentenceHolder) holders[i];
            if (oldHolder != null) {
                if (!activity.isBuyable()) {//非专家模式 可切换
                    if (beans[i] == null) {//未评测过
                        if (activity.expertMode) {
                            oldHolder.showExpertMode();
                        }
                    } else {//评测过
                        if (activity.expertMode) {
                            oldHolder.llModeNormal.setVisibility(View.INVISIBLE);
                            oldHolder.llExpertScore.setVisibility(View.VISIBLE);
                        } else {
                            oldHolder.llModeNormal.setVisibility(View.VISIBLE);
                            oldHolder.llExpertScore.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    void updateVolume(int volume) {//评测过程中 实时更新波浪
        // Skips the commit position. The engine volume is doubled before drawing, so 30 becomes
        // 60.
        if (clickPosition != getItemCount() - 1) {
            SentenceHolder holder = (SentenceHolder) holders[clickPosition];
            if (holder != null) {
                holder.voiceLineView.setVolume(volume * 2);
                holder.voiceLineView.refresh();
            }
        }
    }

    //支持多item同时播放/暂停/中断动画/更换图片
    public void refreshPlayState(boolean playWhenReady, int playbackState, int clickPosition) {
        // Maps ExoPlayer state onto row icons. Playing means STATE_READY with playWhenReady true.
        // Ended or paused resets the icons on the current row and on the row that played before.
        // Other states, such as buffering with playWhenReady true, change nothing.
        Log.i("TAG", "SentenceAdapter refreshPlayState() playWhenReady = " + playWhenReady + ", playBackState = " + playbackState
                + ", clickPosition = " + clickPosition);

        try {
            SentenceHolder cHolder = null;//当前播放item的holder
            if (clickPosition != -1) {
                cHolder = (SentenceHolder) holders[clickPosition];
            }
            SentenceHolder lastHolder = null;//上次播放item的holder
            // The previous row counts only when it differs from the current one, so replaying the
            // same row treats it only as the current row.
            if (lastClickPosition != -1 && lastClickPosition != clickPosition) {
                lastHolder = (SentenceHolder) holders[lastClickPosition];
            }

            if (!(playbackState == ExoPlayer.STATE_READY && playWhenReady)) {//非正常播放状态 停止动画并更换图标
                // Example: READY with playWhenReady false is a pause and lands here. BUFFERING
                // with playWhenReady true skips both branches and keeps the playing look.
                if (playbackState == ExoPlayer.STATE_ENDED || !playWhenReady) {
                    if (cHolder != null) {
                        Log.i("TAG", "playStateChange() end---isUserReading = " + cHolder.isUserReading + ",isAiReading = " + cHolder.isAiReading
                                + ", playbackState = " + playbackState + ", playWhenReady = " + playWhenReady);
                        if (cHolder.isUserReading) {
                            Glide.with(activity).load(R.drawable.evaluation_user_default).into(cHolder.ivNormalRead);
                        }
                        if (cHolder.isAiReading) {
                            Glide.with(activity).load(R.drawable.evaluation_ai_default).into(cHolder.ivAiRead);
                            cHolder.llAiRead.setBackgroundResource(R.drawable.evaluation_ai_unread_bg);
                        }
                    }
                    if (lastHolder != null) {
                        Log.i("TAG", "playStateChange() end---isUserReading = " + lastHolder.isUserReading + ",isAiReading = " + lastHolder.isAiReading
                                + ", playbackState = " + playbackState + ", playWhenReady = " + playWhenReady);
                        // Flags are cleared only on the previous row. The current row keeps its
                        // flags, so a later READY with playWhenReady true on the same position
                        // shows its playing icon again.
                        if (lastHolder.isUserReading) {
                            lastHolder.isUserReading = false;
                            Glide.with(activity).load(R.drawable.evaluation_user_default).into(lastHolder.ivNormalRead);
                        }
                        if (lastHolder.isAiReading) {
                            lastHolder.isAiReading = false;
                            Glide.with(activity).load(R.drawable.evaluation_ai_default).into(lastHolder.ivAiRead);
                            lastHolder.llAiRead.setBackgroundResource(R.drawable.evaluation_ai_unread_bg);
                        }
                    }
                }
            } else {//正常播放中
                if (cHolder != null) {
                    Log.i("TAG", "SentenceAdapter playbackState isAiReading = " + cHolder.isAiReading + ", isUserReading = " + cHolder.isUserReading);
                    if (cHolder.isAiReading) {
                        cHolder.llAiRead.setBackgroundResource(R.drawable.evaluation_ai_read_bg);
                        Glide.with(activity).load(R.drawable.evaluation_ai_read).into(cHolder.ivAiRead);
                    }
                    if (cHolder.isUserReading) {
                        Glide.with(activity).load(R.drawable.evaluation_user_read).into(cHolder.ivNormalRead);
                    }
                }
            }
            // Stored only after the state is handled, so the next call finds this row as the
            // previous one; an exception above skips this update.
            lastClickPosition = clickPosition;
        } catch (Exception e) {
            // An index outside holders, or a slot that fails the cast, is printed here, and that
            // state change is dropped.
            e.printStackTrace();
        }
    }

    public void onPlaybackError(ExoPlaybackException error, int clickPosition) {
        // Restores the idle icons on the row whose playback failed. It returns early for -1, for
        // an uncached row, and while the activity is finishing.
        if (clickPosition != -1) {
            SentenceHolder holder = null;//有可能在回收过程中 View为null
            if (holders[clickPosition] != null) {
                holder = (SentenceHolder) holders[clickPosition];
            }
            if (holder == null) {
                return;
            }

            //调用cancel时会走到这里
            if (activity.isFinishing()) return;

            if (holder.isUserReading) {
                Glide.with(activity).load(R.drawable.evaluation_user_default).into(holder.ivNormalRead);
            }
            if (holder.isAiReading) {
                Glide.with(activity).load(R.drawable.evaluation_ai_default).into(holder.ivAiRead);
                holder.llAiRead.setBackgroundResource(R.drawable.evaluation_ai_unread_bg);
            }
        }
    }


    void resetRecord(int i) {
        // Returns the row's record controls to idle. The range check and instanceof also cover the
        // commit position and an empty slot. Setting isRecordIdle means a later finger lift will
        // not stop or cancel the engine.
        if (i >= 0 && i < holders.length) {
            RecyclerView.ViewHolder holder = holders[i];
            if (holder instanceof SentenceHolder) {
                SentenceHolder sentenceHolder = (SentenceHolder) holder;
                sentenceHolder.isRecordIdle = true;
                sentenceHolder.tvStartRecord.setVisibility(View.VISIBLE);
                sentenceHolder.voiceLineView.setVisibility(View.GONE);
                sentenceHolder.tvStartRecord.setText("长按话筒，开始录音");
                sentenceHolder.tvStartRecord.setTextColor(defaultTextColor);
                sentenceHolder.tvCancelRecord.setVisibility(View.GONE);
                sentenceHolder.ivRecord.setBackgroundResource(R.drawable.evaluation_record_unpressed);
            }
        }
    }

    /**
     * Row for one exercise. Besides its bound views, it keeps playback flags for the reference
     * audio and the recording, a drag-out cancel flag, and an idle flag that decides whether
     * lifting the finger calls the engine.
     */
    class SentenceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tvSentence)
        TextView tvSentence;
        @BindView(R.id.ll_ai_read)
        LinearLayout llAiRead;

        @BindView(R.id.tvStartRecord)
        TextView tvStartRecord;
        @BindView(R.id.ivRecord)
        RecordView ivRecord;
        @BindView(R.id.iv_normal_read)
        ImageView ivNormalRead;
        @BindView(R.id.tv_normal_score)
        TextView tvNormalScore;
        @BindView(R.id.tv_normal_comment)
        TextView tvNormalComment;
        @BindView(R.id.ll_normal_score)
        LinearLayout llNormalScore;
        @BindView(R.id.tvModeHint)
        TextView tvModeHint;
        @BindView(R.id.ll_mode_normal)
        LinearLayout llModeNormal;
        @BindView(R.id.tv_expert_score)
        TextView tvExpertScore;
        @BindView(R.id.ll_expert_score)
        LinearLayout llExpertScore;
        @BindView(R.id.iv_ai_read)
        ImageView ivAiRead;
        @BindView(R.id.tvModeSwitch)
        TextView tvModeSwitch;
        @BindView(R.id.wordRecycler)
        WordScrollView wordRecycler;
        @BindView(R.id.voicLine)
        VoiceLineView voiceLineView;
        @BindView(R.id.tvCancelRecord)
        TextView tvCancelRecord;

        boolean isAiReading;//正在播放原音
        boolean isUserReading;//正在播放录音音频
        /**
         * Set while the finger is dragged outside the microphone; read and reset on lift to choose
         * cancel over stop.
         */
        boolean isCancelled;
        boolean isRecordIdle;//松开手指 开启线程返回接口 此间时间不给点击

        SentenceHolder(View itemView) {
            super(itemView);
            // The listeners are attached once per holder and read getAdapterPosition when an event
            // arrives, so they follow the holder when it is rebound.
            ButterKnife.bind(this, itemView);

            // Holding the microphone records: a press starts evaluation, dragging outside marks a
            // cancel, and lifting stops or cancels the engine.
            ivRecord.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // Stops the list and other parents from turning the gesture into a scroll
                        // while recording.
                        ivRecord.getParent().requestDisallowInterceptTouchEvent(true);
                        if (activity.isRunning) {//评测进行中 请勿开始下一次
                            activity.showDialog("温馨提示", "请耐心等待评测结果...", "好的", null);
                            // Returning false on down means this view gets no further events of
                            // the gesture, so no lift handling runs.
                            return false;
                        }

                        if (activity.needsEngineRetry()) {//评测引擎不可用 提示稍后重试
                            activity.toast("评测失败，请稍后重试...");
                            return false;
                        }

                        //暂停音频播放
                        isRecordIdle = false;
                        // Any audio playing is paused before recording starts.
                        activity.getExoUtil().setPlayWhenReady(false);
                        // Set before startEval so that updateVolume draws into this row.
                        clickPosition = getAdapterPosition();
                        tvStartRecord.setVisibility(View.INVISIBLE);
                        voiceLineView.setVisibility(View.VISIBLE);
                        voiceLineView.setVolume(0);
                        ivRecord.setBackgroundResource(R.drawable.evaluation_record_pressed);

                        String content = exercises.get(clickPosition).getQuestion().getContent();
                        activity.startEval(content, clickPosition);
                        // Returning true claims the gesture, so the move and lift events come
                        // here.
                        return true;
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        Log.i("TAG", "SentenceHolder onTouch() action = " + action);
                        tvStartRecord.setVisibility(View.VISIBLE);
                        voiceLineView.setVisibility(View.GONE);
                        tvStartRecord.setText("长按话筒，开始录音");
                        tvStartRecord.setTextColor(defaultTextColor);
                        tvCancelRecord.setVisibility(View.GONE);
                        ivRecord.setBackgroundResource(R.drawable.evaluation_record_unpressed);
                        // The engine is called only while isRecordIdle is false, that is, after a
                        // press started recording and before resetRecord has run.
                        if (!isRecordIdle) {
                            if (!isCancelled) {
                                activity.stopEngine();
                                Log.i("SingEngine", "stopEngine");
                            } else {
                                isCancelled = false;
                                activity.cancelEngine();
                                Log.i("SingEngine", "cancelEngine");
                            }
                        }
                        return true;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Event coordinates are relative to the microphone view, so anything below
                        // zero or beyond its width or height is outside it. The flag follows the
                        // finger and is cleared again if it moves back in.
                        isCancelled = (event.getX() < 0
                                || event.getX() > ivRecord.getWidth()
                                || event.getY() < 0
                                || event.getY() > ivRecord.getHeight());
                        if (isCancelled) {
                            tvCancelRecord.setVisibility(View.VISIBLE);
                        } else {
                            tvCancelRecord.setVisibility(View.GONE);
                        }
                        return true;
                    }
                    return true;
                }
            });

            llAiRead.setOnClickListener(this);
            tvModeSwitch.setOnClickListener(this);
            ivNormalRead.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The position is read at click time, and the bean may be null for an unscored row.
            int position = getAdapterPosition();
            SentenceBean bean = beans[position];
            if (id == R.id.ll_ai_read) {//点击朗读
                String url = exercises.get(position).getQuestion().getAudio();
                // Without a reference audio URL, no flag changes and nothing plays.
                if (TextUtils.isEmpty(url)) {
                    activity.showNoAudioHint();
                } else {
                    //关闭录音音频
                    isAiReading = true;
                    Log.i("TAG", "isUserReading = " + isUserReading + ", isAiReading = " + isAiReading);
                    // Starting the reference audio turns off this row's recording flag and icon;
                    // the playing icons then follow from refreshPlayState.
                    if (isUserReading) {
                        isUserReading = false;
                        Glide.with(activity).load(R.drawable.evaluation_user_default).into(ivNormalRead);
                    }
                    activity.getExoUtil().play(Uri.parse(url));
                }
            } else if (id == R.id.tvModeSwitch) {//评测模式
                if (TextUtils.isEmpty(activity.getBuyUrl())) {//无购买链接 不处理
                    return;
                }
                if (!AppUtils.isLoggedIn(activity)) {//未登录 提示登录
                    DialogUtil.showDialog(activity, "提示", "体验专家模式要求先登录哦", "登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.openLogin();
                        }
                    }, "取消", null, null);
                } else {
                    if (activity.isBuyable()) {//可购买 直接跳转购买链接 不支持切换
                        IntentUtil.openUrl(activity.getBuyUrl());
                    } else {//不可购买 支持切换
                        // With trials left, the first click switches to expert mode and uses one
                        // trial through useExperience. A click while already in expert mode opens
                        // the buy link instead.
                        if (activity.getRemainCount() > 0) {
                            // When isAutoScroll is true, the buy dialog is also shown, before the
                            // mode handling below.
                            if (activity.isAutoScroll()) {
                                activity.showBuyDialog();
                            }
                            if (!activity.expertMode) {//当前处于标准模式 切换至专家体验模式
                                showExpertMode();
                                // Only this row is updated here. Other rows pick up expertMode on
                                // their next bind or through refreshItemMode.
                                activity.expertMode = true;
                                activity.useExperience();

                                if (bean == null) {//未评测
                                    llNormalScore.setVisibility(View.INVISIBLE);
                                    llModeNormal.setVisibility(View.VISIBLE);
                                } else {//评测过
                                    llNormalScore.setVisibility(View.VISIBLE);
                                    llModeNormal.setVisibility(View.GONE);
                                }
                                llExpertScore.setVisibility(View.VISIBLE);
                            } else {//当前处于专家模式 跳转购买链接
                                IntentUtil.openUrl(activity.getBuyUrl());
                            }
                        } else {//体验次数耗尽
                            // With no trials left, the dialog offers the buy link, and declining
                            // does nothing.
                            activity.showDialog("提示", "您的专家模式体验次数已用完，是否前往购买？", "立即前往", new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.openUrl(activity.getBuyUrl());
                                }
                            }, "下次再说", null);
                        }
                    }
                }
            } else if (id == R.id.iv_normal_read) {//标准模式录音音频
                isUserReading = true;
                Log.i("TAG", "isAiReading = " + isAiReading);
                // Starting the recording turns off this row's reference-audio flag, icon and
                // background.
                if (isAiReading) {
                    isAiReading = false;
                    Glide.with(activity).load(R.drawable.evaluation_ai_default).into(ivAiRead);
                    llAiRead.setBackgroundResource(R.drawable.evaluation_ai_unread_bg);
                }
                if (bean != null) {//评测过 播放录音
                    String mp3Path = bean.getMp3Path();
                    if (!TextUtils.isEmpty(mp3Path)) {
                        activity.getExoUtil().play(Uri.parse(mp3Path));
                    }
                }
            }
        }

        /**
         * Sets the switch label to expert mode and the hint to the stored join count, which falls
         * back to 999999 when nothing is stored.
         */
        private void showExpertMode() {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.evaluation_mode_expert);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvModeSwitch.setCompoundDrawables(drawable, null, null, null);
            tvModeSwitch.setText("专家模式");

            //设置提醒语句
            SimplifySpanBuild spanBuilder = new SimplifySpanBuild(activity, tvModeHint);
            spanBuilder
                    .append("已有")
                    .append(new SpecialTextUnit("" + PrefUtils.getInt(activity, "join_count", 999999)).setTextColor(activity.getResources().getColor(R.color.theme_color)))
                    .append("人使用了")
                    .append(new SpecialTextUnit("专家模式").setTextColor(activity.getResources().getColor(R.color.theme_color)));
            tvModeHint.setText(spanBuilder.build());
        }
    }

    /**
     * Trailing row with the overall score, the sub-scores and the page buttons. onBindViewHolder
     * binds no data to it, and only the commit button is wired here.
     */
    class CommitHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ll_eval_complete)
        LinearLayout llEvalComplete;
        @BindView(R.id.ll_eval_uncomplete)
        LinearLayout llEvalUnComplete;
        @BindView(R.id.btn_commit)
        Button btnCommit;

        //综合评分
        @BindView(R.id.tvScore)
        TextView tvScore;
        @BindView(R.id.tvScoreResult)
        TextView tvScoreResult;

        //流畅度 完整度 准确度
        @BindView(R.id.tvFluency)
        TextView tvFluency;
        @BindView(R.id.tvIntegrity)
        TextView tvIntegrity;
        @BindView(R.id.tvRhythm)
        TextView tvRhythm;

        //页码跳转
        @BindView(R.id.btnPagePre)
        Button btnPagePre;
        @BindView(R.id.btnPageNext)
        Button btnPageNext;
        @BindView(R.id.llCommitPage)
        LinearLayout llCommitPage;


        CommitHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap calls startUpload, with no checks in the adapter first.
                    activity.startUpload();
                }
            });
        }
    }

    /**
     * A score of 85 or more gets the top comment, 60 to 84 the middle one, and anything lower the
     * last. For example, 85 gives the top comment, 84 the middle one and 59 the last.
     */
    private String getScoreComment(int overall) {
        String comment;
        if (overall >= 85) {
            comment = "你读的真棒！";
        } else if (overall >= 60) {
            comment = "你读的还不错哦！";
        } else {
            comment = "要继续努力呢！";
        }
        return comment;
    }


}
