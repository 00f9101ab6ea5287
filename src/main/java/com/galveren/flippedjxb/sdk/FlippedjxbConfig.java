package com.galveren.flippedjxb.sdk;

/**
 * Settings the host app gives the SDK: the folder its book files are saved in.
 */
public class FlippedjxbConfig {
    private final String savePath;

    private FlippedjxbConfig(Builder builder) {
        this.savePath = builder.savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public static class Builder {
        private String savePath;

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public FlippedjxbConfig build() {
            return new FlippedjxbConfig(this);
        }
    }
}
