/*
 * Reads the app's device-info JSON, maps it with Gson into EaseDeviceInfo, and formats hardware,
 * system, app and network details into one multi-line text. That text goes as a chat message to
 * the given user. The isProxy flag sets the message's hide_message attribute.
 */
package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.easeui.model.EaseDeviceInfo;
import com.google.gson.Gson;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.DeviceIdProvider;

public class DeviceInfoUtil {
    public static void sendDeviceInfoMessage(Context context, boolean isProxy, String username) {
        String json = AppUtils.getDeviceInfoJson(context);
        Gson gson = new Gson();
        // Every field below is read through the hardware, app_env and sys_env sections of this
        // parsed object.
        EaseDeviceInfo deviceInfo = gson.fromJson(json, EaseDeviceInfo.class);
        // The UUID comes from DeviceIdProvider, not the JSON. The OS name and version are joined
        // with no separator, and the app version is followed by its code in parentheses, for
        // example "1.2.0(120)".
        Message msg = Message.createTxtSendMessage("设备品牌:" + deviceInfo.getHardware().getBrand()
                + "\n设备型号:" + deviceInfo.getHardware().getModel()
                + "\nUUID:" + new DeviceIdProvider(context).getDeviceUuid().toString()
                + "\n设备分辨率:" + deviceInfo.getHardware().getResolution()
                + "\n存储空间:" + deviceInfo.getHardware().getStorage()
                + "\n内存:" + deviceInfo.getHardware().getMemory()
                + "\n已用缓存:" + deviceInfo.getApp_env().getCache_size()
                + "\n系统版本:" + deviceInfo.getSys_env().getOs_name() + deviceInfo.getSys_env().getOs_version()
                + "\napp版本:" + deviceInfo.getApp_env().getApp_version() + "(" + deviceInfo.getApp_env().getApp_version_code() + ")"
                + "\napp渠道:" + deviceInfo.getApp_env().getApp_channel()
                + "\n网络类型:" + deviceInfo.getSys_env().getNetwork(), username);
        // Hidden only when sent on another user's behalf (isProxy true).
        msg.setAttribute("hide_message", isProxy);
        ChatClient.getInstance().chatManager().sendMessage(msg);
    }
}
