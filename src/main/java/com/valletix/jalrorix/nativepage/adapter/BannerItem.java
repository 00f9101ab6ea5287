/*
 * Runs a carousel of VideoBanner images in a DiscreteScrollView whose adapter is wrapped for
 * endless scrolling, with indicator dots and a transformer that shrinks pages away from the
 * center. Each holder owns a Handler that advances the gallery every 3000 ms by re-queuing message
 * 0; BannerItem starts that chain when the view attaches and removes it when the view detaches.
 * Touching the gallery switches the fragment's scrolling off until the gesture ends, and a tap on
 * a banner sends its action through the inherited handleAction. bannerStyle 0 and other values
 * choose different image ratios, and style 0 also narrows pages on tablets.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.VideoBanner;
import com.valletix.jalrorix.view.AspectRatioImageView;
import com.valletix.jalrorix.view.XCircleIndicator;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsNativeFragment;
import com.jalrorix.util.AppUtils;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;

import java.util.List;

public class BannerItem extends BaseNativeItem<VideoBanner, BannerItem.BannerViewHolder> {

    /**
     * Scales each page by its offset from the center: position is 0 for the centered page and 1 or
     * -1 for a page one step away.
     */
    static class ScaleTransformer implements com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer {
        private Pivot pivot = Pivot.Y.CENTER.create();
        private float minScale = .9f;
        private float maxScale = 1f;
        private float scaleRange = maxScale - minScale;

        @Override
        public void transformItem(View view, float position) {
            // Example: position 0 gives pivotX 0.5w and scale 0.9 + 0.1 × 1 = 1.0; position 1
            // gives pivotX 0.15w and scale 0.9, so a page on the right shrinks toward its left
            // edge, and one on the left (pivotX 0.85w) toward its right. At position 2 the scale
            // drops to 0.8.
            view.setPivotX(view.getWidth() * (.5f - .35f * position));
            // Only the vertical pivot comes from Pivot, at the center; the horizontal pivot was
            // set on the line above.
            pivot.setOn(view);
            float scale = minScale + scaleRange * (1 - Math.abs(position));
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder implements Handler.Callback {
        DiscreteScrollView gallery;
        XCircleIndicator indicator;
        /**
         * Set on every scroll start and cleared on every scroll end, including the scrolls that
         * handleMessage starts itself.
         */
        boolean userTouching;
        Handler handler;
        BannerAdapter adapter;
        AbsNativeFragment fragment;

        // Advances to the next banner every 3 seconds unless a scroll is in progress
        @Override
        public boolean handleMessage(Message message) {
            // count is the number of real banners from the inner adapter, not the wrapped endless
            // count. With one banner the method returns without re-queuing, so the chain ends
            // until startAutoScroll runs again.
            int count = adapter.getItemCount();
            if (count == 1) return true;
            if (!userTouching) {
                int next = gallery.getCurrentItem();
                // Steps one position forward, going back to 0 when the current index is count - 1.
                next = next == count - 1 ? 0 : next + 1;
                gallery.smoothScrollToPosition(next);
            }
            // Re-queued even while a scroll runs, so auto-advance resumes on a later tick without
            // needing a fresh start.
            handler.sendEmptyMessageDelayed(0, 3000);
            return true;
        }

        public void stopAutoScroll() {
            // Removes every pending what-0 message, which ends the self-re-queuing chain.
            handler.removeMessages(0);
        }

        public void startAutoScroll() {
            // Queues one more message without clearing earlier ones; BannerItem calls it once per
            // attach and calls stopAutoScroll once per detach.
            handler.sendEmptyMessageDelayed(0, 3000);
        }

        BannerViewHolder(final View itemView, BannerItem item, AbsNativeFragment fragment) {
            super(itemView);
            this.fragment = fragment;
            // Bound to the looper of the thread that builds the holder, so handleMessage runs on
            // that thread and can touch the views.
            handler = new Handler(this);
            gallery = itemView.findViewById(R.id.gallery);
            gallery.setFocusableInTouchMode(false);
            indicator = itemView.findViewById(R.id.indicator);
            adapter = new BannerAdapter(item);
            // The wrapper gives the gallery endless positions over the real list; a position it
            // reports has to go through getRealCurrentPosition before it can index the banners.
            final com.yarolegovich.discretescrollview.InfiniteScrollAdapter wrapperAdapter = com.yarolegovich.discretescrollview.InfiniteScrollAdapter.wrap(adapter);
            gallery.setAdapter(wrapperAdapter);
            gallery.setItemTransitionTimeMillis(100);
            gallery.setItemTransformer(new ScaleTransformer());
            gallery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE: {
                            // Returning false leaves each event to the gallery. Fragment scrolling
                            // is turned off on down and move and back on after up or cancel, so a
                            // gesture that ends either way restores it.
                            fragment.setScrollEnabled(false);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            fragment.setScrollEnabled(true);
                            break;
                        }
                    }
                    return false;
                }
            });
            gallery.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
                @Override
                public void onScrollStart(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                    userTouching = true;
                }

                @Override
                public void onScrollEnd(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                    userTouching = false;
                    // Maps the wrapper's position back to an index in the banner list, so the
                    // indicator marks the real banner.
                    int pos = wrapperAdapter.getRealCurrentPosition();
                    indicator.setCurrentPage(pos);
                }

                @Override
                public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {

                }
            });
        }
    }

    private int bannerStyle;

    public BannerItem(AbsFragment fragment, int bannerStyle) {
        super(fragment);
        this.bannerStyle = bannerStyle;
    }

    @Override
    @NonNull
    protected BannerViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createView(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerViewHolder holder, @NonNull VideoBanner video) {
        bindBanner(holder, video);
    }

    @Override
    protected void onViewDetachedFromWindow(@NonNull BannerViewHolder holder) {
        stopBanner(holder);
    }

    @Override
    protected void onViewAttachedToWindow(@NonNull BannerViewHolder holder) {
        startBanner(holder);
    }

    @NonNull
    protected BannerViewHolder createView(@NonNull LayoutInflater layoutInflater,
                                            @NonNull ViewGroup parent) {
        View root = layoutInflater.inflate(R.layout.native_page_item_banner, parent, false);
        // The fragment must be an AbsNativeFragment, because the holder's touch listener calls
        // setScrollEnabled on it.
        return new BannerViewHolder(root, this, (AbsNativeFragment)getFragment());
    }

    protected void bindBanner(@NonNull final BannerViewHolder holder, @NonNull VideoBanner banner) {
        // banner.list must not be null. One banner hides the dots; any other size, 0 included,
        // shows them with that page count.
        if (banner.list.size() == 1) {
            holder.indicator.setVisibility(View.GONE);
        } else {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.indicator.setPageCount(banner.list.size());
        }
        // The adapter keeps this list itself, not a copy.
        holder.adapter.setItems(banner.list);
    }

    protected void stopBanner(@NonNull BannerViewHolder holder) {
        holder.stopAutoScroll();
    }

    protected void startBanner(@NonNull BannerViewHolder holder) {
        holder.startAutoScroll();
    }

    private static class BannerAdapter extends RecyclerView.Adapter {

        private BannerItem owner;
        /**
         * Held by reference from setItems; a null list counts as empty.
         */
        private List<VideoBanner.VideoItem> items;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((BannerItemViewHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public BannerAdapter(BannerItem item) {
            owner = item;
        }

        public void setItems(List<VideoBanner.VideoItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @NonNull
        public BannerItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_page_item_banner_item, parent, false);
            // Style 0 on a tablet narrows each page to 982/1540 of the screen width. The
            // multiplication comes first, so integer division loses little: 1540 px gives 982, and
            // 2048 px gives 2048 × 982 / 1540 = 1305.
            if (owner.bannerStyle == 0 && AppUtils.isPad(parent.getContext())) {
                ViewGroup.LayoutParams params = root.getLayoutParams();
                // The first entry of getScreenSize is used as the width.
                int screenWidth = AppUtils.getScreenSize(parent.getContext())[0];
                params.width = screenWidth * 982 / 1540;
                root.setLayoutParams(params);
            }
            return new BannerItemViewHolder(root, owner);
        }

        public void bindItem(@NonNull BannerItemViewHolder holder, int position) {
            // Captured as final, so the click runs the action of the banner bound here.
            final VideoBanner.VideoItem item = items.get(position);
            owner.loadImage(holder.image, item.img);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    owner.handleAction(item.action);
                }
            });
        }
    }

    static class BannerItemViewHolder extends RecyclerView.ViewHolder {
        AspectRatioImageView image;

        public BannerItemViewHolder(View itemView, BannerItem owner) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            image.setRoundRadius(AppUtils.dp2px(itemView.getContext(), 6));
            // Style 0 gets ratio values of 272 high to 702 wide, about 2.58 to 1; any other style
            // gets 234 to 702, exactly 3 to 1.
            if (owner.bannerStyle == 0) {
                image.setHeightRatio(272);
                image.setWidthRatio(702);
            } else {
                image.setHeightRatio(234);
                image.setWidthRatio(702);
            }
        }
    }
}
