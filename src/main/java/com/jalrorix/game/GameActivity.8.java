package com.jalrorix.game;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.game.model.TaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Route(path = "/jalrorixGame/openGame")
public class GameActivity extends BaseGameActivity implements Handler.Callback {

    private TextInputView inputView;
    private MathView mathView;
    private ImageView checkIcon;
    private View answerView;
    private ImageView correctCheck;
    private TextView contentView;
    private ImageView[] imageChoiceChecks;
    private TextView[] scoreTexts;
    private ImageItemView[] imageItems;
    private TextItemView[] textItems;
    private TaskInfo.ExercisesBean.ContentBean[] sortSlots;//放置答案的容器
    private int answerIndex;//答案的索引
    private boolean busy;
    private Typeface typeface;
    private int answerCount;
    private CountDownTimer countDownTimer;
    private CountDownTimer answerTimer;
    private int blinkCount;
    private int questionIndex;
    private long startTime;
    private boolean hadWrongAnswer;
    private TaskInfo.ExercisesBean currentExercise;
    private String cardUrl;
    private int gameMode;
    @BindView(2131492898)
    FrameLayout answerLayout;
    ImageView hintImage;
    TextView hintText;
    ImageView answerImage;
    @BindView(2131493282)
    FrameLayout questionLayout;
    private int wheats;
    private List<String> answerLog = new ArrayList<>();

    private static class IndexedText {
        int index;
        String text;

        IndexedText(int index, String text) {
            this.index = index;
            this.text = text;
        }

    }

    private void addImageInputQuestion(boolean autoShow) {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_input_question, questionLayout, false);
        // -1 is MATCH_PARENT, so the inflated view fills the container. It is inflated unattached
        // and then added with these params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        questionLayout.addView(view, params);

        TextView question = (TextView) view.findViewById(R.id.question_title);
        inputView = (TextInputView) view.findViewById(R.id.question_input);
        checkIcon = (ImageView) view.findViewById(R.id.input_check);
        ImageView image = (ImageView) view.findViewById(R.id.question_image);

        question.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            // Loads the question image from the local cache. The image view is hidden when the
            // question has no content.
            Glide.with(this).load(FileUtils.getCachedFile(this, currentExercise.question.content)).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        // autoShow is passed straight to the input template.
        inputView.setTemplate(currentExercise.answer, autoShow);
    }

    private void addMathQuestion() {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_math_question, questionLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        questionLayout.addView(view, params);

        TextView title = (TextView) view.findViewById(R.id.question_title);
        mathView = (MathView) view.findViewById(R.id.question_content);
        TextView prompt = (TextView) view.findViewById(R.id.question_prompt);
        checkIcon = (ImageView) view.findViewById(R.id.question_check);

        title.setText(currentExercise.question.prompt);

        // The prompt line is hidden when the question has no content.
        if (TextUtils.isEmpty(currentExercise.question.content)) {
            prompt.setVisibility(View.GONE);
        } else {
            prompt.setVisibility(View.VISIBLE);
            prompt.setText(currentExercise.question.content);
        }

        mathView.setText(currentExercise.answer);
    }

    private void addTextAnswer() {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_answer, answerLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        answerLayout.addView(view, params);

        float guideline1 = 0.02f;
        float guideline2 = 0.98f;

        // Guideline positions depend on the number of choices. Four or more choices, and a single
        // choice, keep 0.02 and 0.98.
        if (currentExercise.choices.size() == 2) {
            guideline1 = 0.2f;
            guideline2 = 0.65f;
        } else if (currentExercise.choices.size() == 3) {
            guideline1 = 0.1f;
            guideline2 = 0.85f;
        }

        ConstraintSet constraints = new ConstraintSet();
        ConstraintLayout container = (ConstraintLayout) view;
        constraints.a(container);
        constraints.c(R.id.h_guideline1, guideline1);
        constraints.c(R.id.h_guideline2, guideline2);
        constraints.b(container);

        final TextItemView[] items = {
                (TextItemView) view.findViewById(R.id.answer_item1),
                (TextItemView) view.findViewById(R.id.answer_item2),
                (TextItemView) view.findViewById(R.id.answer_item3),
                (TextItemView) view.findViewById(R.id.answer_item4)
        };
        final ImageView[] checks = {
                (ImageView) view.findViewById(R.id.answer_check1),
                (ImageView) view.findViewById(R.id.answer_check2),
                (ImageView) view.findViewById(R.id.answer_check3),
                (ImageView) view.findViewById(R.id.answer_check4)
        };

        int index = 0;
        // Only the first four choices are shown. If several choices are correct, the last one
        // shown wins. If none is correct, answerView and correctCheck keep whatever they held
        // before.
        for (TaskInfo.ExercisesBean.ChoicesBean choice : currentExercise.choices) {
            if (index >= items.length) {
                break;
            }
            if (choice.correct) {
                answerView = items[index];
                correctCheck = checks[index];
            }
            items[index].setVisibility(View.VISIBLE);
            items[index].setTypeface(typeface);
            // Choice content is read as HTML markup.
            items[index].setText(Html.fromHtml(choice.content));
            // The tag links the view back to its choice when the answer is checked.
            items[index].setTag(choice);
            final int finalIndex = index;
            items[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Answer taps are ignored while gameMode is 3 and within 100 ms of the last
                    // accepted tap.
                    if (gameMode == 3) {
                        return;
                    }
                    if (System.currentTimeMillis() - timestamp < 100L) {
                        return;
                    }
                    timestamp = System.currentTimeMillis();
                    checkChoiceResult(items[finalIndex], checks[finalIndex]);
                }
            });
            index++;
        }
    }

    private void addImageAnswer() {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_answer, answerLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        answerLayout.addView(view, params);

        // Only a two-choice set moves the guideline; other counts keep the layout's own position.
        if (currentExercise.choices.size() == 2) {
            ConstraintSet constraints = new ConstraintSet();
            ConstraintLayout container = (ConstraintLayout) view;
            constraints.a(container);
            constraints.c(R.id.h_guideline1, 0.7f);
            constraints.b(container);
        }

        final ImageItemView[] items = {
                (ImageItemView) view.findViewById(R.id.answer_item1),
                (ImageItemView) view.findViewById(R.id.answer_item2),
                (ImageItemView) view.findViewById(R.id.answer_item3),
                (ImageItemView) view.findViewById(R.id.answer_item4)
        };

        final ImageView[] checks = {
                (ImageView) view.findViewById(R.id.answer_check1),
                (ImageView) view.findViewById(R.id.answer_check2),
                (ImageView) view.findViewById(R.id.answer_check3),
                (ImageView) view.findViewById(R.id.answer_check4)
        };

        int index = 0;
        for (TaskInfo.ExercisesBean.ChoicesBean choice : currentExercise.choices) {
            if (index >= items.length) {
                break;
            }
            if (choice.correct) {
                answerView = items[index];
                correctCheck = checks[index];
            }
            items[index].setVisibility(View.VISIBLE);
            // A cached local file is used when present; otherwise the image is fetched from the
            // content URL.
            File img = FileUtils.getCachedFile(this, choice.content);
            Logger2.error("url : " + choice.content);
            if (img.exists()) {
                Logger2.error("load file : " + img.getAbsolutePath());
                Logger2.error("file size : " + img.length());
                items[index].setImageURI(Uri.fromFile(img));
            } else {
                RequestOptions options = new RequestOptions().m();
                Glide.with(this).load(choice.content).apply(options).into(items[index]);
            }
            items[index].setTag(choice);

            final int finalIndex = index;
            items[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameMode == 3) {
                        return;
                    }
                    if (System.currentTimeMillis() - timestamp < 100L) {
                        return;
                    }
                    timestamp = System.currentTimeMillis();
                    checkChoiceResult(items[finalIndex], checks[finalIndex]);
                }
            });
            index++;
        }
    }

    private void addImageSortAnswer() {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_answer, answerLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        answerLayout.addView(view, params);

        float guideline1 = 0.35f;
        if (currentExercise.destination_sequence.size() == 2) {
            guideline1 = 0.7f;
        }
        ConstraintSet constraints = new ConstraintSet();
        ConstraintLayout container = (ConstraintLayout) view;
        constraints.a(container);
        constraints.c(R.id.h_guideline1, guideline1);
        constraints.b(container);

        imageItems = new ImageItemView[4];
        imageItems[0] = (ImageItemView) view.findViewById(R.id.answer_item1);
        imageItems[1] = (ImageItemView) view.findViewById(R.id.answer_item2);
        imageItems[2] = (ImageItemView) view.findViewById(R.id.answer_item3);
        imageItems[3] = (ImageItemView) view.findViewById(R.id.answer_item4);

        TextItemView next = (TextItemView) view.findViewById(R.id.btn_next);
        next.setStyle(1);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (System.currentTimeMillis() - timestamp < 100L) {
                    return;
                }
                timestamp = System.currentTimeMillis();
                checkAnswer(false);
            }
        });

        // The shuffle reorders destination_sequence in place, so the on-screen order is random.
        // The correct position stays in each item's content.index.
        Collections.shuffle(currentExercise.destination_sequence);

        // The slot array has one slot per item in the whole sequence, while at most four views are
        // filled below.
        sortSlots = new TaskInfo.ExercisesBean.ContentBean[currentExercise.destination_sequence.size()];

        int index = 0;
        for (TaskInfo.ExercisesBean.ContentBean content : currentExercise.destination_sequence) {
            if (index >= imageItems.length) {
                break;
            }
            imageItems[index].setVisibility(View.VISIBLE);
            File img = FileUtils.getCachedFile(this, content.content);
            Logger2.error("url : " + content.content);
            if (img.exists()) {
                Logger2.error("load file : " + img.getAbsolutePath());
                Logger2.error("file size : " + img.length());
                imageItems[index].setImageURI(Uri.fromFile(img));
            } else {
                RequestOptions options = new RequestOptions().m();
                Glide.with(this).load(content.content).apply(options).into(imageItems[index]);
            }

            imageItems[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortItemClicked(v, content);
                }
            });
            index++;
        }
    }

    /**
     * Ignores taps while gameMode is 3 and taps within 100 ms of the last accepted tap. timestamp
     * is one shared field, so a tap on any debounced control blocks all the others for that
     * window. The click sound plays before the busy check, so a tap while busy still makes a sound
     * but changes nothing.
     */
    private void onSortItemClicked(View v, TaskInfo.ExercisesBean.ContentBean content) {
        if (gameMode == 3) {
            return;
        }
        if (System.currentTimeMillis() - timestamp < 100L) {
            return;
        }
        timestamp = System.currentTimeMillis();

        playSoundDefault(0);

        if (busy) {
            return;
        }

        Stateful state = (Stateful) v;

        // State 4 marks an item as placed in a slot and state 0 as free; a second tap on a placed
        // item takes it out. Each branch below reads the state again before toggling it, so the
        // toggle happens once for every one of contentView, scoreTexts and imageChoiceChecks that
        // is non-null.
        if (contentView != null) {
            if (state.getState() == 4) {
                state.setState(0);
                toggleSortAnswer(content, false);
            } else {
                state.setState(4);
                toggleSortAnswer(content, true);
            }
            fillSourceText();
        }

        if (scoreTexts != null) {
            if (state.getState() == 4) {
                state.setState(0);
                // placeSortAnswer writes at the answerIndex found after the previous tap, so
                // findEmptySlot must run after it to aim the next tap at the new first hole.
                placeSortAnswer(content, false);
            } else {
                state.setState(4);
                placeSortAnswer(content, true);
            }
            findEmptySlot();
            refreshTextChoiceState();
        }
        if (imageChoiceChecks != null) {
            if (state.getState() == 4) {
                state.setState(0);
                placeSortAnswer(content, false);
            } else {
                state.setState(4);
                placeSortAnswer(content, true);
            }
            findEmptySlot();
            refreshImageSort();
        }

    }

    /**
     * Points answerIndex at the first null slot. When every slot is full, answerIndex keeps its
     * old value, so the next placement overwrites that slot. For example, with slots [A, B, C] and
     * answerIndex 2, a tap on D gives [A, B, D].
     */
    private void findEmptySlot() {
        for (int i = 0; i < sortSlots.length; i++) {
            if (sortSlots[i] == null) {
                answerIndex = i;
                break;
            }
        }
    }

    /**
     * Slots are compared by reference, not by equals. When placing, content goes to answerIndex
     * and is removed from any other slot, so it never sits in two slots. Whatever was at
     * answerIndex before is replaced.
     */
    private void placeSortAnswer(TaskInfo.ExercisesBean.ContentBean content, boolean checked) {
        if (sortSlots == null) {
            return;
        }

        if (checked) {
            for (int i = 0; i < sortSlots.length; i++) {
                if (i == answerIndex) {
                    sortSlots[i] = content;
                } else if (sortSlots[i] == content) {
                    sortSlots[i] = null;
                }
            }
        } else {
            for (int i = 0; i < sortSlots.length; i++) {
                if (sortSlots[i] == content) {
                    sortSlots[i] = null;
                }
            }
        }
    }

    /**
     * Fills the first hole or clears the first slot holding content, and leaves other slots where
     * they are. For example, [A, B, C] with B removed becomes [A, null, C], and adding D then
     * gives [A, D, C].
     */
    private void toggleSortAnswer(TaskInfo.ExercisesBean.ContentBean content, boolean checked) {
        if (sortSlots == null) {
            return;
        }
        for (int i = 0; i < sortSlots.length; i++) {
            if (checked && sortSlots[i] == null) {
                sortSlots[i] = content;
                break;
            } else if (!checked && sortSlots[i] == content) {
                sortSlots[i] = null;
                break;
            }
        }
    }

    /**
     * Puts each item at its own content.index, which is its position in the correct order. Every
     * index must be unique and lie in 0 to size-1. An index out of range throws, and a repeated
     * index overwrites a slot and leaves another slot null.
     */
    private void resetSortAnswers() {
        for (int i = 0; i < currentExercise.destination_sequence.size(); i++) {
            TaskInfo.ExercisesBean.ContentBean content = currentExercise.destination_sequence.get(i);
            sortSlots[content.index] = content;
        }
        if (contentView != null) {
            // Marks every item view as placed, including those hidden because the sequence is
            // shorter than the layout.
            for (TextItemView item : textItems) {
                item.setState(4);
            }
            fillSourceText();
        }

        if (scoreTexts != null) {
            for (TextItemView item : textItems) {
                item.setState(4);
            }
            refreshTextChoiceState();
        }
        if (imageChoiceChecks != null) {
            for (ImageItemView imageItem : imageItems) {
                imageItem.setState(4);
            }
            refreshImageSort();
        }
    }

    private void addTextSortAnswer(final boolean autoShow) {
        TextItemView next;
        // More than four items use the eight-button layout; four or fewer use the four-button
        // layout, with guidelines set by the item count.
        if (currentExercise.destination_sequence.size() > 4) {
            View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_sort_answer, answerLayout, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.gravity = Gravity.CENTER;
            answerLayout.addView(view, params);

            textItems = new TextItemView[8];
            textItems[0] = (TextItemView) view.findViewById(R.id.answer_item1);
            textItems[1] = (TextItemView) view.findViewById(R.id.answer_item2);
            textItems[2] = (TextItemView) view.findViewById(R.id.answer_item3);
            textItems[3] = (TextItemView) view.findViewById(R.id.answer_item4);
            textItems[4] = (TextItemView) view.findViewById(R.id.answer_item5);
            textItems[5] = (TextItemView) view.findViewById(R.id.answer_item6);
            textItems[6] = (TextItemView) view.findViewById(R.id.answer_item7);
            textItems[7] = (TextItemView) view.findViewById(R.id.answer_item8);
            next = (TextItemView) view.findViewById(R.id.btn_next);
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_answer, answerLayout, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            params.gravity = Gravity.CENTER;
            answerLayout.addView(view, params);

            float guideline1 = 0.02f;
            float guideline2 = 0.98f;
            if (currentExercise.destination_sequence.size() == 2) {
                guideline1 = 0.1f;
                guideline2 = 0.85f;
            } else if (currentExercise.destination_sequence.size() == 3) {
                guideline1 = 0.05f;
                guideline2 = 0.9f;
            }
            ConstraintSet constraints = new ConstraintSet();
            ConstraintLayout container = (ConstraintLayout) view;
            constraints.a(container);
            constraints.c(R.id.h_guideline1, guideline1);
            constraints.c(R.id.h_guideline2, guideline2);
            constraints.b(container);

            textItems = new TextItemView[4];
            textItems[0] = (TextItemView) view.findViewById(R.id.answer_item1);
            textItems[1] = (TextItemView) view.findViewById(R.id.answer_item2);
            textItems[2] = (TextItemView) view.findViewById(R.id.answer_item3);
            textItems[3] = (TextItemView) view.findViewById(R.id.answer_item4);
            next = (TextItemView) view.findViewById(R.id.btn_next);
        }

        next.setVisibility(View.VISIBLE);
        next.setStyle(1);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (System.currentTimeMillis() - timestamp < 100L) {
                    return;
                }
                timestamp = System.currentTimeMillis();
                checkAnswer(autoShow);
            }
        });

        // Shuffles in place. The correct order is recovered from content.index, not from list
        // order.
        Collections.shuffle(currentExercise.destination_sequence);

        int index = 0;
        // The slot array is sized to the whole sequence. Items past textItems.length get a slot
        // but no view.
        sortSlots = new TaskInfo.ExercisesBean.ContentBean[currentExercise.destination_sequence.size()];
        for (final TaskInfo.ExercisesBean.ContentBean content : currentExercise.destination_sequence) {
            if (index >= textItems.length) {
                break;
            }
            textItems[index].setVisibility(View.VISIBLE);
            textItems[index].setTypeface(typeface);
            textItems[index].setText(content.content);
            textItems[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortItemClicked(v, content);
                }
            });
            index++;
        }

    }

    private void addKeyboard() {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_keyboard, answerLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER;
        answerLayout.addView(view, params);

        final TextItemView[] items = {
                (TextItemView) view.findViewById(R.id.kb_item1),
                (TextItemView) view.findViewById(R.id.kb_item2),
                (TextItemView) view.findViewById(R.id.kb_item3),
                (TextItemView) view.findViewById(R.id.kb_item4),
                (TextItemView) view.findViewById(R.id.kb_item5),
                (TextItemView) view.findViewById(R.id.kb_item6),
                (TextItemView) view.findViewById(R.id.kb_item7),
                (TextItemView) view.findViewById(R.id.kb_item8),
                (TextItemView) view.findViewById(R.id.kb_item9),
                (TextItemView) view.findViewById(R.id.kb_item10),
                (TextItemView) view.findViewById(R.id.kb_item11),
                (TextItemView) view.findViewById(R.id.kb_item12),
                (TextItemView) view.findViewById(R.id.kb_item13),
                (TextItemView) view.findViewById(R.id.kb_item14),
                (TextItemView) view.findViewById(R.id.kb_item15),
        };

        CheckImageItemView caseConversion = (CheckImageItemView) view.findViewById(R.id.kb_item16);
        TextItemView space = (TextItemView) view.findViewById(R.id.kb_item17);
        ImageItemView delete = (ImageItemView) view.findViewById(R.id.kb_item18);
        TextItemView submit = (TextItemView) view.findViewById(R.id.kb_item19);

        submit.setStyle(1);

        // The tiles are built once. Case toggles reuse the same list and only change how each
        // letter is shown.
        final List<Character> chars = GameUtils.buildLetterTiles(currentExercise.answer);
        bindKeyboardKeys(chars, items, false);
        // The case toggle checks only busy, not gameMode. It rebinds every key so later taps type
        // in the new case.
        caseConversion.setOnCheckedChangeListener(new CheckImageItemView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckImageItemView view, boolean checked) {
                if (busy) {
                    return;
                }
                playSoundDefault(0);
                bindKeyboardKeys(chars, items, checked);
            }
        });
        // Space and delete are blocked while busy but are not debounced. Submit is debounced but
        // has no busy check.
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (busy) {
                    return;
                }
                playSoundDefault(0);
                inputView.typeChar(' ');
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameMode == 3) {
                    return;
                }
                if (busy) {
                    return;
                }
                playSoundDefault(0);
                inputView.delete();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (System.currentTimeMillis() - timestamp < 100L) {
                    return;
                }
                timestamp = System.currentTimeMillis();
                checkInputResult();
            }
        });
    }

    /**
     * chars must hold at least items.length (15) entries, or get(i) throws. Each call replaces the
     * listeners, so every key types the character it currently shows.
     */
    private void bindKeyboardKeys(List<Character> chars, TextItemView[] items, boolean upperCase) {
        for (int i = 0; i < items.length; i++) {
            final char c = upperCase ? Character.toUpperCase(chars.get(i)) : chars.get(i);
            items[i].setText(String.valueOf(c));
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameMode == 3) {
                        return;
                    }
                    if (busy) {
                        return;
                    }
                    playSoundDefault(0);
                    inputView.typeChar(c);
                }
            });
        }
    }


}
