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

/**
 * Opens the app's reader, speech, tape and video activities by class name, and handles book-state,
 * sync and delete requests. The OpenListener overloads without a Serializable pass null for it.
 * Most ModuleListener overloads also register the listener in the SDK's module-listener map, keyed
 * by book id.
 */
public class ModuleLauncher implements IFlipped {

    @Override
    public void openBook(Context context, String str, OpenListener openListener) {
        openBook(context, str, FlippedConstans.OPENBOOK_TYPE.FULL, (Serializable) null, openListener);
    }

    @Override
    public void openBook(Context context, String str, FlippedConstans.OPENBOOK_TYPE openbook_type, OpenListener openListener) {
        openBook(context, str, openbook_type, (Serializable) null, openListener);
    }

    @Override
    public void openBook(Context context, String str, FlippedConstans.OPENBOOK_TYPE openbook_type, ModuleListener moduleListener) {
        // The listener is stored before any validation, so it stays registered under this book id
        // even when the open then fails.
        SDKClient.getService(SdkApi.class).getModuleListeners().put(str, moduleListener);
        SdkApiImpl sdkApiImpl = new SdkApiImpl();
        String str2 = "";
        // 9004 stays only when the activity class cannot be found. Every other failure overwrites
        // it.
        int i = 9004;
        // Checks run in a fixed order: null context, empty book id, book not downloaded, then
        // permission. Only the first failure is reported.
        if (context == null) {
            str2 = "\u4e0a\u4e0b\u6587\u4e3a\u7a7a";
            i = 9005;
        } else if (TextUtils.isEmpty(str)) {
            str2 = "BookID\u4e3a\u7a7a";
            i = 9006;
        } else if (!sdkApiImpl.isBookDownloaded(context, str)) {
            str2 = "\u4e66\u672c\u4e0d\u5b58\u5728";
            i = 9007;
        } else {
            // A non-empty result from checkPermission becomes the error text and is reported with
            // 9013. An empty result lets the launch go ahead.
            str2 = SDKUtils.checkPermission(context);
            if (!TextUtils.isEmpty(str2)) {
                i = 9013;
            } else {
                try {
                    // The reader activity is resolved by name. If the app does not contain it, the
                    // catch below reports the failure with code 9004.
                    Class<?> cls = Class.forName("com.galveren.flippedjxb.activity.BookContentActivity");
                    Intent intent = new Intent(context, cls);
                    // This flag is required when context is not an Activity, such as the
                    // application context. Without it, startActivity throws.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", str);
                    intent.putExtra("bookSN", str);
                    intent.putExtra("type", openbook_type.toString());
                    context.startActivity(intent);
                    if (moduleListener != null) {
                        moduleListener.onSuccess();
                    }
                    i = 0;
                } catch (ClassNotFoundException e) {
                    str2 = "\u8bf7\u96c6\u6210\u70b9\u8bfb\u7c7bSDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            }
        }
        // An empty str2 marks success. With a null listener, failures pass silently.
        if (!TextUtils.isEmpty(str2) && moduleListener != null) {
            moduleListener.onError(i, str2);
        }
    }

    @Override
    public void openBook(Context context, String str, Serializable serializable, OpenListener openListener) {
        openBook(context, str, FlippedConstans.OPENBOOK_TYPE.FULL, serializable, openListener);
    }

    @Override
    public void openBook(Context context, String str, FlippedConstans.OPENBOOK_TYPE openbook_type, Serializable serializable, OpenListener openListener) {
        SdkApiImpl sdkApiImpl = new SdkApiImpl();
        String str2 = "";
        int i = 9004;
        if (context == null) {
            str2 = "\u4e0a\u4e0b\u6587\u4e3a\u7a7a";
            i = 9005;
        } else if (TextUtils.isEmpty(str)) {
            str2 = "BookID\u4e3a\u7a7a";
            i = 9006;
        } else if (!sdkApiImpl.isBookDownloaded(context, str)) {
            str2 = "\u4e66\u672c\u4e0d\u5b58\u5728";
            i = 9007;
        } else {
            str2 = SDKUtils.checkPermission(context);
            if (!TextUtils.isEmpty(str2)) {
                i = 9013;
            } else {
                try {
                    Class<?> cls = Class.forName("com.galveren.flippedjxb.activity.BookContentActivity");
                    Intent intent = new Intent(context, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", str);
                    intent.putExtra("bookSN", str);
                    // ser is null when the call comes through an overload that takes no
                    // Serializable.
                    intent.putExtra("ser", serializable);
                    intent.putExtra("type", openbook_type.toString());
                    context.startActivity(intent);
                    if (openListener != null) {
                        openListener.onSuccess();
                    }
                    i = 0;
                } catch (ClassNotFoundException e) {
                    str2 = "\u8bf7\u96c6\u6210\u70b9\u8bfb\u7c7bSDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            }
        }
        if (!TextUtils.isEmpty(str2) && openListener != null) {
            openListener.onError(i, str2);
        }
    }

    @Override
    public void openSpeechByTest(Context context, String str, String str2, String str3, OpenListener openListener) {
        openSpeechByTest(context, str, str2, str3, (Serializable) null, openListener);
    }

    @Override
    public void openSpeechByTest(Context context, String str, String str2, String str3, ModuleListener moduleListener) {
        SDKClient.getService(SdkApi.class).getModuleListeners().put(str, moduleListener);
        // An empty or null module name falls back to "MODULE 1 - Unit 1". The action argument is
        // non-empty, so startModule also puts the "action" extra.
        startModule(context, str, TextUtils.isEmpty(str2) ? "MODULE 1 - Unit 1" : str2, str3, moduleListener, "\u6d4b\u8bed\u97f3", "com.galveren.ienglish.speech.activity.SpeechActivity", null);
    }

    @Override
    public void openSpeechByTest(Context context, String str, String str2, String str3, Serializable serializable, OpenListener openListener) {
        startModule(context, str, TextUtils.isEmpty(str2) ? "MODULE 1 - Unit 1" : str2, str3, openListener, "\u6d4b\u8bed\u97f3", "com.galveren.ienglish.speech.activity.SpeechActivity", serializable);
    }

    @Override
    public void openSpeechByPractice(Context context, String str, String str2, String str3, OpenListener openListener) {
        openSpeechByPractice(context, str, str2, str3, (Serializable) null, openListener);
    }

    @Override
    public void openSpeechByPractice(Context context, String str, String str2, String str3, ModuleListener moduleListener) {
        SDKClient.getService(SdkApi.class).getModuleListeners().put(str, moduleListener);
        startModule(context, str, TextUtils.isEmpty(str2) ? "MODULE 1 - Unit 1" : str2, str3, moduleListener, "\u7ec3\u53e3\u8bed", "com.galveren.ienglish.speech.activity.SpeechActivity", null);
    }

    @Override
    public void openSpeechByPractice(Context context, String str, String str2, String str3, Serializable serializable, OpenListener openListener) {
        startModule(context, str, TextUtils.isEmpty(str2) ? "MODULE 1 - Unit 1" : str2, str3, openListener, "\u7ec3\u53e3\u8bed", "com.galveren.ienglish.speech.activity.SpeechActivity", serializable);
    }

    @Override
    public void openSpeechByTalk(Context context, String str, String str2, String str3, OpenListener openListener) {
        openSpeechByTalk(context, str, str2, str3, (Serializable) null, openListener);
    }

    @Override
    public void openSpeechByTalk(Context context, String str, String str2, String str3, ModuleListener moduleListener) {
        SDKClient.getService(SdkApi.class).getModuleListeners().put(str, moduleListener);
        // If either the module name or the voice name is empty, the list activity opens. For
        // example, module "U1" with a null voice name goes to VideoListActivity. Only when both
        // are present does the role-talk choices activity open.
        if (TextUtils.isEmpty(str3) || TextUtils.isEmpty(str2)) {
            startModule(context, str, str2, str3, moduleListener, null, "com.galveren.ienglish.speech.activity.VideoListActivity", null);
        } else {
            startModule(context, str, str2, str3, moduleListener, null, "com.galveren.ienglish.speech.activity.RoleTalkChoicesActivity", null);
        }
    }

    @Override
    public void openSpeechByTalk(Context context, String str, String str2, String str3, Serializable serializable, OpenListener openListener) {
        if (TextUtils.isEmpty(str3) || TextUtils.isEmpty(str2)) {
            startModule(context, str, str2, str3, openListener, null, "com.galveren.ienglish.speech.activity.VideoListActivity", serializable);
        } else {
            startModule(context, str, str2, str3, openListener, null, "com.galveren.ienglish.speech.activity.RoleTalkChoicesActivity", serializable);
        }
    }

    @Override
    public void openTape(Context context, String str, String str2, String str3, OpenListener openListener) {
        openTape(context, str, str2, str3, (Serializable) null, openListener);
    }

    @Override
    public void openTape(Context context, String str, String str2, String str3, ModuleListener moduleListener) {
        // In this overload the listener is registered after the launch, not before it as in the
        // other ModuleListener overloads.
        startModule(context, str, str2, str3, moduleListener, null, "com.galveren.ienglish.recorde.ListenTapeActivity", null);
        SDKClient.getService(SdkApi.class).getModuleListeners().put(str, moduleListener);
    }

    @Override
    public void openTape(Context context, String str, String str2, String str3, Serializable serializable, OpenListener openListener) {
        startModule(context, str, str2, str3, openListener, null, "com.galveren.ienglish.recorde.ListenTapeActivity", serializable);
    }

    @Override
    public void openVideo(Context context, String str, String str2, String str3, OpenListener openListener) {
        openVideo(context, str, str2, str3, (Serializable) null, openListener);
    }

    @Override
    public void openVideo(Context context, String str, String str2, String str3, ModuleListener moduleListener) {
        SDKClient.getService(SdkApi.class).getModuleListeners().put(str, moduleListener);
        // The same rule as openSpeechByTalk applies: if either name is empty, the list opens; if
        // both are set, WatchVideoActivity opens.
        if (TextUtils.isEmpty(str3) || TextUtils.isEmpty(str2)) {
            startModule(context, str, str2, str3, moduleListener, null, "com.galveren.ienglish.video.activity.VideoListActivity", null);
        } else {
            startModule(context, str, str2, str3, moduleListener, null, "com.galveren.ienglish.video.activity.WatchVideoActivity", null);
        }
    }

    @Override
    public void openVideo(Context context, String str, String str2, String str3, Serializable serializable, OpenListener openListener) {
        if (TextUtils.isEmpty(str3) || TextUtils.isEmpty(str2)) {
            startModule(context, str, str2, str3, openListener, null, "com.galveren.ienglish.video.activity.VideoListActivity", serializable);
        } else {
            startModule(context, str, str2, str3, openListener, null, "com.galveren.ienglish.video.activity.WatchVideoActivity", serializable);
        }
    }

    @Override
    public FileState getBookState(Context context, String str) {
        // bookID is checked before context, so when both are null the message names bookID.
        if (str == null) {
            throw new IllegalArgumentException("bookID is null");
        } else if (context != null) {
            return DownloadHelper.getDownloadState(context, str);
        } else {
            throw new IllegalArgumentException("Context is null");
        }
    }

    @Override
    public void syncBookInfo(Context context, String str) {
        if (str == null) {
            throw new IllegalArgumentException("bookID is null");
        } else if (TextUtils.isEmpty(SDKClient.getService(SdkApi.class).getCurrentUser(context).getThirdID())) {
            throw new IllegalArgumentException("userID is null");
        } else if (context != null) {
            DownloadHelper.removeDownload(context, str);
        } else {
            throw new IllegalArgumentException("Context is null");
        }
    }

    @Override
    public void syncDownloadInfo(Context context, SynDownloadListener synDownloadListener) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // synDownloadListener is passed on without a check.
        DownloadHelper.startMigration(context, synDownloadListener);
    }

    @Override
    public void DeleteFlippedResource(Context context, String str) {
        DeleteFlippedResource(context, str, (DeleteSingleFileListener) null);
    }

    /**
     * The listener may be null, because the shorter overloads pass null.
     */
    @Override
    public void DeleteFlippedResource(Context context, String str, DeleteSingleFileListener deleteSingleFileListener) {
        new FlippedjxbFile(str).deleteFile(context, 2, deleteSingleFileListener);
    }

    @Override
    public void DeleteFlippedResource(Context context, String str, String str2) {
        DeleteFlippedResource(context, str, str2, (DeleteSingleFileListener) null);
    }

    @Override
    public void DeleteFlippedResource(Context context, String str, String str2, DeleteSingleFileListener deleteSingleFileListener) {
        new FlippedjxbFile().deleteFile(context, str, str2, deleteSingleFileListener);
    }

    @Override
    public ArrayList<String> getAllBooks(Context context) {
        // Context is the only check here. The list comes straight from DownloadHelper.
        if (context != null) {
            return DownloadHelper.getDownloadedFiles(context);
        }
        throw new IllegalArgumentException("context is null");
    }

    /**
     * Shared launcher for module activities. Unlike openBook, it does not check that the book is
     * downloaded. When str4 is empty, str5 is started with the book id, module name, voice name
     * and ser. Otherwise the "action" extra is added as well, and a missing class gets a different
     * message. Codes: 9005 for null context, 9006 for empty book id, 9013 for permission text,
     * 9004 for a missing class.
     */
    private void startModule(Context context, String str, String str2, String str3, OpenListener openListener, String str4, String str5, Serializable serializable) {
        String str6 = "";
        int i = 9004;
        if (context == null) {
            str6 = "\u4e0a\u4e0b\u6587\u4e3a\u7a7a";
            i = 9005;
        } else if (TextUtils.isEmpty(str)) {
            str6 = "BookID\u4e3a\u7a7a";
            i = 9006;
        } else {
            str6 = SDKUtils.checkPermission(context);
            if (!TextUtils.isEmpty(str6)) {
                i = 9013;
            } else if (TextUtils.isEmpty(str4)) {
                try {
                    Class<?> cls = Class.forName(str5);
                    Intent intent = new Intent(context, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", str);
                    intent.putExtra("moduleName", str2);
                    intent.putExtra("voiceName", str3);
                    intent.putExtra("ser", serializable);
                    context.startActivity(intent);
                    if (openListener != null) {
                        openListener.onSuccess();
                    }
                    i = 0;
                } catch (ClassNotFoundException e) {
                    str6 = "\u672a\u96c6\u6210\u8be5SDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            } else {
                try {
                    Class<?> cls = Class.forName(str5);
                    Intent intent = new Intent(context, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", str);
                    intent.putExtra("action", str4);
                    intent.putExtra("voiceName", str3);
                    intent.putExtra("moduleName", str2);
                    intent.putExtra("ser", serializable);
                    context.startActivity(intent);
                    if (openListener != null) {
                        openListener.onSuccess();
                    }
                    i = 0;
                } catch (ClassNotFoundException e2) {
                    str6 = "\u8bf7\u96c6\u6210\u8bc4\u6d4b\u7c7bSDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            }
        }
        if (!TextUtils.isEmpty(str6) && openListener != null) {
            openListener.onError(i, str6);
        }
    }

    /**
     * This is the same flow as the OpenListener variant above, reporting to a ModuleListener
     * instead. The two must change together.
     */
    private void startModule(Context context, String str, String str2, String str3, ModuleListener moduleListener, String str4, String str5, Serializable serializable) {
        String str6 = "";
        int i = 9004;
        if (context == null) {
            str6 = "\u4e0a\u4e0b\u6587\u4e3a\u7a7a";
            i = 9005;
        } else if (TextUtils.isEmpty(str)) {
            str6 = "BookID\u4e3a\u7a7a";
            i = 9006;
        } else {
            str6 = SDKUtils.checkPermission(context);
            if (!TextUtils.isEmpty(str6)) {
                i = 9013;
            } else if (TextUtils.isEmpty(str4)) {
                try {
                    Class<?> cls = Class.forName(str5);
                    Intent intent = new Intent(context, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", str);
                    intent.putExtra("moduleName", str2);
                    intent.putExtra("voiceName", str3);
                    intent.putExtra("ser", serializable);
                    context.startActivity(intent);
                    if (moduleListener != null) {
                        moduleListener.onSuccess();
                    }
                    i = 0;
                } catch (ClassNotFoundException e) {
                    str6 = "\u672a\u96c6\u6210\u8be5SDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            } else {
                try {
                    Class<?> cls = Class.forName(str5);
                    Intent intent = new Intent(context, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookID", str);
                    intent.putExtra("action", str4);
                    intent.putExtra("voiceName", str3);
                    intent.putExtra("moduleName", str2);
                    intent.putExtra("ser", serializable);
                    context.startActivity(intent);
                    if (moduleListener != null) {
                        moduleListener.onSuccess();
                    }
                    i = 0;
                } catch (ClassNotFoundException e2) {
                    str6 = "\u8bf7\u96c6\u6210\u8bc4\u6d4b\u7c7bSDK(\u82e5\u60a8\u4e0d\u662f\u5f00\u53d1\u8005\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u63d0\u4f9b\u5546)";
                }
            }
        }
        if (!TextUtils.isEmpty(str6) && moduleListener != null) {
            moduleListener.onError(i, str6);
        }
    }
}
