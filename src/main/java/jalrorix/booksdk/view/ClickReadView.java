/*
 * Draws up to three layers of track rectangles over the zoomable page image: every area while
 * showArea is on, a filled highlight, and a stroked frame around the current track. Each layer is
 * worked out again in onDraw from the fractional track bounds through mapTrack, so after a change
 * of tracks or state only invalidate is needed. drawTrack also reports mp4 and gif tracks, with
 * their mapped rectangle, to the listener set through setVideoCallback.
 */
package jalrorix.booksdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import jalrorix.booksdk.bean.BookDetail;

import uk.co.senab.photoview.PhotoView;

/**
 * Page image of a click-read book with its tap areas drawn over it. Areas are fractions of the image, mapped through
 * the displayed image rectangle so they follow zoom and pan. A track that carries a video or GIF is handed to the
 * MediaListener with its area on screen.
 */
public class ClickReadView extends PhotoView {

    public interface MediaListener {
        void showVideo(String uri, RectF area, float videoRatio);

        void showGif(String uri, RectF area, float videoRatio);
    }

    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle reused by onDraw, so drawing allocates nothing per frame.
     */
    private final RectF rect = new RectF();
    private List<BookDetail.Track> tracks = new ArrayList<>();
    private BookDetail.Track currentTrack;
    private BookDetail.Track highlightTrack;
    private boolean showArea;
    private int imageWidth;
    private int imageHeight;
    private MediaListener mediaListener;

    public ClickReadView(Context context) {
        this(context, null);
    }

    public ClickReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density turns dp into pixels: on a density-3 screen the area outline is 3 px wide and
        // the current-track frame 6 px.
        float density = getResources().getDisplayMetrics().density;
        areaPaint.setStyle(Paint.Style.STROKE);
        areaPaint.setStrokeWidth(density);
        areaPaint.setColor(Color.argb(160, 33, 150, 243));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(Color.rgb(255, 87, 34));
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(Color.argb(80, 76, 175, 80));
    }

    public void setVideoCallback(MediaListener listener) {
        this.mediaListener = listener;
    }

    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
        invalidate();
    }

    public void setTrackInfo(List<BookDetail.Track> tracks) {
        // A null list becomes an empty one, so the loop in onDraw needs no null check.
        this.tracks = tracks == null ? new ArrayList<BookDetail.Track>() : tracks;
        invalidate();
    }

    public void showArea() {
        showArea = true;
        invalidate();
    }

    public void hideArea() {
        showArea = false;
        invalidate();
    }

    /** Marks a track as chosen (the start of a repeat range). */
    public void highlightTrack(BookDetail.Track track) {
        highlightTrack = track;
        invalidate();
    }

    public void clearHighlight() {
        highlightTrack = null;
        invalidate();
    }

    /** Frames the track being read; a video or GIF track goes to the listener. */
    public void drawTrack(BookDetail.Track track) {
        currentTrack = track;
        invalidate();
        // The frame is requested before this check, so a track without media, or without a
        // listener, is still framed.
        if (track == null || mediaListener == null || TextUtils.isEmpty(track.extend_url)) {
            return;
        }
        if ("mp4".equals(track.extend_type) || "gif".equals(track.extend_type)) {
            RectF area = new RectF();
            // Without a usable display rect there is no area to report, so the listener is not
            // called.
            if (!mapTrack(track, area)) {
                return;
            }
            Rect visible = new Rect();
            // getGlobalVisibleRect gives this view's visible bounds in root-view coordinates;
            // shifting by its left and top moves the area out of this view's own coordinates
            // before it is handed to the listener.
            getGlobalVisibleRect(visible);
            area.offset(visible.left, visible.top);
            if ("mp4".equals(track.extend_type)) {
                mediaListener.showVideo(track.extend_url, area, track.extend_ratio);
            } else {
                mediaListener.showGif(track.extend_url, area, track.extend_ratio);
            }
        }
    }

    public void clearTracks() {
        currentTrack = null;
        highlightTrack = null;
        invalidate();
    }

    private boolean mapTrack(BookDetail.Track track, RectF out) {
        RectF display = getDisplayRect();
        // A null or zero-sized display rect, for example before an image is shown, makes every
        // caller skip drawing or reporting.
        if (display == null || display.width() <= 0 || display.height() <= 0) {
            return false;
        }
        // Example: a display rect with left 100, top 50, 800 wide and 600 high, and a track with
        // left 0.25, top 0.5, right 0.5 and bottom 0.75, maps to left 300, top 350, right 500 and
        // bottom 500.
        out.set(display.left + track.track_left * display.width(),
                display.top + track.track_top * display.height(),
                display.left + track.track_right * display.width(),
                display.top + track.track_bottom * display.height());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outlines are drawn first, then the highlight fill, then the current frame, so the frame
        // stays on top.
        if (showArea) {
            for (BookDetail.Track track : tracks) {
                if (mapTrack(track, rect)) canvas.drawRect(rect, areaPaint);
            }
        }
        if (highlightTrack != null && mapTrack(highlightTrack, rect)) {
            canvas.drawRect(rect, highlightPaint);
        }
        // GIF tracks get no frame, which leaves their area to the GIF shown by the listener.
        if (currentTrack != null && !"gif".equals(currentTrack.extend_type) && mapTrack(currentTrack, rect)) {
            canvas.drawRect(rect, trackPaint);
        }
    }
}
