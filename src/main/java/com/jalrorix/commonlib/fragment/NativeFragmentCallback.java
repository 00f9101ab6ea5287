package com.jalrorix.commonlib.fragment;

import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.view.BindableView;

import java.util.HashMap;
import java.util.List;

/**
 * Host hooks that native fragments call for navigation, commands, JSON state and events. The
 * ...Fragment... variants also receive the calling fragment as parent.
 */
public interface NativeFragmentCallback {
    void recordEventWithExtra(String command, String data, String extra);

    void showMessageWithArgs(String command, String type, String data);


    /**
     * The open variants differ only in whether they take JSON, a URL, or both.
     */
    void openFragmentWithJson(AbsFragment parent, JsonObject json);

    void openFragmentWithUrlAndJson(AbsFragment parent, String url, JsonObject json);

    void openFragmentWithUrl(AbsFragment parent, String url);


    void saveJsonData(JsonObject json);

    void showMessage(String message);

    void updateRecords(List<HashMap<String, String>> records);

    void onJsonLoaded(JsonObject json);

    String resolveUrl(String url);

    void showJsonDialog(JsonObject json);

    void updateText(String text);


    void updateJsonState(JsonObject json);

    void onError2(Exception error);

    void onLoadMore();

    void onRefreshed();


    void bindViewData(BindableView view, JsonObject json);


    void parseJsonAction(JsonObject json);


    void handleJsonAction(JsonObject json);


    void restoreJson(JsonObject json);

    /**
     * Most Cmd actions come in pairs: a plain form and one that also takes the parent fragment.
     */
    void pauseFragmentCmd(AbsFragment parent, Cmd cmd);


    void hideJsonView(JsonObject json);

    void shareCmd(Cmd cmd);

    void playCmd(Cmd cmd);

    void pauseCmd(Cmd cmd);

    void cancelCmd(Cmd cmd);

    void shareFragmentCmd(AbsFragment parent, Cmd cmd);

    void playFragmentCmd(AbsFragment parent, Cmd cmd);

    void cancelFragmentCmd(AbsFragment parent, Cmd cmd);

    String getCategory();

    void openFragmentWithCmd(AbsFragment parent, Cmd cmd);

    void submitFragmentCmd(AbsFragment parent, Cmd cmd);

    String getUrl();

    String getTitle();

    void startCmd(Cmd cmd);

    void handleCmd(Cmd cmd);

    void updateFragmentCmd(AbsFragment parent, Cmd cmd);

    void startFragmentCmd(AbsFragment parent, Cmd cmd);

    void updateJson(JsonObject json);

    void onPayCmd(Cmd cmd);

    void onCmd(Cmd cmd);



    void onFragmentCmd(AbsFragment parent, Cmd cmd);

    /**
     * Takes the parent, the command and the JSON payload as strings, not as objects.
     */
    void dispatchEvent(String parent, String cmd, String json);

    void showJson(JsonObject json);


    void showCmd(Cmd cmd);


    void stopFragmentCmd(AbsFragment parent, Cmd cmd);


    void submitCmd(Cmd cmd);

    void handleCmdWithArgs(Cmd cmd, String type, String data);

    void startActivityByName(String name);

    void recordEvent(String command, String data);


    void hideCmd(Cmd cmd);


    void showFragment(AbsFragment parent);

    void updateCmd(Cmd cmd);

    void stopCmd(Cmd cmd);

    void saveCmd(Cmd cmd);

    void hideFragmentCmd(AbsFragment parent, Cmd cmd);



    void dispatchCmd(Cmd cmd);


    void closeFragmentWithJson(AbsFragment parent, JsonObject json);
    void closeFragmentWithCmd(AbsFragment parent, Cmd cmd);

    void onClear();

    void onSubmit();

    void onPause2();

    void onShareDone();

    void restoreCmd(Cmd cmd);

    void restoreFragmentCmd(AbsFragment parent, Cmd cmd);

    void onReset();

    void saveFragmentCmd(AbsFragment parent, Cmd cmd);

    /**
     * Both build strings from a Cmd; only the URL form also receives the parent fragment.
     */
    String buildCmdUrl(AbsFragment parent, Cmd cmd);

    String buildCmdKey(Cmd cmd);

    void onLogin();

    void onLogout();

    void onRegister();

    void onRetry();

    void onDestroyed();

    void onUpdate();

    void onExit();

    String getTag();

    void openFragment(AbsFragment fragment);

    void closeFragment(AbsFragment fragment);
}
