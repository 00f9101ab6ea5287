package com.valletix.jalrorix;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioSystem;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInetAddressUtils;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.net.InetAddress;

import retrofit2.Retrofit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host set up as a phone has it, where the program starts under Robolectric (the start runner, and tests that
 * start the app): the permissions the app asks for granted, an H.264 video encoder in the codec list, the Wi-Fi's
 * DHCP answer, the public Download folder inside the external storage, a screen brightness, the network's state and
 * Retrofit's callbacks on the main thread. The audio output's sample rate comes from
 * {@link OutputSampleRate}, and host names are no numeric addresses ({@link NumericAddress}): robolectric.properties
 * names both for every run.
 */
public final class Phone {

    private Phone() {
    }

    public static void setUp() throws Exception {
        networkState();
        // Retrofit tells Android by the VM's name, and there hands its callbacks to the main thread
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        // the user allowed what the app asks for
        Context app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // the public folders (Download ...) lie inside the external storage (Robolectric keeps them in one of their own)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Android's default screen brightness, where the user has set none
        ContentResolver settings = app.getContentResolver();
        if (Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1) < 0) {
            Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 102);
        }
        // the phone's codec list, whole (Android reads it once: what an earlier look cached goes)
        ShadowMediaCodecList.reset();
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.phone.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x6401a8c0; // 192.168.1.100, as Android stores it (little-endian)
        dhcp.gateway = 0x0101a8c0;
        dhcp.netmask = 0x00ffffff;
        dhcp.dns1 = 0x0101a8c0;
        dhcp.serverAddress = 0x0101a8c0;
        dhcp.leaseDuration = 86400;
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** The primary output's sample rate that AudioManager.getProperty(PROPERTY_OUTPUT_SAMPLE_RATE) reads. */
    @Implements(value = AudioSystem.class, isInAndroidSdk = false)
    public static class OutputSampleRate extends ShadowAudioSystem {
        @Implementation
        protected static int getPrimaryOutputSamplingRate() {
            return 48000;
        }
    }

    /**
     * Only an address written as one is numeric, as on a phone (Robolectric's own resolves any host name): the OSS
     * client sends to a bucket on a host name by that name, and to an IP address only with a Host header of its own.
     */
    @Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
    public static class NumericAddress extends ShadowInetAddressUtils {
        @Implementation
        protected static InetAddress parseNumericAddressNoThrow(String address) {
            return address != null && address.matches("[0-9.]+|.*:.*") ? ShadowInetAddressUtils.parseNumericAddressNoThrow(address) : null;
        }
    }

    /**
     * The network's state, which Android keeps sticky for CONNECTIVITY_ACTION: a receiver registered for it hears it
     * from the main looper once registerReceiver has returned ({@link NetworkState}; Robolectric's own sticky
     * broadcast is handed over inside registerReceiver, before the registering screen has its views).
     */
    static void networkState() {
        NetworkState.phone = RuntimeEnvironment.getApplication();
    }

    /** Posts the network's state to each receiver registered for it on the phone that {@link #networkState} set up. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class NetworkState extends ShadowContextImpl {
        static Context phone;
        @RealObject
        private Context registered;

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            Intent sticky = super.registerReceiver(receiver, filter);
            if (phone != RuntimeEnvironment.getApplication() || !filter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return sticky;
            }
            Intent state = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            if (receiver != null) new Handler(Looper.getMainLooper()).post(() -> {
                if (shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(state).contains(receiver)) {
                    receiver.onReceive(registered, state);
                }
            });
            return state;
        }
    }
}
