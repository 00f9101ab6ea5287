package com.galveren.flippedjxb.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.galveren.flippedjxb.fragment.BookContentFragment;
import com.galveren.flippedjxb.sdk.config.BookConfig;
import com.galveren.ienglish.book.bean.bookinfo.BookInfo;
import com.galveren.ienglish.book.bean.bookinfo.ModuleEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages of a book, one BookContentFragment each, told their module (by the module's pages in units.xml; covers
 * belong to the first module), the modules that need a download, and the module's newer version on the server.
 */
public class YWBookPageAdapter extends FragmentStatePagerAdapter {
    private final List<ModuleEntity> modules;
    private final BookInfo bookInfo;
    private final String bookId;
    private final String useModule;
    private Map<String, String> errorMap = new HashMap<>();
    private BookContentFragment currentFragment;

    public YWBookPageAdapter(FragmentManager fm, List<ModuleEntity> modules, BookInfo bookInfo, String bookID, String bookSn,
                             String useModule) {
        super(fm);
        this.modules = modules;
        this.bookInfo = bookInfo;
        this.bookId = bookID.substring(0, bookID.length() - 2);
        this.useModule = useModule;
    }

    @Override
    public Fragment getItem(int position) {
        String module = moduleOf(position - bookInfo.getCoverPageTotal());
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("moduleVersion", errorMap.get(module));
        args.putSerializable("bookInfo", bookInfo);
        args.putSerializable("bookInfoConfig", new BookConfig(bookId, module, useModule));
        BookContentFragment fragment = new BookContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String moduleOf(int page) {
        for (ModuleEntity m : modules) {
            if (m.getStartPage() <= page && page <= m.getEndPage()) return m.getName();
        }
        return modules.isEmpty() ? "" : modules.get(0).getName();
    }

    @Override
    public int getCount() {
        return bookInfo.getViewPagerTotal();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (BookContentFragment) object;
    }

    public BookContentFragment getCurrentFragment() {
        return currentFragment;
    }

    /** The modules with a newer version on the server, with that version; the pages are made again. */
    public void setErrorMap(Map<String, String> errorMap) {
        this.errorMap = errorMap;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
