package com.galveren.ienglish.speech.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** Another entry of the learning menu opens the speech screen in that mode in place of the role choices. */
class LearnMenuItemClickListener implements AdapterView.OnItemClickListener {
    final RoleChoicesActivity activity;

    LearnMenuItemClickListener(RoleChoicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = activity.learnMenu.get(position);
        if (name.equals(activity.action)) {
            return;
        }
        Intent intent = new Intent(activity, SpeechActivity.class);
        intent.putExtra("bookID", activity.bookId);
        intent.putExtra("moduleName", activity.moduleName);
        intent.putExtra("action", name);
        activity.startActivity(intent);
        activity.finish();
    }
}
