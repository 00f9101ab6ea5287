package com.jalrorix.game;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.Gson;
import com.jalrorix.game.api.GameControllerFactory;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.util.ServerConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** A level played to its result, in a JVM of its own (the PK matches of GameJobsTest stay open behind it). */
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

    @Test
    public void signedInLevelPlayedToItsResult() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("user_id", 42).commit();
        LevelList.UnitsBean.TasksBean task = new LevelList.UnitsBean.TasksBean();
        task.id = "t2";
        task.limit_time = 60;
        task.get_exam_url = server.getBaseUrl() + "/api/game/task/t2";
        task.require_exam_url = server.getBaseUrl() + "/api/game/check/t2";
        GameActivity game = GameJobsTest.open(GameActivity.class, new Intent().putExtra("mode", 0)
                .putExtra("TasksBean", new Gson().toJson(task)));
        GameJobsTest.answerRight(game, 1);
        GameJobsTest.answerRight(game, 2);
        GameJobsTest.waitFor(() -> game.submitTitle.getText().toString().startsWith("获得经验值\n+"));
        assertEquals(View.VISIBLE, game.submitLayout.getVisibility());
        LevelList after = GameControllerFactory.create()
                .getLevelList(server.getBaseUrl() + "/api/game/levels?vocab_id=7").blockingFirst();
        assertEquals(1, after.units.get(0).tasks.get(1).passed_times);
    }
}
