/*
 * Renders a received card for messages that KefuHelper flags as repair messages. onSetUpView
 * parses the text body as JSON into EaseTextJson with Gson, loads the icon and sets the subtitle
 * and an underlined title. The parsed object is kept in textJson for the click listener installed
 * in onFindViewById. A click on a message older than seven days only shows a toast. A click is
 * ignored when nothing parsed or the subtype is empty. Subtype "bookrepair" opens the book-repair
 * route, and any other subtype shows an unsupported-type toast.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.easemob.easeui.KefuHelper;
import com.easemob.easeui.R;
import com.easemob.easeui.model.EaseTextJson;
import com.google.gson.Gson;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.jalrorix.util.AppUtils;

public class ChatRowRepair extends EaseChatRow {

    TextView content;
    TextView title;
    ImageView icon;
    /**
     * Shared between onSetUpView, which sets it, and the click listener, which decides navigation
     * from it.
     */
    private EaseTextJson textJson;

    public ChatRowRepair(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        if ( KefuHelper.getInstance().isRepairMessage(message)){
            inflater.inflate(R.layout.em_row_receive_special, this);
        }
    }

    @Override
    protected void onFindViewById() {
        content = findViewById(R.id.content);
        title = findViewById(R.id.title);
        icon = findViewById(R.id.icon);
        View specialLayout = findViewById(R.id.ease_row_special_layout);
        specialLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 超过7天，链接失效
                if (System.currentTimeMillis() - message.getMsgTime() > 7 * 24 * 60 * 60 * 1000) {
                    AppUtils.showToast(context, "链接已失效");
                    return;
                }
                if (textJson == null || TextUtils.isEmpty(textJson.subtype)) {
                    return;
                }
                if (textJson.subtype.equals("bookrepair")) {
                    // Passes the book id and repair URL as string extras under BOOK_ID and
                    // DOWNLOAD_URL to the router path.
                    ARouter.getInstance().build("/jalrorix/bookRepair")
                            .withString("BOOK_ID", textJson.bookid)
                            .withString("DOWNLOAD_URL", textJson.repairurl)
                            .navigation();
                } else {
                    AppUtils.showToast(context, "不支持的链接类型,请更新app查看");
                }
            }
        });
    }

    @Override
    protected void onSetUpView() {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // These early returns happen before textJson is reset, so a null body or empty text leaves
        // the previous bind's data active for clicks.
        if (txtBody == null) {
            return;
        }
        String text = txtBody.getMessage();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Cleared before parsing so that a failed parse disables the click instead of reusing old
        // data.
        textJson = null;
        try {
            textJson = new Gson().fromJson(text, EaseTextJson.class);
        } catch (Exception e) {
        }
        if (textJson == null) {
            return;
        }
        Glide.with(context).load(textJson.icon)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ease_ic_default_avatar)
                        .error(R.drawable.ease_ic_default_avatar))
                .into(icon);
        content.setText(textJson.subtitle);
        // With an empty title the view keeps its previous text and paint.
        if (!TextUtils.isEmpty(textJson.title)) {
            // setFlags replaces every paint flag with the underline flag, which is why
            // anti-aliasing is switched back on right after.
            title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            title.getPaint().setAntiAlias(true);
            title.setText(textJson.title);
        }
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {

    }
}
