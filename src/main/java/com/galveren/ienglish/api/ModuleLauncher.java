/*
 * Launches the SDK's book reader, speech, tape and video screens, and passes book-state, sync,
 * delete and book-list calls on to DownloadHelper and FlippedjxbFile. Each launch validates its
 * inputs, loads the target activity class by name, starts it with the book and module details as
 * intent extras, and reports the outcome through the OpenListener or ModuleListener supplied. The
 * ModuleListener overloads also store that listener in the SDK service's listener map under the
 * book id, so other code can find it later by book. The short overloads only fill in defaults: the
 * FULL open type, or a null "ser" payload.
 */
package com.galveren.ienglish.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galveren.flippedjxb.sdk.Help.FlippedConstans;
import com.galveren.flippedjxb.sdk.Listener.DeleteSingleFileListener;
import com.galveren.flippedjxb.sdk.Listener.ModuleListener;
import com.galveren.flippedjxb.sdk.Listener.SynDownloadListener;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.data.FlippedjxbFile;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.dn.SdkApiImpl;
import com.galveren.flippedjxb.sdk.dw.DownloadHelper;
import com.galveren.flippedjxb.utils.SDKUtils;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;

import java.io.Serializable;
import java.util.ArrayList;

public class ModuleLauncher implements IFlipped {

    /**
     * Opens the book as FULL with no "ser" payload by delegating to the five-argument OpenListener
     * overload.
     */
    @Override
    public void openBook(Context context, String bookId, OpenListener openListener) {
        openBook(context, bookId, FlippedConstans.OPENBOOK_TYPE.FULL, (Serializable) null, openListener);
    }

    @Override
    public void openBook(Context context, String bookId, FlippedConstans.OPENBOOK_TYPE openBookType, OpenListener openListener) {
        openBook(context, bookId, openBookType, (Serializable) null, openListener);
    }

    /**
     * The only openBook path that takes a ModuleListener; unlike the OpenListener path it puts no
     * "ser" extra on the intent.
     */
    @Override
    public void openBook(Context context, String bookId, FlippedConstans.OPENBOOK_TYPE openBookType, ModuleListener moduleListener) {
        // The listener is stored under bookId before any check runs, so it stays registered even
        // when the checks below fail and onError is called.
        SDKClient.getService(SdkApi.class).getModuleListeners().put(bookId, moduleListener);
        SdkApiImpl sdkApiImpl = new SdkApiImpl();
        String errorMessage = "";
        // 9004 survives only when the activity class cannot be loaded; every other failure
        // overwrites it, so a missing reader class is reported as 9004.
        int errorCode = 9004;
        // The checks run in a fixed order and only the first failure is reported. For example, a
        // null context with an empty bookId yields 9005, not 9006.
        if (context == null) {
            errorMessage = "\u4e0a\u4e0b\u6587\u4e3a\u7a7a";
            errorCode = 9005;
        } else if (TextUtils.isEmpty(bookId)) {
            errorMessage = "BookID\u4e3a\u7a7a";
            errorCode = 9006;
        } else if (!sdkApiImpl.isBookDownloaded(context, bookId)) {
            errorMessage = "\u4e66\u672c\u4e0d\u5b58\u5728";
            errorCode = 9007;
        } else {
            // checkPermission returns text only when something is missing. An empty result means
            // the launch goes ahead, and a non-empty one becomes the 9013 error message.
            errorMessage = SDKUtils.checkPermission(context);
            if (!TextUtils.isEmpty(errorMessage)) {
                errorCode = 9013;
            } else {
                try {
                    // Loading the reader activity by name lets this code run when that activity is
                    // not packaged with the app; the lookup then throws ClassNotFoundException,
                    // which turns into an error report instead of a crash.
                    Class<?> cls = Class.forName("com.galveren.flippedjxb.activity.BookContentActivity");
                    Intent intent = new Intent(context, cls);
                    // NEW_TASK is required because the caller may pass a non-Activity context,
                    // such as the application context, and Android refuses to start an activity
                    // from one without this flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The same id is sent under both "bookID" and "bookSN", so the reader gets it
                    // whichever key it reads.
                    intent.putExtra("bookID", bookId);
                    intent.putExtra("bookSN", bookId);
                    // openBookType must be non-null here; the shorter overloads always pass FULL.
                    intent.putExtra("type", openBookType.toString());
                    context.startActivity(intent);
                    // onSuccess fires as soon as startActivity returns, which means the launch was
                    // requested, not that the reader screen has appeared.
                    if (moduleListener != null) {
                        moduleListener.onSuccess();
                    }
                    errorCode = 0;
                } catch (ClassNotFoundException e) {
                    // Only the message is set here, so the code stays at its initial 9004.
                    errorMessage = "\u8bf7\u96c6\u6210\u70b9\u8bfb\u7c7bSDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            }
        }
        // An empty errorMessage marks success. With a null listener, failures pass silently.
        if (!TextUtils.isEmpty(errorMessage) && moduleListener != null) {
            moduleListener.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void openBook(Context context, String bookId, Serializable serializable, OpenListener openListener) {
        openBook(context, bookId, FlippedConstans.OPENBOOK_TYPE.FULL, serializable, openListener);
    }

    /**
     * Same checks, order and error codes as the ModuleListener version. It does not register the
     * listener in the SDK map, and it also attaches the caller's serializable as the "ser" extra.
     */
    @Override
    public void openBook(Context context, String bookId, FlippedConstans.OPENBOOK_TYPE openBookType, Serializable serializable, OpenListener openListener) {
        SdkApiImpl sdkApiImpl = new SdkApiImpl();
        String errorMessage = "";
        int errorCode = 9004;
        if (context == null) {
            errorMessage = "\u4e0a\u4e0b\u6587\u4e3a\u7a7a";
            errorCode = 9005;
        } else if (TextUtils.isEmpty(bookId)) {
            errorMessage = "BookID\u4e3a\u7a7a";
            errorCode = 9006;
        } else if (!sdkApiImpl.isBookDownloaded(context, bookId)) {
            errorMessage = "\u4e66\u672c\u4e0d\u5b58\u5728";
            errorCode = 9007;
        } else {
            errorMessage = SDKUtils.checkPermission(context);
            if (!TextUtils.isEmpty(errorMessage)) {
                errorCode = 9013;
            } else {
                try {
                    Class<?> cls = Class.forName("com.galveren.flippedjxb.activity.BookContentActivity");
                    Intent intent = new Intent(context, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", bookId);
                    intent.putExtra("bookSN", bookId);
                    // The payload may be null; the short overloads pass null here.
                    intent.putExtra("ser", serializable);
                    intent.putExtra("type", openBookType.toString());
                    context.startActivity(intent);
                    if (openListener != null) {
                        openListener.onSuccess();
                    }
                    errorCode = 0;
                } catch (ClassNotFoundException e) {
                    errorMessage = "\u8bf7\u96c6\u6210\u70b9\u8bfb\u7c7bSDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            }
        }
        if (!TextUtils.isEmpty(errorMessage) && openListener != null) {
            openListener.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void openSpeechByTest(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener) {
        openSpeechByTest(context, bookId, moduleName, voiceName, (Serializable) null, openListener);
    }

    /**
     * An empty moduleName falls back to "MODULE 1 - Unit 1". The action argument is a fixed
     * non-empty string, so startModule takes its action branch and adds the "action" extra.
     */
    @Override
    public void openSpeechByTest(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener) {
        SDKClient.getService(SdkApi.class).getModuleListeners().put(bookId, moduleListener);
        startModule(context, bookId, TextUtils.isEmpty(moduleName) ? "MODULE 1 - Unit 1" : moduleName, voiceName, moduleListener, "\u6d4b\u8bed\u97f3", "com.galveren.ienglish.speech.activity.SpeechActivity", null);
    }

    /**
     * Test and practice both start SpeechActivity with the same extras; they differ only in the
     * action string passed.
     */
    @Override
    public void openSpeechByTest(Context context, String bookId, String moduleName, String voiceName, Serializable serializable, OpenListener openListener) {
        startModule(context, bookId, TextUtils.isEmpty(moduleName) ? "MODULE 1 - Unit 1" : moduleName, voiceName, openListener, "\u6d4b\u8bed\u97f3", "com.galveren.ienglish.speech.activity.SpeechActivity", serializable);
    }

    @Override
    public void openSpeechByPractice(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener) {
        openSpeechByPractice(context, bookId, moduleName, voiceName, (Serializable) null, openListener);
    }

    @Override
    public void openSpeechByPractice(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener) {
        SDKClient.getService(SdkApi.class).getModuleListeners().put(bookId, moduleListener);
        startModule(context, bookId, TextUtils.isEmpty(moduleName) ? "MODULE 1 - Unit 1" : moduleName, voiceName, moduleListener, "\u7ec3\u53e3\u8bed", "com.galveren.ienglish.speech.activity.SpeechActivity", null);
    }

    @Override
    public void openSpeechByPractice(Context context, String bookId, String moduleName, String voiceName, Serializable serializable, OpenListener openListener) {
        startModule(context, bookId, TextUtils.isEmpty(moduleName) ? "MODULE 1 - Unit 1" : moduleName, voiceName, openListener, "\u7ec3\u53e3\u8bed", "com.galveren.ienglish.speech.activity.SpeechActivity", serializable);
    }

    @Override
    public void openSpeechByTalk(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener) {
        openSpeechByTalk(context, bookId, moduleName, voiceName, (Serializable) null, openListener);
    }

    /**
     * The target depends on whether both names are given. With an empty voiceName or moduleName,
     * for example voiceName "" and moduleName "M1", VideoListActivity opens; with both set,
     * RoleTalkChoicesActivity opens. No action is passed, so startModule uses its plain branch.
     */
    @Override
    public void openSpeechByTalk(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener) {
        SDKClient.getService(SdkApi.class).getModuleListeners().put(bookId, moduleListener);
        if (TextUtils.isEmpty(voiceName) || TextUtils.isEmpty(moduleName)) {
            startModule(context, bookId, moduleName, voiceName, moduleListener, null, "com.galveren.ienglish.speech.activity.VideoListActivity", null);
        } else {
            startModule(context, bookId, moduleName, voiceName, moduleListener, null, "com.galveren.ienglish.speech.activity.RoleTalkChoicesActivity", null);
        }
    }

    @Override
    public void openSpeechByTalk(Context context, String bookId, String moduleName, String voiceName, Serializable serializable, OpenListener openListener) {
        if (TextUtils.isEmpty(voiceName) || TextUtils.isEmpty(moduleName)) {
            startModule(context, bookId, moduleName, voiceName, openListener, null, "com.galveren.ienglish.speech.activity.VideoListActivity", serializable);
        } else {
            startModule(context, bookId, moduleName, voiceName, openListener, null, "com.galveren.ienglish.speech.activity.RoleTalkChoicesActivity", serializable);
        }
    }

    @Override
    public void openTape(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener) {
        openTape(context, bookId, moduleName, voiceName, (Serializable) null, openListener);
    }

    /**
     * Unlike the other ModuleListener overloads, this one registers the listener after the launch.
     * startModule has already called onSuccess or onError on the listener directly, so only later
     * lookups by book id see the registration.
     */
    @Override
    public void openTape(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener) {
        startModule(context, bookId, moduleName, voiceName, moduleListener, null, "com.galveren.ienglish.recorde.ListenTapeActivity", null);
        SDKClient.getService(SdkApi.class).getModuleListeners().put(bookId, moduleListener);
    }

    @Override
    public void openTape(Context context, String bookId, String moduleName, String voiceName, Serializable serializable, OpenListener openListener) {
        startModule(context, bookId, moduleName, voiceName, openListener, null, "com.galveren.ienglish.recorde.ListenTapeActivity", serializable);
    }

    @Override
    public void openVideo(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener) {
        openVideo(context, bookId, moduleName, voiceName, (Serializable) null, openListener);
    }

    /**
     * Same selection rule as openSpeechByTalk: a missing voiceName or moduleName opens the video
     * list, and both present open WatchVideoActivity directly.
     */
    @Override
    public void openVideo(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener) {
        SDKClient.getService(SdkApi.class).getModuleListeners().put(bookId, moduleListener);
        if (TextUtils.isEmpty(voiceName) || TextUtils.isEmpty(moduleName)) {
            startModule(context, bookId, moduleName, voiceName, moduleListener, null, "com.galveren.ienglish.video.activity.VideoListActivity", null);
        } else {
            startModule(context, bookId, moduleName, voiceName, moduleListener, null, "com.galveren.ienglish.video.activity.WatchVideoActivity", null);
        }
    }

    @Override
    public void openVideo(Context context, String bookId, String moduleName, String voiceName, Serializable serializable, OpenListener openListener) {
        if (TextUtils.isEmpty(voiceName) || TextUtils.isEmpty(moduleName)) {
            startModule(context, bookId, moduleName, voiceName, openListener, null, "com.galveren.ienglish.video.activity.VideoListActivity", serializable);
        } else {
            startModule(context, bookId, moduleName, voiceName, openListener, null, "com.galveren.ienglish.video.activity.WatchVideoActivity", serializable);
        }
    }

    /**
     * Checks bookId before context, so when both are null the "bookID is null" exception is
     * thrown. An empty bookId is passed on unchanged.
     */
    @Override
    public FileState getBookState(Context context, String bookId) {
        if (bookId == null) {
            throw new IllegalArgumentException("bookID is null");
        } else if (context != null) {
            return DownloadHelper.getDownloadState(context, bookId);
        } else {
            throw new IllegalArgumentException("Context is null");
        }
    }

    /**
     * Requires a current user with a non-empty third id. That lookup runs before the context null
     * check, so a null context reaches getCurrentUser first. Once the checks pass, the only action
     * taken is DownloadHelper.removeDownload for this book.
     */
    @Override
    public void syncBookInfo(Context context, String bookId) {
        if (bookId == null) {
            throw new IllegalArgumentException("bookID is null");
        } else if (TextUtils.isEmpty(SDKClient.getService(SdkApi.class).getCurrentUser(context).getThirdID())) {
            throw new IllegalArgumentException("userID is null");
        } else if (context != null) {
            DownloadHelper.removeDownload(context, bookId);
        } else {
            throw new IllegalArgumentException("Context is null");
        }
    }

    @Override
    public void syncDownloadInfo(Context context, SynDownloadListener synDownloadListener) {
        // Only the context is checked; the listener is passed to startMigration as given, even if
        // null.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        DownloadHelper.startMigration(context, synDownloadListener);
    }

    /**
     * Delegates with a null DeleteSingleFileListener, so no completion callback is requested.
     */
    @Override
    public void DeleteFlippedResource(Context context, String bookId) {
        DeleteFlippedResource(context, bookId, (DeleteSingleFileListener) null);
    }

    /**
     * Whole-book removal builds the FlippedjxbFile from the book id and passes a fixed 2 as the
     * second deleteFile argument. The module-level overload below instead uses the no-argument
     * constructor and passes book and module names.
     */
    @Override
    public void DeleteFlippedResource(Context context, String bookId, DeleteSingleFileListener deleteSingleFileListener) {
        new FlippedjxbFile(bookId).deleteFile(context, 2, deleteSingleFileListener);
    }

    @Override
    public void DeleteFlippedResource(Context context, String bookId, String moduleName) {
        DeleteFlippedResource(context, bookId, moduleName, (DeleteSingleFileListener) null);
    }

    @Override
    public void DeleteFlippedResource(Context context, String bookId, String moduleName, DeleteSingleFileListener deleteSingleFileListener) {
        new FlippedjxbFile().deleteFile(context, bookId, moduleName, deleteSingleFileListener);
    }

    /**
     * Throws rather than returning an empty list when the context is null.
     */
    @Override
    public ArrayList<String> getAllBooks(Context context) {
        if (context != null) {
            return DownloadHelper.getDownloadedFiles(context);
        }
        throw new IllegalArgumentException("context is null");
    }

    /**
     * Shared launcher for module activities. Unlike openBook, it does not check that the book is
     * downloaded. When action is empty, className is started with the book id, module name, voice name
     * and ser. Otherwise the "action" extra is added as well, and a missing class gets a different
     * message. Codes: 9005 for null context, 9006 for empty book id, 9013 for permission text,
     * 9004 for a missing class.
     */
    private void startModule(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener, String action, String className, Serializable serializable) {
        String errorMessage = "";
        // As in openBook, 9004 is left in place only when Class.forName fails.
        int errorCode = 9004;
        if (context == null) {
            errorMessage = "\u4e0a\u4e0b\u6587\u4e3a\u7a7a";
            errorCode = 9005;
        } else if (TextUtils.isEmpty(bookId)) {
            errorMessage = "BookID\u4e3a\u7a7a";
            errorCode = 9006;
        } else {
            // No download check happens in this method, so only the context, the book id and the
            // permission result can block a launch.
            errorMessage = SDKUtils.checkPermission(context);
            if (!TextUtils.isEmpty(errorMessage)) {
                errorCode = 9013;
            } else if (TextUtils.isEmpty(action)) {
                try {
                    Class<?> cls = Class.forName(className);
                    Intent intent = new Intent(context, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", bookId);
                    intent.putExtra("moduleName", moduleName);
                    intent.putExtra("voiceName", voiceName);
                    // "ser" is always put on the intent, as null when the caller gave no payload.
                    intent.putExtra("ser", serializable);
                    context.startActivity(intent);
                    if (openListener != null) {
                        openListener.onSuccess();
                    }
                    errorCode = 0;
                } catch (ClassNotFoundException e) {
                    errorMessage = "\u672a\u96c6\u6210\u8be5SDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            } else {
                try {
                    Class<?> cls = Class.forName(className);
                    Intent intent = new Intent(context, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", bookId);
                    // Only this branch adds "action"; the speech test and practice overloads rely
                    // on it to select their mode.
                    intent.putExtra("action", action);
                    intent.putExtra("voiceName", voiceName);
                    intent.putExtra("moduleName", moduleName);
                    intent.putExtra("ser", serializable);
                    context.startActivity(intent);
                    if (openListener != null) {
                        openListener.onSuccess();
                    }
                    errorCode = 0;
                } catch (ClassNotFoundException e) {
                    errorMessage = "\u8bf7\u96c6\u6210\u8bc4\u6d4b\u7c7bSDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            }
        }
        if (!TextUtils.isEmpty(errorMessage) && openListener != null) {
            openListener.onError(errorCode, errorMessage);
        }
    }

    /**
     * The ModuleListener twin of the method above, with the same checks, extras, codes and
     * messages; a change to one must be made to both, or the two listener types will receive
     * different results.
     */
    private void startModule(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener, String action, String className, Serializable serializable) {
        String errorMessage = "";
        int errorCode = 9004;
        if (context == null) {
            errorMessage = "\u4e0a\u4e0b\u6587\u4e3a\u7a7a";
            errorCode = 9005;
        } else if (TextUtils.isEmpty(bookId)) {
            errorMessage = "BookID\u4e3a\u7a7a";
            errorCode = 9006;
        } else {
            errorMessage = SDKUtils.checkPermission(context);
            if (!TextUtils.isEmpty(errorMessage)) {
                errorCode = 9013;
            } else if (TextUtils.isEmpty(action)) {
                try {
                    Class<?> cls = Class.forName(className);
                    Intent intent = new Intent(context, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", bookId);
                    intent.putExtra("moduleName", moduleName);
                    intent.putExtra("voiceName", voiceName);
                    intent.putExtra("ser", serializable);
                    context.startActivity(intent);
                    if (moduleListener != null) {
                        moduleListener.onSuccess();
                    }
                    errorCode = 0;
                } catch (ClassNotFoundException e) {
                    errorMessage = "\u672a\u96c6\u6210\u8be5SDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            } else {
                try {
                    Class<?> cls = Class.forName(className);
                    Intent intent = new Intent(context, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", bookId);
                    intent.putExtra("action", action);
                    intent.putExtra("voiceName", voiceName);
                    intent.putExtra("moduleName", moduleName);
                    intent.putExtra("ser", serializable);
                    context.startActivity(intent);
                    if (moduleListener != null) {
                        moduleListener.onSuccess();
                    }
                    errorCode = 0;
                } catch (ClassNotFoundException e) {
                    errorMessage = "\u8bf7\u96c6\u6210\u8bc4\u6d4b\u7c7bSDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            }
        }
        if (!TextUtils.isEmpty(errorMessage) && moduleListener != null) {
            moduleListener.onError(errorCode, errorMessage);
        }
    }
}
