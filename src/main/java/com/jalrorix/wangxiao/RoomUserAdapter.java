/*
 * Shows room users in a RecyclerView, one row each with a round avatar, the name, a count of
 * lessons not fully attended and up to two contact phone numbers. The framework's
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder, which inflate
 * the row layout and fill a UserViewHolder from the user at that position. Tapping a shown phone
 * number opens the dialer through the activity given to the constructor. That activity also shows
 * a toast when the dialer cannot be started.
 */
package com.jalrorix.wangxiao;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.util.FormatUtils;

import java.util.List;

/**
 * The users list is kept by reference, so changes the caller makes to it appear once the adapter
 * is notified.
 */
public class RoomUserAdapter extends RecyclerView.Adapter {
  List<Room.User> users;
  BaseWangXiaoActivity activity;

  public RoomUserAdapter(BaseWangXiaoActivity activity, List<Room.User> users) {
    this.activity = activity;
    this.users = users;
  }

  public UserViewHolder createHolder(ViewGroup parent, int viewType) {
    View userView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_zj_list_item, parent, false);
    return new UserViewHolder(userView);
  }

  public void bindHolder(UserViewHolder holder, int position) {
    final Room.User user = users.get(position);
    // Glide loads head_img with data disk caching and shows the default icon while loading and on
    // error. It then center-crops the image and crops it to a circle.
    Glide.with(holder.itemView)
        .load(user.head_img)
        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.wx_default_icon).error(R.drawable.wx_default_icon).centerInside()
            .transform(new MultiTransformation(new CenterCrop(), new CircleCrop())))
        .into(holder.headView);
    holder.nameView.setText(user.name);
    // The %d placeholder is filled with absenteeism_lesson_count, so the row states how many
    // lessons the user has not fully attended.
    holder.infoView.setText(FormatUtils.format("累计%d节课未满勤", user.absenteeism_lesson_count));
    // Both phone views are hidden first, so with null contacts none is shown. Only the first two
    // contacts are shown and any further ones are ignored.
    holder.phone1View.setVisibility(View.GONE);
    holder.phone1View.setOnClickListener(null);
    holder.phone2View.setVisibility(View.GONE);
    holder.phone2View.setOnClickListener(null);
    if (user.contacts != null) {
      // With exactly one contact, only the first phone view is filled, shown and wired to dial
      // that number.
      if (user.contacts.size() == 1) {
        holder.phone1View.setText(user.contacts.get(0).phone);
        holder.phone1View.setVisibility(View.VISIBLE);
        holder.phone1View.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The click reads user.contacts again when tapped, not the text shown in the view.
            callPhone(activity, user.contacts.get(0).phone);
          }
        });
      } else if (user.contacts.size() > 1) {
        holder.phone1View.setText(user.contacts.get(0).phone);
        holder.phone1View.setVisibility(View.VISIBLE);
        holder.phone1View.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            callPhone(activity, user.contacts.get(0).phone);
          }
        });
        holder.phone2View.setText(user.contacts.get(1).phone);
        holder.phone2View.setVisibility(View.VISIBLE);
        holder.phone2View.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            callPhone(activity, user.contacts.get(1).phone);
          }
        });
      }
    }
  }

  /**
   * ACTION_DIAL with a tel: URI opens the dialer with the number filled in and leaves placing the
   * call to the user.
   */
  private void callPhone(BaseWangXiaoActivity activity, String phone) {
    Intent intent = new Intent(Intent.ACTION_DIAL);
    Uri data = Uri.parse("tel:" + phone);
    intent.setData(data);
    // Any exception from startActivity, such as when no app handles the intent, is caught and
    // becomes a toast instead of a crash.
    try {
      activity.startActivity(intent);
    } catch (Exception e) {
      activity.toast("无法发起通话");
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so no rows are shown.
    return users == null ? 0 : users.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only returns UserViewHolder instances.
    bindHolder((UserViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  /**
   * Looks up the row's child views once per inflated row, so rebinding a reused row does not
   * repeat findViewById.
   */
  static class UserViewHolder extends RecyclerView.ViewHolder {
    ImageView headView;
    TextView nameView;
    TextView infoView;
    TextView phone1View;
    TextView phone2View;

    public UserViewHolder(View itemView) {
      super(itemView);
      headView = itemView.findViewById(R.id.user_head);
      nameView = itemView.findViewById(R.id.user_name);
      infoView = itemView.findViewById(R.id.user_info);
      phone1View = itemView.findViewById(R.id.user_number1);
      phone2View = itemView.findViewById(R.id.user_number2);
    }
  }
}
