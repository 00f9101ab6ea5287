/*
 * Builds a one-field editor whose arguments carry the kind of text and its current value. Layout,
 * hint, tip and sample all follow that kind. The sample echoes every edit. The Save menu item
 * trims the text and passes it to the hosting activity through Host, so the activity must
 * implement Host or the cast fails on the first save. The activity reference is held only between
 * attach and detach.
 */
package com.valletix.jalrorix.hfx.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Edits one text of the profile: the pen name (type 0) or the introduction (type 1). Save hands the text to
 * UserInfoActivity, which returns to the profile; the sample shows the text as it will read.
 */
public class ModifyTextFragment extends Fragment {
    /** The screen that shows the editor and takes the saved text (UserInfoActivity). */
    public interface Host {
        void saveName(String name);

        void saveInfo(String info);
    }

    public static final int TYPE_NAME = 0;
    public static final int TYPE_INFO = 1;

    /**
     * These views are filled in by ButterKnife.bind in onCreateView and are usable only until
     * onDestroyView unbinds them.
     */
    EditText editText;
    TextView tipsTextView;
    TextView sampleTextView;
    ImageView sampleView;

    /**
     * Set in onAttach and cleared in onDetach. The title and the Host calls go through it.
     */
    private Activity activity;
    private Unbinder unbinder;
    private int type;

    /**
     * The type and text go into the arguments, not fields, so they are still there when the
     * fragment is recreated.
     */
    public static ModifyTextFragment newInstance(int type, String text) {
        ModifyTextFragment fragment = new ModifyTextFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments, the editor falls back to editing the pen name.
        type = getArguments() == null ? TYPE_NAME : getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_text, container, false);
        unbinder = ButterKnife.bind(this, view);
        String text = getArguments() == null ? null : getArguments().getString("text");
        // The pen name is one line and shows the sample picture. The introduction gets at least
        // four lines and no picture.
        if (type == TYPE_NAME) {
            editText.setSingleLine(true);
            editText.setHint("请输入笔名");
            tipsTextView.setText("笔名会显示在你的作品上");
            sampleView.setVisibility(View.VISIBLE);
        } else {
            editText.setMinLines(4);
            editText.setHint("介绍一下自己吧");
            tipsTextView.setText("简介会显示在你的主页上");
            sampleView.setVisibility(View.GONE);
        }
        // The watcher is added before setText below, so the initial text is copied to the sample
        // as well as every later edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sampleTextView.setText(s);
            }
        });
        editText.setText(text);
        // Puts the cursor after the existing text. With no text, the selection is left alone.
        if (text != null) editText.setSelection(text.length());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume rather than once, so it is restored whenever this
        // fragment comes back to the front.
        activity.setTitle(type == TYPE_NAME ? "修改笔名" : "修改简介");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.add(R.string.save).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Surrounding spaces are removed. Text that is only spaces reaches the host as an
                // empty string without any check here.
                String text = editText.getText().toString().trim();
                if (type == TYPE_NAME) {
                    ((Host) activity).saveName(text);
                } else {
                    ((Host) activity).saveInfo(text);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        // Shows Save in the toolbar with its label when there is room, otherwise in the overflow
        // menu.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is null if the view was never created.
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
