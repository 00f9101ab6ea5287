/*
 * Builds the app's dialogs from static methods. Plain messages, alerts, inputs and option lists
 * are AlertDialogs on a Context. List choice, bottom menu, loading and image notices are
 * JalrorixNiceDialog fragments shown through the activity's support fragment manager, with their
 * views filled in a ViewConvertListener when the dialog builds its layout. Button callbacks arrive
 * as View.OnClickListener: clicks adapts them to AlertDialog buttons, and dismissing wraps them so
 * a fragment dialog closes before the callback runs.
 */
package com.jalrorix.commonlib.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrorix.commonlib.ImageLoader;
import com.jalrorix.commonlib.R;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import java.util.List;

/**
 * The app's shared dialogs: message, alert, input, list choice, option and bottom menus, the loading dialog and
 * the image notices. A null button text leaves that button out; a null listener just closes the dialog.
 */
public final class DialogUtil {
    /**
     * Static helpers only; it is never instantiated.
     */
    private DialogUtil() {
    }

    /**
     * One button of a notice dialog: its text and what a tap does (the dialog closes either way).
     */
    public static class DialogAction {
        /**
         * Used as the button label by setAction; a null text shows an empty label.
         */
        public String text;
        /**
         * Runs after the dialog is dismissed; null means the tap only closes it.
         */
        public View.OnClickListener listener;
    }

    /**
     * The same button under the name the native pages use.
     */
    public static class ButtonInfo extends DialogAction {
    }

    public interface ItemSelectListener {
        /** The chosen position, or -1 when the user confirmed without choosing. */
        void onSelected(int position);
    }

    public interface OnChoiceListener {
        /** The chosen position, or -1 when the user confirmed without choosing. */
        void onChoice(int position);
    }

    public interface InputCallback {
        /** Returns true when the text is taken; the dialog then closes, otherwise it stays open. */
        boolean onTextAccept(CharSequence text);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String ok,
                                         View.OnClickListener okListener, String cancel,
                                         View.OnClickListener cancelListener,
                                         DialogInterface.OnDismissListener dismissListener) {
        // Only an Activity context is checked. A finishing one gets null, and any other context
        // always builds the dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (ok != null) {
            builder.setPositiveButton(ok, clicks(okListener));
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, clicks(cancelListener));
        }
        AlertDialog dialog = builder.create();
        // Set after create, so it also hears a dismiss caused by a button or by back.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }

    /**
     * A message with one button that cannot be cancelled by back or by a touch outside.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String ok,
                                              View.OnClickListener okListener,
                                              DialogInterface.OnDismissListener dismissListener) {
        // No negative button is passed, so the dialog has at most one button.
        AlertDialog dialog = showDialog(context, title, message, ok, okListener, null, null, dismissListener);
        if (dialog != null) {
            // Skipped when showDialog returned null for a finishing activity.
            dialog.setCancelable(false);
        }
        return dialog;
    }

    public static AlertDialog showInputDialog(Context context, String title, String hint, String text, String cancel,
                                              View.OnClickListener cancelListener, String ok,
                                              final InputCallback callback) {
        // A single-line field built in code and used as the dialog's whole content.
        final EditText input = new EditText(context);
        input.setHint(hint);
        input.setSingleLine(true);
        if (text != null) {
            input.setText(text);
            // Puts the cursor at the end of the given text, so typing appends to it.
            input.setSelection(text.length());
        }
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(input)
                .setNegativeButton(cancel, clicks(cancelListener))
                .setPositiveButton(ok, null)
                .create();
        dialog.show();
        // Set after show, so that a refused text keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback any text closes the dialog. Otherwise it closes only when the
                // callback returns true, so a callback that refuses an empty name keeps the dialog
                // open.
                if (callback == null || callback.onTextAccept(input.getText())) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * A list to pick one item from; confirming reports the pick (or -1) and closes the dialog once an item is
     * picked.
     */
    public static JalrorixNiceDialog showListDialog(FragmentActivity activity, final String title,
                                                    final List<String> items, final String cancel,
                                                    final View.OnClickListener cancelListener, final String ok,
                                                    final ItemSelectListener listener) {
        final JalrorixNiceDialog dialog = JalrorixNiceDialog.newInstance();
        dialog.setLayoutId(R.layout.common_dialog_list);
        // convertView runs when the fragment builds its layout, not now, so the captured arguments
        // are read at that point.
        dialog.setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(ViewHolder holder, final BaseNiceDialog d) {
                setTextOrHide(holder.<TextView>getView(R.id.dialog_title), title);
                final ListView list = holder.getView(R.id.dialog_list);
                // Single-choice rows. The checked row is read back only when the confirm button is
                // tapped.
                list.setAdapter(new ArrayAdapter<>(list.getContext(),
                        android.R.layout.simple_list_item_single_choice, items));
                Button cancelButton = holder.getView(R.id.dialog_cancel);
                // A null or empty label falls back to the platform's Cancel text; the cancel
                // button always closes the dialog.
                cancelButton.setText(TextUtils.isEmpty(cancel) ? list.getContext().getString(android.R.string.cancel) : cancel);
                cancelButton.setOnClickListener(dismissing(d, cancelListener));
                Button okButton = holder.getView(R.id.dialog_ok);
                okButton.setText(TextUtils.isEmpty(ok) ? list.getContext().getString(android.R.string.ok) : ok);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = list.getCheckedItemPosition();
                        // ListView reports INVALID_POSITION when nothing is checked, and this maps
                        // it to the documented -1.
                        if (position == ListView.INVALID_POSITION) {
                            position = -1;
                        }
                        // With nothing checked the dialog stays open while the listener still
                        // hears -1. A pick such as row 2 closes the dialog and reports 2.
                        if (position >= 0) {
                            d.dismissAllowingStateLoss();
                        }
                        if (listener != null) {
                            listener.onSelected(position);
                        }
                    }
                });
            }
        });
        dialog.setMargin(32);
        dialog.show(activity.getSupportFragmentManager());
        return dialog;
    }

    public static JalrorixNiceDialog showChoiceDialog(FragmentActivity activity, String title, List<String> items,
                                                      String cancel, View.OnClickListener cancelListener, String ok,
                                                      final OnChoiceListener listener) {
        // Only renames the callback: positions, -1 included, pass through unchanged.
        return showListDialog(activity, title, items, cancel, cancelListener, ok, new ItemSelectListener() {
            @Override
            public void onSelected(int position) {
                if (listener != null) {
                    listener.onChoice(position);
                }
            }
        });
    }

    /**
     * A plain list of options; a tap runs the option's listener (same index) and closes the dialog.
     */
    public static AlertDialog showOptionsDialog(Context context, List<String> options,
                                                final List<View.OnClickListener> listeners) {
        return new AlertDialog.Builder(context)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap on an item past the end of listeners, or one with a null entry,
                        // only closes the dialog.
                        View.OnClickListener listener = which < listeners.size() ? listeners.get(which) : null;
                        if (listener != null) {
                            listener.onClick(null);
                        }
                    }
                }).show();
    }

    /**
     * A menu at the bottom of the screen under a head image, a title and a subtitle. Null titles are left out.
     */
    public static BaseNiceDialog showBottomMenu(FragmentActivity activity, final String title, final String subtitle,
                                                final String[] menuTitles, final View.OnClickListener[] listeners,
                                                final boolean showHead, final String headUrl, final int defaultHead) {
        JalrorixNiceDialog dialog = JalrorixNiceDialog.newInstance();
        dialog.setLayoutId(R.layout.common_dialog_bottom_menu);
        dialog.setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(ViewHolder holder, BaseNiceDialog d) {
                ImageView head = holder.getView(R.id.dialog_head);
                if (showHead) {
                    // defaultHead shows at once and stays if headUrl is empty.
                    loadImage(head, headUrl, defaultHead);
                } else {
                    head.setVisibility(View.GONE);
                }
                setTextOrHide(holder.<TextView>getView(R.id.dialog_title), title);
                setTextOrHide(holder.<TextView>getView(R.id.dialog_subtitle), subtitle);
                LinearLayout menu = holder.getView(R.id.dialog_menu);
                // Cleared first so that building the view again does not add the items twice.
                menu.removeAllViews();
                for (int i = 0; i < menuTitles.length; i++) {
                    // A null title makes no button but keeps its index, so listeners[i] stays
                    // paired with menuTitles[i]. Titles {"A", null, "C"} with listeners {a, b, c}
                    // make A run a and C run c.
                    if (menuTitles[i] == null) {
                        continue;
                    }
                    Button item = new Button(menu.getContext());
                    item.setText(menuTitles[i]);
                    // A null or shorter listeners array leaves those buttons only closing the
                    // menu.
                    item.setOnClickListener(dismissing(d, listeners != null && i < listeners.length ? listeners[i] : null));
                    menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // The cancel row only closes the menu.
                holder.setOnClickListener(R.id.dialog_cancel, dismissing(d, null));
            }
        });
        // Docks the menu at the bottom of the screen.
        dialog.setShowBottom(true);
        dialog.show(activity.getSupportFragmentManager());
        return dialog;
    }

    /**
     * A small dark box with a spinner and a message, shown until dismissed.
     */
    public static class LoadingDialog extends JalrorixNiceDialog {
        /**
         * Read by convertView; a null or empty message hides the text view.
         */
        private String message;
        /**
         * Set by showLoadingDialog and called from onCancel.
         */
        private DialogInterface.OnCancelListener cancelListener;

        public LoadingDialog setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public int intLayoutId() {
            // Supplies the layout by override instead of setLayoutId, so every LoadingDialog uses
            // the loading layout.
            return R.layout.common_dialog_loading;
        }

        @Override
        public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
            setTextOrHide(holder.<TextView>getView(R.id.dialog_message), message);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // super runs first, then the caller's listener; with no listener a cancel just closes
            // the dialog.
            super.onCancel(dialog);
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }
    }

    public static LoadingDialog showLoadingDialog(FragmentActivity activity, String message, boolean cancelable,
                                                  DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog().setMessage(message);
        // Assigned directly, since DialogUtil can reach the nested class's private field.
        dialog.cancelListener = cancelListener;
        dialog.setWidth(200);
        // The caller's cancelable flag goes to setOutCancel; the image notice always passes false
        // there.
        dialog.setOutCancel(cancelable);
        dialog.show(activity.getSupportFragmentManager());
        return dialog;
    }

    /**
     * A dialog that tells its close listener of every dismiss.
     */
    public static class NoticeDialog extends JalrorixNiceDialog {
        /**
         * Set by showImageDialog and run with a null view.
         */
        private View.OnClickListener onClose;

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs on every dismiss: from the close control, an action button or code. So a tapped
            // action and onClose both run.
            super.onDismiss(dialog);
            if (onClose != null) {
                onClose.onClick(null);
            }
        }
    }

    /**
     * A notice with a head image (a drawable id or an image URL), a title, a text and a content image, then
     * either one button (action1) or two side by side (action2, action3). The dismiss listener hears every close.
     */
    public static BaseNiceDialog showImageDialog(FragmentActivity activity, final Object headImage, final String title,
                                                 final String content, final String contentImage,
                                                 final DialogAction action1, final DialogAction action2,
                                                 final DialogAction action3, final View.OnClickListener onClose) {
        NoticeDialog dialog = new NoticeDialog();
        dialog.onClose = onClose;
        dialog.setLayoutId(R.layout.common_dialog_image);
        dialog.setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(ViewHolder holder, BaseNiceDialog d) {
                ImageView head = holder.getView(R.id.dialog_head);
                // An Integer is used as a drawable id and a non-empty String as a URL loaded
                // without placeholder. Anything else, null included, hides the head.
                if (headImage instanceof Integer) {
                    head.setImageResource((Integer) headImage);
                } else if (headImage instanceof String && !TextUtils.isEmpty((String) headImage)) {
                    loadImage(head, (String) headImage, 0);
                } else {
                    head.setVisibility(View.GONE);
                }
                setTextOrHide(holder.<TextView>getView(R.id.dialog_title), title);
                setTextOrHide(holder.<TextView>getView(R.id.dialog_content), content);
                ImageView contentView = holder.getView(R.id.dialog_content_img);
                // An empty content image hides its view instead of loading.
                if (TextUtils.isEmpty(contentImage)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    loadImage(contentView, contentImage, 0);
                }
                // Each null action hides its button, so passing only action1 gives one button.
                setAction(holder.<Button>getView(R.id.dialog_action1), action1, d);
                setAction(holder.<Button>getView(R.id.dialog_action2), action2, d);
                setAction(holder.<Button>getView(R.id.dialog_action3), action3, d);
                // The close control dismisses without running any action, but onClose still runs
                // through onDismiss.
                holder.setOnClickListener(R.id.dialog_close, dismissing(d, null));
            }
        });
        dialog.setMargin(40);
        dialog.setOutCancel(false);
        dialog.show(activity.getSupportFragmentManager());
        return dialog;
    }

    /**
     * A large image alone; a tap on it runs the action and closes the notice.
     */
    public static BaseNiceDialog showBigImageDialog(FragmentActivity activity, final String imageUrl,
                                                    final DialogAction action) {
        JalrorixNiceDialog dialog = JalrorixNiceDialog.newInstance();
        dialog.setLayoutId(R.layout.common_dialog_big_image);
        dialog.setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(ViewHolder holder, BaseNiceDialog d) {
                ImageView image = holder.getView(R.id.dialog_image);
                // No placeholder, so an empty URL leaves the image blank.
                loadImage(image, imageUrl, 0);
                // A null action, or one without a listener, makes the tap only close the notice.
                image.setOnClickListener(dismissing(d, action == null ? null : action.listener));
                holder.setOnClickListener(R.id.dialog_close, dismissing(d, null));
            }
        });
        dialog.setMargin(40);
        dialog.show(activity.getSupportFragmentManager());
        return dialog;
    }

    private static void setAction(Button button, DialogAction action, BaseNiceDialog dialog) {
        // A null action hides its button rather than showing an empty one.
        if (action == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(action.text);
        button.setOnClickListener(dismissing(dialog, action.listener));
    }

    private static void setTextOrHide(TextView view, CharSequence text) {
        // Null and empty text both hide the view, so no blank row is left.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    private static void loadImage(ImageView view, String url, int placeholder) {
        // An empty URL loads nothing. Placeholder 0 means none, so the view keeps what it had.
        if (TextUtils.isEmpty(url)) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            return;
        }
        if (placeholder != 0) {
            // The placeholder is set before the load, so it shows until ImageLoader puts the image
            // in.
            view.setImageResource(placeholder);
        }
        ImageLoader.with(view.getContext()).load(url).into(view);
    }

    private static View.OnClickListener dismissing(final BaseNiceDialog dialog, final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then runs the listener with the clicked view. Allowing state
                // loss keeps a tap that comes after the activity saved its state from throwing.
                dialog.dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }

    private static DialogInterface.OnClickListener clicks(final View.OnClickListener listener) {
        // Works like BaseActivity2's clicks: a null listener stays null, and any other listener
        // gets a null view.
        return listener == null ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(null);
            }
        };
    }
}
