/*
 * Marks one dialogue row as selected. It rebuilds the selection flags with one flag per item, only
 * position set to true, then hands them to the adapter and refreshes the list.
 */
package com.galveren.ienglish.speech.activity;

class RoleTalkSelectTask implements Runnable {
    final RoleTalkActivity activity;
    final int position;

    RoleTalkSelectTask(RoleTalkActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        // 避免重复添加
        if (position == activity.selectedIndex && position != -1) {
            return;
        }
        activity.selectedIndex = position;
        activity.selections.clear();
        // 标记选中的条目
        for (int i = 0; i < activity.talkList.getItems().size(); i++) {
            if (position == i) {
                activity.selections.add(true);

                continue;
            }
            activity.selections.add(false);
        }
        activity.adapter.setSelections(activity.selections);
        activity.adapter.notifyDataSetChanged();
    }
}
