/*
 * Renders a grid of numbered entries inside one outer list row and can show a floating explanation
 * bubble for entries that carry text. createHolder attaches a ClassInfoItemAdapter to the row's
 * CRecyclerView, and bindHolder later gets that adapter back through getAdapter and feeds it the
 * page's list. All cells share one RelativeLayout bubble supplied by bindTooltip. Clicking a cell
 * with text places the bubble beside that cell through showTooltip and hides it after three
 * seconds. scrollOffset, fed by the fragment's scroll callback and reset on each click, keeps a
 * visible bubble moving with the content.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.PFishFragment;
import com.valletix.jalrorix.nativepage.model.NumberedPage;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.recyclerview.BaseRecyclerAdapter;
import com.jalrorix.commonlib.view.recyclerview.BaseViewHolder;
import com.jalrorix.commonlib.view.recyclerview.CRecyclerView;
import com.jalrorix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

public class MyClassInfoAdapter extends BaseNativeItem {
	/**
	 * Null until bindTooltip runs; while it is null, cells with text get no click listener.
	 */
	private RelativeLayout tooltipLayout;
	/**
	 * Pixels scrolled since the last bubble click.
	 */
	private int scrollOffset;
	/**
	 * Pending auto-hide timer, kept so that a new click can cancel it.
	 */
	private Disposable timerDisposable;
	
	public MyClassInfoAdapter(AbsFragment fragment) {
		super(fragment);
	}
	
	@NonNull
	protected ClassInfoHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		View view = inflater.inflate(R.layout.native_pager_item_my_class_info, parent, false);
		setupList(view);
		return new ClassInfoHolder(view);
	}

	protected void bindHolder(@NonNull ClassInfoHolder holder, @NonNull NumberedPage shortcut) {
		((ClassInfoItemAdapter) holder.recyclerView.getAdapter()).setItems(shortcut.list);
	}
	
	/**
	 * The fragment must be a PFishFragment or the cast throws ClassCastException; this sets the
	 * fragment's offset listener to one that moves the bubble.
	 */
	public void bindTooltip(RelativeLayout tooltipLayout) {
		this.tooltipLayout = tooltipLayout;
		((PFishFragment) getFragment()).setOffsetListener(new PFishFragment
				.OffsetListener() {
			@Override
			public void onScrollPositionChanged(int offsetX, int offsetY) {
				// Example: callbacks with offsetY 30 and then 50 give an offset of 80, so a
				// visible bubble is translated by -80; the sum keeps growing while the bubble is
				// hidden.
				scrollOffset += offsetY;
				if (MyClassInfoAdapter.this.tooltipLayout.getVisibility() == View.VISIBLE) {
					MyClassInfoAdapter.this.tooltipLayout.setTranslationY(-scrollOffset);
				} else {
					MyClassInfoAdapter.this.tooltipLayout.setTranslationY(0);
				}
			}
		});
	}
	
	private void setupList(View itemView) {
		CRecyclerView list = (CRecyclerView) itemView.findViewById(R.id.rv);
		ClassInfoItemAdapter itemAdapter = new ClassInfoItemAdapter(list.getContext(), R.layout
				.native_pager_rv_item_my_class_info);
		list.setAdapter(itemAdapter);
		// Tablets get 6 columns and hide the divider view; phones get 3 columns.
		if (AppUtils.isTablet(list.getContext())) {
			list.setLayoutManager(new GridLayoutManager(list.getContext(), 6));
			itemView.findViewById(R.id.line).setVisibility(View.GONE);
		} else {
			list.setLayoutManager(new GridLayoutManager(list.getContext(), 3));
		}
	}
	
	static class ClassInfoHolder extends RecyclerView.ViewHolder {
		RecyclerView recyclerView;
		View lineView;
		
		ClassInfoHolder(@NonNull View itemView) {
			super(itemView);
			this.recyclerView = (RecyclerView) itemView.findViewById(R.id.rv);
			this.lineView = itemView.findViewById(R.id.line);
			recyclerView.setFocusableInTouchMode(false);
		}
		
	}
	
	private class ClassInfoItemAdapter extends BaseRecyclerAdapter {
		private List<NumberedPage.NumberedItem> items;
		
		public ClassInfoItemAdapter(Context context, @LayoutRes int layoutId) {
			super(context, layoutId);
		}

		@Override
		protected void bindItem(final BaseViewHolder holder, int position) {
			final NumberedPage.NumberedItem item = items.get(position);
			// A null number skips this whole block, and tv_number is cleared instead.
			if (item.number != null) {
				TextView tv = (TextView) holder.findView(R.id.tv_number);
				// The first cell gets 5dp of top padding and font_00b9ff_11, every other cell gets
				// 0 and font_ffffff_11; both branches set these because a recycled view may still
				// carry the first cell's look.
				if (position == 0) {
					tv.setPadding(tv.getPaddingLeft(), AppUtils.dp2px(tv.getContext(), 5),
							tv.getPaddingRight(), tv.getPaddingBottom());
					tv.setTextAppearance(holder.getItemView().getContext(), R.style.font_00b9ff_11);
				} else {
					tv.setPadding(tv.getPaddingLeft(), 0,
							tv.getPaddingRight(), tv.getPaddingBottom());
					tv.setTextAppearance(holder.getItemView().getContext(), R.style.font_ffffff_11);
				}
				tv.setText(item.number);
			} else {
				((TextView) holder.findView(R.id.tv_number)).setText(null);
			}
			loadImage((ImageView) holder.findView(R.id.iv), item.icon);
			((TextView) holder.findView(R.id.tv_text)).setText(item.title);

			// Cells without text run their action when clicked; cells with text open the bubble
			// instead.
			if (TextUtils.isEmpty(item.text)) {
				holder.getItemView().setOnClickListener(MyClassInfoAdapter.this.new ActionClickListener(item.action));
			} else {
				if (tooltipLayout==null){
					return;
				}
				holder.getItemView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The bubble is anchored to the cell's current screen position, so scroll
						// from earlier clicks no longer applies.
						scrollOffset = 0;
						// The earlier timer is cancelled so its three-second hide cannot cut the
						// new bubble short.
						if (timerDisposable != null) {
							timerDisposable.dispose();
							tooltipLayout.setVisibility(View.INVISIBLE);
						}
						showTooltip(holder.getItemView(), item.text);
						// hide the tooltip again after three seconds
						timerDisposable = Observable.timer(3000, TimeUnit
								.MILLISECONDS)
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Consumer() {
									public void onTimer(Long aLong) {
										tooltipLayout.setVisibility(View.INVISIBLE);
									}
									
									@Override
									public void accept(Object data) throws Exception {
										onTimer((Long) data);
									}
								});
					}
				});
			}

		}
		
		/**
		 * Copies pages into a list the adapter owns, so later changes to the caller's list are not
		 * seen; null pages leave it empty.
		 */
		private void setItems(List<NumberedPage.NumberedItem> pages) {
			if (items == null) {
				items = new ArrayList<>();
			}
			items.clear();
			if (pages != null) {
				items.addAll(pages);
			}
			setDataCount(items.size());
		}
		
	}
	
	/**
	 * Places the bubble in two passes: the arrow's margin now, from the cell's screen location,
	 * and the bubble's top margin after layout, once its height is known.
	 */
	private void showTooltip(final View view, String text) {
		final int[] location = new int[2];
		view.getLocationOnScreen(location);
		final ImageView ivUp = (ImageView) tooltipLayout.findViewById(R.id.iv_up);
		final ImageView ivDown = (ImageView) tooltipLayout.findViewById(R.id.iv_down);
		TextView tvExplain = (TextView) tooltipLayout.findViewById(R.id.tv_explain);
		tvExplain.setText(text);
		// INVISIBLE, not GONE, keeps the bubble in layout so that its height can be measured.
		tooltipLayout.setVisibility(View.INVISIBLE);

		// upper half of the screen: arrow points up and the tooltip goes below the item
		if (location[1] < AppUtils.getScreenSize(view.getContext())[1] / 2) {
			ivUp.setVisibility(View.VISIBLE);
			ivDown.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivUp.getLayoutParams();
			// Centres the arrow on the cell. Example: cell left 100 and width 200, a 16px margin
			// and a 20px arrow give 100 + 100 - 16 - 10 = 174.
			params.setMargins((int) (location[0] + view.getWidth()/2 - view.getResources()
				.getDimension(R.dimen.native_page_margin)
					- ivUp.getWidth()/2), params.topMargin, params.rightMargin, params.bottomMargin);
			ivUp.setLayoutParams(params);
		} else {
			ivUp.setVisibility(View.INVISIBLE);
			ivDown.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivDown.getLayoutParams();
			params.setMargins((int) (location[0] + view.getWidth()/2 - view.getResources()
				.getDimension(R.dimen.native_page_margin)
					- ivDown.getWidth()/2), params.topMargin, params.rightMargin, params.bottomMargin);
			ivDown.setLayoutParams(params);
		}
		
		tooltipLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
				.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so that one showTooltip call positions the bubble only once.
				tooltipLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int topMargin;
				// Below the cell, the bubble overlaps its bottom fifth: top 300 and height 100
				// give 300 + 100 - 20 = 380. Above the cell, a 200px bubble over a cell at 1400
				// gives 1400 - 200 + 20 = 1220.
				if (location[1] < AppUtils.getScreenSize(view.getContext())[1] / 2) {
					topMargin = location[1] + view.getHeight() - view.getHeight()/5;
				} else {
					topMargin = location[1] - tooltipLayout.getHeight() + view.getHeight()/5;
				}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tooltipLayout.getLayoutParams();
				params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
				tooltipLayout.setTranslationY(0);
				tooltipLayout.requestLayout();
				// The bubble becomes visible 30 ms later, giving the requested layout time to
				// apply the new margin.
				tooltipLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						tooltipLayout.setVisibility(View.VISIBLE);					}
				}, 30);
				
				
			}
		});
		
	}
	
	@Override
	protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object data) {
		bindHolder((ClassInfoHolder) holder, (NumberedPage) data);
	}
	
	@NonNull
	@Override
	protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return createHolder(inflater, parent);
	}
	
}
