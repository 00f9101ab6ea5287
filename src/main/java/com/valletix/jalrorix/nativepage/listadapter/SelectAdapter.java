/*
 * Provides two single-choice lists, one of grade names and one of publisher names, which share the
 * selection state and tap reporting of an abstract base. A row is drawn as selected when its
 * position equals selectedIndex. A tap reports the adapter's groupIndex and the row position to
 * the OnSelectListener. Setting the index or the data does not redraw, so the caller must notify
 * the adapter afterwards.
 */
package com.valletix.jalrorix.nativepage.listadapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.AppConfig;

import java.util.List;

/**
 * The private constructor lets only the nested adapters extend this class.
 */
public abstract class SelectAdapter extends RecyclerView.Adapter {

    /**
     * Position drawn as selected. It starts at 0, so the first row shows as selected until set
     * otherwise; a value outside the list selects nothing.
     */
    int selectedIndex;
    /**
     * Passed back with every tap, so one listener can tell several adapters apart.
     */
    int groupIndex;
    OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(int group, int position);
    }

    private SelectAdapter(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Read when a tap happens, so the new value applies to rows already on screen.
     */
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * Only stores the index; rows change their selected look once the caller notifies the adapter.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public static class GradeAdapter extends SelectAdapter {

        private List<AppConfig.GradeSection> grades;

        public GradeAdapter(OnSelectListener listener) {
            super(listener);
        }

        /**
         * Keeps the list as given and does not redraw.
         */
        public void setGrades(List<AppConfig.GradeSection> grades) {
            this.grades = grades;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_page_item_grade_select, parent, false);
            return new GradeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            GradeViewHolder gradeViewHolder = (GradeViewHolder) holder;
            gradeViewHolder.label.setText(grades.get(position).gradename);
            // The selected grade gets the filled background and white text, the others the normal
            // background and dark grey text. Both looks are set on every bind, so recycled rows
            // don't keep the old one.
            if (selectedIndex == position) {
                gradeViewHolder.label.setBackgroundResource(R.drawable.native_page_grade_select_bg);
                gradeViewHolder.label.setTextColor(Color.WHITE);
            } else {
                gradeViewHolder.label.setBackgroundResource(R.drawable.native_page_grade_normal_bg);
                gradeViewHolder.label.setTextColor(Color.parseColor("#333333"));
            }
            gradeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, so rows must be rebound after items move.
                    listener.onSelect(groupIndex, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return grades == null ? 0 : grades.size();
        }

        static class GradeViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            GradeViewHolder(View view) {
                super(view);
                label = view.findViewById(R.id.tv_grade);
            }
        }
    }

    public static class PublisherAdapter extends SelectAdapter {

        private List<String> publishers;

        public PublisherAdapter(OnSelectListener listener) {
            super(listener);
        }

        public void setPublishers(List<String> publishers) {
            this.publishers = publishers;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_page_item_publisher_select, parent, false);
            return new PublisherViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            PublisherViewHolder publisherViewHolder = (PublisherViewHolder) holder;
            publisherViewHolder.name.setText(publishers.get(position));
            // The selected publisher gets blue text and a visible check mark; the others get dark
            // grey text and no check.
            if (selectedIndex == position) {
                publisherViewHolder.name.setTextColor(Color.parseColor("#00b9ff"));
                publisherViewHolder.check.setVisibility(View.VISIBLE);
            } else {
                publisherViewHolder.name.setTextColor(Color.parseColor("#333333"));
                publisherViewHolder.check.setVisibility(View.GONE);
            }
            publisherViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(groupIndex, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return publishers == null ? 0 : publishers.size();
        }

        static class PublisherViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            ImageView check;

            PublisherViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.tv_semester_publisher);
                check = view.findViewById(R.id.iv_semester_publisher);
            }
        }
    }
}
