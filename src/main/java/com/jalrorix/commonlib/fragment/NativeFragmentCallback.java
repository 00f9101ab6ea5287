/*
 * Lists the hooks a native page calls on its host: opening, showing and closing fragments from
 * JSON, a URL or a Cmd; acting on Cmd objects (start, play, pause, stop, share, save, restore,
 * submit, cancel and others), many in a plain form and a form that also takes the parent
 * AbsFragment; recording events; and notices such as onLogin, onRetry and onExit. Default methods
 * do nothing, except onQueryCsMsg, which returns null. The host also answers string queries such
 * as getUrl, getCategory, getTag and getPageTitle.
 */
package com.jalrorix.commonlib.fragment;

import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.view.CommonWebView;

import java.util.HashMap;
import java.util.List;

public interface NativeFragmentCallback {
    // The hooks with an empty default are ones a host may leave out.
    void recordEventWithExtra(String name, String vocabId, String url);

    void showMessageWithArgs(String name, String url, String checkUrl);


    /**
     * openFragmentWithJson and openFragmentWithUrlAndJson are optional, while openFragmentWithUrl
     * and openFragmentWithCmd must be implemented.
     */
    default void openFragmentWithJson(AbsFragment parent, JsonObject json) {
    }

    default void openFragmentWithUrlAndJson(AbsFragment parent, String url, JsonObject json) {

    }

    void openFragmentWithUrl(AbsFragment parent, String viewName);


    void saveJsonData(JsonObject json);

    default void showMessage(String message) {

    }

    /**
     * Records here and books in updateBooks both arrive as lists of string-to-string maps.
     */
    default void updateRecords(List<HashMap<String, String>> records) {

    }

    void onJsonLoaded(JsonObject json);

    /**
     * Turns a group id into a URL string; the mapping belongs to the implementation.
     */
    String resolveUrl(String groupId);

    void showJsonDialog(JsonObject json);

    void updateText(String id);


    default void updateJsonState(JsonObject json) {


    }

    default void onError2(Exception error) {

    }

    void onLoadMore();

    default void onRefreshed() {

    }


    /**
     * Pairs a CommonWebView with the JSON object to bind into it.
     */
    void bindViewData(CommonWebView view, JsonObject json);


    void parseJsonAction(JsonObject json);


    void handleJsonAction(JsonObject json);


    void restoreJson(JsonObject json);

    void pauseFragmentCmd(AbsFragment parent, Cmd cmd);


    void hideJsonView(JsonObject json);

    default void shareCmd(Cmd cmd) {

    }

    default void playCmd(Cmd cmd) {

    }

    void pauseCmd(Cmd cmd);

    void cancelCmd(Cmd cmd);

    default void shareFragmentCmd(AbsFragment parent, Cmd cmd) {

    }

    void playFragmentCmd(AbsFragment parent, Cmd cmd);

    default void cancelFragmentCmd(AbsFragment parent, Cmd cmd) {

    }

    String getCategory();

    void openFragmentWithCmd(AbsFragment parent, Cmd cmd);

    default void submitFragmentCmd(AbsFragment parent, Cmd cmd) {

    }

    String getUrl();

    String getPageTitle();

    void startCmd(Cmd cmd);

    void handleCmd(Cmd cmd);

    void updateFragmentCmd(AbsFragment parent, Cmd cmd);

    void startFragmentCmd(AbsFragment parent, Cmd cmd);

    default void updateJson(JsonObject json) {

    }

    void onPayCmd(Cmd cmd);

    void onCmd(Cmd cmd);



    void onFragmentCmd(AbsFragment parent, Cmd cmd);

    /**
     * Takes the game's name, its vocabulary id and its URL as strings.
     */
    void dispatchEvent(String name, String vocabId, String url);

    default void showJson(JsonObject json) {

    }


    void showCmd(Cmd cmd);


    void stopFragmentCmd(AbsFragment parent, Cmd cmd);


    default void submitCmd(Cmd cmd) {


    }

    /**
     * The native JSON arrives here as a raw string rather than a parsed JsonObject.
     */
    void handleCmdWithArgs(Cmd cmd, String nativeTitle, String nativeJson);

    default void startActivityByName(String name) {

    }

    void recordEvent(String content, String type);


    void hideCmd(Cmd cmd);


    void showFragment(AbsFragment parent);

    default void updateCmd(Cmd cmd) {

    }

    void stopCmd(Cmd cmd);

    default void saveCmd(Cmd cmd) {

    }

    default void hideFragmentCmd(AbsFragment parent, Cmd cmd) {

    }



    void dispatchCmd(Cmd cmd);


    /**
     * The two close hooks mirror the open ones, taking the parent fragment together with either
     * JSON or a Cmd.
     */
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
     * Takes the parent fragment as well as the command, unlike buildCmdKey, which gets the command
     * alone.
     */
    String buildCmdUrl(AbsFragment parent, Cmd cmd);

    String buildCmdKey(Cmd cmd);

    void onLogin();

    default void onLogout() {

    }

    default void onRegister() {

    }

    void onRetry();

    void onDestroyed();

    default void onUpdate() {

    }

    void onExit();

    String getTag();

    default void openFragment(AbsFragment fragment) {

    }

    default void closeFragment(AbsFragment fragment) {

    }

    void openBrowser(String url);

    void notifyPayResult(Cmd cmd);

    void refreshService();

    void playVideo(AbsFragment parent, JsonObject json);

    void startScanner(AbsFragment parent);

    void fetchUserInfo(AbsFragment parent);

    void syncConfig();

    void showPhotos(Cmd cmd);

    void uploadImagesCmd(Cmd cmd);

    void pickImages(AbsFragment parent, Cmd cmd);

    void handleBookId(String bookId);

    void updateBooks(List<HashMap<String, String>> books);

    void downloadFragmentCmd(AbsFragment parent, Cmd cmd);

    void shareFragment(AbsFragment parent, String type, JsonObject json);

    void updateFragmentWithError(Exception error);

    /**
     * eventWithArgs, dispatchEvent and recordEventWithExtra all take three plain strings that the
     * types cannot tell apart, so argument order matters.
     */
    void eventWithArgs(String type, String data, String callbackUrl);

    void onQuestionEvent(String s1, String s2, String s3);

    String getExtra();

    void onRefresh();

    void onHide();

    void handleFragmentCmd(AbsFragment parent, Cmd cmd);

    void onShareCmd(Cmd cmd);

    void verifyPhone(AbsFragment parent, Cmd cmd);

    void openDetection();

    void startVerifyCmd(AbsFragment parent, Cmd cmd);

    void updateFragmentState(JsonObject json);

    void clearFragmentWithUrl(String url);

    void setDataCmd(Cmd cmd);

    void saveJson(JsonObject json);

    void submitJson(JsonObject json);

    void openMyWorks();

    /**
     * The viewer's attention record of a page shown beside a camera check; hosts without one have none.
     */
    default String onQueryCsMsg() {
        // Callers must expect null, since that is what a host without an override returns.
        return null;
    }
}
