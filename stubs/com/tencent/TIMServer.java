/*
 * Stand-in for the server side of the Tencent IM SDK (the com.tencent.TIM* v2/v3 API): accounts and their
 * profiles, friends and friend groups, groups and members, and every message sent, kept in memory for this
 * process. The device side (TIMManager and the classes it hands out) reads and changes this state; every
 * answer is computed from it. An account is signed in on one device at a time: a second sign-in ends the
 * first device's session, and each message stored goes at once to the devices signed in. Accounts, friends, groups and waiting messages may be loaded once from the
 * class-path resource com/tencent/tim-standin.json (users, friends, groups, messages).
 */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TIMServer {

    static final class Account {
        final String id;
        String nickName = "";
        String faceUrl = "";
        final Map<String, byte[]> customInfo = new HashMap<>();
        /** friend id -> remark and the names of the owner's friend groups the friend is in */
        final Map<String, Friend> friends = new LinkedHashMap<>();
        final List<String> friendGroups = new ArrayList<>();

        Account(String id) {
            this.id = id;
        }
    }

    static final class Friend {
        String remark = "";
        final List<String> groups = new ArrayList<>();
    }

    static final class Group {
        final String id;
        String name = "";
        String faceUrl = "";
        final Map<String, byte[]> custom = new HashMap<>();
        /** member id -> name card */
        final Map<String, String> members = new LinkedHashMap<>();
        final Map<String, TIMGroupMemberRoleType> roles = new HashMap<>();

        Group(String id) {
            this.id = id;
        }
    }

    /** One sent message as the server keeps it; each account sees it through its own TIMMessage. */
    static final class Record {
        final long seq;
        final String sender;
        final TIMConversationType type;
        /** receiver id for C2C, group id for Group */
        final String to;
        final long time;
        final List<TIMElem> elems;
        final Set<String> readBy = new HashSet<>();
        final Set<String> removedFor = new HashSet<>();
        final Set<String> deliveredTo = new HashSet<>();
        /** what a push for this message shows, as the sender set it */
        TIMMessageOfflinePushSettings push;

        Record(long seq, String sender, TIMConversationType type, String to, long time, List<TIMElem> elems) {
            this.seq = seq;
            this.sender = sender;
            this.type = type;
            this.to = to;
            this.time = time;
            this.elems = elems;
        }

        /** the peer of the conversation that holds this record for the given account */
        String peerFor(String account) {
            if (type == TIMConversationType.Group) return to;
            return account.equals(sender) ? to : sender;
        }

        boolean visibleTo(String account) {
            if (removedFor.contains(account)) return false;
            if (type == TIMConversationType.Group) {
                Group g = groups.get(to);
                return g != null && g.members.containsKey(account);
            }
            return account.equals(sender) || account.equals(to);
        }
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final List<Record> records = new ArrayList<>();
    /** account -> the device (TIMManager) it is signed in on */
    static final Map<String, TIMManager> sessions = new HashMap<>();
    private static long nextSeq = 1;
    private static boolean loaded;
    private static Handler handler;

    private TIMServer() {
    }

    static synchronized Account account(String id) {
        load();
        Account a = accounts.get(id);
        if (a == null) {
            a = new Account(id);
            accounts.put(id, a);
        }
        return a;
    }

    static synchronized Record store(String sender, TIMConversationType type, String to, long time, List<TIMElem> elems,
                                     TIMMessageOfflinePushSettings push) {
        Record r = new Record(nextSeq++, sender, type, to, time, elems);
        r.push = push;
        r.readBy.add(sender);
        records.add(r);
        for (TIMManager device : sessions.values()) post(() -> device.deliver(r, true));
        return r;
    }

    static TIMUserProfile profile(String id, String owner) {
        Account a = account(id);
        Account o = owner == null ? null : accounts.get(owner);
        Friend f = o == null ? null : o.friends.get(id);
        return new TIMUserProfile(a.id, a.nickName, f == null ? "" : f.remark, a.faceUrl, a.customInfo,
                f == null ? new ArrayList<String>() : new ArrayList<>(f.groups));
    }

    /** Makes (or makes again) a group with its name and members, the first its owner, as the IM server's admin API does. */
    public static synchronized void makeGroup(String id, String name, List<String> members) {
        load();
        Group group = new Group(id);
        group.name = name;
        for (String member : members) {
            account(member);
            group.members.put(member, "");
            group.roles.put(member, group.members.size() == 1 ? TIMGroupMemberRoleType.Owner : TIMGroupMemberRoleType.Normal);
        }
        groups.put(id, group);
    }

    /** Callbacks reach the caller on the main thread after the call returns, as the SDK's do. */
    static void post(Runnable r) {
        handler().post(r);
    }

    static synchronized Handler handler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private static void load() {
        if (loaded) return;
        loaded = true;
        try (InputStream in = TIMServer.class.getResourceAsStream("tim-standin.json")) {
            if (in == null) return;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            JSONArray users = root.optJSONArray("users");
            for (int i = 0; users != null && i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                Account a = account(u.getString("id"));
                a.nickName = u.optString("nick");
                a.faceUrl = u.optString("face");
                if (u.has("tags")) a.customInfo.put("Tag_Profile_Custom_CZone", u.getString("tags").getBytes("UTF-8"));
            }
            JSONObject friends = root.optJSONObject("friends");
            if (friends != null) {
                for (java.util.Iterator<String> it = friends.keys(); it.hasNext(); ) {
                    String owner = it.next();
                    JSONArray list = friends.getJSONArray(owner);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject f = list.getJSONObject(i);
                        Friend friend = new Friend();
                        friend.remark = f.optString("remark");
                        JSONArray g = f.optJSONArray("groups");
                        for (int j = 0; g != null && j < g.length(); j++) {
                            friend.groups.add(g.getString(j));
                            if (!account(owner).friendGroups.contains(g.getString(j))) account(owner).friendGroups.add(g.getString(j));
                        }
                        account(owner).friends.put(f.getString("id"), friend);
                        account(f.getString("id"));
                    }
                }
            }
            JSONArray gs = root.optJSONArray("groups");
            for (int i = 0; gs != null && i < gs.length(); i++) {
                JSONObject g = gs.getJSONObject(i);
                Group group = new Group(g.getString("id"));
                group.name = g.optString("name");
                group.faceUrl = g.optString("face");
                JSONObject custom = g.optJSONObject("custom");
                if (custom != null) {
                    for (java.util.Iterator<String> it = custom.keys(); it.hasNext(); ) {
                        String k = it.next();
                        group.custom.put(k, custom.getString(k).getBytes("UTF-8"));
                    }
                }
                JSONArray members = g.getJSONArray("members");
                for (int j = 0; j < members.length(); j++) {
                    JSONObject m = members.getJSONObject(j);
                    group.members.put(m.getString("id"), m.optString("nameCard"));
                    group.roles.put(m.getString("id"), j == 0 ? TIMGroupMemberRoleType.Owner : TIMGroupMemberRoleType.Normal);
                    account(m.getString("id"));
                }
                groups.put(group.id, group);
            }
            JSONArray msgs = root.optJSONArray("messages");
            for (int i = 0; msgs != null && i < msgs.length(); i++) {
                JSONObject m = msgs.getJSONObject(i);
                List<TIMElem> elems = new ArrayList<>();
                TIMTextElem text = new TIMTextElem();
                text.setText(m.getString("text"));
                elems.add(text);
                TIMConversationType type = "Group".equals(m.optString("type")) ? TIMConversationType.Group : TIMConversationType.C2C;
                store(m.getString("from"), type, m.getString("to"), m.getLong("time"), elems, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException("tim-standin.json: " + e, e);
        }
    }
}
