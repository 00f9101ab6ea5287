/*
 * Lets the user pick images with the system picker and returns copies of them as Result parcels.
 * onCreate reads the limit and watermark flag and starts the picker once; onActivityResult gathers
 * the picked Uris, passes each to copyToCache and reads the copy's type and size from its header.
 * The activity finishes in every outcome, with RESULT_OK only when at least one copy was made.
 */
package com.jalrorix.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks up to {@code max_select_count} images through the system picker and returns their local
 * paths as {@code result_list}. Each picked image is copied to the cache, with the app's name drawn
 * in a corner when {@code add_watermask} is set.
 */
public class ImageSelectorActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    private int maxCount;
    private boolean watermark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A limit of zero or less becomes 1; with no extra given it is 9.
        maxCount = Math.max(1, getIntent().getIntExtra("max_select_count", 9));
        watermark = getIntent().getBooleanExtra("add_watermask", false);
        // Only on the first creation: after a recreation the picker is already open, and its
        // answer still arrives in onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
            // Falls back to ACTION_PICK on the gallery when nothing handles GET_CONTENT; that
            // intent does not ask for multiple selection.
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // Several picks arrive as ClipData, a single one only through getData, so both are read.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<Result> results = new ArrayList<>();
        // Picks beyond the limit are dropped: 12 picked with a limit of 9 keeps the first 9.
        for (Uri uri : uris.subList(0, Math.min(maxCount, uris.size()))) {
            // The index is the number of copies made so far; together with the current time it
            // keeps file names apart within one result.
            String path = copyToCache(uri, results.size());
            if (path != null) {
                Result result = new Result();
                result.path = path;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the header is read, not the pixels; a file that can't be decoded leaves
                // type null and width and height "-1".
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                result.type = options.outMimeType;
                result.width = String.valueOf(options.outWidth);
                result.height = String.valueOf(options.outHeight);
                results.add(result);
            }
        }
        // The list is attached even when empty, with RESULT_CANCELED then.
        setResult(results.isEmpty() ? RESULT_CANCELED : RESULT_OK,
                new Intent().putParcelableArrayListExtra("result_list", results));
        finish();
    }

    /** A picked image as a file of its own, so that callers get a path; null if it can't be read. */
    private String copyToCache(Uri uri, int index) {
        // The name ends in .jpg whatever the format; type is read from the bytes, not from the
        // name.
        File file = new File(getCacheDir(), "selected_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // With the watermark the image is decoded and written back as JPEG at quality 90;
            // without it the bytes are copied unchanged.
            if (watermark) {
                Bitmap source = BitmapFactory.decodeStream(in);
                if (source == null) {
                    return null;
                }
                // A mutable ARGB_8888 copy, because a Canvas draws only on a mutable bitmap and
                // decodeStream's result need not be one.
                Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setAlpha(160);
                // A twentieth of the width, at least 12: a 1080-pixel-wide image gets 54.
                paint.setTextSize(Math.max(12, bitmap.getWidth() / 20f));
                paint.setTextAlign(Paint.Align.RIGHT);
                // With right alignment x is the text's right end; the text sits half a text size
                // in from the right and bottom edges, 27 pixels at size 54.
                new Canvas(bitmap).drawText(getApplicationInfo().loadLabel(getPackageManager()).toString(),
                        bitmap.getWidth() - paint.getTextSize() / 2, bitmap.getHeight() - paint.getTextSize() / 2, paint);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, a null stream included, removes the part-written file and yields null.
            file.delete();
            return null;
        }
    }

    /** One selected image: its file, MIME type and size; objectId is the id a caller gives it. */
    public static class Result implements Parcelable {
        public String path;
        public String type, width, height, objectId;

        public Result() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them; the two must change together.
         */
        protected Result(Parcel in) {
            path = in.readString();
            type = in.readString();
            width = in.readString();
            height = in.readString();
            objectId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeString(type);
            dest.writeString(width);
            dest.writeString(height);
            dest.writeString(objectId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The platform uses this to rebuild the result_list entries on the caller's side.
         */
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        @Override
        public String toString() {
            return "Result{path='" + path + "'}";
        }
    }
}
