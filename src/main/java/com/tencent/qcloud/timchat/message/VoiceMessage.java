/*
 * Wraps a chat voice message, binds it to a voice row in the chat list, and plays or fetches its
 * audio on tap. showMessage stores the chat context and draws the bubble with a width tied to the
 * clip length. It also reflects the isPlaying and isDownloading flags and installs a click handler
 * that calls playAudio. playAudio plays a local file for messages still sending or failed, and
 * otherwise a cached copy keyed by the element UUID, asking DownLoadUtil to fetch it when the copy
 * is absent. Flags change through setDownloading or the stop listener, and each change refreshes
 * the list so the next bind redraws the row.
 */
package com.tencent.qcloud.timchat.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrorix.util.AppUtils;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.qcloud.timchat.adapters.ChatContextInterface;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.utils.BubbleUtils;
import com.tencent.qcloud.timchat.utils.DownLoadUtil;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.MediaUtil;
import com.tencent.qcloud.timchat.utils.MessageFactory;
import com.tencent.qcloud.timchat.utils.TimFileUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class VoiceMessage extends NTimMessage {
    private static final String TAG = "VoiceMessage";
    /**
     * Read on each bind; true starts the bubble animation, and false stops it at its first frame.
     */
    public boolean isPlaying = false;
    public boolean isDownloading = false;
    /**
     * Recreated on every bind; its onStop clears isPlaying and refreshes the list.
     */
    public MediaUtil.EventListener eventListener;
    private TIMSoundElem timSoundElem;
    /**
     * Only assigned in showMessage, so notifyDataSetChanged and setDownloading need a prior bind.
     */
    private ChatContextInterface chatContext;
    private Context context;

    /**
     * Builds an outgoing message from a recorded file; the element goes only into the message, so
     * getTimSoundElem returns null until a tap stores element 0.
     */
    public VoiceMessage(long duration, String path) {
        message = new TIMMessage();
        TIMSoundElem timSoundElem = new TIMSoundElem();
        timSoundElem.setPath(path);
        timSoundElem.setDuration(duration);
        message.addElement(timSoundElem);
    }

    /**
     * Builds an outgoing message from raw audio bytes and also keeps the element in the field.
     */
    public VoiceMessage(long duration, byte[] data) {
        message = new TIMMessage();
        timSoundElem = new TIMSoundElem();
        timSoundElem.setData(data);
        timSoundElem.setDuration(duration);
        message.addElement(timSoundElem);
    }

    public VoiceMessage(TIMMessage message, TIMSoundElem timSoundElem) {
        this.message = message;
        this.timSoundElem = timSoundElem;
        Log.i(TAG, "TIMSoundElem: " + timSoundElem);
    }

    public TIMSoundElem getTimSoundElem() {
        return timSoundElem;
    }

    public void setTimSoundElem(TIMSoundElem timSoundElem) {
        this.timSoundElem = timSoundElem;
    }

    @Override
    public void showMessage(BaseMessageViewHolder viewHolder) {
        super.showMessage(viewHolder);
        this.chatContext = viewHolder.chatContext;
        this.context = viewHolder.chatContext.getContext();
        if (viewHolder instanceof BaseMessageViewHolder.VoiceMessageViewHolder) {
            BaseMessageViewHolder.VoiceMessageViewHolder holder = (BaseMessageViewHolder.VoiceMessageViewHolder) viewHolder;
            holder.voiceImage.setImageResource(BubbleUtils.getBubbleVoiceRes(getBubbleIndex(), isSelf()));
            AnimationDrawable anim = (AnimationDrawable) holder.voiceImage.getDrawable();
            // Duration comes from the first element of the message; the whole-second label and the
            // bubble width both use the value capped at 60.
            int len = (int) ((TIMSoundElem) message.getElement(0)).getDuration();
            if (len > 60) len = 60;
            holder.voiceDuration.setText(String.valueOf(len) + "''");
            // The offset grows with length: 10 s gives 10*3.5+20 = 55, 60 s gives 230, and 3 s
            // gives 30.5, truncated to 30.
            int margin = (int) (len * 3.5f + 20);
            // Sent messages push the icon right by the offset; received ones push the duration
            // text.
            if (message.isSelf()) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.voiceImage.getLayoutParams();
                layoutParams.setMargins(margin, 0, 0, 0);
                holder.voiceImage.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.voiceDuration.getLayoutParams();
                layoutParams.setMargins(margin, 0, 0, 0);
                holder.voiceDuration.setLayoutParams(layoutParams);
            }

            if (isDownloading) {
                holder.progress.setVisibility(View.VISIBLE);
            } else {
                holder.progress.setVisibility(View.GONE);
            }

            // Stopping also selects frame 0, so a reused row does not keep a mid-animation frame.
            if (isPlaying) {
                anim.start();
            } else {
                anim.stop();
                anim.selectDrawable(0);
            }

            eventListener = new MediaUtil.EventListener() {
                @Override
                public void onStop() {
                    isPlaying = false;
                    chatContext.notifyDataSetChanged();
                }
            };

            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads element 0 on each tap so playAudio always works from the element
                    // holding the current path and UUID.
                    timSoundElem = (TIMSoundElem) message.getElement(0);
                    playAudio();
                }
            });
            showMessageBubble(holder.chatContext.getActivity(), holder.voiceLayout, holder.voiceDuration);
            showStatus(holder);
        }
    }

    /**
     * Toggles the progress indicator shown on the next bind and refreshes the list at once.
     */
    public void setDownloading(boolean downloading) {
        this.isDownloading = downloading;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        chatContext.notifyDataSetChanged();
    }

    @Override
    public String getSummary() {
        return IMHelper.getInstance().getApplication().getString(com.tencent.qcloud.common.R.string.summary_voice);
    }

    @Override
    public int getMessageType() {
        // Sent and received voice messages map to separate MessageFactory type codes.
        if (isSelf()) {
            return MessageFactory.VOICE_MESSAGE_SEND;
        } else {
            return MessageFactory.VOICE_MESSAGE_RECEIVE;
        }
    }

    private void playAudio() {
        // A message still sending or failed to send has no server copy, so its local recording
        // path is played if the file exists; otherwise nothing happens.
        if (status() == TIMMessageStatus.Sending || status() == TIMMessageStatus.SendFail) {
            try {
                File file = new File(timSoundElem.getPath());
                if (file.exists()) {
                    DownLoadUtil.getInstance().playFile(this, file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        TIMSoundElem audioElem = (TIMSoundElem) message.getElement(0);
        // Without a UUID no cache path can be built, so an error toast is shown and nothing plays.
        if (TextUtils.isEmpty(audioElem.getUuid())) {
            AppUtils.showToast(context, "获取音频失败");
            return;
        }
        // The cache path depends only on the UUID, so one download serves every later tap.
        String path = TimFileUtil.getCacheFilePath(audioElem.getUuid());
        File file = new File(path);
        if (file.exists()) {
            try {
                DownLoadUtil.getInstance().playFile(this, file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // On a cache miss the download is started with this message and the target path.
            DownLoadUtil.getInstance().downLoadSound(this, path);
        }
    }
}
