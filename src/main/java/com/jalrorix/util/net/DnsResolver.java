package com.jalrorix.util.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.util.ServerConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

/**
 * Host lookup of the app's HTTP client. Hosts named in the HTTP DNS table that the server's system
 * config sends (stored by AppUtils.saveHttpDns as a JSON object of host to address or list of
 * addresses) resolve to those addresses; every other host goes to the system resolver.
 */
public class DnsResolver implements Dns {

    private static final DnsResolver instance = new DnsResolver();

    public static DnsResolver getInstance() {
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<String> mapped = lookupTable(hostname);
        if (mapped.isEmpty()) return Dns.SYSTEM.lookup(hostname);
        List<InetAddress> result = new ArrayList<>();
        for (String ip : mapped) {
            result.add(InetAddress.getByName(ip));
        }
        return result;
    }

    /** The addresses of a host as text, or null when it cannot be resolved. */
    public List<String> resolve(String hostname) {
        try {
            List<String> result = new ArrayList<>();
            for (InetAddress address : lookup(hostname)) {
                result.add(address.getHostAddress());
            }
            return result;
        } catch (UnknownHostException e) {
            return null;
        }
    }

    private List<String> lookupTable(String hostname) {
        Context context = ServerConfig.context();
        if (context == null) return Collections.emptyList();
        String json = context.getSharedPreferences(ServerConfig.PREFS, Context.MODE_PRIVATE)
                .getString(ServerConfig.KEY_HTTP_DNS, null);
        if (TextUtils.isEmpty(json)) return Collections.emptyList();
        List<String> result = new ArrayList<>();
        try {
            JsonElement table = new JsonParser().parse(json);
            if (!table.isJsonObject()) return result;
            JsonElement entry = ((JsonObject) table).get(hostname);
            if (entry == null || entry.isJsonNull()) return result;
            if (entry.isJsonArray()) {
                for (JsonElement ip : entry.getAsJsonArray()) result.add(ip.getAsString());
            } else {
                result.add(entry.getAsString());
            }
        } catch (RuntimeException e) {
            // a table that is no JSON object of addresses maps no host
        }
        return result;
    }
}
