// Stand-in for the options of the MediaPicker library (vn.tungdx.mediapicker, not served by any registry): what
// kind of media to pick and the shortest video accepted.
package vn.tungdx.mediapicker;

import java.io.Serializable;

public class MediaOptions implements Serializable {
    boolean video;
    int minVideoDuration;

    public int minVideoDuration() {
        return minVideoDuration;
    }

    public static class Builder {
        private final MediaOptions options = new MediaOptions();

        public Builder selectVideo() {
            options.video = true;
            return this;
        }

        /** In milliseconds. */
        public Builder setMinVideoDuration(int ms) {
            options.minVideoDuration = ms;
            return this;
        }

        public MediaOptions build() {
            return options;
        }
    }
}
