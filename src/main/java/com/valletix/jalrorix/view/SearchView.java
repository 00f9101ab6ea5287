/*
 * Compound search box inflated from R.layout.search_view with an edit text, a submit button and a
 * scan button, all reporting to one QueryTextListener. The submit button and any keyboard action
 * both go through submitQuery, which ignores blank text and clears the box unless the listener
 * returns true. Text edits are forwarded only when they differ from the last text seen, and the
 * edit text shows the soft keyboard whenever it gains focus. Focus requests are redirected to the
 * inner edit text, and clearingFocus blocks them while clearFocus runs.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valletix.jalrorix.R;

public class SearchView extends FrameLayout {
    private Context context;
    /**
     * Last text seen, used to drop change events whose text has not changed.
     */
    private CharSequence lastText;
    private EditText searchEditText;
    /**
     * True only while clearFocus is running.
     */
    private boolean clearingFocus;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Gives callers the inner edit text, for example to set its hint or request focus.
     */
    public EditText getSearchSrcTextView() {
        return searchEditText;
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.search_view, this, true);
        searchEditText = (EditText) root.findViewById(R.id.searchTextView);
        // The submit button follows the same path as the keyboard action.
        root.findViewById(R.id.action_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submitQuery();
            }
        });
        root.findViewById(R.id.action_scan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scan clicks are ignored while no listener is set.
                if (queryListener != null) {
                    queryListener.onScanClick();
                }
            }
        });
        bindListeners();
    }

    private void bindListeners() {
        // Every editor action submits, whatever its actionId, and returning true consumes the
        // event.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitQuery();
                return true;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SearchView.this.dispatchTextChange(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(searchEditText);
                }
            }
        });
    }

    private void dispatchTextChange(CharSequence s) {
        // Skips callbacks whose text matches lastText; lastText is updated even without a
        // listener, so the first change after one is set is still compared correctly.
        if (queryListener != null && !TextUtils.equals(s, lastText)) {
            queryListener.onQueryTextChange(s.toString());
        }

        lastText = s.toString();
    }


    private void submitQuery() {
        final CharSequence query = searchEditText.getText();
        // Blank or whitespace-only text such as "   " is dropped without calling the listener.
        if (query == null || TextUtils.getTrimmedLength(query) <= 0) {
            return;
        }

        boolean handled = false;
        if (queryListener != null) {
            handled = queryListener.onQueryTextSubmit(query.toString());
        }

        // With no listener, or when the listener returns false, the box is cleared.
        if (!handled) {
            searchEditText.setText(null);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showKeyboard(View view) {
        final int sdk = Build.VERSION.SDK_INT;
        // On SDK 10 and lower a view that already has focus is cleared first, so the following
        // requestFocus starts from an unfocused view.
        if (sdk <= 10 && view.hasFocus()) {
            view.clearFocus();
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    private QueryTextListener queryListener;

    public void setOnQueryTextListener(QueryTextListener listener) {
        this.queryListener = listener;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Refusing focus while clearFocus runs keeps the view from taking focus back in the middle
        // of clearing; otherwise the request goes to the inner edit text.
        if (clearingFocus || !isFocusable()) {
            return false;
        }
        return searchEditText.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void clearFocus() {
        // The keyboard is hidden first, then both this view and the edit text lose focus, and the
        // flag is reset at the end.
        clearingFocus = true;
        hideKeyboard(this);
        super.clearFocus();
        searchEditText.clearFocus();
        clearingFocus = false;
    }

    /**
     * The return of onQueryTextSubmit decides whether the text is kept; the return of
     * onQueryTextChange is not read by this view.
     */
    public interface QueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        void onScanClick();
    }
}
