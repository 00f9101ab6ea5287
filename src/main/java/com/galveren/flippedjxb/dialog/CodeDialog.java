/*
 * A non-cancelable dialog, built in code, for binding a phone number. The send button hands the
 * trimmed phone number to the listener so it can request an SMS code. OK hands over the code and
 * the phone. Cancel closes the dialog and tells the listener.
 */
package com.galveren.flippedjxb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Binds a phone number: the number, a button that asks for an SMS code, the code, and OK / Cancel. */
public class CodeDialog extends Dialog {

    public interface OnClickListener {
        void onClick(String phone);

        void onCancle();

        void onPostive(String code, String phone);
    }

    /**
     * Set this before the dialog is shown, because every button calls the listener directly.
     */
    private OnClickListener listener;

    public CodeDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText phone = new EditText(context);
        phone.setHint("手机号");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        final EditText code = new EditText(context);
        code.setHint("验证码");
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button send = new Button(context);
        send.setText("获取验证码");
        // Send passes only the trimmed phone; the code field is left for the user to fill once the
        // SMS arrives.
        send.setOnClickListener(v -> listener.onClick(phone.getText().toString().trim()));
        Button ok = new Button(context);
        ok.setText("确定");
        // OK leaves the dialog open; the listener gets the code first, then the phone, both
        // trimmed, and must dismiss the dialog itself.
        ok.setOnClickListener(v -> listener.onPostive(code.getText().toString().trim(), phone.getText().toString().trim()));
        Button cancel = new Button(context);
        cancel.setText("取消");
        // Cancel is the only button that closes the dialog, and it closes it before calling
        // onCancle.
        cancel.setOnClickListener(v -> {
            dismiss();
            listener.onCancle();
        });
        root.addView(phone);
        root.addView(send);
        root.addView(code);
        root.addView(ok);
        root.addView(cancel);
        setContentView(root);
        // The back key and taps outside don't close it, so the buttons or the listener decide when
        // it goes.
        setCancelable(false);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }
}
