/*
 * Lists users to choose from. Each row has an avatar, a name highlighted against the item's match
 * keywords and, for non-students, a role label. Rows are built in onCreateViewHolder and filled in
 * onBindViewHolder from the SelectUserFragment.UserItem at that position. Tapping a row passes the
 * view and the holder's adapter position to the listener set by setItemClickListener, if one is
 * set.
 */
package com.jalrorix.wangxiao.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.tencent.qcloud.common.R;
import com.jalrorix.wangxiao.SelectUserFragment;
import com.tencent.qcloud.timchat.TimConstant;
import com.tencent.qcloud.timchat.utils.PingyinUtil;

import java.util.List;

public class SelectUserAdapter extends RecyclerView.Adapter {
    /**
     * getItemCount reads this list's size without a null check, so the list must not be null.
     */
    List<SelectUserFragment.UserItem> selectUsers;


    private Context context;

    /** 头像形状 */
    private int shapeType;

    /**
     * Null until setItemClickListener is called, and clicks are ignored while it stays null.
     */
    private OnItemClickListener2 itemClickListener = null;

    public interface  OnItemClickListener2{
        void onItemClick(View view, int position);
    }
    public void setItemClickListener(OnItemClickListener2 itemClickListener){
        this.itemClickListener = itemClickListener;
    }


    public SelectUserAdapter(List<SelectUserFragment.UserItem> selectUsers, Context context) {
        this.selectUsers = selectUsers;
        this.context = context;
        // shapeType is assigned only here, so binding always takes the rounded-corner branch.
        this.shapeType = TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wx_item_user_select, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates UserViewHolder, so this check always passes for holders
        // made by this adapter.
        if (holder instanceof UserViewHolder) {
            UserViewHolder viewHolder = (UserViewHolder) holder;
            SelectUserFragment.UserItem item = selectUsers.get(position);
            // Students get a black name and an empty role, and everyone else gets a red name and
            // their role. Both values are set on every bind, so a reused row keeps nothing from
            // its previous user.
            boolean isStudent = item.getUser().isStudent();
            if (isStudent) {
                viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.tim_text_black));
                viewHolder.roleView.setText("");
            } else {
                viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.tim_text_red));
                viewHolder.roleView.setText(item.getUser().role);
            }
            // The match keywords are passed as one string through toString, together with the
            // user's name.
            PingyinUtil.showTextHighlight(viewHolder.nameView, item.getUser().name, item.getMatchKeywords().toString());
            BitmapTransformation transformation;
            if (shapeType == TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER) {
                // RoundedCorners receives 4 dp converted to pixels by dp2px, so the value scales with screen
                // density.
                transformation = new RoundedCorners(AppUtils.dp2px(context, 4.0F));
            } else {
                transformation = new CircleCrop();
            }

            // The avatar uses data disk caching and the default head image while loading and on
            // error. It is center-cropped and then shaped by the transformation chosen above.
            Glide.with(context)
                    .load(item.getUser().head_img)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.tim_default_head)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .error(R.drawable.tim_default_head)
                            .centerInside()
                            .transform(new MultiTransformation(new CenterCrop(), transformation)))
                    .into(viewHolder.avatarView);
        }
    }

    @Override
    public int getItemCount() {
        return selectUsers.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView roleView;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.name);
            roleView = itemView.findViewById(R.id.role);
            // The listener is attached once per holder. Its position is read at click time, so it
            // follows the row's current place in the adapter.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v,getAdapterPosition());
                    }
                }
            });
        }
    }
}
