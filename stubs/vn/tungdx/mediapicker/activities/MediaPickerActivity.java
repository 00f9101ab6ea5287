// Stand-in for the picker screen of the MediaPicker library (vn.tungdx.mediapicker, not served by any registry): it
// lets the system pick a video and returns it when it is at least the options' shortest length (a shorter one is
// refused with RESULT_FIRST_USER).
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.utils.MediaUtils;

public class MediaPickerActivity extends Activity {
    private static final String EXTRA_SELECTED = "extra_media_selected";
    private static final int REQUEST_PICK = 1;

    public static List<MediaItem> getMediaItemSelected(Intent data) {
        @SuppressWarnings("unchecked")
        List<MediaItem> items = data == null ? null : (List<MediaItem>) data.getSerializableExtra(EXTRA_SELECTED);
        return items == null ? new ArrayList<MediaItem>() : items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            MediaOptions options = (MediaOptions) getIntent().getSerializableExtra("extra_media_options");
            long duration = MediaUtils.getDuration(this, data.getData());
            if (options != null && duration < options.minVideoDuration()) {
                setResult(RESULT_FIRST_USER);
            } else {
                ArrayList<MediaItem> items = new ArrayList<>();
                items.add(new MediaItem(data.getData()));
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED, items));
            }
        }
        finish();
    }
}
