/*
 * Shows a list of books as one section of a native page: a header row holds a grid of book cards,
 * and a toggle shows or hides the cards past the second. The section and its inner BookAdapter
 * share the books list and the expanded and needRefresh flags, so a change in one shows up in the
 * other's item count and rebinds. Each card shows the cover, the book's purchase and study text,
 * and its download state. Later download events arrive as payloads that redraw only the progress
 * view. Swipe actions on a card either delete the book off the IO thread or open it through
 * BookDownloadUtils.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.PFishFragment;
import com.valletix.jalrorix.nativepage.model.BookStudyPage;
import com.valletix.jalrorix.ui.MainActivity;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.valletix.jalrorix.view.ClickImageView;
import com.valletix.jalrorix.view.HorizontalRecyclerView;
import com.valletix.jalrorix.view.ProgressView;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.downloader.DownloadInfo;

public class BookSection extends BaseNativeItem<BookStudyPage, BookSection.BookListViewHolder> {

    /**
     * The same list that the adapter reads and that the click listeners index into. Adapter
     * positions map straight onto it, so it must be replaced only through BookAdapter.setBooks,
     * which also notifies the grid.
     */
    private List<BookStudyPage.BookStudyItem> books;
    /**
     * When false and the list has more than two books, the adapter reports only two items. The
     * "more" toggle flips it, and it is kept across rebinds.
     */
    private boolean expanded;
    /**
     * Makes the next setBooks call reload and notify even if it gets the same list instance. The
     * toggle and a successful delete set it, and setBooks clears it.
     */
    private boolean needRefresh;
    /**
     * Replaced every time a header holder is created, so updateBookItem always works on the
     * adapter of the most recent holder.
     */
    private BookAdapter adapter;
    /**
     * The last grid that was bound, kept so that refreshBookList and the right-icon click can
     * close a card that has been swiped open.
     */
    private HorizontalRecyclerView bookList;

    public BookSection(AbsFragment fragment) {
        super(fragment);

    }

    @Override
    protected void onBindViewHolder(@NonNull BookListViewHolder holder, @NonNull BookStudyPage data) {
        // Every bind goes through bindBookList, which subclasses can override together with
        // createBookListHolder.
        bindBookList(holder, data);
    }

    @NonNull
    @Override
    protected BookListViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createBookListHolder(inflater, parent);
    }

    @NonNull
    protected BookListViewHolder createBookListHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.native_page_item_click_books, parent, false);
        BookListViewHolder holder = new BookListViewHolder(view);
        holder.bookList.setClipToPadding(false);
        adapter = new BookAdapter();
        holder.bookList.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(holder.bookList.getContext(),
                holder.bookList.getContext().getResources().getInteger(R.integer.native_page_wx_span_count));
        holder.bookList.setLayoutManager(layoutManager);
        return holder;
    }

    /**
     * A single listener object is reused for every bind. Positions it receives are adapter
     * positions, which index books directly.
     */
    private HorizontalRecyclerView.OnItemActionListener itemListener = new HorizontalRecyclerView.OnItemActionListener() {
        @Override
        public void onDeleteClick(int position) {
            BookStudyPage.BookStudyItem item = books.get(position);
            // A book_state of 2 is the purchased case in bindItem. Such a book is deleted only if
            // the local BookManager record exists and its status is neither 0 nor 5. Otherwise a
            // toast says purchased books cannot be deleted. Status 5 is the value that delete
            // writes after a successful removal.
            if (item.book_state == 2) {
                MainActivity mainActivity = (MainActivity) getFragment().getContext();
                BookItem bookItem = BookManager.getInstance().findBook(mainActivity, item.bookListItem.bookid);
                if (bookItem != null && bookItem.status != 0 && bookItem.status != 5) {
                    delete(item, true);
                } else {
                    mainActivity.toast("已购书本无法删除");
                }
            } else {
                // Books in any other state are deleted without the paid-book notice.
                delete(item, false);
            }
        }

        @Override
        public void onItemClick(int position) {
            // A server left_action takes priority. With no action and no bookid, a click does
            // nothing.
            BookStudyPage.BookStudyItem item = books.get(position);
            if (item.left_action != null) {
                handleAction(item.left_action);
            } else if (item.bookListItem.bookid != null) {
                BookDownloadUtils.openBookById((MainActivity) getFragment().getContext(), item.bookListItem.bookid);
            }
        }
    };

    protected void bindBookList(@NonNull BookListViewHolder holder, @NonNull BookStudyPage data) {
        // Runs first so that books holds the new page data before the size checks below. When
        // needRefresh is set, the grid is notified even if the list instance is the same.
        adapter.setBooks(data.list);
        // Remembers the grid now on screen. A recycled header may hold a different grid than the
        // previous bind.
        if (bookList != holder.bookList) {
            bookList = holder.bookList;
        }
        // Closes any card left swiped open from the previous bind.
        refreshBookList();
        // With an empty or null list, nothing below runs, so the click listener and the "more" row
        // keep whatever state they had before.
        if (books != null && books.size() > 0) {
            holder.bookList.setOnItemClickListener(itemListener);
            // The toggle is shown only when more than two books exist, which matches the two-item
            // cap in getItemCount.
            if (books != null && books.size() > 2) {
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flipping expanded changes getItemCount. needRefresh is set so that the
                        // outer adapter's rebind makes setBooks notify the grid even though the
                        // list is the same, for example going from 2 cards to 5 for a five-book
                        // list.
                        expanded = !expanded;
                        holder.moreText.setText(expanded ? "收起" : "展开");
                        int dra = expanded ? R.drawable.native_page_ic_book_fold : R.drawable.native_page_ic_book_unfold;
                        holder.moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, dra, 0);
                        needRefresh = true;
                        ((PFishFragment)getFragment()).getAdapter().notifyDataSetChanged();
                    }
                });
                // Restores the label and arrow from the current expanded state, because the holder
                // may have been recycled with the other state.
                holder.moreText.setText(expanded ? "收起" : "展开");
                int dra = expanded ? R.drawable.native_page_ic_book_fold : R.drawable.native_page_ic_book_unfold;
                holder.moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, dra, 0);
            } else {
                // Two books or fewer always fit, so the toggle row is hidden.
                holder.moreLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the header views. Focus in touch mode is turned off on the grid when it is built.
     */
    static class BookListViewHolder extends RecyclerView.ViewHolder {
        TextView moreText;
        View moreLayout;
        HorizontalRecyclerView bookList;

        BookListViewHolder(View itemView) {
            super(itemView);
            bookList = (HorizontalRecyclerView) itemView.findViewById(R.id.bookList);
            bookList.setFocusableInTouchMode(false);
            moreText = (TextView) itemView.findViewById(R.id.tvClickMore);
            moreLayout = itemView.findViewById(R.id.clickMoreLayout);
        }
    }

    /**
     * Lets other code force the next setBooks call to notify the grid even when the list instance
     * is the same.
     */
    public void setRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    /**
     * Targets a single card with a partial update. indexOf compares items with equals. An item not
     * in the adapter's list, or a call made before any holder exists, is ignored. The payload is
     * read by bindItemWithPayloads.
     */
    public void updateBookItem(BookStudyPage.BookStudyItem item, Object payload) {
        if (adapter != null) {
            int pos = adapter.getBooks().indexOf(item);
            if (pos != -1) {
                adapter.notifyItemChanged(pos, payload);
            }
        }
    }

    public void refreshBookList() {
        // A swipeState of 3 is the value that both this method and the right-icon click treat as a
        // card swiped open.
        if (bookList != null && bookList.swipeState == 3) {
            bookList.animateClose();
        }
    }

    /**
     * Holds the views of one book card. It is an inner class because binding reads the section's
     * books and bookList.
     */
    class BookViewHolder extends RecyclerView.ViewHolder {
        View rootLayout;
        ClickImageView bookCover;
        TextView bookStatus;
        TextView bookName;
        TextView studyTimeTotal;
        TextView studyTimeToday;
        TextView period;
        ImageView rightIcon;
        View divider;
        View bookFlag;
        ProgressView downloadProgress;
        ImageView memberIcon;

        BookViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.bookRootLayout);
            bookCover = (ClickImageView) itemView.findViewById(R.id.bookCover);
            bookStatus = (TextView) itemView.findViewById(R.id.tvBookStatus);
            bookName = (TextView) itemView.findViewById(R.id.tvBookName);
            studyTimeTotal = (TextView) itemView.findViewById(R.id.tvStudyTimeTotal);
            studyTimeToday = (TextView) itemView.findViewById(R.id.tvStudyTimeToday);
            period = (TextView) itemView.findViewById(R.id.tvPeriod);
            rightIcon = (ImageView) itemView.findViewById(R.id.ivRightIcon);
            divider = itemView.findViewById(R.id.divider);
            bookFlag = itemView.findViewById(R.id.book_flag);
            downloadProgress = (ProgressView) itemView.findViewById(R.id.book_download_progress);
            memberIcon = (ImageView) itemView.findViewById(R.id.iv_member);
        }
    }

    /**
     * Renders the cards for the section's shared books list. The visible count follows the
     * section's expanded flag.
     */
    public class BookAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public BookViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_page_item_book, parent, false);
            return new BookViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((BookViewHolder) viewHolder, position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            bindItemWithPayloads((BookViewHolder) holder, position, payloads);
        }

        public void bindItem(@NonNull final BookViewHolder viewHolder, final int position) {
            // Position indexes books directly, which is valid because getItemCount never goes past
            // books.size().
            final BookStudyPage.BookStudyItem item = books.get(position);
            final BookItem bookItem = item.bookListItem;
            final MainActivity mainActivity = (MainActivity) viewHolder.rootLayout.getContext();

            //平板布局左右间距调整
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.rootLayout.getLayoutParams();
            // On tablets, cards at even positions get a 3dp right margin and cards at odd
            // positions a 3dp left margin, which makes a gap between neighbouring columns. On
            // phones, the layout params are set back unchanged.
            if (AppUtils.isTablet(mainActivity)) {
                if (position % 2 == 0) {
                    layoutParams.rightMargin = AppUtils.dp2px(mainActivity, 3.0F);
                    layoutParams.leftMargin = 0;
                } else {
                    layoutParams.rightMargin = 0;
                    layoutParams.leftMargin = AppUtils.dp2px(mainActivity, 3.0F);
                }
            }
            viewHolder.rootLayout.setLayoutParams(layoutParams);

            boolean isTablet = AppUtils.isTablet(mainActivity);

            //书本封面
            RequestOptions opts = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.native_page_book_default_bg)
                    .placeholder(R.drawable.native_page_book_default_bg);
            // Covers use Glide's RESOURCE disk cache and fall back to the default background both
            // while loading and on error.
            loadImageSafely(viewHolder.bookCover, bookItem.icon, opts);
            // With no server right_icon, a local drawable is picked by the clickread flag.
            if (TextUtils.isEmpty(item.right_icon)) {
                viewHolder.rightIcon.setImageResource(bookItem.clickread ? R.drawable.native_page_ic_book_click : R.drawable.native_page_ic_book_tape);
            } else {
                loadImage(viewHolder.rightIcon, item.right_icon);
            }
            // Clicks on a card with a null bookid are ignored. If the local book's status is
            // anything other than 0, 1 or 5, it opens or updates the local copy, depending on
            // BookDownloadUtils.hasUpdate. Otherwise it falls back to left_action, then to opening
            // by id.
            viewHolder.bookCover.setOnBookClickListener(new ClickImageView.OnBookClickListener() {
                @Override
                public void onClick() {
                    if (bookItem.bookid != null) {
                        BookItem book = BookManager.getInstance().findBook(mainActivity, bookItem.bookid);
                        if (book != null && book.status != 0 && book.status != 1 && book.status != 5) {
                            boolean hasUpdate = BookDownloadUtils.hasUpdate(bookItem);
                            BookDownloadUtils.openOrUpdateBook(mainActivity, hasUpdate, bookItem);
                        } else if (item.left_action != null) {
                            handleAction(item.left_action);
                        } else {
                            BookDownloadUtils.openBookById(mainActivity, bookItem.bookid);
                        }
                    }
                }
            });
            viewHolder.rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the grid has a card swiped open, the first tap only closes it and runs
                    // no action.
                    if (bookList != null && bookList.swipeState == 3) {
                        bookList.animateClose();
                    } else if (item.right_action != null) {
                        handleAction(item.right_action);
                    } else {
                        BookDownloadUtils.openBookById(mainActivity, bookItem.bookid);
                    }
                }
            });

            //分割线显示逻辑
            if (isTablet) {
                // On tablets, the divider is hidden under the final row. With an even count, the
                // last two positions hide it: for 4 items, positions 2 and 3. With an odd count,
                // only the last one hides it: for 5 items, only position 4.
                viewHolder.divider.setVisibility(View.GONE);
                if (getItemCount() % 2 == 0) {
                    if (position == getItemCount() - 1 || position == getItemCount() - 2) {
                        viewHolder.divider.setVisibility(View.GONE);
                    } else {
                        viewHolder.divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (position == getItemCount() - 1) {
                        viewHolder.divider.setVisibility(View.GONE);
                    } else {
                        viewHolder.divider.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // On phones, every card except the last shows a divider.
                if (position == getItemCount() - 1) {
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
            }

            // Grade and book name are joined directly with no separator.
            String bookName = bookItem.grade + bookItem.bookname;
            viewHolder.bookName.setText(bookName);

            if (AppUtils.isLogin(mainActivity)) {
                String buyText = null;
                // A book_state of -1 shows the charge flag as the status. A period appears only
                // for charged books that have a non-empty period.
                if (item.book_state == -1) {
                    viewHolder.bookStatus.setText(bookItem.charge ? "收费" : "免费");
                    if (bookItem.charge) {
                        if (TextUtils.isEmpty(item.period)) {
                            viewHolder.period.setVisibility(View.GONE);
                        } else {
                            String periodText = "" + item.period;
                            viewHolder.period.setVisibility(View.VISIBLE);
                            viewHolder.period.setText(periodText);
                        }
                    } else {
                        viewHolder.period.setVisibility(View.GONE);
                    }
                } else {
                    // States 0, 1 and 2 each map to a status label, and only state 2 can show a
                    // period. For any other state, buyText stays null, the status is hidden here,
                    // and the period keeps its previous visibility.
                    if (item.book_state == 0) {
                        buyText = "免费";
                        viewHolder.period.setVisibility(View.GONE);
                    } else if (item.book_state == 1) {
                        buyText = "未购买";
                        viewHolder.period.setVisibility(View.GONE);
                    } else if (item.book_state == 2) {
                        buyText = "已购买";
                        viewHolder.period.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(item.period)) {
                            viewHolder.period.setVisibility(View.GONE);
                        } else {
                            viewHolder.period.setVisibility(View.VISIBLE);
                            viewHolder.period.setText(item.period);
                        }
                    }
                    if (!TextUtils.isEmpty(buyText)) {
                        viewHolder.bookStatus.setVisibility(View.VISIBLE);
                        viewHolder.bookStatus.setText(buyText);
                    } else {
                        viewHolder.bookStatus.setVisibility(View.GONE);
                    }
                }
                // The total and today texts come from the item only when study_time is non-empty.
                // Otherwise fixed zero-minute texts are shown.
                if (TextUtils.isEmpty(item.study_time)) {
                    String toDayStudy = "今日已学：0分钟";
                    String tatalStudy = "累计学习：0分钟";
                    viewHolder.studyTimeToday.setText(toDayStudy);
                    viewHolder.studyTimeTotal.setText(tatalStudy);
                } else {
                    viewHolder.studyTimeTotal.setText(item.study_time);
                    viewHolder.studyTimeToday.setText(item.today_study_time);
                }
            } else {
                // When logged out, the status comes only from the charge flag, and the study
                // fields are replaced by a login prompt.
                if (bookItem.charge) {
                    viewHolder.bookStatus.setText("未购买");
                } else {
                    viewHolder.bookStatus.setText("免费");
                }
                viewHolder.period.setVisibility(View.GONE);
                viewHolder.studyTimeTotal.setText("登录后可查看学习数据");
                viewHolder.studyTimeToday.setText("");
            }

            // This sets the final visibility of the status label. A member icon hides it, and no
            // member icon makes it visible, overriding the hiding done above.
            if (!TextUtils.isEmpty(item.membericon)) {
                viewHolder.memberIcon.setVisibility(View.VISIBLE);
                viewHolder.bookStatus.setVisibility(View.GONE);
                loadImage(viewHolder.memberIcon, item.membericon);
            } else {
                viewHolder.memberIcon.setVisibility(View.GONE);
                viewHolder.bookStatus.setVisibility(View.VISIBLE);
            }
            // Called last, so a full bind always starts from the stored book status rather than
            // from the last download payload.
            updateDownloadStatus(viewHolder, bookItem);
        }

        /**
         * An empty payload list means a full rebind. Otherwise only the newest payload is applied,
         * and only DownloadInfo and Intent payloads change the card. Other payload types leave it
         * as it is.
         */
        public void bindItemWithPayloads(@NonNull BookViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                bindItem(viewHolder, position);
            } else {
                Object payload = payloads.get(payloads.size() - 1);
                BookStudyPage.BookStudyItem item = books.get(position);
                if (payload instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) payload;
                    applyDownloadInfo(viewHolder, item, info);
                } else if (payload instanceof Intent) {
                    Intent intent = (Intent) payload;
                    applyDownloadIntent(viewHolder, item, intent);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows nothing. More than two books while collapsed shows two, and
            // otherwise every book is shown.
            if (books == null) {
                return 0;
            } else if (books.size() > 2 && !expanded) {
                return 2;
            } else {
                return books.size();
            }
        }

        /**
         * When needRefresh is set, the list is replaced and the grid notified even if newBooks is
         * the same instance, and the flag is cleared so it applies once. Without the flag, the
         * grid is notified only when the instance changes, so edits made in place to the same list
         * are not redrawn.
         */
        public void setBooks(List<BookStudyPage.BookStudyItem> newBooks) {
            if (needRefresh) {
                needRefresh = false;
                books = newBooks;
                notifyDataSetChanged();
            } else if (books != newBooks) {
                books = newBooks;
                notifyDataSetChanged();
            }

        }

        public List<BookStudyPage.BookStudyItem> getBooks() {
            return books;
        }
    }

    /**
     * Sets the progress view from the stored BookItem status. Progress is reset to zero first, so
     * a recycled card never keeps another book's percentage.
     */
    private void updateDownloadStatus(BookViewHolder viewHolder, BookItem book) {
        viewHolder.downloadProgress.setProgress(0);
        // Status 1 hides the progress view completely.
        if (book.status == 1) {
            viewHolder.downloadProgress.setVisibility(View.GONE);
        } else if (book.status == 2) {
            // For status 2, books from the Waiyan SDK get their sub-state from the file state of
            // publish_bookid. Other books use BookDownloadUtils.getLocalStatus, where 5 maps to
            // waiting, 3 to unzipping, and any other value to downloading.
            if (BookDownloadUtils.isWaiyanSdk(book.sdk_id)) {
                FileState state = BookDownloadUtils.getFileState(getFragment().getContext(), book.publish_bookid);
                if (state == FileState.WAITINGDOWNLOAD) {
                    viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                    viewHolder.downloadProgress.setText("等待中");
                } else if (state == FileState.UNZIPLOADING) {
                    viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                    viewHolder.downloadProgress.setText("解压中");
                } else {
                    viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                    viewHolder.downloadProgress.setText("下载中");
                }
            } else {
                int localStatus = BookDownloadUtils.getLocalStatus(book);
                if (localStatus == 5) {
                    viewHolder.downloadProgress.setText("等待中");
                    viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                } else if (localStatus == 3) {
                    viewHolder.downloadProgress.setText("解压中");
                    viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.downloadProgress.setText("下载中");
                    viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                }
            }
        } else if (book.status == 3) {
            // Status 3 shows the paused label and status 4 the failure label. Every other status,
            // including 0 and 5, falls to the not-downloaded label.
            viewHolder.downloadProgress.setText("已暂停");
            viewHolder.downloadProgress.setVisibility(View.VISIBLE);
        } else if (book.status == 4) {
            viewHolder.downloadProgress.setText("下载失败");
            viewHolder.downloadProgress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.downloadProgress.setText("未下载");
            viewHolder.downloadProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one DownloadInfo event. Its state codes are 0 paused, 1 waiting, 2 progress, 3
     * unzipping, 4 finished and 5 failed. They do not match the codes used by applyDownloadIntent.
     */
    private void applyDownloadInfo(BookViewHolder holder, BookStudyPage.BookStudyItem item, DownloadInfo info) {
        switch (info.state) {
            case 0:
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setProgress(0);
                holder.downloadProgress.setText("已暂停");
                break;
            case 1:
                holder.downloadProgress.setProgress(0);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setText("等待中");
                break;
            case 2:
                holder.downloadProgress.setVisibility(View.VISIBLE);
                if (!holder.downloadProgress.isShown()) {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                }
                // Only the progress value changes here. The label text stays as the previous event
                // left it.
                holder.downloadProgress.setProgress(info.progress);
                break;
            case 3:
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setText("解压中");
                break;
            case 4:
                // A finished download hides both the book flag and the progress view.
                holder.bookFlag.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);
                break;
            case 5:
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setText("下载失败");
                break;
            default:
                break;
        }
    }

    /**
     * Applies a broadcast Intent, which uses its own codes: 0 waiting, 1 percent, 3 unzipping, 4
     * done, 5 paused and 6 failed. A missing "state" extra reads as -1 and changes nothing, and so
     * does code 2.
     */
    private void applyDownloadIntent(BookViewHolder holder, BookStudyPage.BookStudyItem item, Intent intent) {
        int state = intent.getIntExtra("state", -1);
        switch (state) {
            case 0:
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setProgress(0);
                holder.downloadProgress.setText("等待中");
                break;
            case 1:
                int percent = intent.getIntExtra("percent", 0);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                if (!holder.downloadProgress.isShown()) {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                }
                holder.downloadProgress.setProgress(percent);
                break;
            case 3:
                holder.downloadProgress.setVisibility(View.VISIBLE);
                // Unzipping is drawn at 100 percent, because the download part is complete.
                holder.downloadProgress.setProgress(100);
                holder.downloadProgress.setText("解压中");
                break;
            case 4:
                holder.bookFlag.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);
                // Completion clears hasUpdate on the item itself, so later reads of that item see
                // no pending update.
                item.hasUpdate = false;
                break;
            case 5:
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setProgress(0);
                holder.downloadProgress.setText("已暂停");
                break;
            case 6:
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setProgress(0);
                holder.downloadProgress.setText("下载失败");
                break;
            default:
                break;
        }
    }

    /**
     * Deletes a book's local files and then reloads the page. paidBook only adds a notice that
     * just this device's cache was removed.
     */
    private void delete(final BookStudyPage.BookStudyItem item, boolean paidBook) {
        final MainActivity activity = (MainActivity) getFragment().getActivity();
        // With no attached activity, nothing is done and no progress dialog is shown.
        if (activity == null)
            return;
        Observable<Boolean> observable = BookDownloadUtils.deleteBook(activity, item.bookListItem);
        // A null observable from deleteBook means nothing is deleted, and no progress or toast is
        // shown.
        if (observable != null) {
            activity.showProgress("正在删除...");
            // Because of subscribeOn(Schedulers.io()), this map runs on an IO thread, so the
            // BookManager status write to 5 happens off the main thread and only after deleteBook
            // reports true.
            observable.map(new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(@io.reactivex.annotations.NonNull Boolean b) throws Exception {
                    if (b) {
                        BookManager.getInstance().updateBookStatus(activity.getApplicationContext(), item.bookListItem, 5);
                    }
                    return b;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                // Results arrive on the main thread. On success, needRefresh is set before the
                // cached reload so that the next setBooks redraws the grid even if it gets the
                // same list instance.
                @Override
                public void accept(Boolean b) throws Exception {
                    if (b) {
                        if (paidBook) {
                            activity.toast("当前为付费书本，仅删除本设备缓存");
                        }
                        needRefresh = true;
                        ((PFishFragment) getFragment()).loadCachedData();
                    } else {
                        activity.toast("删除失败，请重试");
                    }
                }
            }, new Consumer<Throwable>() {
                // The error path hides the dialog itself, because RxJava does not call the
                // completion Action after an error.
                @Override
                public void accept(Throwable throwable) throws Exception {
                    activity.hideProgress();
                    activity.toast("删除失败");
                }
            }, new Action() {
                // The progress dialog closes on normal completion, whether the emitted result was
                // true or false.
                @Override
                public void run() throws Exception {
                    activity.hideProgress();
                }
            });
        }
    }
}
