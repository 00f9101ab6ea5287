/*
 * Shows the PK rooms as swipeable cards and decides whether the player may enter one. A room list
 * is fetched on each resume and stored. When the inherited loading sequence finishes, the cards,
 * indicator and role display are shown, and the picker scrolls to the room that fits the player's
 * total score. A tap on a card runs debounce, network, quit-cooldown, score-range and stamina
 * checks before launching the game screen. A successful return from the game re-runs the entry for
 * the same card.
 */
package com.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.animation.SpringAnimation;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.AppUtils;
import com.jalrorix.game.model.RoomList;
import com.jalrorix.game.model.VirtualRoleBean;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

@Route(path = "/jalrorixGame/openPkRoom")
public class RoomListActivity extends AbsListActivity {

    /**
     * Latest room list from the server; it is null until the first fetch delivers one.
     */
    private RoomList roomList;
    /**
     * Theme selector read from the launch intent: 1 and 2 get their own art and music, and any
     * other value, including the default 0, gets the third theme.
     */
    private int gameType;
    /**
     * Card position of the last entry attempt, kept so onActivityResult can retry the same room.
     */
    private int selectedRoomIndex;
    /**
     * Card backgrounds indexed by adapter position and parallel to strokeColors, so card N always
     * gets image N and outline colour N.
     */
    private static int[] cardImageIds = new int[]{
            R.drawable.bdc_pkzq_mb1, R.drawable.bdc_pkzq_mb2,
            R.drawable.bdc_pkzq_mb3, R.drawable.bdc_pkzq_mb4
    };
    private static int[] strokeColors = new int[]{
            0xFF189100, 0xFF63139A, 0xFFA61D2C, 0xFFF28300
    };
    /**
     * Null until onLoadingFinished builds it; onTick treats null as cards not yet shown.
     */
    private RecyclerView.Adapter adapter;
    /**
     * In-flight room list request, disposed before each new fetch and on pause and destroy so a
     * late result is not delivered to this screen.
     */
    private Disposable roomListDisposable;

    @BindView(R2.id.picker)
    DiscreteScrollView picker;
    @BindView(R2.id.card_indicator)
    CardIndicator cardIndicator;
    @BindView(R2.id.tips_layout)
    View tipsLayout;
    @BindView(R2.id.tips_text2)
    TextView tipsTextView;
    @BindView(R2.id.tips_detail_text)
    TextView tipsDetailTextView;
    @BindView(R2.id.bg)
    ImageView bgView;

    @Override
    protected void onUpdatePkData() {
        fetchRoomList();
    }

    @Override
    protected void onVirtualRole(String jsonData) {
        // A payload that does not parse into a role is ignored; otherwise it replaces the role
        // inside roomList and the display is refreshed.
        VirtualRoleBean virtualRole = AppUtils.parseJson(jsonData, VirtualRoleBean.class);
        if (virtualRole == null) return;
        roomList.virtualRole = virtualRole;
        updateRole(true, roomList.virtualRole);
    }

    @Override
    protected void onReset() {
        // Same 1, 2 and other split as the art chosen in onCreate.
        if (gameType == 1) {
            getExoUtil().play(Uri.parse("file:///android_asset/sscg_pk_bg.mp3"));
        } else if (gameType == 2) {
            getExoUtil().play(Uri.parse("file:///android_asset/jyw_bg.mp3"));
        } else {
            getExoUtil().play(Uri.parse("file:///android_asset/bdc_bg.mp3"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameType = getIntent().getIntExtra("game_type", 0);
        setContentView(R.layout.bdc_activity_room_list);
        // Binding must follow setContentView, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        loadingText.setText(randomTip());
        if (gameType == 1) {
            bgView.setImageResource(R.drawable.sscg_loading_bg);
            showGif(logoView, R.drawable.sscg_logo);
            loadingText.setTextColor(Color.WHITE);
        } else if (gameType == 2) {
            bgView.setImageResource(R.drawable.jyw_gq_bd);
            showGif(logoView, R.drawable.jyw_logo);
            loadingText.setTextColor(0xFF0079BF);
        } else {
            bgView.setImageResource(R.drawable.bdc_pk_bj);
            showGif(logoView, R.drawable.bdc_logo);
            loadingText.setTextColor(Color.WHITE);
        }

        showLoading();
        scoreBtn.setStyle(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes occupancy and the player's score after coming back
        // from a game.
        fetchRoomList();
    }

    @Override
    protected void onPause() {
        // Stops results from arriving while the screen is in the background; onResume starts a
        // fresh request.
        if (roomListDisposable != null) roomListDisposable.dispose();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (roomListDisposable != null) roomListDisposable.dispose();
        super.onDestroy();
    }

    private void fetchRoomList() {
        // Disposing the earlier request first keeps one fetch in flight, so two responses cannot
        // both overwrite roomList.
        if (roomListDisposable != null) roomListDisposable.dispose();
        // retry(2L) resubscribes up to twice after an error, so only three failed attempts in a
        // row reach onError.
        roomListDisposable = gameController.getRoomList(url).retry(2L)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<RoomList>() {
                    @Override
                    public void onError(Throwable t) {
                        showLoadFailed();
                    }

                    @Override
                    public void onNext(RoomList o) {
                        // The result is stored before the loading progress is started.
                        applyRoomList(o);
                        runLoadingProgress();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void applyRoomList(RoomList roomList) {
        // Also copies the rules link and role into inherited fields; role is what enterRoom later
        // sends to the game screen.
        this.roomList = roomList;
        ruleUrl = roomList.score_rule_url;
        role = roomList.virtualRole;
    }

    @Override
    protected void onLoadingFinished() {
        // The indicator is sized to the room count, and the listener below keeps it on the centred
        // card.
        adapter = new Adapter(roomList.rooms);
        cardIndicator.setSize(roomList.rooms.size());
        picker.setAdapter(adapter);
        picker.setItemTransitionTimeMillis(200);
        picker.setItemTransformer(new AbsListActivity.ScaleElevationTransformer(getApplicationContext(), true));
        picker.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                cardIndicator.setCurrent(adapterPosition);
            }
        });
        // Starts on the room whose score range fits the player; if none fits, no scroll is
        // requested.
        RoomList.RoomsBean rb = findMatchingRoom(roomList.rooms);
        if (rb != null) {
            int pos = roomList.rooms.indexOf(rb);
            picker.scrollToPosition(pos);
        }
        updateRole(true, roomList.virtualRole);
    }

    @Override
    protected void onTick() {
        // Ticks can arrive before the list is loaded or the cards are built. Afterwards every card
        // is rebound so values such as the user count refresh.
        if (roomList == null || adapter == null) return;
        updateRole(false, roomList.virtualRole);
        adapter.notifyDataSetChanged();
    }

    private void showTips(String left, String right) {
        tipsLayout.setVisibility(View.VISIBLE);
        shadowBg.setVisibility(View.VISIBLE);
        // Starting at 0.2 scale and zero shadow alpha gives the springs and fade the same origin
        // each time, matching the size closeTipsLayout shrinks to.
        tipsLayout.setScaleX(0.2f);
        tipsLayout.setScaleY(0.2f);
        shadowBg.setAlpha(0f);
        tipsTextView.setText(left);
        tipsDetailTextView.setText(right);
        ViewCompat.animate(shadowBg).alpha(1.0f).setDuration(200)
                .setListener(null).setInterpolator(GameUtils.linearInterpolator).start();
        // spring the tips layout back to full size on both axes
        SpringAnimation d1 = new SpringAnimation(tipsLayout, SpringAnimation.SCALE_X, 1.0f);
        // Stiffness 1500 with damping ratio 0.5 is underdamped, so the panel overshoots full size
        // slightly before settling.
        d1.getSpring().setStiffness(1500f);
        d1.getSpring().setDampingRatio(0.5f);
        d1.start();
        SpringAnimation d2 = new SpringAnimation(tipsLayout, SpringAnimation.SCALE_Y, 1.0f);
        d2.getSpring().setStiffness(1500f);
        d2.getSpring().setDampingRatio(0.5f);
        d2.start();
    }

    @OnClick(R2.id.tips_btn_close)
    void closeTipsLayout() {
        // Clicks within 500 ms of the last accepted click are ignored; enterRoom shares the same
        // timestamp.
        if (System.currentTimeMillis() - timestamp < 500)
            return;
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        // The panel shrinks to 0.2 while the shadow fades over 200 ms. Each view is set GONE only
        // when its animation ends, so the shrink stays visible.
        ObjectAnimator animatorTips = ObjectAnimator.ofPropertyValuesHolder(tipsLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f));
        animatorTips.setDuration(200);
        animatorTips.setInterpolator(GameUtils.accelerateInterpolator);
        animatorTips.removeAllListeners();
        animatorTips.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipsLayout.setVisibility(View.GONE);
            }
        });

        ObjectAnimator animatorShadow = ObjectAnimator.ofPropertyValuesHolder(shadowBg,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0));
        animatorShadow.setDuration(200);
        animatorShadow.setInterpolator(GameUtils.linearInterpolator);
        animatorShadow.removeAllListeners();
        animatorShadow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shadowBg.setVisibility(View.GONE);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorTips).with(animatorShadow);
        animatorSet.start();
    }

    // first room whose score range contains the player's total score
    private RoomList.RoomsBean findMatchingRoom(List<RoomList.RoomsBean> rooms) {
        // The first fit in list order wins, and a max_score of -1 means no upper bound. Example:
        // score 1200 with ranges 0–999, 1000–1999 and 2000–open returns the second room.
        for (RoomList.RoomsBean rb : rooms) {
            if (roomList.virtualRole.score_all >= rb.min_score) {
                if (rb.max_score == -1 || roomList.virtualRole.score_all <= rb.max_score) {
                    return rb;
                }
            }
        }
        return null;
    }

    /**
     * Gates in order: debounce, missing list, no network, quit cooldown. Then the score range and
     * stamina decide between a message and launching the game.
     */
    private void enterRoom(int position) {
        if (System.currentTimeMillis() - timestamp < 500)
            return;
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        if (roomList == null || roomList.rooms == null) return;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showDialog("提示", "无网络！请检查网络连接", "确定", null);
            return;
        }
        // a PK room may only be re-entered 10 seconds after quitting one
        long lastTime = PrefUtils.getLong(this, "bdc_quit_pk_time", 0L);
        long passedTime = System.currentTimeMillis() - lastTime;
        // A missing preference gives lastTime 0 and a huge passedTime, so there is no wait, and
        // passedTime > 0 skips a stored time ahead of the clock. The wait counts whole seconds:
        // 3500 ms passed shows 10 - 3 = 7.
        if (passedTime > 0 && passedTime < 10000) {
            showDialog("提示", "您操作过于频繁，请等待" + (10 - passedTime/1000) + "秒再进入", "确定", null);
            return;
        }
        selectedRoomIndex = position;
        RoomList.RoomsBean currentRoom = roomList.rooms.get(position);
        // The room that fits the player's score is named in the tips; null means the score fits no
        // room at all.
        RoomList.RoomsBean heightestRoom = findMatchingRoom(roomList.rooms);
        if (heightestRoom == null) {
            showDialog("提示", "您的经验值不够，先去闯关获得足够的经验吧！", "确定", null);
        } else if (roomList.virtualRole.score_all < currentRoom.min_score) {
            showTips(heightestRoom.name, currentRoom.name + "需要" + currentRoom.min_score + "经验值，您的经验值不够，请磨炼磨炼再来吧");
        } else if (currentRoom.max_score != -1 && roomList.virtualRole.score_all > currentRoom.max_score) {
            showTips(heightestRoom.name, currentRoom.name + "对您太简单了，请挑战更高难度吧");
        } else {
            // The stamina cost is the room's consume_sp. Only when it is covered is the game
            // started with the room's url, http_url, level, the theme and the role as JSON.
            if (PowerStore.hasEnoughPower(this, currentRoom.consume_sp)) {
                Intent intent = new Intent(this, GameActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("game_type", gameType);
                intent.putExtra("ws_url", currentRoom.url);
                intent.putExtra("virtual_pk_url", currentRoom.http_url);
                intent.putExtra("room_level", currentRoom.level);
                intent.putExtra("virtualRoleBean", new Gson().toJson(role));
                startActivityForResult(intent, 1000);
            } else {
                showDialog("提示", "您的体力已不足，请休息一会，等待体力恢复！(" + staminaRecoveryTip() + ")", "确定", null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return re-runs enterRoom on the same card, through every check again,
        // including the debounce and quit cooldown.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            enterRoom(selectedRoomIndex);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps the list it is given rather than a copy, so onTick's notifyDataSetChanged shows
     * whatever that list currently holds.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.RoomViewHolder> {
        private List<RoomList.RoomsBean> list;

        Adapter(List<RoomList.RoomsBean> pData) {
            list = pData;
        }

        @Override
        public RoomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RoomViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public RoomViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bdc_layout_room, viewGroup, false);
            return new RoomViewHolder(v);
        }

        public void bindHolder(RoomViewHolder holder, final int position) {
            RoomList.RoomsBean rb = list.get(position);
            holder.cardBg.setImageResource(cardImageIds[position]);
            holder.titleView.setStrokeColor(strokeColors[position]);
            holder.titleView.setText(rb.name);
            // A negative max_score is shown as open-ended, for example 2000 and above; otherwise
            // the text shows min to max.
            if (rb.max_score < 0) {
                holder.scoreText.setText(rb.min_score + "经验值以上");
            } else {
                holder.scoreText.setText(rb.min_score + "至" + rb.max_score + "经验值");
            }
            holder.userCountText.setText("已有" + rb.current_users_count + "人加入");
            // The listener captures this bind's position, and each rebind replaces it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterRoom(position);
                }
            });
        }

        class RoomViewHolder extends RecyclerView.ViewHolder {

            ImageView cardBg;
            StrokeTextView titleView;
            TextView scoreText;
            TextView userCountText;

            public RoomViewHolder(View itemView) {
                super(itemView);
                cardBg = (ImageView) itemView.findViewById(R.id.card_bg);
                titleView = (StrokeTextView) itemView.findViewById(R.id.card_title);
                scoreText = (TextView) itemView.findViewById(R.id.card_text1);
                userCountText = (TextView) itemView.findViewById(R.id.card_text2);
            }
        }
    }
}
