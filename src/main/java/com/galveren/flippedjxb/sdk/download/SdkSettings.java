package com.galveren.flippedjxb.sdk.download;

import com.galveren.flippedjxb.sdk.FlippedjxbConfig;
import com.galveren.flippedjxb.sdk.Listener.ModuleListener;
import com.jalrorix.util.ServerConfig;

import java.util.HashMap;

/**
 * The SDK's settings: the app's credentials (appId, secret, key, package), the device, the save folder and the
 * server. The SDK server is reached under "/jxb/" of the app's server setting (ServerConfig).
 */
public class SdkSettings {
    private static final SdkSettings instance = new SdkSettings();

    private String appId = "";
    private String secret = "";
    private String packages = "";
    private String device = "";
    private String downloadUrl;
    private boolean pad;
    private FlippedjxbConfig config = new FlippedjxbConfig.Builder().build();
    private final HashMap<String, ModuleListener> moduleListeners = new HashMap<>();

    public static SdkSettings getInstance() {
        return instance;
    }

    public void setCredentials(String appId, String secret, String packages) {
        this.appId = appId;
        this.secret = secret;
        this.packages = packages;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    /** The key the download signatures end with: the secret bound to the app's package. */
    public String getAppKey() {
        return secret + packages;
    }

    public String getPlatform() {
        return appId;
    }

    /** The channel under which whole-book files are stored ("bookId%channel#book"). */
    public String getChannel() {
        return "all";
    }

    /** The lost date of an auth record that grants nothing. */
    public String getDefaultDate() {
        return "1970-01-01";
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public boolean isPad() {
        return pad;
    }

    public void setPad(boolean pad) {
        this.pad = pad;
    }

    public FlippedjxbConfig getConfig() {
        return config;
    }

    public void setConfig(FlippedjxbConfig config) {
        this.config = config;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl != null ? downloadUrl : getApiBaseUrl();
    }

    /** The SDK server, ending with "/". */
    public String getApiBaseUrl() {
        return ServerConfig.getInstance().getBaseUrl() + "/jxb/";
    }

    public String getAboutUsUrl() {
        return getApiBaseUrl() + "about.html";
    }

    public String getQuestionUrl() {
        return getApiBaseUrl() + "faq.html";
    }

    public HashMap<String, ModuleListener> getModuleListeners() {
        return moduleListeners;
    }
}
