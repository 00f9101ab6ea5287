/*
 * Binds the account header row of a native page. It shows avatar, name, ID and phone for a
 * logged-in account, or a title and subtitle otherwise, plus an optional tutor membership block, a
 * sign-in entry and a QR button. UserInfoAdapter inflates one layout and UserInfoHolder caches its
 * views. bindUserInfo fills them from the first AccountItem of the bound AccountList and wires
 * click handlers that pass actions to the fragment or to handleAction. On tablets the same method
 * then resizes and repositions the header blocks in code; most conditions set visibility in both
 * branches because holders are reused across binds.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.AccountList;
import com.valletix.jalrorix.utils.AppUtils;
import com.jalrorix.commonlib.ImageLoader;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.Logger2;

public class UserInfoAdapter extends BaseNativeItem {
    public UserInfoAdapter(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    protected UserInfoHolder createUserInfoHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.native_page_layout_user_info_item, parent, false);
        return new UserInfoHolder(view);
    }

    protected void bindUserInfo(@NonNull final UserInfoHolder holder, @NonNull final AccountList accountList) {
        // Only the first account item is shown, so the list must hold at least one item.
        final AccountList.AccountItem item = accountList.list.get(0);
        // Glide's RESOURCE strategy caches the decoded, transformed image on disk rather than the
        // source data; the same options go to the avatar loads and to loadImageSafely for the hat.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Only the status "login" shows the personal fields; any other value, including null,
        // takes the title and subtitle branch.
        if ("login".equals(item.status)) {
            holder.userName.setVisibility(View.VISIBLE);
            holder.userId.setVisibility(View.VISIBLE);
            holder.userPhone.setVisibility(View.VISIBLE);
            holder.userLevelIcon.setVisibility(View.VISIBLE);
            holder.userName.setText(AppUtils.nullToEmpty(item.nick_name));
            // An empty userid clears the text rather than showing the bare "ID:" prefix.
            if(AppUtils.isEmptyString(item.userid))holder.userId.setText("");
            else holder.userId.setText(com.jalrorix.util.AppUtils.format("ID:%s", AppUtils.nullToEmpty(item.userid)));
            // An empty or null phonenum shows a fixed placeholder after the colon instead of a
            // number.
            holder.userPhone.setText(com.jalrorix.util.AppUtils.format(":%s",TextUtils.isEmpty(item.phonenum) ? "未绑定手机号":AppUtils.nullToEmpty(item.phonenum)));
            // centerCrop fills the square first, then circleCrop trims the result to a circle.
            ImageLoader.with(holder.itemView.getContext()).load(item.head_image)
                    .apply(requestOptions)
                    .centerCrop()
                    .circleCrop()
                    .into(holder.userAvatar);
            loadImage(holder.userLevelIcon, item.user_degree);
            // setCompoundDrawables draws with the drawable's own bounds, and a drawable with unset
            // bounds has empty ones and draws nothing, so 20 by 28 pixels are set first.
            Drawable drawable = holder.itemView.getContext().getResources().getDrawable(R.drawable.native_pager_ic_phone);
            drawable.setBounds(0,0,20,28);
            holder.userPhone.setCompoundDrawables(drawable,null,null,null);
        } else {
            // In this branch the name row shows title, and the ID row shows subTitle or is hidden
            // when subTitle is empty.
            holder.userName.setText(TextUtils.isEmpty(item.title)?"":item.title);
            if(TextUtils.isEmpty(item.subTitle))holder.userId.setVisibility(View.GONE);
            else{
                holder.userId.setText(item.subTitle);
                holder.userId.setVisibility(View.VISIBLE);
            }
            ImageLoader.with(holder.itemView.getContext()).load(item.head_image)
                    .apply(requestOptions)
                    .centerCrop()
                    .circleCrop()
                    .into(holder.userAvatar);
            holder.userPhone.setVisibility(View.GONE);
            holder.userLevelIcon.setVisibility(View.GONE);
        }
        final AccountList.AccountItem.TutorInfo tutorInfo = item.tutorable;
        // A tutorable block switches the avatar card to the background used alongside the
        // membership strip; without one the strip is hidden and the card gets the corner
        // background.
        if (tutorInfo != null) {
            holder.vipLayout.setVisibility(View.VISIBLE);
            holder.avatarInfoLayout.setBackgroundResource(R.drawable.np_mine_info_bg);
            // A non-empty hat shows the hat image and date text and hides the join image;
            // otherwise the reverse, with the join image loaded from rightButton.img. A null
            // rightButton leaves the date text or join image as it was.
            if (!TextUtils.isEmpty(tutorInfo.hat)){
                holder.userVipHat.setVisibility(View.VISIBLE);
                holder.vipDateTime.setVisibility(View.VISIBLE);
                holder.joinVip.setVisibility(View.GONE);
                loadImageSafely(holder.userVipHat,tutorInfo.hat,requestOptions);
                if (tutorInfo.rightButton != null)holder.vipDateTime.setText(AppUtils.nullToEmpty(tutorInfo.rightButton.title));
            }else {
                holder.userVipHat.setVisibility(View.GONE);
                holder.vipDateTime.setVisibility(View.GONE);
                holder.joinVip.setVisibility(View.VISIBLE);
                if (tutorInfo.rightButton != null)loadImage(holder.joinVip,tutorInfo.rightButton.img);
            }
            loadImage(holder.wkVipIcon,tutorInfo.img);
            holder.vipTitle.setText(AppUtils.nullToEmpty(tutorInfo.title));
            holder.vipSubTitle.setText(AppUtils.nullToEmpty(tutorInfo.subtitle));
        }else {
            holder.vipLayout.setVisibility(View.GONE);
            holder.avatarInfoLayout.setBackgroundResource(R.drawable.native_page_user_info_corner_bg);
        }
        holder.mineLabel.setText(item.lableTitle);
        // rightButton is read without a null check here and in the QR click handler, so each
        // account item must carry one.
        loadImage(holder.qrIcon, item.rightButton.img);
        final AccountList.AccountItem.SignInfo signInfo = item.signButton;
        // With no signButton the whole sign-in entry is hidden.
        if (signInfo==null) {
            holder.moreLayout.setVisibility(View.GONE);
        } else {
            holder.moreLayout.setVisibility(View.VISIBLE);
            loadImage(holder.moreIcon, signInfo.img);
            loadImage(holder.signIcon, signInfo.icon);
            holder.signTitle.setText(signInfo.title);
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // signInfo.action must be non-null when tapped, since toString is called on it
                    // directly.
                    getFragment().performAction(signInfo.action.toString());
                }
            });
        }
        // Tablet layout: resize and reposition the header blocks
        if (com.jalrorix.util.AppUtils.isTablet(holder.itemView.getContext())) {
            // Screen size is only logged; the layout below uses fixed dp values converted with
            // dp2px for this device.
            int[] screenSize = com.jalrorix.util.AppUtils.getScreenSize(holder.itemView.getContext());
            Logger2.log("isTablet 宽：" + screenSize[0] + " 高：" + screenSize[1]);
            int marginLeft = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(), 30);
            int paddingTop = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(), 10);

            // getLayoutParams() is typed as ViewGroup.LayoutParams, so Java picks the copy
            // constructor that keeps only width and height. Margins and layout rules from the
            // layout file are replaced by what this code sets, here and for each copy below.
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(holder.rootView.getLayoutParams());
            // With a tutor block the header is 260 dp tall and the banner 166 dp, the strip sits
            // 209 dp down with 18 dp side margins, and the card gets 30 dp side and 10 dp top
            // padding. Without one the header is 220 dp, the banner 159 dp, and there is no top
            // padding.
            if (tutorInfo!=null){
                holder.vipLayout.setVisibility(View.VISIBLE);
                rootParams.height = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),260);
                holder.avatarInfoLayout.setBackgroundResource(R.drawable.np_mine_info_bg);
                int vipMarginTop = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),209);
                int vipMarginLeft = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),18);
                RelativeLayout.LayoutParams vipLayoutParams = new RelativeLayout.LayoutParams(holder.vipLayout.getLayoutParams());
                vipLayoutParams.setMargins(vipMarginLeft,vipMarginTop,vipMarginLeft,0);
                holder.vipLayout.setLayoutParams(vipLayoutParams);
                holder.avatarInfoLayout.setPadding(marginLeft,paddingTop,marginLeft,0);
                RelativeLayout.LayoutParams topBannerParms = new RelativeLayout.LayoutParams(holder.topBanner.getLayoutParams());
                topBannerParms.height = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),166);
                holder.topBanner.setLayoutParams(topBannerParms);
            }else {
                holder.vipLayout.setVisibility(View.GONE);
                rootParams.height = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),220);
                holder.avatarInfoLayout.setBackgroundResource(R.drawable.native_page_user_info_corner_bg);
                holder.avatarInfoLayout.setPadding(marginLeft,0,marginLeft,0);
                RelativeLayout.LayoutParams topBannerParms = new RelativeLayout.LayoutParams(holder.topBanner.getLayoutParams());
                topBannerParms.height = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),159);
                holder.topBanner.setLayoutParams(topBannerParms);
            }
            holder.rootView.setLayoutParams(rootParams);
            // The avatar card is placed the same way in both cases: 110 dp from the top, 18 dp
            // side margins, 100 dp tall.
            int avatarInfoMarginTop = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),110);
            int avatarInfoMarginLeft = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),18);
            RelativeLayout.LayoutParams avatarInfoLayoutParams = new RelativeLayout.LayoutParams(holder.avatarInfoLayout.getLayoutParams());
            avatarInfoLayoutParams.height = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),100);
            avatarInfoLayoutParams.setMargins(avatarInfoMarginLeft,avatarInfoMarginTop,avatarInfoMarginLeft,0);
            holder.avatarInfoLayout.setLayoutParams(avatarInfoLayoutParams);
            RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(holder.topLayout.getLayoutParams());
            int topLayoutMarginTop = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),48);
            int topLayoutMarginLeft = com.jalrorix.util.AppUtils.dp2px(holder.itemView.getContext(),24);
            // The left margin is 80% of 24 dp, truncated to whole pixels: at a density of 2, 48 px
            // becomes 38 px.
            topLayoutParams.setMargins((int)(topLayoutMarginLeft*0.8),topLayoutMarginTop,topLayoutMarginLeft,0);
            holder.topLayout.setLayoutParams(topLayoutParams);
        }
        // Listeners are set again on every bind so they capture this bind's item; the avatar card
        // passes item.action to handleAction, while the others pass an action string to the
        // fragment.
        holder.avatarInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(item.action);
            }
        });
        holder.qrIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().performAction(item.rightButton.action.toString());
            }
        });
        holder.vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The membership handlers check tutorable and its action at tap time, so a tap
                // with missing data does nothing.
                if (item.tutorable!=null&&item.tutorable.action !=null)
                    getFragment().performAction(item.tutorable.action.toString());
            }
        });
        // The join image and the date text fire the same rightButton action; within a shown tutor
        // block only one of them is visible for a given hat value.
        holder.joinVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.tutorable!=null&&item.tutorable.rightButton !=null&&item.tutorable.rightButton.action!=null)
                    getFragment().performAction(item.tutorable.rightButton.action.toString());
            }
        });
        holder.vipDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.tutorable!=null&&item.tutorable.rightButton !=null&&item.tutorable.rightButton.action!=null)
                    getFragment().performAction(item.tutorable.rightButton.action.toString());
            }
        });
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        // Casts the bound item to AccountList; binding any other type fails with a
        // ClassCastException.
        bindUserInfo((UserInfoHolder) viewHolder, (AccountList) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return createUserInfoHolder(layoutInflater, parent);
    }

    /**
     * Looks up every header view once per holder, so binds do not search the view tree again.
     */
    static class UserInfoHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        RelativeLayout moreLayout;
        RelativeLayout topLayout;
        RelativeLayout avatarInfoLayout;
        ImageView topBanner;
        TextView userName;
        TextView userId;
        TextView userPhone;
        ImageView qrIcon;
        ImageView userAvatar;
        ImageView userVipHat;
        ImageView userLevelIcon;
        ImageView joinVip;
        RelativeLayout vipLayout;
        ImageView wkVipIcon;
        TextView vipTitle;
        TextView vipSubTitle;
        TextView vipDateTime;
        ImageView moreIcon;
        TextView mineLabel;
        ImageView signIcon;
        TextView signTitle;

        UserInfoHolder(@NonNull View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.more_layout);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.top_layout);
            avatarInfoLayout = (RelativeLayout) itemView.findViewById(R.id.avator_info_layout);
            vipLayout = (RelativeLayout) itemView.findViewById(R.id.vip_layout);
            topBanner = (ImageView) itemView.findViewById(R.id.top_banner);
            qrIcon = (ImageView) itemView.findViewById(R.id.qr_icon);
            userLevelIcon = (ImageView) itemView.findViewById(R.id.user_level_icon);
            userAvatar = (ImageView) itemView.findViewById(R.id.user_avator);
            userVipHat = (ImageView) itemView.findViewById(R.id.user_vip_hat);
            wkVipIcon = (ImageView) itemView.findViewById(R.id.wk_vip_icon);
            joinVip = (ImageView) itemView.findViewById(R.id.join_vip);
            moreIcon = (ImageView) itemView.findViewById(R.id.more);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            userId = (TextView) itemView.findViewById(R.id.user_id);
            userPhone = (TextView) itemView.findViewById(R.id.user_phone);
            mineLabel = (TextView) itemView.findViewById(R.id.mine);
            vipTitle = (TextView) itemView.findViewById(R.id.vip_title);
            vipSubTitle = (TextView) itemView.findViewById(R.id.vip_sub_title);
            vipDateTime = (TextView) itemView.findViewById(R.id.vip_date_time);
            signIcon = (ImageView) itemView.findViewById(R.id.icon);
            signTitle = (TextView) itemView.findViewById(R.id.sign_title);

        }
    }

}
