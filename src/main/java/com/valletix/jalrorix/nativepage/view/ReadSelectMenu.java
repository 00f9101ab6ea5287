/*
 * Drives a three-tab selection bar for grade, semester and publisher, with a drop-down panel
 * holding one RecyclerView. Tapping a tab fills the recycler with a grade grid or a semester or
 * publisher list and remembers which tab is open. The adapters call back onSelect with a type of
 * 0, 1 or 2. The tabs stay disabled until setData supplies the grades, and the listener must be
 * set before any selection or close, because it is called without a null check. gradeIndex,
 * semesterIndex and publisherIndex hold the current choices and pick the content option that is
 * reported.
 */
package com.valletix.jalrorix.nativepage.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.nativepage.listadapter.SelectAdapter;
import com.jalrorix.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles clicks on the three tab views and selection callbacks from both adapters.
 */
public class ReadSelectMenu implements View.OnClickListener, SelectAdapter.OnSelectListener {
    private Context context;

    private View menuView;
    private View contentView;

    private ArrayList<LinearLayout> menuItems;
    private List<ImageView> arrowIcons;
    private List<ImageView> flagIcons;
    private TextView gradeText;
    private TextView semesterText;
    private TextView publisherText;

    /**
     * -1 means no panel is open. Otherwise it is the open tab's position in menuItems: 0 grade, 1
     * semester, 2 publisher.
     */
    private int openedIndex = -1;

    private RecyclerView contentRecycler;
    private SelectAdapter.GradeAdapter gradeAdapter;
    private SelectAdapter.PublisherAdapter itemAdapter;
    /**
     * The two semester labels. A label's index also picks among a grade section's options when the
     * section has more than one.
     */
    private List<String> semesters = Arrays.asList("上学期", "下学期");
    private SelectMenuListener listener;
    private List<String> publishers = new ArrayList<>();
    private List<AppConfig.GradeSection> grades;
    private boolean dataLoaded;
    private int gradeIndex;
    /**
     * The full publisher entry last picked, kept so that setPublishers can restore it when a new
     * list still contains it.
     */
    private String selectedPublisher;
    private int semesterIndex;
    private int publisherIndex;
    private GridLayoutManager gradeLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    public ReadSelectMenu(Context context, View container) {
        this.context = context;
        bindViews(container);
    }

    public void setListener(SelectMenuListener listener) {
        this.listener = listener;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    private void bindViews(View containerView) {
        menuView = containerView.findViewById(R.id.click_read_select_menu);
        contentView = containerView.findViewById(R.id.click_read_select_content);
        LinearLayout menu_grade = (LinearLayout) containerView.findViewById(R.id.ll_grade);
        LinearLayout menu_semester = (LinearLayout) containerView.findViewById(R.id.ll_semester);
        LinearLayout menu_publisher = (LinearLayout) containerView.findViewById(R.id.ll_publisher);
        menuItems = new ArrayList<>(Arrays.asList(menu_grade, menu_semester, menu_publisher));

        ImageView ic_grade = (ImageView) containerView.findViewById(R.id.iv_grade);
        ImageView ic_semester = (ImageView) containerView.findViewById(R.id.iv_semester);
        ImageView ic_publisher = (ImageView) containerView.findViewById(R.id.iv_publisher);
        arrowIcons = new ArrayList<>(Arrays.asList(ic_grade, ic_semester, ic_publisher));

        ImageView flag_grade = (ImageView) containerView.findViewById(R.id.iv_select_flag1);
        ImageView flag_semester = (ImageView) containerView.findViewById(R.id.iv_select_flag2);
        ImageView flag_publisher = (ImageView) containerView.findViewById(R.id.iv_select_flag3);
        flagIcons = new ArrayList<>(Arrays.asList(flag_grade, flag_semester, flag_publisher));

        gradeText = (TextView) containerView.findViewById(R.id.tv_grade);
        semesterText = (TextView) containerView.findViewById(R.id.tv_semester);
        publisherText = (TextView) containerView.findViewById(R.id.tv_publisher);
        // Each tab's text may take at most 60% of a third of the screen width: 1080px gives 360,
        // then 216.
        int width = (int) (AppUtils.getScreenSize(context)[0] / 3f);
        int max = (int) (width * 0.6f);
        gradeText.setMaxWidth(max);
        semesterText.setMaxWidth(max);
        publisherText.setMaxWidth(max);
        for (LinearLayout menuItem : menuItems) {
            menuItem.setOnClickListener(this);
            // Disabled here and enabled by setData, so no panel can open before the grades exist.
            menuItem.setEnabled(false);
        }
        // Tapping the bar background or the area around the list closes the open panel.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelection();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelection();
            }
        });
        contentRecycler = (RecyclerView) containerView.findViewById(R.id.recycler_content);
        contentRecycler.setHasFixedSize(true);
        // The grade grid has 4 columns on tablets and 3 otherwise. Both layout managers are built
        // once and swapped in per tab.
        gradeLayoutManager = new GridLayoutManager(context, AppUtils.isTablet(context) ? 4 : 3);
        gradeAdapter = new SelectAdapter.GradeAdapter(this);
        linearLayoutManager = new LinearLayoutManager(context);
        itemAdapter = new SelectAdapter.PublisherAdapter(this);
    }

    @Override
    public void onClick(View v) {
        // The position in menuItems follows the order grade, semester, publisher.
        int index = menuItems.indexOf(v);
        // Tapping the tab that is already open closes it, and the switch below is skipped.
        if (openedIndex == index && contentView.getVisibility() == View.VISIBLE) {
            closeSelection();
            return;
        } else {
            openSelection(index);
            updateArrows(index);
        }

        switch (v.getId()) {
            case R.id.ll_grade:
                int padding = AppUtils.dp2px(context, 12.5f);
                int padding2 = AppUtils.dp2px(context, 6f);
                contentRecycler.setPadding(padding2, padding, padding2, padding);
                contentRecycler.setLayoutManager(gradeLayoutManager);
                gradeAdapter.setGrades(grades);
                gradeAdapter.setSelectedIndex(gradeIndex);
                // The group index matches the type values onSelect handles, so grade picks arrive
                // as type 0.
                gradeAdapter.setGroupIndex(0);
                contentRecycler.setAdapter(gradeAdapter);
                break;
            case R.id.ll_semester:
                contentRecycler.setPadding(0, 0, 0, 0);
                contentRecycler.setLayoutManager(linearLayoutManager);
                itemAdapter.setGroupIndex(1);
                itemAdapter.setSelectedIndex(semesterIndex);
                // One adapter serves both semesters and publishers, and each opening resets its
                // group, selection and data.
                itemAdapter.setPublishers(semesters);
                contentRecycler.setAdapter(itemAdapter);
                break;
            case R.id.ll_publisher:
                contentRecycler.setPadding(0, 0, 0, 0);
                contentRecycler.setLayoutManager(linearLayoutManager);
                itemAdapter.setGroupIndex(2);
                itemAdapter.setSelectedIndex(publisherIndex);
                itemAdapter.setPublishers(publishers);
                contentRecycler.setAdapter(itemAdapter);
                break;
        }
    }

    @Override
    public void onSelect(int type, int index) {
        closeSelection();
        AppConfig.GradeSection section;
        // Picking a publisher only reports the publisher and returns; no content option is
        // recomputed. The full entry is stored while the label shows trimTrailing's result.
        if (type == 2) {
            String item = publishers.get(index);
            publisherText.setText(trimTrailing(item));
            publisherIndex = index;
            listener.onPublisherSelected(index, publisherText.getText().toString());
            selectedPublisher = item;
            return;
        } else if (type == 0) {
            section = grades.get(index);
            gradeText.setText(section.gradename);
            gradeIndex = index;
        } else {
            semesterText.setText(semesters.get(index));
            semesterIndex = index;
            section = grades.get(gradeIndex);
        }
        List<AppConfig.GradeOption> options = section.grade;
        // A section with one option uses it whatever the semester. Otherwise the semester index
        // picks the option, so semester 1 of a two-option grade gives the second.
        AppConfig.GradeOption option = options.get(options.size() == 1 ? 0 : semesterIndex);
        String grade = gradeText.getText().toString();
        String semester = semesterText.getText().toString();
        String publisher = publisherText.getText().toString();
        // Reports the option's path and page together with the three labels as they are currently
        // displayed.
        listener.onContentSelected(option.path,option.page,grade,semester,publisher);
    }

    /**
     * Marks the data as loaded and enables the tabs. If gradeName matches no section, gradeIndex
     * keeps its previous value. A semesterName that isn't one of the two labels sets semesterIndex
     * to -1.
     */
    public void setData(List<AppConfig.GradeSection> grades, String gradeName, String semesterName) {
        dataLoaded = true;
        this.grades = grades;
        gradeText.setText(gradeName);
        semesterText.setText(semesterName);
        for (int i = 0; i < grades.size(); i++) {
            AppConfig.GradeSection section = grades.get(i);
            if (TextUtils.equals(gradeName, section.gradename)) {
                gradeIndex = i;
                break;
            }
        }
        semesterIndex = semesters.indexOf(semesterName);
        for (LinearLayout menuItem : menuItems) {
            menuItem.setEnabled(true);
        }
    }


    public void setPublishers(List<String> names) {
        this.publishers = names;
        int publisherIndex = names.indexOf(selectedPublisher);
        // If the earlier pick is still listed, it is shown and reported again at its new position.
        // If it is gone, the publisher is reset. With nothing picked before, nothing happens.
        if (publisherIndex != -1) {
            String publisher = trimTrailing(selectedPublisher);
            publisherText.setText(publisher);
            listener.onPublisherSelected(publisherIndex, publisher);
        } else if (!TextUtils.isEmpty(selectedPublisher)) {
            resetPublisher();
        }
    }

    private String trimTrailing(String target) {
        int index = target.lastIndexOf("");
        if (index == -1) {
            return target;
        }
        return target.substring(0, index);
    }

    public void clearPublishers() {
        // setPublishers keeps the caller's list itself, so this clears that same list object.
        publishers.clear();
        resetPublisher();
    }

    private void resetPublisher() {
        selectedPublisher = "";
        publisherText.setText(selectedPublisher);
        // After a reset the listener receives index 0 with an empty name.
        listener.onPublisherSelected(0, "");
    }

    /**
     * This uses the clickable flag, separate from the enabled flag that setData turns on. Either
     * one off blocks the tab click.
     */
    public void disableItemClicks() {
        for (LinearLayout menuItem : menuItems) {
            menuItem.setClickable(false);
        }
    }


    public void enableItemClicks() {
        for (LinearLayout menuItem : menuItems) {
            menuItem.setClickable(true);
        }
    }

    public interface SelectMenuListener {
        void onPublisherSelected(int index, String publisher);

        void onContentSelected(String url,String pagesnum,String grade, String semester, String publisher);

        void onMenuClosed();
    }

    /**
     * This goes through onClick, so if that tab is already open, the call closes its panel
     * instead.
     */
    public void openMenu(int menuIndex) {
        menuView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        menuItems.get(menuIndex).performClick();
    }

    /**
     * Unlike closeSelection, hideMenu and showMenuOnly reset the arrows without calling
     * onMenuClosed.
     */
    public void hideMenu() {
        menuView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        resetSelection();
    }

    public void showMenuOnly() {
        menuView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        resetSelection();
    }

    private void openSelection(int index) {
        menuView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        openedIndex = index;
    }

    private void closeSelection() {
        // Keeps the tab bar visible, hides only the panel and then notifies the listener.
        menuView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        resetSelection();
        listener.onMenuClosed();
    }

    private void resetSelection() {
        openedIndex = -1;
        updateArrows(-1);
    }

    /**
     * An index of -1 turns every arrow down and hides every flag.
     */
    private void updateArrows(int index) {
        for (int i = 0; i < menuItems.size(); i++) {
            if (index == i) {
                arrowIcons.get(i).setImageResource(R.drawable.native_pager_ic_arrow_up);
                flagIcons.get(i).setVisibility(View.VISIBLE);
            } else {
                arrowIcons.get(i).setImageResource(R.drawable.native_pager_ic_arrow_down);
                flagIcons.get(i).setVisibility(View.GONE);
            }
        }
    }
}
