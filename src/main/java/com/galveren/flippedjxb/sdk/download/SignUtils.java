package com.galveren.flippedjxb.sdk.download;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

/**
 * Signature of a local auth record: c32 over its lost date, book and user with the app's secret, so an edited
 * record no longer verifies.
 */
public class SignUtils {
    public static String computeSign(String lostDate, String bookID, String thirdID) {
        return SDKClient.getService(SdkApi.class).c32(lostDate + "|" + bookID + "|" + thirdID + "|"
                + SdkSettings.getInstance().getSecret());
    }

    public static boolean verifySign(String lostDate, String bookID, String thirdID, String sign) {
        return sign != null && sign.equals(computeSign(lostDate, bookID, thirdID));
    }
}
