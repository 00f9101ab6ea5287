/*
 * Fills the account page's card list and injects message badge counts into the page JSON before it
 * is rendered. processMyOnlineSchool reads per-user friend and customer-service counts from
 * preferences and zeroes them when the first banner reports a logout. It then writes three message
 * items into the JSON. onNativeData stores the friend items it receives under keys that
 * processMyOnlineSchool later reads. While the grid section is built, its items' counts are summed
 * and posted to the footer as a number, and reloads come from two event subscribers and two
 * broadcast actions.
 */
package com.valletix.jalrorix.nativepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletix.jalrorix.event.ShowStateEvent;
import com.valletix.jalrorix.nativepage.adapter.UserInfoAdapter;
import com.valletix.jalrorix.nativepage.model.AccountList;
import com.valletix.jalrorix.nativepage.model.SpanGridPage;
import com.valletix.jalrorix.web.WebJsBridgeActivity;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.commonlib.event.LoginStatusEvent;
import com.jalrorix.commonlib.event.MessageEvent;
import com.tencent.qcloud.timchat.utils.IMHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的页Fragment
 */
public class PUserFragment extends PBaseFragment {
    @Override
    protected void setDataJson(JsonObject json) {
        processMyOnlineSchool(json);
        super.setDataJson(json);
    }

    @Override
    protected String[] getBroadcastActions() {
        return new String[]{"push_csmsg", "broadcast_grp_unread"};
    }

    @Override
    protected void onTabChanged(String action) {
        if ("push_csmsg".equals(action) || "broadcast_grp_unread".equals(action)) {
            loadCachedData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void signDialogState(ShowStateEvent event) {
        loadUrl(getBaseUrl());
        Logger2.i("dev: 刷新页面：");
    }

    /**
     * The web page's login status signed the app in or out: the account page is asked again, for the new user, so
     * that the status check below does not read the page of the one before.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatus(LoginStatusEvent event) {
        loadUrl(getBaseUrl());
    }

    /**
     * 刷新页面，覆盖父类的 loadCachedData()
     * */
    @Override
    public void loadCachedData() {
        // Redoes the counts on the JSON last held, before the parent rebuilds from it.
        processMyOnlineSchool(getDataJson());
        super.loadCachedData();
    }

    @Override
    protected void onNativeData(String id, JsonObject content) {
        if ("puc_mymsg_friendreq".equals(id)) {
            Logger2.e("保存本地: " + content);
            if (!content.has("msgtype")) {
                content.addProperty("msgtype", 1);
            }
            if (content.has("msgcount") && content.get("msgcount").getAsInt() > 0) {
                IMHelper.getInstance().msgdot = 1;
            } else {
                IMHelper.getInstance().msgdot = 0;
            }
            PrefUtils.putString(activity, id + AppUtils.getUserId(activity), content.toString());
        } else if ("puc_mymsg_friendsdynamic".equals(id)) {
            Logger2.e("保存本地: " + content);
            if (!content.has("msgtype")) {
                content.addProperty("msgtype", 1);
            }
            PrefUtils.putString(activity, id + AppUtils.getUserId(activity), content.toString());
        }
    }

    protected void processMyOnlineSchool(JsonObject json) {
        int msgCount = PrefUtils.getFriendMsgCount(activity, AppUtils.getUserId(activity));
        int kefuCount = PrefUtils.getKefuMsgCount(activity, AppUtils.getUserId(activity));
        // Any missing field, wrong type or null JSON here throws and is printed, keeping the
        // counts read above.
        try {
            JsonArray arr = json.get("data").getAsJsonArray();
            if (arr != null && arr.size() > 0) {
                JsonObject jsonObject = (JsonObject) arr.get(0);
                boolean isBanner = TextUtils.equals(jsonObject.get("category").getAsString(), "NBNativeCategoryPersonBanner");
                if (isBanner) {
                    JsonObject banner = (JsonObject) jsonObject.get("list").getAsJsonArray().get(0);
                    String status = banner.get("status").getAsString();
                    // A logout banner zeroes both counts; if the app still thinks the user is
                    // signed in, the banner is shown as a dialog by the WebJsBridgeActivity host.
                    if ("logout".equals(status)) {
                        msgCount = kefuCount = 0;
                        Logger2.i("dev PUser status:" + status);
                        boolean loggedIn = AppUtils.isLogin(activity);
                        if (loggedIn) {
                            Logger2.i("dev 本地登录状态 isLogin:" + loggedIn);
                            ((WebJsBridgeActivity) activity).showJsonDialog(banner);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //好友消息动态处理
        JsonObject message = new JsonObject();
        // A positive stored count wins, written as a fresh msgtype 0 item. Otherwise the item
        // saved by onNativeData is used, and with none saved a zero-count item is written.
        if (msgCount > 0) {
            message.addProperty("id", "puc_mymsg_friendreq");
            message.addProperty("msgcount", msgCount);
            message.addProperty("msgtype", 0);
            updateItem(false, json, message);
        } else {
            String msgReq = PrefUtils.getString(activity, "puc_mymsg_friendreq" + AppUtils.getUserId(activity), (String) null);
            if (!TextUtils.isEmpty(msgReq)) {
                try {
                    updateItem(false, json, new JsonParser().parse(msgReq).getAsJsonObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                message.addProperty("id", "puc_mymsg_friendreq");
                message.addProperty("msgcount", 0);
                message.addProperty("msgtype", 0);
                updateItem(false, json, message);
            }
        }
        //好友消息动态处理
        String msgReq = PrefUtils.getString(activity, "puc_mymsg_friendsdynamic" + AppUtils.getUserId(activity), (String) null);
        if (!TextUtils.isEmpty(msgReq)) {
            try {
                updateItem(false, json, new JsonParser().parse(msgReq).getAsJsonObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The customer-service item is written every time, with the count read at the top, or 0
        // after a logout.
        JsonObject object = new JsonObject();
        object.addProperty("id", "puc_tool_kefu");
        object.addProperty("msgcount", kefuCount);
        object.addProperty("msgtype", 0);
        updateItem(false, json, object);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setBackgroundColor(0xfff7f7f7);
    }

    @Override
    protected void registerBinders() {
        super.registerBinders();
        this.getAdapter().register(AccountList.class, new UserInfoAdapter(this));
    }

    @Override
    protected void addPersonBannerItems(Items items, JsonElement data) {
        // Added only when the list has entries; the first entry takes the page's display name as
        // its label.
        AccountList accountList = new Gson().fromJson(data, AccountList.class);
        if (accountList.list != null && accountList.list.size() > 0) {
            accountList.list.get(0).lableTitle = getDisplayName();
            items.add(accountList);
        }
    }

    @Override
    protected void addNormalColumnItems(Items items, JsonElement data) {
        // The section goes in before the grid; once the grid is added, its items' total is posted
        // to the footer.
        SpanGridPage item = new Gson().fromJson(data, SpanGridPage.class);
        if (item.section != null) {
            items.add(item.section);
        }
        if (item.list != null) {
            item.type = 0;
            items.add(item);
            postFootNumber(processLessons(item.list) + "");
        }
    }

    /**
     * msgtype 0 items add their full count, and msgtype 1 items add 1 when their count is at least
     * 1; other types add nothing. For the pairs (0,3), (1,5), (1,0) and (2,4) the total is 3 + 1 =
     * 4.
     */
    private int processLessons(List<com.valletix.jalrorix.nativepage.model.SpanGridPage.MessageItem> list) {
        int num = 0;
        for (int i = 0; i < list.size(); i++) {
            com.valletix.jalrorix.nativepage.model.SpanGridPage.MessageItem item = list.get(i);
            if (item.msgtype == 0) {
                num += item.msgcount;
            } else if (item.msgtype == 1) {
                if (item.msgcount >= 1) {
                    num += 1;
                }
            }
        }
        return num;
    }

    private void postFootNumber(String num) {
        // The parameters go out as a JSON string in a MessageEvent addressed to foot, with message
        // lightdigit, which puc and the total as number.
        Map<String, String> param = new HashMap<>();
        param.put("command", "message");
        param.put("dest_view_name", "foot");
        param.put("message", "lightdigit");
        param.put("which", "puc");
        param.put("number", num);
        EventBus.getDefault().post(new MessageEvent("foot", new Gson().toJson(param), ""));
    }
}
