/*
 * Builds and shows two dialogs for the book screens with the nice-dialog fragment library, and
 * returns the shown BaseNiceDialog so callers can dismiss it later. Each method sets a layout and
 * binds its views inside a ViewConvertListener's convertView, whose click handlers capture the
 * method's final arguments. The charge dialog dismisses itself before calling back through
 * DialogActionListener. The download dialog passes the dialog to each ButtonClickListener and
 * dismisses itself only from its close icon.
 */
package jalrorix.booksdk.view;

import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.ImageLoader;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.tools.IntentUtil;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;

import jalrorix.booksdk.R;

public class BookDialogs {
    /**
     * Shows the charge dialog. Every way out (close icon, either login icon, either button)
     * dismisses with dismissAllowingStateLoss and then calls actionListener if it is non-null, so
     * onAction works as one "dialog closed" hook. clickListener receives the tapped view, btn1 or
     * btn2, before the dismissal. Null listeners and a null or empty tipUrl are all accepted.
     */
    public static BaseNiceDialog showChargeDialog(final AppCompatActivity activity, final String title, final String hint, final String tip,
                                                  final String tipUrl, final View.OnClickListener clickListener,
                                                  final DialogActionListener actionListener, final String payText) {
        // convertView casts each ViewHolder lookup by id from book_charge_dialog, so every cast
        // must match the view type in that layout or it fails at runtime.
        BaseNiceDialog dialog = JalrorixNiceDialog.newInstance()
                .setLayoutId(R.layout.book_charge_dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        TextView text1 = (TextView) holder.getView(R.id.text1);
                        TextView text2 = (TextView) holder.getView(R.id.text2);
                        TextView btn1 = (TextView) holder.getView(R.id.btn1);
                        TextView btn2 = (TextView) holder.getView(R.id.btn2);
                        TextView tip2 = (TextView) holder.getView(R.id.tip2);
                        ImageView tipImage = (ImageView) holder.getView(R.id.tipImage);
                        ImageView dialogClose = (ImageView) holder.getView(R.id.dialog_close);
                        ImageView weixinLogin = (ImageView) holder.getView(R.id.weixinLogin);
                        ImageView phoneLogin = (ImageView) holder.getView(R.id.phoneLogin);
                        RelativeLayout dialogBottomContent = (RelativeLayout) holder.getView(R.id.dialogBottomContent);
                        dialogClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                                if (actionListener != null) {
                                    actionListener.onAction();
                                }
                            }
                        });
                        // The login row is shown only when AppUtils reports the user as logged
                        // out; when it is hidden, its two icons get no click handlers.
                        if (AppUtils.isLoggedIn(dialog.getContext())) {
                            dialogBottomContent.setVisibility(View.GONE);
                        } else {
                            dialogBottomContent.setVisibility(View.VISIBLE);
                            // Both login icons behave the same way: open login through IntentUtil,
                            // then dismiss, then notify, in that order.
                            weixinLogin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.openLogin();
                                    dialog.dismissAllowingStateLoss();
                                    if (actionListener != null) {
                                        actionListener.onAction();
                                    }
                                }
                            });
                            phoneLogin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.openLogin();
                                    dialog.dismissAllowingStateLoss();
                                    if (actionListener != null) {
                                        actionListener.onAction();
                                    }
                                }
                            });
                        }
                        // With no tipUrl the image view is hidden; otherwise ImageLoader loads the
                        // URL into it.
                        if (TextUtils.isEmpty(tipUrl)) {
                            tipImage.setVisibility(View.GONE);
                        } else {
                            tipImage.setVisibility(View.VISIBLE);
                            ImageLoader.with(tipImage)
                                    .load(tipUrl)
                                    .into(tipImage);
                        }
                        tip2.setText(tip);
                        text1.setText(title);
                        text2.setText(hint);
                        // btn2's label is the fixed prefix, then a space, then payText. The size
                        // span is set right after the prefix is appended, so 0..length() covers
                        // only the prefix, e.g. 0..3 for a three-character prefix. With
                        // SPAN_EXCLUSIVE_EXCLUSIVE the text appended afterwards does not take on
                        // that size, which is the pixel value AppUtils.dp2px returns for 14.
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(AppUtils.dp2px(dialog.getActivity(), 14.0F));
                        spannableStringBuilder.append("去订购").setSpan(sizeSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.append(" ").append(payText);
                        btn2.setText(spannableStringBuilder);
                        // btn1 and btn2 share one behaviour, and callers tell them apart by the
                        // View passed to clickListener. The listener runs before the dialog is
                        // dismissed.
                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (clickListener != null) {
                                    clickListener.onClick(v);
                                }
                                dialog.dismissAllowingStateLoss();
                                if (actionListener != null) {
                                    actionListener.onAction();
                                }
                            }
                        });
                        btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (clickListener != null) {
                                    clickListener.onClick(v);
                                }
                                dialog.dismissAllowingStateLoss();
                                if (actionListener != null) {
                                    actionListener.onAction();
                                }
                            }
                        });
                    }
                })
                .setOutCancel(false)
                .setWidth(290)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(activity.getSupportFragmentManager());
        return dialog;
    }

    /**
     * Shows the download dialog: a header image loaded from the resource id imageId, a content
     * message and up to two buttons. Unlike the charge dialog, btn1 and btn2 dismiss nothing
     * themselves; their listeners get the BaseNiceDialog and must dismiss it if they want it
     * closed. The close icon dismisses first and then calls closeListener. Any listener may be
     * null.
     */
    public static BaseNiceDialog showDownloadDialog(final AppCompatActivity activity, final int imageId, final String content,
                                                final String text1, final ButtonClickListener listener1, final String text2,
                                                final ButtonClickListener listener2, final ButtonClickListener closeListener) {
        BaseNiceDialog dialog = JalrorixNiceDialog.newInstance()
                .setLayoutId(R.layout.book_download_dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        TextView text = (TextView) holder.getView(R.id.content);
                        Button btn1 = (Button) holder.getView(R.id.btn1);
                        Button btn2 = (Button) holder.getView(R.id.btn2);
                        ImageView dialogClose = (ImageView) holder.getView(R.id.dialog_close);
                        ImageView dialogHeaderImage = (ImageView) holder.getView(R.id.dialog_header_image);
                        ImageLoader.with(dialog.getActivity()).load(imageId).into(dialogHeaderImage);

                        text.setText(content);
                        // With an empty text1, btn1 keeps its layout text; it gets its click
                        // handler either way.
                        if (!TextUtils.isEmpty(text1)) {
                            btn1.setText(text1);
                        }
                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener1 != null) {
                                    listener1.onClick(dialog);
                                }
                            }
                        });
                        // btn2 is made visible and given a click handler only for a non-empty
                        // text2; otherwise its visibility and click behaviour stay as the layout
                        // sets them.
                        if (!TextUtils.isEmpty(text2)) {
                            btn2.setVisibility(View.VISIBLE);
                            btn2.setText(text2);
                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener2 != null) {
                                        listener2.onClick(dialog);
                                    }
                                }
                            });
                        }
                        // Dismissal comes before closeListener, so the listener receives a dialog
                        // that has already been dismissed.
                        dialogClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                                if (closeListener != null) {
                                    closeListener.onClick(dialog);
                                }
                            }
                        });
                    }
                })
                .setOutCancel(false)
                .setWidth(290)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(activity.getSupportFragmentManager());
        return dialog;
    }

    /**
     * Callback the charge dialog fires after it has dismissed itself through any of its buttons or
     * icons.
     */
    public interface DialogActionListener {
        void onAction();
    }

    /**
     * Callback for the download dialog's buttons; it receives the dialog so the handler decides
     * whether to dismiss it.
     */
    public interface ButtonClickListener {
        void onClick(BaseNiceDialog dialog);
    }
}
