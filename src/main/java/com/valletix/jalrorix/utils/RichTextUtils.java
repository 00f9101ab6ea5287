/*
 * Turns a server string into styled text for a TextView. Text that does not start with a bracket
 * or brace, or that fails to parse as JSON, goes through AppUtils.fromHtml. JSON becomes a
 * SpannableStringBuilder: each piece's text is appended, and its spans cover just that appended
 * range. The private string helper reads a field as text or null, so JSON numbers and booleans
 * work as values too.
 */
package com.valletix.jalrorix.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Rich texts of the native pages. The server sends either HTML or JSON: a list (or one object)
 * of pieces {"text", "color": "#RRGGBB", "size": sp, "bold": true, "strike": true}.
 */
public class RichTextUtils {

    public static void setRichText(TextView view, String text) {
        view.setText(toRichText(text));
    }

    /** The rich text of HTML or of the JSON pieces. */
    public static CharSequence toRichText(String text) {
        // Null and empty input return an empty string without going through HTML.
        if (TextUtils.isEmpty(text)) return "";
        String trimmed = text.trim();
        // Only the trimmed start is checked, so HTML that begins with "[" is first tried as JSON
        // and then falls back to HTML below when it does not parse.
        if (!trimmed.startsWith("[") && !trimmed.startsWith("{")) return AppUtils.fromHtml(text);
        JsonElement json;
        try {
            json = new JsonParser().parse(trimmed);
        } catch (RuntimeException e) {
            return AppUtils.fromHtml(text);
        }
        JsonArray pieces;
        if (json.isJsonArray()) {
            pieces = json.getAsJsonArray();
        } else {
            // A single object is wrapped in a one-element array so that the same loop handles both
            // shapes.
            pieces = new JsonArray();
            pieces.add(json);
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (JsonElement element : pieces) {
            // Bare values in the array are appended without any style, and JSON nulls are skipped.
            if (!element.isJsonObject()) {
                if (!element.isJsonNull()) sb.append(element.getAsString());
                continue;
            }
            JsonObject piece = element.getAsJsonObject();
            String pieceText = string(piece, "text");
            if (pieceText == null) pieceText = string(piece, "content");
            // A piece with neither "text" nor "content" adds nothing and gets no spans.
            if (pieceText == null) continue;
            // start and end bracket only this piece: after "Hi " (length 3), appending "there"
            // puts its spans over 3..8.
            int start = sb.length();
            sb.append(pieceText);
            int end = sb.length();
            String color = string(piece, "color");
            if (color != null) {
                try {
                    sb.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException e) {
                    // an unknown colour keeps the view's colour
                }
            }
            String size = string(piece, "size");
            if (size == null) size = string(piece, "font_size");
            if (size != null) {
                try {
                    // The true flag makes the size device-independent pixels, and a fractional
                    // value such as "14.6" rounds to 15.
                    sb.setSpan(new AbsoluteSizeSpan(Math.round(Float.parseFloat(size)), true), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (NumberFormatException e) {
                    // an unknown size keeps the view's size
                }
            }
            // Only a boolean true or the string "true" applies the style; a value such as 1 leaves
            // the piece plain.
            if ("true".equals(string(piece, "bold"))) {
                sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if ("true".equals(string(piece, "strike"))) {
                sb.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /**
     * Returns null for a missing key or a JSON null; getAsString turns a number or boolean into
     * its text.
     */
    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
