/*
 * Part of the API server stand-in (see ApiServer): the chat paths. /api/app/get_im_usersign answers
 * the IM login's user signature for the user of the request (uid cookie or userid field): an
 * HMAC-SHA256 of the user and the expiry time under a key made when the server starts, valid for
 * 180 days, as {"error_code":0,"usersign":"...","expire":"yyyy-MM-dd HH:mm:ss"}.
 */
package apiserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ChatArea implements ApiServer.Area {

    static final long SIGN_VALID_MS = TimeUnit.DAYS.toMillis(180);

    private final byte[] key = new byte[32];

    public ChatArea() {
        new SecureRandom().nextBytes(key);
    }

    @Override
    public void register(ApiServer server) {
        server.route("/api/app/get_im_usersign", this::userSign);
    }

    void userSign(Exchange ex) throws IOException {
        String user = ex.user();
        long expire = System.currentTimeMillis() + SIGN_VALID_MS;
        JsonObject result = new JsonObject();
        result.addProperty("error_code", 0);
        result.addProperty("usersign", sign(user, expire / 1000));
        result.addProperty("expire", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(expire)));
        ex.json(result);
    }

    /** The signature of a user until the given time (seconds). */
    String sign(String user, long expireSeconds) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] digest = mac.doFinal((user + ":" + expireSeconds).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest) + "." + expireSeconds;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
