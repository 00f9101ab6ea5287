/*
 * Stand-in for com.hyphenate.helpdesk.manager.TicketManager of the Hyphenate customer-service (helpdesk) SDK:
 * keeps the leave-message tickets in memory and answers with the stored ticket.
 */
package com.hyphenate.helpdesk.manager;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.ValueCallBack;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TicketManager {
    private static final TicketManager instance = new TicketManager();
    private final List<JSONObject> tickets = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TicketManager getInstance() {
        return instance;
    }

    /** Files the ticket (JSON) for the project and the agent account; answers with the ticket and its id. */
    public void createLeaveMessage(String json, String projectId, String to, final ValueCallBack<String> callBack) {
        try {
            if (!ChatClient.getInstance().isLoggedInBefore()) {
                handler.post(() -> callBack.onError(201, "not logged in"));
                return;
            }
            final JSONObject ticket = new JSONObject(json);
            synchronized (tickets) {
                ticket.put("id", tickets.size() + 1);
                ticket.put("project_id", projectId);
                ticket.put("to", to);
                tickets.add(ticket);
            }
            handler.post(() -> callBack.onSuccess(ticket.toString()));
        } catch (Exception e) {
            handler.post(() -> callBack.onError(1, "invalid ticket: " + e.getMessage()));
        }
    }
}
