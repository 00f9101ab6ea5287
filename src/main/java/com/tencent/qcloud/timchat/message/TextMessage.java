/*
 * Represents a text chat message built from a string, from an Editable's plain text, from a
 * draft's elements, or from a received TIMMessage. showMessage concatenates only the Text elements
 * and hands them to EmojiconHandler for a GIF-emoji spannable. When hasDelete is set, a fixed
 * struck-through notice replaces that text. getSummary builds a plain preview string from Text and
 * Face elements. The static helpers let other callers build spannables from their own element
 * lists.
 */
package com.tencent.qcloud.timchat.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import com.jalrorix.commonlib.view.emojicon.EmojiconHandler;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.utils.MessageFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TextMessage extends NTimMessage {

    public TextMessage(TIMMessage message) {
        super();
        this.message = message;
    }

    /**
     * The outgoing message holds one text element containing the whole string.
     */
    public TextMessage(String str) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(str);
        message.addElement(elem);
    }

    /**
     * Copies every draft element in order, including non-text ones; showMessage later keeps only
     * the Text elements for display.
     */
    public TextMessage(TIMMessageDraft draft) {
        message = new TIMMessage();
        for (TIMElem elem :
                draft.getElems()) {
            message.addElement(elem);
        }
    }

    /**
     * Returns the spans ordered by their start offset in editInput. Subtracting the offsets cannot
     * overflow because offsets are non-negative and bounded by the text length.
     */
    private List<ImageSpan> sortByIndex(final Editable editInput, ImageSpan[] imageSpans) {
        List<ImageSpan> spanList = new ArrayList<>();
        for (ImageSpan span : imageSpans) {
            spanList.add(span);
        }
        Collections.sort(spanList, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan o1, ImageSpan o2) {
                return editInput.getSpanStart(o1) - editInput.getSpanStart(o2);
            }
        });
        return spanList;
    }

    /**
     * Only the Editable's plain string is kept; spans such as inline images are not carried into
     * the message.
     */
    public TextMessage(Editable e) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(e.toString());
        message.addElement(elem);
    }

    @Override
    public void showMessage(BaseMessageViewHolder vh) {
        super.showMessage(vh);
        if (vh instanceof BaseMessageViewHolder.TextMessageViewHolder) {
            BaseMessageViewHolder.TextMessageViewHolder holder = (BaseMessageViewHolder.TextMessageViewHolder) vh;
            // Face and every other non-text element are filtered out here, so only text reaches
            // the emoji handler.
            List<TIMElem> elemList = new ArrayList<>();
            for (int i = 0; i < message.getElementCount(); ++i) {
                if (message.getElement(i).getType() == TIMElemType.Text) {
                    elemList.add(message.getElement(i));
                }
            }
            // The spannable is built before the hasDelete check, so it is computed even when the
            // notice is shown in its place.
            Spannable spannable = getGifSpannable(elemList, holder.messageText);
            showMessageBubble(holder.chatContext.getActivity(), holder.messageText, holder.messageText);
            if (hasDelete) {
                SpannableString spannableString = new SpannableString("由于该条消息不合规，已被删除");
                // The strikethrough spans the whole notice, from 0 to its length.
                spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.messageText.setText(spannableString);
            } else {
                holder.messageText.setText(spannable);
            }
            showStatus(holder);
        }
    }

    /**
     * Concatenates the text of every TIMTextElem in order and skips all other elements. The
     * TextView is passed through to EmojiconHandler for building the GIF spans.
     */
    public static Spannable getGifSpannable(List<TIMElem> timElems, TextView textView) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < timElems.size(); ++i) {
            if (timElems.get(i) instanceof TIMTextElem) {
                TIMTextElem textElem = (TIMTextElem) timElems.get(i);
                sb.append(textElem.getText());
            }
        }
        return EmojiconHandler.toGifSpannable((CharSequence) sb.toString(), textView);
    }

    /**
     * Uses the same concatenation as getGifSpannable, but replaces emoji using only a Context, so
     * no TextView is needed.
     */
    public static Spannable getPngSpannable(Context context, List<TIMElem> timElems) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < timElems.size(); ++i) {
            if (timElems.get(i) instanceof TIMTextElem) {
                TIMTextElem textElem = (TIMTextElem) timElems.get(i);
                sb.append(textElem.getText());
            }
        }
        return EmojiconHandler.replaceEmojicons(context, (CharSequence) sb.toString());
    }

    @Override
    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        // Elements are appended in message order. For example, a Text "hi" followed by a Face
        // whose data decodes as UTF-8 to "x" gives "hix". A Face with null data adds nothing, and
        // other element types are ignored.
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            switch (elem.getType()) {
                case Text:
                    sb.append(((TIMTextElem) message.getElement(i)).getText());
                    break;
                case Face:
                    byte[] faceBytes = ((TIMFaceElem) message.getElement(i)).getData();
                    if (faceBytes != null) {
                        String faceText = new String(faceBytes, Charset.forName("UTF-8"));
                        sb.append(faceText);
                    }
                    break;
                default:
                    break;

            }
        }
        return sb.toString();
    }

    @Override
    public int getMessageType() {
        if (isSelf()) {
            return MessageFactory.TEXT_MESSAGE_SEND;
        } else {
            return MessageFactory.TEXT_MESSAGE_RECEIVE;
        }
    }

    /**
     * Counts the characters of the decimal form: 123 gives 3, and -5 gives 2 because the sign is
     * counted.
     */
    private static int getNumLength(int num) {
        String digits = String.valueOf(num);
        return digits.length();
    }

    //获取TextView的字符
    public static SpannableStringBuilder getString(List<TIMElem> elems, Context mContext) {
        // Text elements append their text. Face elements append their index digits under an image
        // span, and any other type adds nothing.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < elems.size(); i++) {
            switch (elems.get(i).getType()) {
                case Text:
                    TIMTextElem e = (TIMTextElem) elems.get(i);
                    spannableStringBuilder.append(e.getText());
                    break;
                case Face:
                    TIMFaceElem faceElem = (TIMFaceElem) elems.get(i);
                    // The start offset is recorded before appending, so the span covers exactly
                    // the digits appended below.
                    int start = spannableStringBuilder.length();
                    try {
                        InputStream is;
                        is = mContext.getAssets().open(String.format("emoticon/%d.gif", faceElem.getIndex()));
                        // The asset path is emoticon/<index>.gif; for example, index 12 opens
                        // "emoticon/12.gif". BitmapFactory decodes a single still frame from it.
                        if (is != null) {
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            Matrix matrix = new Matrix();
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            matrix.postScale(2, 2); //长和宽放大缩小的比例
                            // Creates a filtered copy scaled by the matrix; for example, a 24x24
                            // bitmap becomes 48x48.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                            ImageSpan imgSpan = new ImageSpan(mContext, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);

                            // The index digits act as placeholder text under the image. For index
                            // 7 appended at start 5, the span covers 5 to 6.
                            String digits = String.valueOf(faceElem.getIndex());
                            spannableStringBuilder.append(digits);

                            spannableStringBuilder.setSpan(imgSpan, start, start + getNumLength(faceElem.getIndex()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The stream is closed only on this success path. If an IOException is
                            // thrown, the face is dropped and nothing is appended for it.
                            is.close();
                        }
                    } catch (IOException ex) {

                    }
                    break;

            }
        }
        return spannableStringBuilder;
    }
}
