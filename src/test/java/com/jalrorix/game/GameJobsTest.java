package com.jalrorix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrorix.game.api.GameControllerFactory;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.TaskInfo;
import com.jalrorix.game.model.VirtualRoleBean;
import com.jalrorix.util.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.GameArea;

/** The word games against the API server stand-in: level card, level line, the PK (a level played: GameLevelTest). */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and the clock) until the condition holds, while the server answers. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().visible().get();
    }

    @Test
    public void levelCardStartsTheChosenTask() throws Exception {
        LevelListActivity card = open(LevelListActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + "/api/game/levels?vocab_id=7"));
        waitFor(() -> card.picker.getAdapter() != null && card.picker.getChildCount() > 0);
        assertEquals(2, card.picker.getAdapter().getItemCount());
        View unit = card.picker.getLayoutManager().findViewByPosition(0);
        assertEquals("第一关", ((TextView) unit.findViewById(R.id.unit_task_title_1)).getText().toString());

        unit.findViewById(R.id.unit_task_1).performClick();
        waitFor(() -> Math.abs(card.taskDetailLayout.getScaleX() - 1f) < 0.01f);
        card.findViewById(R.id.start_task_btn).performClick();
        waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
        Intent game = shadowOf(card).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        LevelList.UnitsBean.TasksBean task = new Gson().fromJson(game.getStringExtra("TasksBean"),
                LevelList.UnitsBean.TasksBean.class);
        assertEquals(server.getBaseUrl() + "/api/game/task/t1", task.get_exam_url);
    }

    /** Taps the right choice of the question shown, once it is there. */
    static void answerRight(GameActivity game, int number) throws InterruptedException {
        waitFor(() -> game.answerLayout.getChildCount() > 0 && rightChoice(game) != null
                && game.answerLayout.getChildAt(game.answerLayout.getChildCount() - 1).getTag(R.id.answer_item1) == null);
        // a tap within 100 ms of the last one is taken for a bounce
        Thread.sleep(150);
        View right = rightChoice(game);
        game.answerLayout.getChildAt(game.answerLayout.getChildCount() - 1).setTag(R.id.answer_item1, number);
        right.performClick();
    }

    private static View rightChoice(GameActivity game) {
        View answers = game.answerLayout.getChildAt(game.answerLayout.getChildCount() - 1);
        for (int id : new int[]{R.id.answer_item1, R.id.answer_item2, R.id.answer_item3, R.id.answer_item4}) {
            View item = answers.findViewById(id);
            if (item != null && item.getTag() instanceof TaskInfo.ExercisesBean.ChoicesBean
                    && ((TaskInfo.ExercisesBean.ChoicesBean) item.getTag()).correct) return item;
        }
        return null;
    }

    @Test
    public void pkAgainstTheSimulatedOpponent() throws Exception {
        RoomListActivity rooms = open(RoomListActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + "/api/game/rooms"));
        waitFor(() -> rooms.picker.getChildCount() > 0);
        VirtualRoleBean before = GameControllerFactory.create().getRoomList(server.getBaseUrl() + "/api/game/rooms").blockingFirst().virtualRole;
        rooms.picker.getLayoutManager().findViewByPosition(0).performClick();
        Intent pk = shadowOf(rooms).getNextStartedActivity();
        GameActivity game = open(GameActivity.class, pk);
        answerRight(game, 1);
        // the simulated opponent answers every exercise in 10 s: the PK ends when they are done
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("对方已经完成，本次PK结束",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.action1).performClick();
        waitFor(() -> game.pkResultLayout.getVisibility() == View.VISIBLE);
        // the room took its stamina from the role
        assertEquals(before.sp - 1, GameControllerFactory.create()
                .getRoomList(server.getBaseUrl() + "/api/game/rooms").blockingFirst().virtualRole.sp);
    }

    /** A prompt, where the task grants one, answers the exercise with its right choice: the game moves on. */
    @Test
    public void promptAnswersTheExercise() throws Exception {
        LevelList.UnitsBean.TasksBean task = GameControllerFactory.create()
                .getLevelList(server.getBaseUrl() + "/api/game/levels?vocab_id=7").blockingFirst().units.get(0).tasks.get(0);
        task.prompt = 1;
        GameActivity game = open(GameActivity.class, new Intent().putExtra("mode", 0).putExtra("TasksBean", new Gson().toJson(task)));
        waitFor(() -> game.promptLayout.isShown() && game.answerLayout.getChildCount() > 0 && rightChoice(game) != null);
        View first = game.answerLayout.getChildAt(game.answerLayout.getChildCount() - 1);
        // a tap within 300 ms of the last one is taken for a bounce
        Thread.sleep(350);
        game.promptLayout.performClick();
        assertEquals("×0", game.promptText.getText().toString());
        waitFor(() -> game.answerLayout.getChildAt(game.answerLayout.getChildCount() - 1) != first && rightChoice(game) != null);
    }

    /** A fraction answer is judged by its value: 2/4 is 1/2, 1/2.9 is not. */
    @Test
    public void fractionAnswerIsJudgedByItsValue() {
        MathView math = new MathView(RuntimeEnvironment.getApplication());
        for (String[] input : new String[][]{{"2", "4"}, {"1", "2.9"}}) {
            math.setText("[1/2]");
            ViewGroup fraction = (ViewGroup) math.getChildAt(0);
            for (int slot = 0; slot < 2; slot++) {
                // the numerator's view, then the denominator's below the line
                fraction.getChildAt(slot * 2).performClick();
                for (char c : input[slot].toCharArray()) math.inputChar(c);
            }
            assertEquals(input[0] + "/" + input[1], math.getInputText());
            assertEquals(input[1].equals("4"), math.isComplete());
        }
    }

    /** A level's error report offers the game's error types. */
    @Test
    public void errorReportOffersTheGamesTypes() throws Exception {
        LevelList.UnitsBean.TasksBean task = GameControllerFactory.create()
                .getLevelList(server.getBaseUrl() + "/api/game/levels?vocab_id=7").blockingFirst().units.get(0).tasks.get(0);
        GameActivity game = open(GameActivity.class, new Intent().putExtra("mode", 0).putExtra("TasksBean", new Gson().toJson(task)));
        waitFor(() -> game.feedbackView.isShown() && game.answerLayout.getChildCount() > 0);
        game.feedbackView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list) != null);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals("The answer is wrong", types.getItemAtPosition(0));
    }

    /** A page's exercise review (mode 2): each verdict reaches the server, which keeps it. */
    @Test
    public void reviewedExerciseIsKept() throws Exception {
        GameActivity game = open(GameActivity.class, new Intent().putExtra("mode", 2)
                .putExtra("url", server.getBaseUrl() + "/api/game/task/t1").putExtra("checkUrl", server.getBaseUrl() + "/api/game/check/t1"));
        waitFor(() -> game.btnCheckExercise.isShown() && game.answerLayout.getChildCount() > 0);
        game.btnCheckExercise.performClick();
        waitFor(() -> "check".equals(server.area(GameArea.class).reviews.get(101)));
    }

    @Test
    public void pkRoomPairsTwoPlayersOverTheSocket() throws Exception {
        // frames only as the clock is moved: the endless matching spin would otherwise run the clock past the
        // match timeout before the socket answers
        ShadowChoreographer.setPaused(true);
        RoomListActivity rooms = open(RoomListActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + "/api/game/rooms"));
        waitFor(() -> rooms.picker.getChildCount() > 0);
        rooms.picker.getLayoutManager().findViewByPosition(0).performClick();
        Intent pk = shadowOf(rooms).getNextStartedActivity();
        GameActivity winner = open(GameActivity.class, new Intent(pk));
        // the other player is user 1002, in the same room
        GameActivity loser = open(GameActivity.class, new Intent(pk)
                .putExtra("ws_url", pk.getStringExtra("ws_url").replace("uid=guest", "uid=1002")));
        answerRight(winner, 1);
        answerRight(winner, 2);
        waitFor(() -> winner.pkResultLayout.getVisibility() == View.VISIBLE
                && loser.pkResultLayout.getVisibility() == View.VISIBLE);
        assertEquals("炫耀一下", winner.pkResultBtn2.getText().toString());
        assertEquals("复仇", loser.pkResultBtn2.getText().toString());
        // each player sees the other's name
        assertEquals("用户1002", winner.pkResultOpName.getText().toString());
        assertEquals("游客", loser.pkResultOpName.getText().toString());
    }

    /** A PK screen closed while it matches leaves no animation running (their listeners hold the screen). */
    @Test
    public void closedPkMatchingStopsItsSpin() throws Exception {
        // frames only as the clock is moved: Robolectric turns the endless spin into two turns of 4 s, which the
        // clock would otherwise run through before the screen closes
        ShadowChoreographer.setPaused(true);
        RoomListActivity rooms = open(RoomListActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + "/api/game/rooms"));
        waitFor(() -> rooms.picker.getChildCount() > 0);
        rooms.picker.getLayoutManager().findViewByPosition(0).performClick();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
                shadowOf(rooms).getNextStartedActivity().setClass(rooms, GameActivity.class)).setup().visible();
        waitFor(() -> game.get().matchingAnim.getRotation() > 0);
        game.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<?> running = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                Class.forName("android.animation.AnimationHandler"), "getInstance"), "mAnimationCallbacks");
        assertTrue(running.toString(), running.stream().noneMatch(callback -> callback instanceof Animator));
    }

    /** The score, stamina and settings panels open over the level line with what they hold. */
    @Test
    public void rolePanelsShowTheirContent() throws Exception {
        LevelLineActivity line = open(LevelLineActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + "/api/game/levels?vocab_id=7"));
        waitFor(() -> line.headerLayout.isShown() && line.scoreTextView.length() > 0);
        Thread.sleep(600);
        line.scoreTextView.performClick();
        waitFor(() -> line.scoreDetailTextView.isShown()
                && line.scoreDetailTextView.getText().toString().equals(line.scoreTextView.getText().toString()));
        Thread.sleep(600);
        line.closeScoreDetail();
        // the texts are the panel's: they go with it
        waitFor(() -> !line.scoreDetailTextView.isShown());
        Thread.sleep(600);
        line.powerTextView.performClick();
        waitFor(() -> line.spDetailText.isShown() && line.spDetailProgress.isShown());
        assertEquals(line.powerTextView.getText() + "/30", line.spDetailText.getText().toString());
        Thread.sleep(600);
        line.closeSpDetail();
        waitFor(() -> !line.spDetailText.isShown() && !line.spDetailProgress.isShown());
        // closed while its bar still filled (2 s for a full one): the bar stays empty once that time is past
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, line.spDetailProgress.getProgress());
        Thread.sleep(600);
        line.findViewById(R.id.setting).performClick();
        waitFor(() -> line.settingCb1.isShown() && line.settingCb2.isShown());
        assertTrue(line.settingCb1.isChecked());
    }

    /** A unit that the server sends without a task list counts as passed: the line shows it and the next one. */
    @Test
    public void levelLineTakesAUnitWithoutTasks() throws Exception {
        LevelList list = GameControllerFactory.create()
                .getLevelList(server.getBaseUrl() + "/api/game/levels?vocab_id=7").blockingFirst();
        list.units.get(0).tasks = null;
        byte[] body = new Gson().toJson(list).getBytes(StandardCharsets.UTF_8);
        HttpServer levels = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        levels.createContext("/levels", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        levels.start();
        try {
            LevelLineActivity line = open(LevelLineActivity.class, new Intent()
                    .putExtra("url", "http://127.0.0.1:" + levels.getAddress().getPort() + "/levels"));
            // a header, then both units, laid out on screen
            waitFor(() -> line.recyclerView.getChildCount() == 3 && line.starTextView.isShown());
            assertEquals("1/1", line.starTextView.getText().toString());
        } finally {
            levels.stop(0);
        }
    }

    @Test
    public void levelLineUnitOpensItsTasksInOrder() throws Exception {
        LevelLineActivity line = open(LevelLineActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + "/api/game/levels?vocab_id=7"));
        // a header, then the units, laid out on screen
        waitFor(() -> line.recyclerView.getChildCount() == 3 && line.recyclerView.getChildAt(1).getHeight() > 0);
        LevelList levels = GameControllerFactory.create()
                .getLevelList(server.getBaseUrl() + "/api/game/levels?vocab_id=7").blockingFirst();
        // what LevelLineActivity.openUnit hands on for the first unit, not played yet (another test may pass a task)
        for (LevelList.UnitsBean.TasksBean task : levels.units.get(0).tasks) task.passed_times = 0;
        TaskListActivity tasks = open(TaskListActivity.class, new Intent()
                .putExtra("unitsBean", new Gson().toJson(levels.units.get(0))).putExtra("card_url", levels.card_url)
                .putExtra("vocab_id", levels.id).putExtra("locked", false));
        waitFor(() -> tasks.recyclerView.getChildCount() == 2);
        // the second task waits for the first to be passed
        tasks.recyclerView.getChildAt(1).findViewById(R.id.task_action).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("学习需要循序渐进，请先通过前面的关卡后再来吧",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        assertEquals(null, shadowOf(tasks).getNextStartedActivity());
        tasks.recyclerView.getChildAt(0).findViewById(R.id.task_action).performClick();
        Intent game = shadowOf(tasks).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("t1", new Gson().fromJson(game.getStringExtra("TasksBean"), LevelList.UnitsBean.TasksBean.class).id);
    }
}
