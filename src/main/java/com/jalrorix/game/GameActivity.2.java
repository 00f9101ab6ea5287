package com.jalrorix.game;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.game.model.RequirePkData;
import com.jalrorix.game.model.SocketMessage;
import com.jalrorix.game.model.TaskInfo;
import com.jalrorix.game.model.VirtualPkInfo;
import com.jalrorix.game.model.VirtualRoleBean;
import com.othershe.nicedialog.BaseNiceDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

/**
 * The router opens this screen by this path string, so callers that use the string break if it
 * changes.
 */
@Route(path = "/jalrorixGame/openGame")
public class GameActivity extends BaseGameActivity implements Handler.Callback {
    @BindView(R2.id.bg_view)
    ImageView bgView;

    @BindView(R2.id.matching_layout)
    View matchingLayout;
    @BindView(R2.id.matching_anim)
    ImageView matchingAnim;
    @BindView(R2.id.matching_anim_bg)
    ImageView matchingAnimBg;
    @BindView(R2.id.matching_selfIcon)
    ImageView matchingSelfIcon;
    @BindView(R2.id.matching_opIcon)
    ImageView matchingOpIcon;
    @BindView(R2.id.matching_selfName)
    TextView matchingSelfName;
    @BindView(R2.id.matching_opName)
    TextView matchingOpName;
    @BindView(R2.id.matching_text)
    TextView matchingTextView;
    @BindView(R2.id.matching_cancel_btn)
    TextView matchingCancelBtn;
    @BindView(R2.id.matching_pk_1)
    ImageView matchingPk1;
    @BindView(R2.id.matching_pk_2)
    ImageView matchingPk2;
    @BindView(R2.id.matching_vs)
    ImageView matchingVs;

    @BindView(R2.id.pk_submit_layout)
    View pkSubmitLayout;

    ImageView questionImageView;
    ImageView answerImageView;
    ImageView resultImageView;
    PkProgressView selfProgressView;
    PkProgressView opponentProgressView;

    private com.h.a.a_2 socketClient;

    /**
     * The handler is built with the activity, so every delayed message below is handled in
     * handleMessage on the looper of that thread.
     */
    private Handler handler = new Handler(this);

    private static final int MESSAGE_MATCH_TIME_OUT = 0;
    private static final int MESSAGE_START_PLAY_AUDIO = 1;
    private static final int MESSAGE_BE_CHALLENGED_TIME_OUT = 2;
    private static final int MESSAGE_CHALLENGE_TIME_OUT = 3;
    private static final int MESSAGE_PKRESULT_TIME_OUT = 4;
    private static final int MESSAGE_START_EXERCISE = 5;
    private static final int MESSAGE_COMPLETE_EXERCISE_AUDIO = 6;
    private static final int MESSAGE_REFRESH_RESOURCE_PROGRESS = 7;
    private static final int MESSAGE_AUDIO_FEEDBACK = 8;

    private String selfAvatar;
    private String hintText;
    private String failText;

    private String countdownText;
    private String expText;
    private String brokenText;

    /**
     * Values set in this file: 2 after entering (matching), 3 when matched or waiting for a
     * rematch, 4 during a real game, 5 against a simulated opponent. Save results and rematch
     * requests are accepted only in 6.
     */
    private int matchState;

    private VirtualPkInfo pkInfo;
    private VirtualRoleBean virtualRole;
    private List<TaskInfo.ExercisesBean> exercises;
    private boolean opponentLeft;
    private int currentIndex;
    private int limitTime;
    private int roomLevel;

    private boolean busy;
    private boolean finished;

    private float density;
    private Disposable disposable;
    private BaseNiceDialog challengeDialog;
    private String roomId;
    private int gameType;
    private pl.droidsonroids.gif.b gifDrawable;
    private String pkRecordId;
    private List<String> answerLog = new ArrayList<>();

    private static class IndexedText {
        int index;
        String text;

        IndexedText(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }

    private void handleSocketMessage(String message) {
        Logger2.d("onMessage: " + message);
        // Once play has switched to a simulated opponent, server messages are dropped so that a
        // late match or game event cannot move the state back.
        if (matchState == 5) {
            return;
        }

        SocketMessage socketMessage = new Gson().fromJson(message, SocketMessage.class);

        switch (socketMessage.type) {
            case "exception":
                handler.removeMessages(MESSAGE_MATCH_TIME_OUT);
                showDialog("提示", "连接出现异常了，请重新尝试", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quit();
                    }
                });
                break;
            case "login_on_other_device":
                handler.removeMessages(MESSAGE_MATCH_TIME_OUT);
                showDialog("提示", "你的账号已在其他设备上登录", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quit();
                        // The quit time is stored in milliseconds under bdc_quit_pk_time.
                        PrefUtils.putLong(GameActivity.this, "bdc_quit_pk_time", System.currentTimeMillis());
                    }
                });
                break;
            case "created_pvp_record":
                matchingTextView.setText("正在准备资源...");
                // exercises sits in data as untyped maps, so it is written back to JSON text and
                // parsed again into the typed exercise list.
                prepareResources(new Gson().toJson(socketMessage.data.get("exercises")));
                sendPkUpdateBroadcast();
                break;
            case "create_pvp_record_failed":
                showDialog("提示", "创建PK失败，请重新尝试", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quit();
                    }
                });
                break;
            case "force_quit_match":
                handler.removeMessages(MESSAGE_MATCH_TIME_OUT);
                // This applies only before an opponent is found (states 1 and 2). The player then
                // goes on against a simulated opponent instead of leaving.
                if (matchState == 2 || matchState == 1) {
                    createVirtualPk();
                }
                break;
            case "entered":
                matchState = 2;
                selfAvatar = (String) socketMessage.data.get("nick_name");
                hintText = (String) socketMessage.data.get("head_image");
                failText = (String) socketMessage.data.get("url");
                // Gson gives numbers inside data as Double, hence the casts. The timeout is in
                // seconds, so 15.0 becomes a 15000 ms delay.
                Double matchTimeout = (Double) socketMessage.data.get("match_timeout");
                matchingSelfName.setText(selfAvatar);
                RequestOptions options11 = new RequestOptions().a(
                        ResourceIds.DrawableIds.bdc_default_icon).
                        diskCacheStrategy(DiskCacheStrategy.c).m();
                Glide.with(this)
                        .load(hintText)
                        .apply(options11)
                        .into(matchingSelfIcon);

                // The match request goes out only after the entered reply and carries the room
                // level as raw JSON, for example {"room_level":2}.
                sendSocketMessage("start_match", "{\"room_level\":" + roomLevel + "}");
                handler.sendEmptyMessageDelayed(MESSAGE_MATCH_TIME_OUT, (long) (matchTimeout * 1000));
                break;
            case "matched":
                matchState = 3;
                matchingCancelBtn.setVisibility(View.INVISIBLE);
                countdownText = (String) socketMessage.data.get("opponent_user_nick_name");
                expText = (String) socketMessage.data.get("opponent_user_head_image");
                brokenText = (String) socketMessage.data.get("opponent_user_url");

                matchingOpName.setText(countdownText);
                matchingTextView.setText("匹配成功");
                RequestOptions options12 = new RequestOptions().
                        a(ResourceIds.DrawableIds.bdc_default_icon).
                        diskCacheStrategy(DiskCacheStrategy.c).
                        m();
                Glide.with(this)
                        .load(expText)
                        .apply(options12)
                        .into(matchingOpIcon);

                handler.removeMessages(MESSAGE_MATCH_TIME_OUT);
                break;
            case "start_game":
                // This is ignored unless a match is complete. The game time limit comes from
                // timeout, truncated to an int.
                if (matchState == 3) {
                    matchState = 4;
                    limitTime = ((Double) socketMessage.data.get("timeout")).intValue();
                    startMatchingAnimation();
                }
                break;
            case "prepare_game_timeout":
                if (matchState == 3) {
                    showDialog("提示", "下载资源超时，请重新尝试", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            quit();
                        }
                    });
                }
                break;
            case "opponent_game_step":
                if (matchState == 4) {
                    final Double index = (Double) socketMessage.data.get("index");
                    final Double score = (Double) socketMessage.data.get("score");
                    updateProgress(index.intValue(), score.intValue(), true);
                }
                break;
            case "opponent_leave_game":
                // The flag is set in any state so that the text shown after the resource download
                // can say the opponent has gone.
                opponentLeft = true;
                if (matchState == 5 || matchState == 4) {
                    showDialog("提示", "对方已离开", "确定", null);
                }
                break;
            case "opponent_game_over":
                if (matchState == 4) {
                    showSubmittingState();
                    showDialog("提示", "对方已经完成，本次PK结束", "确定", null);
                    // If neither game_saved nor game_save_failed removes this message within 10 s,
                    // the timeout handler reports a save failure.
                    handler.sendEmptyMessageDelayed(MESSAGE_PKRESULT_TIME_OUT, 10000);
                }
                break;
            case "game_finished":
                if (matchState == 4) {
                    showSubmittingState();
                    handler.sendEmptyMessageDelayed(MESSAGE_PKRESULT_TIME_OUT, 10000);
                }
                break;
            case "game_saved":
                if (matchState == 6) {
                    handler.removeMessages(MESSAGE_PKRESULT_TIME_OUT);
                    final Boolean win = (Boolean) socketMessage.data.get("win");
                    final Double myScore = (Double) socketMessage.data.get("my_score");
                    final Double opponentScore = (Double) socketMessage.data.get("opponent_score");
                    showPkResult(win, myScore.intValue(), opponentScore.intValue());
                }

                break;
            case "game_save_failed":
                if (matchState == 6) {
                    handler.removeMessages(MESSAGE_PKRESULT_TIME_OUT);
                    showDialog("提示", "保存失败", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            quit();
                        }
                    });
                }
                break;
            case "be_challenged":
                // A request that gets no answer is refused after 10 s.
                if (matchState == 6) {
                    final String challengeFrom = (String) socketMessage.data.get("challenge_from");
                    challengeDialog = showDialogWithActions("提示", "对方想要和您再来一局，是否同意？", "同意", "拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Either choice cancels the pending timeout, so the refusal is not
                            // sent a second time.
                            handler.removeMessages(MESSAGE_BE_CHALLENGED_TIME_OUT);
                            // The power cost of one exam is checked before accepting. Without
                            // enough power the player only sees the recovery time and leaves.
                            if (!PowerStore.hasEnoughPower(GameActivity.this, virtualRole.external_info.config.sp_consume_each_exam)) {
                                showDialog("提示", "您的体力不足，请休息一会，等待体力恢复！(" + getPowerRecoverTime() + ")", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        quit();
                                    }
                                });
                            } else {
                                sendSocketMessage("accept_challenge", "{\"challenge_from\":\"" + challengeFrom + "\"}");
                                showMatchingWaiting();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handler.removeMessages(MESSAGE_BE_CHALLENGED_TIME_OUT);
                            sendSocketMessage("refuse_challenge", "{\"challenge_from\":\"" + challengeFrom + "\"}");
                        }
                    });

                    Message message1 = handler.obtainMessage(MESSAGE_BE_CHALLENGED_TIME_OUT);
                    // The challenger is kept on the message so that the timeout refuses the same
                    // player.
                    message1.obj = challengeFrom;
                    handler.sendMessageDelayed(message1, 10 * 1000);
                }
                break;
            case "challenge_accepted":
                handler.removeMessages(MESSAGE_CHALLENGE_TIME_OUT);
                matchingTextView.setText("对方已同意");
                break;
            case "challenge_refused":
                handler.removeMessages(MESSAGE_CHALLENGE_TIME_OUT);
                showDialog("提示", "对方已拒绝您的请求，请重新寻找对手吧", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quit();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void showMatchingWaiting() {
        matchState = 3;
        pkSubmitLayout.setVisibility(View.GONE);
        matchingLayout.setVisibility(View.VISIBLE);
        matchingTextView.setVisibility(View.VISIBLE);
        matchingAnim.setVisibility(View.VISIBLE);
        matchingAnimBg.setVisibility(View.VISIBLE);
        matchingTextView.setText("等待对手准备...");
        matchingPk1.setVisibility(View.GONE);
        matchingPk2.setVisibility(View.GONE);
        matchingVs.setVisibility(View.GONE);
    }

    private void sendSocketMessage(String type, String data) {
        // data must already be JSON text because it is inserted verbatim. A null becomes an empty
        // object, for example {"type":"leave_game","data":{}}.
        String message = "{\"type\":\"" + type + "\",\"data\":" + (data == null ? "{}" : data) + "}";
        Logger2.e("sendMessage: " + message);
        socketClient.a(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MESSAGE_MATCH_TIME_OUT) {
            // The server is told about the timeout first, then matching falls back to a simulated
            // opponent.
            sendSocketMessage("match_timeout", null);
            socketClient.c();
            createVirtualPk();
            return true;
        } else if (msg.what == MESSAGE_START_PLAY_AUDIO) {
            nextExercise();
            return true;
        } else if (msg.what == MESSAGE_BE_CHALLENGED_TIME_OUT) {
            if (challengeDialog != null) {
                challengeDialog.dismissAllowingStateLoss();
            }
            showDialog("提示", "您长时间未选择，对手已离开", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quit();
                }
            });
            // Refuses on the player's behalf, using the challenger stored when the request
            // arrived.
            sendSocketMessage("refuse_challenge", "{\"challenge_from\":\"" + msg.obj + "\"}");
            return true;
        } else if (msg.what == MESSAGE_CHALLENGE_TIME_OUT) {
            showDialog("提示", "对方长时间未响应，请重新寻找对手吧", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quit();
                }
            });
            return true;
        } else if (msg.what == MESSAGE_PKRESULT_TIME_OUT) {
            // This acts only if no saved or failed result arrived first.
            if (matchState == 6) {
                sendSocketMessage("leave_game", null);
                showDialog("提示", "保存失败", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quit();
                    }
                });
            }
            return true;
        } else if (msg.what == MESSAGE_START_EXERCISE) {
            // Replays the stored results of the simulated opponent and stops as soon as play
            // leaves state 5.
            if (matchState != 5) {
                return true;
            }
            if (pkInfo.opponent_results != null) {
                // The opponent's score for the current question is shown before moving on.
                float score = pkInfo.opponent_results.get(currentIndex).score;
                updateProgress(currentIndex, (int) score, true);
            }

            currentIndex++;
            // After the last exercise the PK ends, and the score is submitted only when the dialog
            // is confirmed.
            if (currentIndex >= exercises.size()) {
                showSubmittingState();
                showDialog("提示", "对方已经完成，本次PK结束", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPkScore();
                    }
                });
            } else if (pkInfo.opponent_results != null && currentIndex < pkInfo.opponent_results.size()) {
                // speed is the seconds the opponent took on the next question, so 2.5 schedules
                // the next step in 2500 ms. Without results no further step is scheduled.
                float speed = pkInfo.opponent_results.get(currentIndex).speed;
                handler.sendEmptyMessageDelayed(MESSAGE_START_EXERCISE, (long) (speed * 1000));
            }
            return true;
        } else if (msg.what == MESSAGE_COMPLETE_EXERCISE_AUDIO) {
            busy = false;
            return true;
        } else if (msg.what == MESSAGE_REFRESH_RESOURCE_PROGRESS) {
            // This message is sent from the simulated-PK request chain, so these view changes run
            // here in handleMessage rather than inside that chain.
            matchingCancelBtn.setVisibility(View.INVISIBLE);
            selfAvatar = pkInfo.virtualRole.nick_name;
            hintText = pkInfo.virtualRole.head_image;
            failText = pkInfo.virtualRole.url;
            countdownText = pkInfo.opponent.nick_name;
            expText = pkInfo.opponent.head_image;
            brokenText = pkInfo.opponent.url;
            matchingOpName.setText(countdownText);
            matchingSelfName.setText(selfAvatar);

            RequestOptions options11 = new RequestOptions()
                    .a(ResourceIds.DrawableIds.bdc_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.c)
                    .m();
            Glide.with(this)
                    .load(expText)
                    .apply(options11)
                    .into(matchingOpIcon);

            Glide.with(this)
                    .load(hintText)
                    .apply(options11)
                    .into(matchingSelfIcon);
            return true;
        } else if (msg.what == MESSAGE_AUDIO_FEEDBACK) {
            playAudioList(answerLog);
            return true;
        }
        return false;
    }

    /**
     * exercises is the JSON array from created_pvp_record. Download progress is shown as a
     * percentage, and completion tells the server this client is ready to play.
     */
    private void prepareResources(final String exercises) {
        setExercises(new Gson().fromJson(exercises, new TypeToken<List<TaskInfo.ExercisesBean>>() {
        }.getType()));
        disposable = downloadResources()
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        matchingTextView.setText("资源准备中..." + integer + "%");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // On a failed download the server is told this client leaves the game
                        // before the player is asked to quit.
                        sendSocketMessage("leave_game", null);
                        showDialog("提示", "资源加载失败，请重新再来吧", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                quit();
                            }
                        });
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if (opponentLeft) {
                            matchingTextView.setText("资源加载完成，对手已离开");
                        } else {
                            matchingTextView.setText("资源加载完成，等待对手准备...");
                        }
                        // Readiness is sent even when the opponent has already left.
                        sendSocketMessage("ready_to_play", null);
                    }
                });
    }

    // Plays against a simulated opponent when no real one is available.
    private void createVirtualPk() {
        Logger2.i("createVirtualPk");
        // State 5 is set before the request so that socket messages arriving in the meantime are
        // ignored.
        matchState = 5;
        opponentLeft = true;
        RequirePkData requirePkData = new RequirePkData();
        requirePkData.room_level = roomLevel;
        requirePkData.simulate = true;
        disposable = ExerciseApi
                .requestVirtualPk(roomId, requirePkData)
                .b(Schedulers.b())
                .c(new Function<VirtualPkInfo, Flowable<Integer>>() {
                    @Override
                    public Flowable<Integer> apply(@NonNull VirtualPkInfo virtualPkInfo) throws Exception {
                        // pkInfo, the time limit and the exercises are set here, before
                        // downloadResources reads exercises.
                        pkInfo = virtualPkInfo;
                        limitTime = pkInfo.limit_time;
                        sendVirtualRoleBroadcast(pkInfo.virtualRole);
                        setExercises(virtualPkInfo.exercises);
                        // The views are not touched in this function. The refresh is handed to the
                        // handler instead.
                        handler.sendEmptyMessage(MESSAGE_REFRESH_RESOURCE_PROGRESS);
                        return downloadResources();
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        matchingTextView.setText("资源准备中..." + integer + "%");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showDialog("提示", "加载失败，请退出重试！", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                quit();
                            }
                        });
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // The matching animation starts only after every resource has been
                        // downloaded.
                        startMatchingAnimation();
                    }
                });
    }

    // Downloads the image and audio files of the exercises that are not cached yet, emitting progress in percent.
    private Flowable<Integer> downloadResources() {
        return Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<Integer> emitter) throws Exception {
                // Null or empty exercises complete without emitting any progress.
                if (exercises == null || exercises.isEmpty()) {
                    emitter.a();
                    return;
                }
                List<String> urls = new ArrayList<>();
                for (TaskInfo.ExercisesBean exercisesBean : exercises) {
                    // Only the two media content types with non-empty content are fetched, and a
                    // file already in the cache is skipped.
                    if (!TextUtils.isEmpty(exercisesBean.question.content) &&
                            ("图片".equals(exercisesBean.question.content_type) ||
                                    "语音".equals(exercisesBean.question.content_type)) &&
                            !FileUtils.getCacheFile(getApplicationContext(),
                                    exercisesBean.question.content).exists()) {
                        urls.add(exercisesBean.question.content);
                    }
                    if (exercisesBean.choices != null) {
                        for (TaskInfo.ExercisesBean.ChoicesBean choicesBean : exercisesBean.choices) {
                            if (!TextUtils.isEmpty(choicesBean.content) &&
                                    ("图片".equals(choicesBean.content_type) ||
                                            "语音".equals(choicesBean.content_type)) &&
                                    !FileUtils.getCacheFile(getApplicationContext(), choicesBean
                                            .content).exists()) {
                                urls.add(choicesBean.content);
                            }
                        }
                    }
                    if (exercisesBean.source_sequence != null) {
                        for (TaskInfo.ExercisesBean.ContentBean contentBean : exercisesBean.source_sequence) {
                            if (!TextUtils.isEmpty(contentBean.content) &&
                                    ("图片".equals(contentBean.content_type) ||
                                            "语音".equals(contentBean.content_type)) &&
                                    !FileUtils.getCacheFile(getApplicationContext(), contentBean
                                            .content).exists()) {
                                urls.add(contentBean.content);
                            }
                        }
                    }
                    if (exercisesBean.destination_sequence != null) {
                        for (TaskInfo.ExercisesBean.ContentBean sequence : exercisesBean.destination_sequence) {
                            if ((sequence.content_type.equals("图片") ||
                                    sequence.content_type.equals("语音")) &&
                                    !FileUtils.getCacheFile(getApplicationContext(), sequence.content).exists()) {
                                urls.add(sequence.content);
                            }
                        }
                    }
                }

                // The initial 0 is sent only when there is something to download.
                if (!urls.isEmpty()) {
                    emitter.onNext(0);
                    int lastProgress = 0;
                    int downloaded = 0;
                    for (String url : urls) {
                        downloaded++;
                        // Progress counts the file about to be fetched. With 3 files it reports
                        // 33, 66 and 100 before each download starts, and with 300 files repeated
                        // values such as 0 are skipped.
                        int progress = downloaded * 100 / urls.size();
                        if (lastProgress != progress) {
                            emitter.onNext(progress);
                            lastProgress = progress;
                        }
                        // Each file is saved to the cache file for its url, the same path the
                        // checks above look for, so a later run skips it. The loop stops at the
                        // first failed download.
                        if (!NetworkUtils.downloadFile(getOkHttpClient(), url, FileUtils.getCacheFile(getApplicationContext(), url))) {
                            if (!emitter.b()) {
                                emitter.a(new IllegalStateException("download res fail"));
                            }
                            break;
                        }
                    }
                }
                emitter.a();
            }
        }, BackpressureStrategy.LATEST);
    }

    private void updateBackground() {
        // gameType 1 and 2 have their own backgrounds, and any other value uses the default.
        if (gameType == 1) {
            bgView.setImageResource(ResourceIds.DrawableIds.sscg_game_bg);
        } else if (gameType == 2) {
            bgView.setImageResource(ResourceIds.DrawableIds.jyw_tm_bd);
        } else {
            bgView.setImageResource(ResourceIds.DrawableIds.bdc_tm_bg);
        }
    }
}
