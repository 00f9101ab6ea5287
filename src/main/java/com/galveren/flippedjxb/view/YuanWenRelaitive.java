/*
 * A popup panel that shows a passage as rows of YuanWenLinearLayout. setText turns bracket tags
 * into HTML and stores the text; attaching to a window inflates the panel, invisible, at
 * panelWidth; buildContent then splits the stored text into segments and adds one row per
 * non-empty segment. buildContent needs both setText and attachment first, since it reads text and
 * contentLayout. After building, it registers a GlobalLayoutListener and a TouchListener that are
 * both given this view.
 */
package com.galveren.flippedjxb.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galveren.flippedjxb.listener.YuanWenListener;
import com.galveren.flippedjxb.sdk.R;
import com.galveren.flippedjxb.sdk.util.UiUtils;

/**
 * 原文显示弹出框
 */

public class YuanWenRelaitive extends RelativeLayout {
    View rootView;
    Context context;
    private String text;
    LinearLayout contentLayout;
    int position;
    int panelWidth, screenWidth, screenHeight;
    YuanWenListener listener;
    private ImageView closeButton;

    public YuanWenRelaitive(Context context) {
        super(context);
        this.context = context;
    }

    public YuanWenRelaitive(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Only this constructor sets the 300dp width, converted to pixels; the one-argument
        // constructor leaves panelWidth at 0.
        panelWidth = UiUtils.dpToPx(context, 300.0F);
    }

    public void setText(String text) {
        // For example "[b]Tom[/b]" becomes "<b>Tom</b>". "<TEXTFORMAT>" is removed but
        // "</TEXTFORMAT>" is not matched by it, so the closing tags survive for buildContent to
        // split on; "[s]" and "[none]" are also kept for buildContent.
        this.text = text
                .replace("[u]", "<u>").replace("[/u]", "</u>")
                .replace("[i]", "<i>").replace("[/i]", "</i>")
                .replace("[b]", "<b>").replace("[/b]", "</b>")
                .replace("[br/]", "").replace("<TEXTFORMAT>", "")
                .replace("－","—");
    }


    public void setListener(YuanWenListener listener) {
        this.listener = listener;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The panel is inflated only once per view, however often it is re-attached.
        if (rootView != null) return;
        rootView = View.inflate(context, R.layout.ienglish_pop_yuanwen, null);
        LayoutParams params = new LayoutParams(panelWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.yuanwen_layout);
        closeButton = (ImageView) rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(new CloseClickListener(this));

        // The panel is added invisible, so it takes part in layout but is not drawn.
        rootView.setVisibility(INVISIBLE);
        addView(rootView);
    }

    public void buildContent() {
        // Old rows are removed first, so calling buildContent again rebuilds rather than appends.
        contentLayout.removeAllViews();

        String[] texts = text.split("</TEXTFORMAT>");

        Boolean hasNumber = false;
        // A "1|" in the first segment marks a numbered passage; it is removed from that segment,
        // and hasNumber then sends later segments through the labelled-row branch.
        if (texts[0].contains("1|")) {
            hasNumber = true;
            texts[0] = texts[0].replace("1|", "");
        }
        // Becomes true once a "[s]" row is built; after that, bold rows with a colon put label and
        // text together on the right.
        Boolean chinese = false;


        for (String str : texts) {
            str = str.replace("[br/]", "");
            str = str.replace("<P ALIGN=\"JUSTIFY\">", "");
            str = str.replace("</P>", "");
            str = str.replace("<FONT FACE=\"Arial\"></FONT>", "");
            // Segments left empty after stripping, such as the one after the final closing tag,
            // produce no row.
            if (!TextUtils.isEmpty(str)) {
                // Unnumbered passages, and any segment marked "[none]", become a single right-hand
                // row with the label view hidden.
                if (!hasNumber || str.contains("[none]")) {
                    str = str.replace("[none]", "");
                    str = str.replace("&#xA;", "<br/>");
                    str = str.replace("<I>|</I>", ".");
                    str = str.replace("[s]", "");

                    if (str.contains("— Five blue birds.") || str.contains("— Three white dogs.") || str.contains("— Seven black dogs.") || str.contains("— Nine red birds.")) {
                        str = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + str;
                    }
                    // Splitting and rejoining on "<br/>" drops trailing breaks: "a<br/>b<br/>"
                    // splits to ["a","b"], since split discards trailing empty strings, and
                    // rejoins as "a<br/>b".
                    String[] ss = str.split("<br/>");
                    String s = "";
                    for (int i = 0; i < ss.length; i++) {
                        if (i == ss.length - 1) {
                            s = s.concat(ss[i]);
                            continue;
                        }
                        s = s.concat(ss[i] + "<br/>");
                    }


                    YuanWenLinearLayout linearLayout = new YuanWenLinearLayout(context);
                    linearLayout.setRightText(s);
                    linearLayout.getLeftTextView().setVisibility(GONE);
                    contentLayout.addView(linearLayout);
                } else {
                    str = str.replace("[none]", "");
                    // "[s]" separates label from text: "A[s]B" gives label "A&nbsp" and text "B".
                    // The -1 limit keeps a trailing empty part, so "A[s]" still has a split[1].
                    if (str.contains("[s]")) {
                        String[] split = str.split("\\[s\\]", -1);
                        YuanWenLinearLayout layout = new YuanWenLinearLayout(context);
                        layout.setLeftText(split[0] + "&nbsp");
                        layout.setRightText(split[1]);
                        contentLayout.addView(layout);
                        chinese = true;
                        continue;
                    }
                    // A gap of exactly 3 between the indexes means an empty "<B></B>", which is
                    // treated as no bold label.
                    if (str.contains("<B>") && str.indexOf("</B>") - str.indexOf("<B>") != 3) {
                        // This one exact segment is split by hand into a number row "1" followed
                        // by a "Tony" label row.
                        if (str.equals("<FONT FACE=\"Arial\"><FONT KERNING=\"1\">1<B>Tony:</B> Where’s the museum?</FONT></FONT>")) {
                            YuanWenLinearLayout numberLayout = new YuanWenLinearLayout(context);
                            numberLayout.setRightText("1");
                            contentLayout.addView(numberLayout);
                            YuanWenLinearLayout layout = new YuanWenLinearLayout(context);
                            layout.setLeftText("<B>" + "Tony:".replace(":", "&nbsp;:&nbsp;") + "</B>");
                            layout.setRightText("Where’s the museum?");
                            contentLayout.addView(layout);
                        } else {
                            // The label is the text between the first <B> and the first </B>; the
                            // rest runs to the last </FONT>. substring throws if the segment lacks
                            // a </B> after <B> or a </FONT> after it.
                            String left = str.substring(str.indexOf("<B>") + 3, str.indexOf("</B>")).trim();
                            String right = str.substring(str.indexOf("</B>") + 4, str.lastIndexOf("</FONT>")).trim();
                            YuanWenLinearLayout layout = new YuanWenLinearLayout(context);
                            // The colon test is on the whole segment, not only the label; a label
                            // without its own colon gets " : " appended.
                            if (str.contains(":") && !chinese) {
                                if (left.contains(":")) {
                                    // The colon gets a space on each side, so "Tom:" becomes
                                    // "Tom&nbsp;:&nbsp;".
                                    layout.setLeftText("<B>" + left.replace(":", "&nbsp;:&nbsp;") + "</B>");
                                } else {
                                    layout.setLeftText("<B>" + left + "&nbsp;:&nbsp;" + "</B>");
                                }
                                // A bold colon leading the text is dropped so it is not shown
                                // again after the label's colon.
                                if (right.startsWith("<FONT KERNING=\"1\"><B>:</B>")) {
                                    right = right.replace("<FONT KERNING=\"1\"><B>:</B>", "");
                                }
                                layout.setRightText(right);
                            } else if (str.contains(":") && chinese) {
                                // The left view stays empty here and the bold label and text share
                                // the right view, separated by one space.
                                layout.setRightText("<B>" + left + "</B>" + "&nbsp;" + right);
                            } else {
                                layout.setLeftText("<B>" + left + "</B>");
                                layout.setRightText(right);
                            }
                            contentLayout.addView(layout);
                        }

                    } else if (str.contains(":")) {
                        // "Tom: Hi: there" splits into ["Tom"," Hi"," there"]; the label is "Tom"
                        // and the text becomes ": Hi: there", keeping its leading colon.
                        String[] split = str.split(":", -1);
                        String right = "";

                        String left = split[0];
                        left = left.replace("\u007f", "");
                        if (split.length > 2) {
                            // rejoin everything after the first colon, keeping the colons
                            for (int i = 1; i < split.length; i++) {
                                right = right + ":" + split[i];
                            }
                        } else {
                            // With the -1 limit "Tom:" splits into ["Tom",""], so the text here is
                            // just ":".
                            right = ":" + split[1];
                        }


                        YuanWenLinearLayout linearLayout = new YuanWenLinearLayout(context);
                        linearLayout.setLeftText(left);
                        linearLayout.setRightText(right);
                        contentLayout.addView(linearLayout);

                    } else {
                        YuanWenLinearLayout linearLayout = new YuanWenLinearLayout(context);
                        linearLayout.setRightText(str);
                        contentLayout.addView(linearLayout);
                    }
                }
            }
        }


        // Both listeners are registered after all rows exist.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(YuanWenRelaitive.this));
        contentLayout.setOnTouchListener(new TouchListener(this));
    }


    /**
     * The cast needs v to carry RelativeLayout parameters, as children of this view do; right and
     * bottom margins are always set to -255, whatever left and top are passed.
     */
    final void setViewMargins(View v, int left, int top) {
        LayoutParams params = (LayoutParams) v.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = -255;
        params.bottomMargin = -255;

        v.setLayoutParams(params);
    }
}
