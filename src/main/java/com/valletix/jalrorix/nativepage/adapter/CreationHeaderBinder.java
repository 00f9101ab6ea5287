/*
 * Builds a RecyclerView header row from the first FlagItem of a FlagSection. It fills in a
 * rich-text title, an avatar, a background, a name and an introduction line. The introduction gets
 * a trailing 12dp icon that Glide loads in the background. A flag area below runs in one of two
 * modes, chosen by whether flag_desc is empty: a member icon with throttled clicks, or a
 * right-hand credit block with text and icon. The bound item is tagged onto the introduction view
 * so a late image callback can tell whether the holder was rebound. All click actions go through
 * the inherited handleAction.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.CreationActivity;
import com.valletix.jalrorix.nativepage.model.FlagItem;
import com.valletix.jalrorix.nativepage.model.FlagSection;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.utils.RichTextUtils;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.CircleImageView;
import com.jalrorix.util.AppUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CreationHeaderBinder extends BaseNativeItem {
    public CreationHeaderBinder(AbsFragment fragment) {
        super(fragment);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHeaderHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindHeader((HeaderHolder)holder, (FlagSection)item);
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView headerTitle;
        CircleImageView avatar;
        TextView nameView,introduceView;
        ImageView memberIcon;
        ImageView headerBg;
        ImageView creditIcon,rightCreditIcon;
        TextView creditText;
        View rightCreditLayout;

        HeaderHolder(View itemView) {
            super(itemView);
            headerTitle = (TextView) itemView.findViewById(R.id.tvHeader);
            avatar = (CircleImageView)itemView.findViewById(R.id.header);
            nameView = (TextView)itemView.findViewById(R.id.tvName);
            introduceView = (TextView)itemView.findViewById(R.id.tvIntroduce);
            memberIcon = (ImageView)itemView.findViewById(R.id.ivMember);
            headerBg = (ImageView)itemView.findViewById(R.id.headerBg);
            creditIcon = (ImageView)itemView.findViewById(R.id.ivCredit);
            rightCreditIcon = (ImageView)itemView.findViewById(R.id.ivRightCredit);
            creditText = (TextView)itemView.findViewById(R.id.tvCredit);
            rightCreditLayout = itemView.findViewById(R.id.rightCredit);
        }
    }

    @NonNull
    protected HeaderHolder createHeaderHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_creation_header, parent, false);
        return new HeaderHolder(view);
    }

    protected void bindHeader(@NonNull final HeaderHolder holder, @NonNull FlagSection section) {
        // A null or empty list returns before any view is touched, so the holder keeps whatever it
        // showed before.
        if (section.list == null || section.list.size()<=0){
            return;
        }
        // Only the first entry is displayed; any further entries in the list are ignored.
        final FlagItem item = section.list.get(0);

        if (item.html_title_json != null) {
            RichTextUtils.setRichText(holder.headerTitle, item.html_title_json.toString());
        }

        final Context context = holder.itemView.getContext();

        // The avatar is only ever made visible here, never hidden, so without a head_icon its
        // visibility stays as the layout or an earlier bind left it.
        if (!TextUtils.isEmpty(item.head_icon)) {
            holder.avatar.setVisibility(View.VISIBLE);
            loadImage(holder.avatar, item.head_icon);
        }
        loadImage(holder.headerBg, item.bgImg);
        holder.nameView.setText(item.nick_name);
        holder.introduceView.setText(item.text);
        // Removes the icon from a previous bind, so a recycled row shows no stale drawable while
        // the new one loads.
        holder.introduceView.setCompoundDrawables(null,null,null,null);
        // Stores this item under the view's own id key; onResourceReady compares against it by
        // identity.
        holder.introduceView.setTag(R.id.tvIntroduce, item);
        // submit() loads without a view target, so the drawable reaches the text view only through
        // the listener below.
        Glide.with(context)
                .load(item.icon)
                .listener(new RequestListener<Drawable>(){
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Logs the exception message or, when there is no exception, the
                        // isFirstResource flag.
                        Log.d("Creation", (e == null ? "" + isFirstResource : e.getMessage()));
                        // Returning false leaves Glide's default failure handling in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // If the holder has been rebound to another item since the request
                        // started, the loaded icon is dropped instead of being attached to the
                        // wrong row.
                        if (holder.introduceView.getTag(R.id.tvIntroduce) != item) {
                            return false;
                        }
                        // setCompoundDrawables uses the drawable's bounds as given, so they must
                        // be set; here a 12dp square.
                        resource.setBounds(0,0, AppUtils.dp(context,12),AppUtils.dp(context,12));
                        holder.introduceView.setCompoundDrawables(null,null,resource,null);
                        // The padding is 10 raw pixels, not dp.
                        holder.introduceView.setCompoundDrawablePadding(10);
                        return false;
                    }
                })
                .submit();
        holder.introduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(item.action);
            }
        });
        // An empty flag_desc selects the member-icon mode; otherwise the credit block with text is
        // shown.
        if (TextUtils.isEmpty(item.flag_desc)){
            if (item.flag_img != null){
                holder.rightCreditLayout.setVisibility(View.GONE);
                holder.memberIcon.setVisibility(View.VISIBLE);
                loadImage(holder.memberIcon, item.flag_img.flag_img);
                // throttleFirst passes the first click in each one-second window and drops quick
                // repeats.
                RxView.clicks(holder.memberIcon).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // flag_img is checked again at click time, not only at bind time.
                        if (item.flag_img == null){
                            return;
                        }
                        // With a flag_api URL the click fetches JSON and shows its description;
                        // without one it runs the flag's action.
                        if (item.flag_img.flag_api != null) {
                            // The context must be a CreationActivity, otherwise this cast throws
                            // when the icon is clicked.
                            final CreationActivity activity = (CreationActivity) context;
                            // The request runs on the io scheduler, and results come back on the
                            // main thread so the dialog can be shown.
                            ApiFactory.createDefaultService(activity)
                                    .fetchJsonObject(item.flag_img.flag_api)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<JsonObject>() {
                                        @Override
                                        public void accept(JsonObject o) throws Exception {
                                            showDescription(o);
                                        }

                                        public void showDescription(JsonObject json) throws Exception {
                                            // A response without a "description" key shows
                                            // nothing.
                                            if (json.has("description")) {
                                                String msg = json.get("description").getAsString();
                                                activity.showDialog("提示",msg,"确定",null);
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // Request failures are only logged; the user sees no
                                            // message.
                                            Log.d("Creation", "" + throwable.getMessage());
                                        }
                                    });
                        } else {
                            handleAction(item.flag_img.action);
                        }
                    }
                });
            } else {
                // With neither a description nor a flag image, both flag views are hidden.
                holder.rightCreditLayout.setVisibility(View.GONE);
                holder.memberIcon.setVisibility(View.GONE);
            }

        }else {
            holder.memberIcon.setVisibility(View.GONE);
            holder.rightCreditLayout.setVisibility(View.VISIBLE);
            if (item.flag_img != null) {
                loadImage(holder.rightCreditIcon, item.flag_img.flag_img);
            } else {
                // Clears any image a recycled holder still shows when this item has no flag image.
                Glide.with(context).clear(holder.rightCreditIcon);
            }
            holder.creditText.setText(item.flag_desc);
            holder.rightCreditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no flag_img, clicking the credit block does nothing.
                    if (item.flag_img != null) {
                        handleAction(item.flag_img.action);
                    }
                }
            });
        }

    }
}
