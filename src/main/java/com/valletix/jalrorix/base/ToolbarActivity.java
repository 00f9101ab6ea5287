/*
 * Replaces the support action bar with an inflated custom layout and tints the status bar, then
 * lets subclasses control that layout. The layout holds a title with an optional subtitle, a back
 * button, left and right menu slots that show either text or an icon, an inline search field, and
 * a segment control that takes the title's place. onCreate must run before any of the show, hide
 * or set methods, because those methods use the views it looks up. Search input reaches subclasses
 * through onSearchSubmit, and the platform options menu is switched off.
 */
package com.valletix.jalrorix.base;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.jalrorix.util.AppUtils;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class ToolbarActivity extends AbsPayActivity {
    private ImageView backButton;
    private TextView titleView;
    private TextView subtitleView;
    private View divider;
    private View titleLayout;
    private EditText searchEditText;
    /**
     * Protected so subclasses can reach the clear button; showSearchBar shows it only while the
     * search field holds text.
     */
    protected ImageView clearSearchButton;
    private SegmentControl segmentControl;
    private View menuLayout;
    private TextView menuText;
    private ImageView menuIcon;
    private View leftMenuLayout;
    private TextView leftMenuText;
    private ImageView leftMenuIcon;
    /**
     * The text watcher reads this field at each edit rather than capturing it, so the latest
     * showSearchBar call decides whether typing submits.
     */
    private boolean searchAutoSubmit;
    /**
     * Starts true. A subclass must change it before super.onCreate for the back arrow and divider
     * to follow, because onCreate reads it once for those. The menu and search backgrounds read it
     * again at each call.
     */
    protected boolean darkStatusIcon = true;
    /**
     * Created only on KitKat up to but not including Lollipop; it stays null on every other
     * version.
     */
    private SystemBarTintManager statusBarTint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KitKat cannot color the status bar directly, so the bar is made translucent and the tint
        // manager paints the color behind it; Lollipop and later set the color on the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarTint = new SystemBarTintManager(this);
            statusBarTint.setStatusBarTintColor(statusbarColor);
            statusBarTint.setStatusBarTintEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusbarColor);
        }
        setDarkStatusIcon(darkStatusIcon);
        // Without a support action bar none of the view fields are assigned, so every later show,
        // hide or set method here would hit a null field.
        if (getSupportActionBar() != null) {
            // The mask names three options but only SHOW_CUSTOM is in the value, so the custom
            // view is turned on while the default title and the home-as-up arrow are cleared.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            // Inflated with no parent, so the layout params on the XML root are dropped; the
            // explicit MATCH_PARENT params below make the view fill the bar.
            View view = LayoutInflater.from(this).inflate(R.layout.layout_custom_actionbar, null);
            backButton = view.findViewById(R.id.back);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            divider = view.findViewById(R.id.divider);
            titleLayout = view.findViewById(R.id.titleLayout);
            searchEditText = view.findViewById(R.id.search_edittext);
            clearSearchButton = view.findViewById(R.id.search_close);
            segmentControl = view.findViewById(R.id.segment_control);
            titleView.setTextColor(toolbarContentColor);
            subtitleView.setTextColor(toolbarContentColor);
            // The built-in up arrow was cleared above, so this button is the only back action in
            // the bar.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // A black arrow goes with dark icons and a white one otherwise; the choice is fixed
            // here and does not change if darkStatusIcon changes later.
            backButton.setImageResource(darkStatusIcon ? R.drawable.ic_arrow_back_black : R.drawable.ic_arrow_back_white);
            menuLayout = view.findViewById(R.id.menu1);
            menuText = view.findViewById(R.id.menu_text1);
            menuIcon = view.findViewById(R.id.menu_img1);
            leftMenuLayout = view.findViewById(R.id.left_menu);
            leftMenuText = view.findViewById(R.id.left_menu_text1);
            leftMenuIcon = view.findViewById(R.id.left_menu_img1);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(view, layoutParams);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(toolbarColor));
            // Only the right menu text gets the content color here; showMenuText and
            // showLeftMenuText set it again on each call.
            menuText.setTextColor(toolbarContentColor);
            divider.setVisibility(darkStatusIcon ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Activity.setTitle(int) resolves the resource to text and passes it here, so both overloads
     * fill the custom title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubtitle(CharSequence subTitle) {
        subtitleView.setText(subTitle);
        // Empty or null text hides the view instead of leaving a blank subtitle line.
        subtitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    /**
     * Shows the right slot as an icon only: the text is hidden and the icon gets 6dp of padding on
     * every side. The listener goes on the whole slot layout, so the tap area is the slot, not
     * just the image.
     */
    public void showMenuIcon(int res, View.OnClickListener onClickListener) {
        menuLayout.setVisibility(View.VISIBLE);
        menuText.setVisibility(View.GONE);
        int padding = AppUtils.dp2px(this, 6.0F);
        menuIcon.setPadding(padding, padding, padding, padding);
        menuIcon.setVisibility(View.VISIBLE);
        menuIcon.setImageResource(res);
        menuLayout.setOnClickListener(onClickListener);
    }

    /**
     * Runs showLeftMenuText first, then overrides the color it set and replaces its background
     * with transparent, so the background flag has no visible effect here.
     */
    public void showLeftMenuTextColored(String menu, int color, boolean background, View.OnClickListener onClickListener) {
        showLeftMenuText(menu, background, onClickListener);
        leftMenuText.setTextColor(color);
        leftMenuText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The left counterpart of showMenuText, applying the same color, visibility and background
     * rules to the left slot.
     */
    public void showLeftMenuText(String menu, boolean background, View.OnClickListener onClickListener) {
        leftMenuLayout.setVisibility(View.VISIBLE);
        leftMenuIcon.setVisibility(View.GONE);
        leftMenuText.setText(menu);
        leftMenuText.setTextColor(toolbarContentColor);
        leftMenuText.setVisibility(TextUtils.isEmpty(menu) ? View.GONE : View.VISIBLE);
        leftMenuLayout.setOnClickListener(onClickListener);
        // With background true, a dark or light drawable is chosen from darkStatusIcon at call
        // time; otherwise the theme's selectableItemBackground is used.
        if (background) {
            if (darkStatusIcon) {
                leftMenuText.setBackgroundResource(R.drawable.menu_item_dark_bg);
            } else {
                leftMenuText.setBackgroundResource(R.drawable.menu_item_light_bg);
            }
        } else {
            // Reads the theme attribute. getResourceId falls back to 0, and
            // setBackgroundResource(0) leaves the text with no background. recycle returns the
            // array to the framework and must come after the read.
            TypedArray ta = obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
            int resource = ta.getResourceId(0, 0);
            ta.recycle();
            leftMenuText.setBackgroundResource(resource);
        }
    }

    /**
     * Order matters: showMenuText resets the color to the toolbar content color, so the custom
     * color and transparent background must be applied after it.
     */
    public void showMenuTextColored(String menu, int color, boolean background, View.OnClickListener onClickListener) {
        showMenuText(menu, background, onClickListener);
        menuText.setTextColor(color);
        menuText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shows the right slot as text only. An empty or null menu hides the text but leaves the slot
     * visible and clickable, with the listener still attached.
     */
    public void showMenuText(String menu, boolean background, View.OnClickListener onClickListener) {
        menuLayout.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.GONE);
        menuText.setText(menu);
        menuText.setTextColor(toolbarContentColor);
        menuText.setVisibility(TextUtils.isEmpty(menu) ? View.GONE : View.VISIBLE);
        menuLayout.setOnClickListener(onClickListener);
        if (background) {
            if (darkStatusIcon) {
                menuText.setBackgroundResource(R.drawable.menu_item_dark_bg);
            } else {
                menuText.setBackgroundResource(R.drawable.menu_item_light_bg);
            }
        } else {
            TypedArray ta = obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
            int resource = ta.getResourceId(0, 0);
            ta.recycle();
            menuText.setBackgroundResource(resource);
        }
    }

    public void hideLeftMenu() {
        leftMenuLayout.setVisibility(View.GONE);
    }

    public void hideMenu() {
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Swaps the title for an editable search field. A non-empty menu becomes a right-side text
     * button that submits, and an empty one hides the right slot. With autoSubmit false, an editor
     * action submits; with it true, every text change submits.
     */
    public void showSearchBar(String hint, String text, String menu, boolean autoSubmit) {
        titleLayout.setVisibility(View.GONE);
        searchEditText.setVisibility(View.VISIBLE);
        searchEditText.setHint(hint);
        // Set before the watcher below is attached, so on the first call the initial text neither
        // triggers an auto-submit nor changes the clear button.
        searchEditText.setText(text);
        searchEditText.setBackgroundResource(darkStatusIcon ? R.drawable.search_view_bg_dark : R.drawable.search_view_bg);
        searchAutoSubmit = autoSubmit;
        if (!TextUtils.isEmpty(menu)) {
            showMenuText(menu, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchSubmit(searchEditText);
                }
            });
        } else {
            hideMenu();
        }
        if (!autoSubmit) {
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returns true for every action id, which consumes the action so the editor
                    // skips its default handling.
                    onSearchSubmit(searchEditText);
                    return true;
                }
            });
        }
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clear button visibility follows emptiness: typing "a" shows it, and deleting
                // back to empty hides it.
                if (!TextUtils.isEmpty(s)) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing through the clear button also reaches this point, so with auto-submit
                // on, an empty query is submitted.
                if (searchAutoSubmit) {
                    onSearchSubmit(searchEditText);
                }
            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Uses the application context. The keyboard is raised each time the field gains
                // focus, including from the requestFocus call below.
                if (hasFocus) {//如果获取焦点
                    AppUtils.showSoftInput(getApplicationContext(), searchEditText);
                }
            }
        });
        searchEditText.requestFocus();
    }

    /**
     * Does nothing when no items are passed, leaving the title in place. An index at or beyond the
     * item count falls back to 0, so with three items and selectedIndex 5 the first segment is
     * selected. Negative indexes are passed through unchanged.
     */
    public void showSegmentControl(SegmentControl.OnSegmentControlClickListener listener, int selectedIndex, String... items) {
        if (items.length > 0) {
            titleLayout.setVisibility(View.GONE);
            segmentControl.setVisibility(View.VISIBLE);
            segmentControl.setText(items);
            segmentControl.setOnSegmentControlClickListener(listener);
            if (selectedIndex < items.length) {
                segmentControl.setSelectedIndex(selectedIndex);
            } else {
                segmentControl.setSelectedIndex(0);
            }
        }
    }

    /**
     * Empty hook that subclasses override to act on the query read from the given field, whether
     * it comes from the menu button, an editor action or auto-submit.
     */
    protected void onSearchSubmit(EditText editText) {

    }

    /**
     * Returning false here and in onPrepareOptionsMenu keeps the options menu from showing, which
     * leaves the custom slots as the only menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Reports every item as handled without acting on it, so no default item handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
