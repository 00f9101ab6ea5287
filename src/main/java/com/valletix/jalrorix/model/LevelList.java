/*
 * Models a level listing with plain public fields: the level's own id, status, four URL strings,
 * an access string and a list of units, where each unit holds counters and a list of tasks. Only
 * the task type implements Parcelable, so single tasks can go through an Android Parcel but a unit
 * or whole level cannot by this code. writeToParcel flattens a task, and the Parcel constructor
 * rebuilds it by reading the same fields in the same order.
 */
package com.valletix.jalrorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LevelList extends PlayerData{

    public int id;
    public String status;
    public String pay_url;
    public String rank_url;
    public String card_url;
    public String url;
    public String access;
    public List<UnitsBean> units;

    /**
     * Keeps required and acquired counts for red, purple and blue side by side with its tasks, and
     * has no Parcel support of its own.
     */
    public static class UnitsBean {

        public String id;
        public int milesson_id;
        public int index;
        public String text;
        public int count_exercise;
        public int required_red;
        public int required_purple;
        public int required_blue;
        public int acquired_red;
        public int acquired_purple;
        public int acquired_blue;
        public int is_free;
        public List<TasksBean> tasks;

        public static class TasksBean implements Parcelable {

            public String id;
            public int milesson_id;
            public int parent_item_id;
            public int index;
            public int count_exercise;
            public String text;
            public int reward_purple;
            public int sp_cost;
            public int is_free;
            public int limit_time;
            public int chance;
            public int passed_times;
            public int tried_times;
            public int reward_blue;
            public int reward_red;
            public float difficult_level;
            public int prompt;

            @Override
            public int describeContents() {
                // Zero tells Android the parcel holds no special objects such as file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This order is the parcel format: reward_blue precedes tried_times and id comes
                // late, unlike the declarations, so a field added or moved here must move at the
                // same spot in the Parcel constructor, or every later value lands in the wrong
                // field.
                dest.writeInt(this.milesson_id);
                dest.writeInt(this.parent_item_id);
                dest.writeInt(this.index);
                dest.writeInt(this.count_exercise);
                dest.writeString(this.text);
                dest.writeInt(this.reward_purple);
                dest.writeInt(this.sp_cost);
                dest.writeInt(this.is_free);
                dest.writeInt(this.limit_time);
                dest.writeInt(this.chance);
                dest.writeInt(this.passed_times);
                dest.writeInt(this.reward_blue);
                dest.writeInt(this.tried_times);
                dest.writeString(this.id);
                dest.writeInt(this.reward_red);
                // difficult_level is the only float, so it pairs writeFloat here with readFloat
                // when reading.
                dest.writeFloat(this.difficult_level);
                dest.writeInt(this.prompt);
            }

            /**
             * Leaves ints and the float at zero and text and id null.
             */
            public TasksBean() {
            }

            // Reads fields in the same order writeToParcel writes them.
            protected TasksBean(Parcel in) {
                this.milesson_id = in.readInt();
                this.parent_item_id = in.readInt();
                this.index = in.readInt();
                this.count_exercise = in.readInt();
                this.text = in.readString();
                this.reward_purple = in.readInt();
                this.sp_cost = in.readInt();
                this.is_free = in.readInt();
                this.limit_time = in.readInt();
                this.chance = in.readInt();
                this.passed_times = in.readInt();
                this.reward_blue = in.readInt();
                this.tried_times = in.readInt();
                this.id = in.readString();
                this.reward_red = in.readInt();
                this.difficult_level = in.readFloat();
                this.prompt = in.readInt();
            }

            /**
             * Android looks this field up by the name CREATOR to unparcel a task.
             */
            public static final Parcelable.Creator<TasksBean> CREATOR = new Parcelable.Creator<TasksBean>() {
                @Override
                public TasksBean createFromParcel(Parcel source) {
                    return new TasksBean(source);
                }

                @Override
                public TasksBean[] newArray(int size) {
                    return new TasksBean[size];
                }
            };
        }
    }
}
