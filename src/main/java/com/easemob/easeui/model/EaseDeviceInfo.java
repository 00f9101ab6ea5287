/*
 * Read-only shape of a device report, split into three groups, each a nested class of string
 * fields whose snake-case names match the report's keys. No setters or constructors set the
 * fields, so only reflective binding such as a JSON mapper can fill them. Any group or key absent
 * from the input reads back as null.
 */
package com.easemob.easeui.model;

/**
 * The device report as AppUtils.getDeviceJson writes it: {hardware:{..}, app_env:{..}, sys_env:{..}}.
 */
public class EaseDeviceInfo {
    private Hardware hardware;
    private AppEnv app_env;
    private SysEnv sys_env;

    public Hardware getHardware() {
        return hardware;
    }

    public AppEnv getApp_env() {
        return app_env;
    }

    public SysEnv getSys_env() {
        return sys_env;
    }

    /**
     * Hardware group; storage and memory are kept as text exactly as reported, with no unit
     * parsing.
     */
    public static class Hardware {
        private String brand;
        private String model;
        private String resolution;
        private String storage;
        private String memory;

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }

        public String getResolution() {
            return resolution;
        }

        public String getStorage() {
            return storage;
        }

        public String getMemory() {
            return memory;
        }
    }

    /**
     * App environment group; the version code stays a string like the other values.
     */
    public static class AppEnv {
        private String cache_size;
        private String app_version;
        private String app_version_code;
        private String app_channel;

        public String getCache_size() {
            return cache_size;
        }

        public String getApp_version() {
            return app_version;
        }

        public String getApp_version_code() {
            return app_version_code;
        }

        public String getApp_channel() {
            return app_channel;
        }
    }

    public static class SysEnv {
        private String os_name;
        private String os_version;
        private String network;

        public String getOs_name() {
            return os_name;
        }

        public String getOs_version() {
            return os_version;
        }

        public String getNetwork() {
            return network;
        }
    }
}
