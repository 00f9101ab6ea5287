/*
 * Shows a full-screen picker of grade groups, each row holding a nested grid that lays out grade
 * options two to a cell. Tapping an option stores it as the selected grade, reports its key and
 * finishes the activity. onCreate sets up the status bar and layout, then loadGrades reads the
 * groups from the cached config or, failing that, a bundled asset, drops groups with display 1 and
 * binds an outer adapter. The outer adapter reuses one inner adapter per nested RecyclerView and
 * hands each its group through the view's tag. Back presses are ignored.
 */
package com.valletix.jalrorix.nativepage;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.ui.SysConfigTask;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.jalrorix.commonlib.view.recyclerview.BaseRecyclerAdapter;
import com.jalrorix.commonlib.view.recyclerview.BaseViewHolder;
import com.jalrorix.commonlib.view.recyclerview.CRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Route(path = "/nativepage/GradeChoose")
public class GradeChooseActivity extends AppCompatActivity {

    /**
     * Set by loadGrades; the outer adapter indexes into it by row position.
     */
    private List<AppConfig.GradeGroup> grades;
    private CRecyclerView gradeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        // Set before anything else, so the caller gets RESULT_OK however the activity ends; no
        // other result is set in this class.
        setResult(RESULT_OK);
        setContentView(R.layout.native_pager_grade_choose_activity);
        gradeList = findViewById(R.id.grade_list_grade);
        loadGrades();
    }

    private void setupStatusBar() {
        // KitKat gets the translucent status flag; from Lollipop on the layout extends under a
        // status bar made transparent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void loadGrades() {
        grades = new ArrayList<>();
        AppConfig appConfig = SysConfigTask.getCachedConfig(this);
        // The cached config wins; gradeListData.json is read only when there is no cached config
        // or it has no grade list.
        if (appConfig != null && appConfig.grade_list_data != null) {
            grades = appConfig.grade_list_data;
        } else {
            try {
                JsonObject jsonObject = AppUtils.readAssetJson(this, "gradeListData.json");
                grades = new Gson().fromJson(jsonObject.get("grade_list_data"), new TypeToken<List<AppConfig.GradeGroup>>() {
                }.getType());
            } catch (Exception e) {
                // A failed read or parse is only logged; grades stays the empty list, and the
                // check below stops setup.
                e.printStackTrace();
            }
        }
        // No groups means no adapter is attached. grades can also be null here when Gson returns
        // null for a missing grade_list_data key.
        if (grades == null || grades.size() == 0) {
            return;
        }
        // Groups with display equal to 1 are removed in place through the iterator, which avoids a
        // ConcurrentModificationException.
        Iterator<AppConfig.GradeGroup> iterator = grades.iterator();
        while (iterator.hasNext()) {
            AppConfig.GradeGroup next = iterator.next();
            if (next.display == 1) {
                iterator.remove();
            }
        }
        // Inner adapters are keyed by the nested RecyclerView's hashCode, so a recycled row view
        // keeps its adapter and only its tag and data count change.
        final SparseArray innerAdatpers = new SparseArray<>();
        final BaseRecyclerAdapter gradeAdapter = new BaseRecyclerAdapter(this,
                R.layout.native_pager_grade_recycler) {

            @Override
            protected void bindItem(final BaseViewHolder holder, final int position) {
                final AppConfig.GradeGroup group = grades.get(position);
                final CRecyclerView inRecyclerView = holder.findView(R.id.rv_in);
                // Only the first bind of a given nested RecyclerView creates an adapter; later
                // binds of that view reuse it.
                if (innerAdatpers.get(inRecyclerView.hashCode()) == null) {
                    BaseRecyclerAdapter inAdapter = new BaseRecyclerAdapter(GradeChooseActivity.this, R.layout.native_pager_grade_grid_item) {
                        @Override
                        protected void bindItem(final BaseViewHolder holder, final int position) {
                            // Cell spacing is a 30dp bottom margin on tablets and 15dp otherwise;
                            // the height computed below is 40dp in both cases.
                            final int marin = com.jalrorix.util.AppUtils.isTablet(holder.itemView.getContext()) ?
                                    com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(), 30) : com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(), 15);
                            final LinearLayout rootView = holder.findView(R.id.root_view);
                            final View interval = holder.findView(R.id.h_diliver);
                            final RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(rootView.getLayoutParams());
                            int height = com.jalrorix.util.AppUtils.isTablet(holder.itemView.getContext()) ?
                                    com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(), 40) : com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(), 40);
                            rootLp.height = height;
                            rootLp.setMargins(0, 0, 0, marin);
                            rootView.setLayoutParams(rootLp);

                            // The group comes from the nested view's tag rather than the outer
                            // position, so the tag must be set before the inner adapter binds; the
                            // outer bindItem sets it before setAdapter.
                            AppConfig.GradeSection section = ((AppConfig.GradeGroup) inRecyclerView.getTag()).section.get(position);
                            if(section != null){
                                // Each cell shows at most two options, the first in tv_left and
                                // the second in tv_right; with three grades only the first two
                                // appear.
                                if(section.grade.size()>0){
                                    TextView tvLeft = holder.findView(R.id.tv_left);
                                    tvLeft.setVisibility(View.VISIBLE);
                                    tvLeft.setText(section.grade.get(0).itemname);
                                    tvLeft.setOnClickListener(new GradeClickListener(section.grade.get(0)));
                                }
                                TextView tvRight = holder.findView(R.id.tv_right);
                                if(section.grade.size()>1){
                                    tvRight.setVisibility(View.VISIBLE);
                                    tvRight.setText(section.grade.get(1).itemname);
                                    tvRight.setOnClickListener(new GradeClickListener(section.grade.get(1)));
                                }else {
                                    tvRight.setVisibility(View.GONE);
                                }

                                // Example: one grade hides tv_right and the divider, while exactly
                                // two grades show both.
                                if(section.grade.size() == 2){
                                    interval.setVisibility(View.VISIBLE);
                                } else {
                                    interval.setVisibility(View.GONE);
                                }
                            }
                        }
                    };
                    innerAdatpers.put(inRecyclerView.hashCode(), inAdapter);
                }
                inRecyclerView.setTag(group);
                // The adapter is attached after the tag is set, and its item count is the group's
                // section count, one cell per section.
                inRecyclerView.setAdapter((RecyclerView.Adapter) innerAdatpers.get(inRecyclerView.hashCode()));
                ((BaseRecyclerAdapter) innerAdatpers.get(inRecyclerView.hashCode())).setDataCount(group.section.size());

            }

        };
        gradeList.setAdapter(gradeAdapter);
        // The count is taken after filtering, so removed groups get no row.
        gradeAdapter.setDataCount(grades.size());
    }

    /**
     * Not calling super keeps the back key from closing the picker.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Each option gets its own listener, with the option fixed when the cell is bound.
     */
    class GradeClickListener implements View.OnClickListener {

        private AppConfig.GradeOption grade;

        public GradeClickListener(AppConfig.GradeOption grade) {
            this.grade = grade;
        }

        @Override
        public void onClick(View v) {
            // The option is stored and reported before finish, so the selection is saved by the
            // time the picker closes.
            v.setSelected(true);
            PrefsUtil.setSelectedGrade(GradeChooseActivity.this, grade);
            AppUtils.reportGrade(GradeChooseActivity.this, grade.key);
            finish();
        }
    }
}
