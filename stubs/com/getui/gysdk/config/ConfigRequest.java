// Stand-in for the config request of the Getui one-key phone login SDK (no registry serves it).
package com.getui.gysdk.config;

public class ConfigRequest {
    /** The SDK version that GYCore compares with the stored one. */
    final String version = "GY-1.1.4.0";
}
