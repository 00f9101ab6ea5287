// Stand-in for a picked item of the MediaPicker library (vn.tungdx.mediapicker, not served by any registry).
package vn.tungdx.mediapicker;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;

import vn.tungdx.mediapicker.utils.MediaUtils;

public class MediaItem implements Serializable {
    private final String uri;

    public MediaItem(Uri uri) {
        this.uri = uri.toString();
    }

    public Uri getUriOrigin() {
        return Uri.parse(uri);
    }

    public String getPathOrigin(Context context) {
        return MediaUtils.getRealVideoPathFromURI(context.getContentResolver(), getUriOrigin());
    }
}
