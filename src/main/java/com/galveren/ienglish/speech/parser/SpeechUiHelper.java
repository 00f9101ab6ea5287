/*
 * Helpers for the speech test screen: they flatten evaluation results into word and score strings,
 * colour a sentence by those scores and show a one-time guide overlay. wordScores builds the
 * two-element array that highlightResult reads.
 */
package com.galveren.ienglish.speech.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galveren.flippedjxb.utils.ACache;
import com.galveren.ienglish.speech.R;
import com.iflytek.ise.result.entity.Sentence;
import com.iflytek.ise.result.entity.Word;

import java.util.ArrayList;
import java.util.Arrays;

public class SpeechUiHelper {
	/** {words, word scores (0-5)} of an evaluation's sentences, lower case and comma-separated, as highlightResult reads them. */
	public static String[] wordScores(ArrayList<Sentence> sentences) {
		StringBuilder words = new StringBuilder(), scores = new StringBuilder();
		for (Sentence sentence : sentences) {
			for (Word word : sentence.words) {
				// The comma goes before every entry but the first, so both strings hold the same
				// number of entries, e.g. "hello,world" with two matching scores.
				if (words.length() > 0) {
					words.append(',');
					scores.append(',');
				}
				words.append(word.content.toLowerCase());
				scores.append(word.total_score);
			}
		}
		return new String[] { words.toString(), scores.toString() };
	}

	/**
	 * 高亮显示评测结果
	 */
	public static SpannableStringBuilder highlightResult(String sentence, String[] result) {
		System.out.println(sentence + "/" + Arrays.toString(result));
		SpannableStringBuilder spannable = new SpannableStringBuilder("");
		spannable.append(sentence);
		try {
			String[] scores = result[1].split(",");
			String[] words = result[0].split(",");
			// 下次查找的起点：上一个匹配单词的结尾
			int lastpos = 0;
			// 未匹配单词标红的起点
			int lastEnd = 0;
			for (int i = 0; i < words.length; i++) {
				// The search ignores case because the sentence is lowered here and wordScores
				// lowers the words. It starts after the previous match, so words are matched in
				// order.
				int pos = sentence.toLowerCase().indexOf(words[i], lastpos);
				// A word that is not found colours everything from the end of the last matched
				// word to the end of the sentence red.
				if (pos == -1) {
					int length = sentence.length();
					spannable.setSpan(new ForegroundColorSpan(0xffff0000), lastEnd, length, 0);
					lastEnd = length;
				} else {
					lastpos = pos + words[i].length();
					// Scores are scaled by 20: 2.8 gives 56 (red), 3.5 gives 70 (blue) and 4.0
					// gives 80 (green).
					int score = (int) (Float.valueOf(scores[i]) * 20);
					if (score < 60) {
						spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1f1f")), pos, lastpos, 0);
					} else if (score >= 80) {
						spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#23de4f")), pos, lastpos, 0);
					} else {
						spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#23a7f1")), pos, lastpos, 0);
					}
					lastEnd = lastpos;
				}

			}
		} catch (Exception ex) {
			// Any failure, such as fewer scores than words or a non-numeric score, colours the
			// whole sentence red.
			spannable.setSpan(new ForegroundColorSpan(0xffff0000), 0, sentence.length(), 0);
		}
		return spannable;
	}
	
	
	/**
	 * 显示引导蒙版
	 */
	public static void showGuideOverlay(Context context, final FrameLayout layout) {
		final ACache cache = ACache.get(context);
		// The overlay is added until its flag is stored, which only happens on a tap; if it is
		// never tapped, it appears again next time.
		if (cache.getAsString("speech_guide_first") == null) {
			final ImageView guideOverlay = new ImageView(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			guideOverlay.setLayoutParams(params);
			guideOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
			guideOverlay.setImageResource(R.drawable.ienglish_img_navigate6);
			guideOverlay.setOnClickListener(new GuideDismissListener(layout, cache));
			layout.addView(guideOverlay);
		}
	}

	
}
