/*
 * Binds an IconRowItem into the login header row: the title text, a right-hand icon and an avatar,
 * with both images loaded through the inherited loadImage. A tap on the root view passes the
 * item's action to handleAction. The holder looks up its four views once, and each bind fills them
 * from the current model.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.IconRowItem;
import com.jalrorix.commonlib.fragment.AbsFragment;

public class LoginHeaderBinder extends BaseNativeItem {
    public LoginHeaderBinder(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }


    @NonNull
    protected LoginHeaderHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View layout = inflater.inflate(R.layout.native_page_item_login_header, parent, false);
        return new LoginHeaderHolder(layout);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object model) {
        bindLoginHeader((LoginHeaderHolder) viewHolder, (IconRowItem) model);
    }

    protected void bindLoginHeader(@NonNull LoginHeaderHolder holder, @NonNull final IconRowItem model) {
        holder.titleView.setText(model.title);
        loadImage(holder.rightIcon, model.right_icon);
        loadImage(holder.avatar, model.icon);
        // The listener is replaced on every bind and captures this model, so a recycled row acts
        // on the model it currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(model.action);
            }
        });
    }

    static class LoginHeaderHolder extends RecyclerView.ViewHolder {
        ImageView rightIcon;
        TextView titleView;
        View root;
        ImageView avatar;

        LoginHeaderHolder(View itemView) {
            super(itemView);
            // The views are found once, when the holder is created, so binds only set content.
            titleView = (TextView) itemView.findViewById(R.id.tvLoginOutTitle);
            rightIcon = (ImageView) itemView.findViewById(R.id.ivLogin);
            root = itemView.findViewById(R.id.root);
            avatar = (ImageView) itemView.findViewById(R.id.ivHeader);
        }
    }
}
