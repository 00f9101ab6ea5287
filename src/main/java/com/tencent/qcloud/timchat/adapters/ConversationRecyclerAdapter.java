package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.view.emojicon.EmojiconHandler;
import com.jalrorix.tools.IntentUtil;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.TimConstant;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.timevent.FriendRequestEvent;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Conversation list with one extra header row for friend requests at adapter position 0.
 * Conversation i sits at position i + 1, so every lookup into conversations subtracts one.
 */
public class ConversationRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int NORMAL = 1;
    private Context context;
    private List<Conversation> conversations;
    private AlertDialog dialog;
    private int imageType;

    public ConversationRecyclerAdapter(List<Conversation> conversations, Context context) {
        this.conversations = conversations;
        this.context = context;
        // This is the default image type. Only HEADER_IMAGE_TYPE_ROUNDEDCORNER switches avatars to
        // RoundedCorners in onBindViewHolder, so this default gives CircleCrop.
        imageType = TimConstant.HEADER_IMAGE_TYPE_CIRCLE;
    }

    public ConversationRecyclerAdapter(List<Conversation> conversations, Context context, int imageType) {
        this.conversations = conversations;
        this.context = context;
        this.imageType = imageType;
    }

    /**
     * Only the list reference is replaced. RecyclerView redraws only after the caller notifies the
     * adapter.
     */
    public void setConversations(List<Conversation> conversations){
        this.conversations=conversations;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than NORMAL, which means HEADER, gets the friend-request layout.
        if (viewType == NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_conversation, parent, false);
            return new ConversationViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_requestlist, parent, false);
            return new RequsetListViewHolder(view);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chosen again on every bind. HEADER_IMAGE_TYPE_ROUNDEDCORNER gives RoundedCorners built from
        // 4dp converted to pixels; any other imageType gives CircleCrop.
        BitmapTransformation typeTrans;
        if(imageType==TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER){
           typeTrans=new RoundedCorners(AppUtils.dp2px(context,4.0F));
        }else{
            typeTrans=new CircleCrop();
        }
        if (holder instanceof ConversationViewHolder) {
            ConversationViewHolder realHolder = (ConversationViewHolder) holder;
            // Position 0 is the header, so position 1 reads conversations.get(0).
            Conversation conversation = conversations.get(position - 1);
            realHolder.name.setText(conversation.getName());
            // MultiTransformation applies CenterCrop first and then typeTrans, in the listed order. The
            // conversation supplies its own placeholder.
            Glide.with(context).load(conversation.getFaceUrl())
                    .apply(new RequestOptions()
                            .placeholder(conversation.getAvatarPlaceHolder())
                            .diskCacheStrategy(DiskCacheStrategy.DATA).
                            error(R.drawable.tim_default_head)
                            .transform(new MultiTransformation(new CenterCrop(), typeTrans))
                     ).into(realHolder.avatar);


            String messageStr = conversation.getLastMessageSummary();
            // When the summary is null or empty, neither lastMessage nor messageTime is set here.
            if (!TextUtils.isEmpty(messageStr)){
                // The summary is cut to its first 80 chars before emoji replacement. For example,
                // a 120-char summary keeps chars 0 to 79.
                if (messageStr.length() > 80){
                    messageStr = messageStr.substring(0,80);
                }
                Spannable cs = EmojiconHandler.replaceEmojicons(context,(CharSequence) messageStr);
                realHolder.lastMessage.setText(cs);
                realHolder.messageTime.setText(TimeUtil.getTimeStr(conversation.getLastMessageTime()));
            }


            long unreadNum = conversation.getUnreadNum();
            // A count of zero or less hides the badge but keeps its space, because it uses
            // INVISIBLE rather than GONE.
            if (unreadNum <= 0) {
                realHolder.unreadNum.setVisibility(View.INVISIBLE);
            } else {
                realHolder.unreadNum.setVisibility(View.VISIBLE);
                String unread;
                unread = String.valueOf(unreadNum);
                // Counts 1 to 9 use tim_point1 and 10 and up use tim_point2. Above 99 the number
                // is replaced by the time_more string: 42 shows "42", while 150 shows that string.
                if (unreadNum < 10){
                    realHolder.unreadNum.setBackgroundResource(R.drawable.tim_point1);
                }else{
                    realHolder.unreadNum.setBackgroundResource(R.drawable.tim_point2);
                    if (unreadNum > 99){
                        unread = context.getResources().getString(R.string.time_more);
                    }
                }
                realHolder.unreadNum.setText(unread);
            }
            // Every branch sets both badges, so a recycled row never keeps the previous
            // conversation's badges.
            if(conversation.getFriendProfile()!=null){
                FriendProfile profile=conversation.getFriendProfile();
                // Friend types 1 and 2 each pick their own badge image; any other value hides it.
                if(profile.getFriendType()==FriendProfile.CLASS){
                    realHolder.friendType.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.drawable.tim_friend_class).into(realHolder.friendType);
                }else if(profile.getFriendType()==FriendProfile.TEACHER){
                    realHolder.friendType.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.drawable.tim_friend_teacher).into(realHolder.friendType);
                }else{
                    realHolder.friendType.setVisibility(View.GONE);
                }
                if(profile.isVType()){
                    realHolder.vType.setVisibility(View.VISIBLE);
                }else{
                    realHolder.vType.setVisibility(View.GONE);
                }
            }else{
                realHolder.friendType.setVisibility(View.GONE);
                realHolder.vType.setVisibility(View.GONE);
            }
        } else {
            RequsetListViewHolder realHolder = (RequsetListViewHolder) holder;
            // The header avatar is always the fixed tim_ic_news drawable, which is also its
            // placeholder.
            Glide.with(context).load(R.drawable.tim_ic_news)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.tim_ic_news)
                            .fitCenter()
                            .transform(typeTrans)).into(realHolder.avatar);
           // msgdot 0 hides the point and shows the no-request text. Any other value shows the
           // point and the new-request text.
           if(IMHelper.getInstance().msgdot==0){
               realHolder.point.setVisibility(View.INVISIBLE);
               realHolder.lastMessage.setText("暂没有新的好友请求");
           }else{
               realHolder.point.setVisibility(View.VISIBLE);
               realHolder.lastMessage.setText("您有新的好友请求");
           }
        }

    }

    @Override
    public int getItemCount() {
        // One extra item for the header, so an empty list still shows one row.
        return conversations.size() + 1;
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        ImageView friendType;
        ImageView vType;
        TextView name;
        TextView lastMessage;
        TextView messageTime;
        TextView unreadNum;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            friendType = (ImageView) itemView.findViewById(R.id.friendType);
            vType = (ImageView) itemView.findViewById(R.id.vType);
            name = (TextView) itemView.findViewById(R.id.name);
            lastMessage = (TextView) itemView.findViewById(R.id.last_message);
            messageTime = (TextView) itemView.findViewById(R.id.message_time);
            unreadNum = (TextView) itemView.findViewById(R.id.unread_num);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition() is -1 while the data is changing. This check rejects -1
                    // and the header, and it also covers a list that shrank after binding.
                    if (getAdapterPosition() > 0 && conversations.size() > getAdapterPosition() - 1) {
                        conversations.get(getAdapterPosition() - 1).navToDetail(context);
                    }

                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getAdapterPosition() > 0 && conversations.size() > getAdapterPosition() - 1) {
                        // "class_zone" conversations cannot be deleted. Returning false leaves the
                        // long-press unconsumed.
                        if(conversations.get(getAdapterPosition()-1).getGroupType().equals("class_zone")){
                            return false;
                        }
                        showDeleteDialog(conversations.get(getAdapterPosition() - 1).getIdentify());
                    }
                    // The long-press is reported as consumed even when the position check fails.
                    return true;
                }
            });
        }
    }
    public class RequsetListViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.point)
        View point;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.last_message)
        TextView lastMessage;
        @BindView(R.id.avatar)
        ImageView avatar;


        public RequsetListViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // msgdot is reset before the event is posted, so a later rebind of the header
                    // shows the no-request state.
                    IMHelper.getInstance().msgdot=0;
                    EventBus.getDefault().post(new FriendRequestEvent(false));
                    IntentUtil.openUrl(IMHelper.getInstance().getRequestUrl(),"u_mine");
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a conversation.
        if (position == 0) {
            return HEADER;
        } else {
            return NORMAL;
        }
    }

    /**
     * 删除会话
     *
     * @param identify
     */
    private void showDeleteDialog(final String identify) {
        // Each call builds a new dialog and stores it in the dialog field. The delete button
        // dismisses whatever that field holds when clicked.
        final View exitView = View.inflate(context, R.layout.tim_dialog_delete, null);
        exitView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImPresenter.getInstance().delConversation(identify);
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(context).setView(exitView).setCancelable(true).create();
        dialog.show();
    }
}
