/*
 * Stateless helpers shared by the game screens. They reformat a bracketed word into per-letter
 * tokens and build a shuffled set of letter tiles padded with random distractors. They also hold
 * the win and fail tip texts and return wobble and shake animators for callers to configure and
 * start. Every member is static, and the interpolators are single shared instances.
 */
package com.jalrorix.game;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameUtils {

    /**
     * Interpolators keep no per-animation state, so one instance of each is shared by every
     * caller.
     */
    static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    static final Interpolator overshootInterpolator = new OvershootInterpolator();
    static final Interpolator linearInterpolator = new LinearInterpolator();

    /**
     * Upper-cases only the first character. Empty input throws StringIndexOutOfBoundsException and
     * null throws NullPointerException.
     */
    public static String capitalize(String string) {
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    /**
     * Matches one digit followed by a bracketed run of letters, spaces, apostrophes or hyphens;
     * group 1 is the text inside the brackets.
     */
    private static Pattern bracketWordPattern = Pattern.compile("\\d\\[([A-Za-z\\s'\\-]+?)\\]");

    /**
     * Only the first match in the trimmed input is used, and only when its content has more than
     * one character. For "1[cat]" it returns "0[c] 1[a] 2[t] ", with the indices counted from 0
     * whatever the matched digit was and a trailing space. Otherwise the input is returned
     * unchanged and untrimmed.
     */
    public static String spellOut(String word) {
        Matcher matcher = bracketWordPattern.matcher(word.trim());
        if (matcher.find()) {
            String target = matcher.group(1);
            if (target.length() > 1) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < target.length(); i++) {
                    sb.append(i).append('[').append(target.charAt(i)).append(']').append(' ');
                }
                return sb.toString();
            }
        }
        return word;
    }

    /**
     * Returns a shuffled list of tiles: each distinct lowercase letter, hyphen or apostrophe of
     * the word, plus random distinct distractors until there are 15. For "Apple" the unique tiles
     * are a, p, l, e, so 11 distractors are added. A word with 15 or more distinct tiles gets
     * none, and spaces or other characters are dropped.
     */
    public static List<Character> buildLetterTiles(String word) {
        List<Character> data = new ArrayList<>();
        word = word.toLowerCase();
        char c;
        for (int i=0; i<word.length(); i++) {
            c = word.charAt(i);
            if (data.contains(c)) continue;
            if (c>='a' && c<='z' || c=='-' || c=='\'')
                data.add(c);
        }
        // The pool holds 28 symbols, so when fewer than 15 are used at least 14 remain. The
        // padding loop therefore never draws from an empty list, and removing each pick keeps the
        // distractors distinct.
        String alphabet = "qwertyuiopasdfghjklzxcvbnm" + "'-";
        List<Character> options = new ArrayList<>();
        for (char item : alphabet.toCharArray()) {
            if (!data.contains(item)) {
                options.add(item);
            }
        }
        int size = data.size();
        Random random = new Random();
        int position;
        if (size<15 && options.size()>0) {
            for (int i=0; i<15-size; i++) {
                position = random.nextInt(options.size());
                data.add(options.get(position));
                options.remove(position);
            }
        }
        Collections.shuffle(data);
        return data;
    }

    /**
     * Chosen at random by randomTip in BaseGameActivity.
     */
    public static final String[] winTips = {
            "闯关或PK成功后会有丰厚的奖励哦！",
            "各路武林高手正在奔赴赛场，看好你，加油哦！",
            "如果体力用光了，就休息一段时间再来闯关吧！",
            "合理安排时间，请不要沉迷哦！"
    };

    public static final String [] failTips = {
            "人有失手，马有失蹄，再接再厉哦！",
            "一定是闯关的姿势不对，Try again！",
            "失败乃成功之母，继续加油！",
            "都见到成功的妈妈了，离成功也不远了！",
            "不要灰心，再接再厉哦！",
            "成功是怎样炼成的，答：再来一次！"
    };

    /**
     * Returns an unstarted animator with the default duration; callers set the duration and start
     * it. The view shrinks to 95% for the first fifth, then grows to 105% while it rocks, and ends
     * at normal size and angle. A rotationMagnitude of 2 rocks between -6 and +6 degrees.
     */
    public static ObjectAnimator wobble(View view, float rotationMagnitude){
        PropertyValuesHolder propertyValuesHolderScaleX =  PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .95f),
                Keyframe.ofFloat(.2f, .95f),

                Keyframe.ofFloat(.3f, 1.05f),
                Keyframe.ofFloat(.4f, 1.05f),
                Keyframe.ofFloat(.5f, 1.05f),
                Keyframe.ofFloat(.6f, 1.05f),
                Keyframe.ofFloat(.7f, 1.05f),
                Keyframe.ofFloat(.8f, 1.05f),
                Keyframe.ofFloat(.9f, 1.05f),

                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder propertyValuesHolderScaleY =  PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .95f),
                Keyframe.ofFloat(.2f, .95f),

                Keyframe.ofFloat(.3f, 1.05f),
                Keyframe.ofFloat(.4f, 1.05f),
                Keyframe.ofFloat(.5f, 1.05f),
                Keyframe.ofFloat(.6f, 1.05f),
                Keyframe.ofFloat(.7f, 1.05f),
                Keyframe.ofFloat(.8f, 1.05f),
                Keyframe.ofFloat(.9f, 1.05f),

                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder propertyValuesHolderRotation =  PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * rotationMagnitude),
                Keyframe.ofFloat(.2f, -3f * rotationMagnitude),

                Keyframe.ofFloat(.3f, 3f * rotationMagnitude),
                Keyframe.ofFloat(.4f, -3f * rotationMagnitude),
                Keyframe.ofFloat(.5f, 3f * rotationMagnitude),
                Keyframe.ofFloat(.6f, -3f * rotationMagnitude),
                Keyframe.ofFloat(.7f, 3f * rotationMagnitude),
                Keyframe.ofFloat(.8f, -3f * rotationMagnitude),
                Keyframe.ofFloat(.9f, 3f * rotationMagnitude),

                Keyframe.ofFloat(1f, 0f)
        );

        return ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolderScaleX, propertyValuesHolderScaleY, propertyValuesHolderRotation);
    }

    /**
     * Moves the view up to offset pixels left and right and up and down, ending at its original
     * position. The Y keyframes run a tenth of the timeline behind the X ones, so the two motions
     * are out of phase. The animator is returned unstarted.
     */
    public static ObjectAnimator shake(View view, int offset){

        PropertyValuesHolder propertyValuesHolderTranslateX =  PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -offset),
                Keyframe.ofFloat(.26f, offset),
                Keyframe.ofFloat(.42f, -offset),
                Keyframe.ofFloat(.58f, offset),
                Keyframe.ofFloat(.74f, -offset),
                Keyframe.ofFloat(.9f, offset),
                Keyframe.ofFloat(1f, 0f)
        );
        PropertyValuesHolder propertyValuesHolderTranslateY =  PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.2f, -offset),
                Keyframe.ofFloat(.36f, offset),
                Keyframe.ofFloat(.52f, -offset),
                Keyframe.ofFloat(.68f, offset),
                Keyframe.ofFloat(.84f, -offset),
                Keyframe.ofFloat(1f, 0f)
        );
        return ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolderTranslateX, propertyValuesHolderTranslateY);
    }
}
