/*
 * Renders a chat row as an order card with an image, title, description and optional price. The
 * row inflates a received or sent layout only when KefuHelper classifies the message as
 * picture-text. It fills its views from the message's "msgtype" JSON attribute, but only when that
 * attribute has an "order" key. onSetUpView stores the item URL in the url field. The click
 * listener set up in onFindViewById reads that field, so clicks before setup or with an empty URL
 * do nothing.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.easemob.easeui.KefuHelper;
import com.easemob.easeui.R;
import com.hyphenate.chat.Message;
import com.hyphenate.exceptions.HyphenateException;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.tools.IntentUtil;

import org.json.JSONObject;

public class ChatRowPictureText extends EaseChatRow {

    TextView mTextViewDes;
    TextView mTextViewTitle;
    TextView mTextViewprice;
    ImageView mImageView;
    TextView mChatTextView;
    /**
     * Written only in onSetUpView and read when the card is clicked; null or empty means the click
     * is ignored.
     */
    private String url;
    private OrderMessageEntity entity;


    public ChatRowPictureText(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }


    @Override
    protected void onInflatView() {
        // Nothing is inflated unless KefuHelper reports a picture-text message; received messages
        // use the generic received layout and all others the sent picture layout.
        if ( KefuHelper.getInstance().isPictureTxtMessage(message)){
            inflater.inflate(message.direct() == Message.Direct.RECEIVE ?
                    R.layout.ease_row_received_message : R.layout.em_row_sent_picture_new,this);
        }
    }

    @Override
    protected void onFindViewById() {

        mTextViewDes = findViewById(R.id.desc);
        mTextViewTitle = findViewById(R.id.main_title);
        mTextViewprice = findViewById(R.id.order_price);
        mImageView = findViewById(R.id.order_picture);
        mChatTextView = findViewById(R.id.tv_chatcontent);
        View layout = findViewById(R.id.order_layout);
        // The listener reads url at click time rather than capturing it here, so it always uses
        // the value from the most recent onSetUpView.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)){
                    IntentUtil.openUrl(url);
                }
            }
        });
    }

    @Override
    protected void onSetUpView() {
        JSONObject json = null;
        try {
            json = message.getJSONObjectAttribute("msgtype");
        } catch (HyphenateException e) {

        }
        // When the attribute lookup throws or the JSON lacks "order", the views and url keep
        // whatever they held before.
        if ( json != null && json.has("order")){
            entity = OrderMessageEntity.getEntityFromJSONObject(json);
            // The description is the order title followed by the desc on a new line; title "A" and
            // desc "B" give "A\nB", and an empty title gives "\nB".
            String title = "";
            if (! TextUtils.isEmpty(entity != null ? entity.getOrder_title() : null)){
                title = entity.getOrder_title();
            }
            if (! TextUtils.isEmpty(entity.getDesc())){
                title += "\n"+entity.getDesc();
            }
            mTextViewDes.setText(title);
            // The price view is only ever made visible here and never hidden, so with no price it
            // keeps its layout default visibility.
            if (! TextUtils.isEmpty(entity.getPrice())){
                mTextViewprice.setVisibility(View.VISIBLE);
                mTextViewprice.setText(entity.getPrice());
            }
            url = entity.item_url;
            mTextViewTitle.setText(entity.getTitle());
            // Disk caching is turned off so the image is fetched each time; the default avatar is
            // shown while loading and on failure.
            Glide.with(context).load(entity.getImgUrl())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.ease_ic_default_avatar)
                            .error(R.drawable.ease_ic_default_avatar))
                    .into(mImageView);

        }
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
    }
}
