package com.jalrorix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.Gson;
import com.jalrorix.game.api.GameControllerFactory;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.VirtualRoleBean;
import com.jalrorix.util.ServerConfig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/**
 * Levels played to their result, in a JVM of their own (the PK matches of GameJobsTest stay open behind it): a first
 * pass opens the lottery box on the role's stamina, a quicker replay wins the challenge.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLevelTest {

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

    @Before
    public void signIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("user_id", 42).commit();
    }

    private static LevelList levels() {
        return GameControllerFactory.create().getLevelList(server.getBaseUrl() + "/api/game/levels?vocab_id=7").blockingFirst();
    }

    /** Starts a task from the level card's data, as the card does, and answers both exercises right. */
    private static GameActivity play(String id, long secondsBeforeLastAnswer) throws Exception {
        LevelList levels = levels();
        LevelList.UnitsBean.TasksBean task = null;
        for (LevelList.UnitsBean.TasksBean t : levels.units.get(0).tasks) if (t.id.equals(id)) task = t;
        GameActivity game = GameJobsTest.open(GameActivity.class, new Intent().putExtra("mode", 0)
                .putExtra("TasksBean", new Gson().toJson(task)).putExtra("virtualRoleBean", new Gson().toJson(levels.virtualRole)));
        GameJobsTest.answerRight(game, 1);
        Thread.sleep(secondsBeforeLastAnswer * 1000);
        GameJobsTest.answerRight(game, 2);
        return game;
    }

    @Test
    public void firstPassOpensTheLotteryBoxOnTheRolesStamina() throws Exception {
        VirtualRoleBean before = levels().virtualRole;
        GameActivity game = play("t2", 0);
        GameJobsTest.waitFor(() -> "开启宝箱".equals(game.submitBtn.getText().toString())
                && game.submitTitle.getText().toString().matches("获得经验值\n\\+\\d+"));
        int earned = Integer.parseInt(game.submitTitle.getText().toString().split("\\+")[1]);
        assertTrue(earned > 0);
        // shown off with the role's share setting
        game.submitBtn2.performClick();
        GameJobsTest.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals("我在天天背单词闯关成功了！", shadowOf(game).getNextStartedActivity().getStringExtra("share_title"));
        game.submitBtn.performClick();
        GameJobsTest.waitFor(() -> "继续闯关".equals(game.submitBtn.getText().toString()));
        assertEquals(View.VISIBLE, game.submitLayout.getVisibility());
        LevelList after = levels();
        // the check spent the task's point and the box one more; the box gave 2 points or 5 experience
        VirtualRoleBean role = after.virtualRole;
        assertTrue(role.sp + "/" + role.score_all, role.sp == before.sp && role.score_all == before.score_all + earned
                || role.sp == before.sp - 2 && role.score_all == before.score_all + earned + 5);
        assertEquals(1, after.units.get(0).tasks.get(1).passed_times);
    }

    @Test
    public void quickerReplayWinsTheChallenge() throws Exception {
        GameActivity first = play("t1", 2);
        GameJobsTest.waitFor(() -> "开启宝箱".equals(first.submitBtn.getText().toString()));
        // closed, as the player leaves the result, before the replay
        first.submitClose.performClick();
        GameActivity again = play("t1", 0);
        GameJobsTest.waitFor(() -> "领取挑战奖励".equals(again.submitBtn.getText().toString()));
        LevelList.UnitsBean.TasksBean task = levels().units.get(0).tasks.get(0);
        assertEquals(2, task.passed_times);
        assertEquals(task.quickest_speed, task.quickest_speed_of_all);
    }
}
