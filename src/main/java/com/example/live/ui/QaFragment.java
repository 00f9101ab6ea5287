/*
 * Shows the Q&A list of a live session and sends new entries from the input field. When the
 * hosting activity is LaunchLiveActivity the user answers a question picked from the list;
 * otherwise the user asks new questions. The host activity hands over the list through
 * setQuestions, which posts a delayed message to the handler; the handler refreshes the adapter
 * and switches between the list and the empty view. Item clicks set selectedPosition and the hint,
 * and onClick reads that state when sending, then resets it.
 */
package com.example.live.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.live.R;
import com.example.live.LaunchLiveActivity;
import com.example.live.WatchLiveActivity;
import com.gensee.qa.QaAnswer;
import com.gensee.qa.QaQuestion;
import com.gensee.room.RtSdk;
import com.gensee.taskret.OnTaskRet;
import com.jalrorix.commonlib.activity.BaseActivity;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves both the send button and the input field, which are told apart by view id.
 */
public class QaFragment extends Fragment implements View.OnClickListener{

    private EditText inputEdit;
    private Button sendButton;
    /**
     * Set in onCreateView from the context; used for toasts and for the input-method and
     * application services.
     */
    private BaseActivity activity;
    /**
     * Taken from the hosting activity; sends answers or questions, and supplies the current user's
     * id when rows are bound.
     */
    private RtSdk rtSdk;
    /**
     * True only when hosted by LaunchLiveActivity; picks answer mode over question mode throughout
     * the fragment.
     */
    private boolean isLiveLaunch;

    /**
     * Holds the exact list reference passed to setQuestions and stays null until the first call;
     * the adapter, item clicks and sending all index into it.
     */
    private ArrayList<QaQuestion> questions;  //问题列表
    private ListView listView;
    private TextView emptyView;

    /**
     * -1 means no question is picked. Only item clicks in answer mode set it, and every successful
     * send puts it back to -1.
     */
    private int selectedPosition = -1; //选中问题列表位置
    private QuestionAdapter adapter;

    public static QaFragment newInstance() {
        return new QaFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The host must be a BaseActivity. Any host that is not LaunchLiveActivity is cast to
        // WatchLiveActivity, so another activity type fails here with a ClassCastException.
        activity = (BaseActivity) getContext();
        if (getContext() instanceof LaunchLiveActivity) {
            isLiveLaunch = true;
            rtSdk = ((LaunchLiveActivity) getContext()).getRtSdk();
        } else {
            isLiveLaunch = false;
            rtSdk = ((WatchLiveActivity) getContext()).getRtSdk();
        }
        View root = inflater.inflate(R.layout.fragment_qa, container,
                false);
        inputEdit = (EditText) root.findViewById(R.id.et_qa_msg);
        sendButton = (Button) root.findViewById(R.id.sendQaBtn);
        listView = (ListView) root.findViewById(R.id.lvQa);
        emptyView = (TextView) root.findViewById(R.id.tvNoQa);

        bindListeners();
        initAdapter();
        return root;
    }

    private void initAdapter() {
        if (activity instanceof LaunchLiveActivity) {
            // In answer mode the hint asks the user to tap a question first; onClick restores the
            // same hint after each send.
            inputEdit.setHint("点击需要回复的问题进行回复");
        }
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
    }

    public void clearInputFocus() {
        if (inputEdit != null) {
            inputEdit.clearFocus();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Posts the refresh message at once, so a list delivered while the fragment was not shown
        // is drawn on resume.
        handler.sendEmptyMessage(1);
    }

    private void bindListeners() {
        sendButton.setOnClickListener(this);

        // Gaining focus shows the keyboard and losing it hides the keyboard, so clearInputFocus
        // also dismisses the keyboard.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("QaFragment : ", hasFocus + ", View = " + v);
                InputMethodManager manager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!hasFocus) {
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏
                } else {
                    manager.showSoftInput(v, 0);
                }
            }
        });
        // Taps on the field go to the et_qa_msg branch of onClick, which decides whether the field
        // may take focus.
        inputEdit.setOnClickListener(this);

        inputEdit.clearFocus();
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only restyles the button to match whether any text is present; the button stays
                // clickable, and onClick makes the real checks.
                if (!TextUtils.isEmpty(s)) {
                    sendButton.setBackgroundResource(R.drawable.btn_send_ennabled);
                    sendButton.setTextColor(Color.WHITE);
                } else {
                    sendButton.setBackgroundResource(R.drawable.btn_send_disabled);
                    sendButton.setTextColor(Color.parseColor("#999999"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In answer mode a tap picks a question. Tapping the question that is already
                // picked does nothing, so text typed for it is kept.
                if (isLiveLaunch) {
                    if (questions != null && selectedPosition != position) {
                        clearInputFocus();
                        selectedPosition = position;
                        // Typed text is cleared and the hint names the question's owner and
                        // content. Focusability is then turned back on, because onClick or a send
                        // may have turned it off.
                        inputEdit.setText("");
                        QaQuestion qaQuestion = questions.get(position);
                        inputEdit.setHint("回复" + qaQuestion.getStrQuestionOwnerName() + "的问题：" +
                                qaQuestion.getStrQuestionContent());
                        inputEdit.setFocusable(true);
                        inputEdit.setFocusableInTouchMode(true);
                        inputEdit.requestFocus();
                    }
                } else {
                    // In question mode a list tap only drops focus, which hides the keyboard.
                    clearInputFocus();
                }
            }
        });
    }

    /**
     * Debounces refreshes: any pending message 1 is removed and a new one is posted 100 ms later.
     * For example, three calls 30 ms apart cause one refresh, 100 ms after the last call.
     */
    public void setQuestions(ArrayList<QaQuestion> questions) {
        this.questions = questions;
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * A Handler built with no Looper binds to the Looper of the thread that constructs the
     * fragment, so handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The adapter is notified every time, but the list and empty views swap only while
                // the fragment is visible; onResume sends the message again to cover the hidden
                // case.
                if (isVisible()) {
                    if (questions == null || questions.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.sendQaBtn) {
            // Checks run in order: in answer mode a list and a picked question are needed; then
            // the text must not be blank; then it must not be too long.
            if (isLiveLaunch && questions == null) {
                activity.toast("当前无可回复问题");
                return;
            } else if (selectedPosition == -1 && isLiveLaunch) {
                activity.toast("请选择你要回复的问题");
                return;
            }
            String content = inputEdit.getText().toString();
            // Text made only of whitespace is rejected, and the field is cleared.
            if (TextUtils.isEmpty(content.trim())) {
                Toast.makeText(activity.getApplicationContext(), "不能发送空白消息", Toast.LENGTH_SHORT).show();
                inputEdit.setText("");
                return;
            }
            // Counts characters of the untrimmed text, spaces included: 50 characters pass and 51
            // are rejected.
            if (content.length() > 50) {
                Toast.makeText(activity.getApplicationContext(), "最多输入50个汉字", Toast.LENGTH_SHORT).show();
                return;
            }
            // An answer is attached to the picked question by its id with no callback. A question
            // is posted with a callback that only logs the outcome.
            if (isLiveLaunch) {
                rtSdk.qaAddAnswer(questions.get(selectedPosition)
                        .getStrQuestionId(), content, null);
            } else {
                rtSdk.qaAddQuestion(content, new OnTaskRet() {

                    @Override
                    public void onTaskRet(boolean success, int code, String text) {
                        Log.i("TAG", "QaFragment onTaskRet() success = " + success
                                + ",code = " + code + ", text = " + text);
                    }
                });
            }
            // Scrolls to the last row of the current list; the sent entry appears only after a
            // later setQuestions call.
            if (questions != null) {
                listView.setSelection(questions.size() - 1);
            }
            inputEdit.setText("");
            if (isLiveLaunch) {
                inputEdit.setHint("点击需要回复的问题进行回复");
            }
            // Making the field unfocusable means the next tap goes through onClick's checks.
            // Resetting selectedPosition makes the user pick a question again.
            inputEdit.setFocusable(false);
            clearInputFocus();
            selectedPosition = -1;
        } else if (v.getId() == R.id.et_qa_msg) {
            // In answer mode the field takes focus only once a list exists and a question is
            // picked; otherwise it shows a toast and stays unfocusable.
            if (isLiveLaunch) {
                if (questions == null) {
                    activity.toast("当前无可回复问题");
                    inputEdit.setFocusable(false);
                } else if (selectedPosition == -1) {
                    activity.toast("请选择你要回复的问题");
                    inputEdit.setFocusable(false);
                } else {
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                }
            } else {
                inputEdit.setFocusable(true);
                inputEdit.setFocusableInTouchMode(true);
                inputEdit.requestFocus();
            }
        }
    }

    /**
     * Reads the outer questions field on every call. getItem and getItemId return null and 0, so
     * callers index questions by position instead.
     */
    private class QuestionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return questions == null ? 0 : questions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its holder stored in the tag only when no recycled view is
            // given; recycled rows reuse the stored holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R
                                .layout.item_qa_view, parent, false);
                holder.questionLayout = (LinearLayout) convertView.findViewById
                        (R.id.ll_item_question);

                holder.questionView = (TextView) convertView.findViewById
                        (R.id.tv_question);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (questions != null) {
                QaQuestion qaQuestion = questions.get(position);
                SimplifySpanBuild spanBuilder = new SimplifySpanBuild(getContext(), holder.questionView);
                // The label reads "我" when the question's owner id equals the current user's id,
                // and the owner's name otherwise. It is set at 13sp in the question colour,
                // followed by the plain question text.
                spanBuilder.append(new SpecialTextUnit((qaQuestion.getLlQuestionOwnerId() ==
                        rtSdk.getSelfUserInfo().getId() ? "我" : qaQuestion.getStrQuestionOwnerName()) + "的提问：").setTextSize(13f).setTextColor(getResources().getColor(R.color.question_color)))
                        .append(qaQuestion.getStrQuestionContent());
                holder.questionView.setText(spanBuilder.build());


                List<QaAnswer> answers = qaQuestion.getQaAnswerList();
                // Answer rows are rebuilt on every bind and the container is cleared first,
                // because a recycled row may still hold another question's answers.
                holder.questionLayout.removeAllViews();
                for (QaAnswer qaAnswer : answers) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R
                            .layout.item_qa_view, parent, false);
                    TextView textView = (TextView) v.findViewById
                            (R.id.tv_question);
                    SimplifySpanBuild span = new SimplifySpanBuild(getContext(), textView);
                    // The label depends on the mode, not on who wrote the answer: in answer mode
                    // every answer is shown as the user's own reply, and in question mode as the
                    // teacher's reply.
                    String ownerName = isLiveLaunch ? "我的回复：" : "老师回复：";
                    span.append(new SpecialTextUnit(ownerName).setTextSize(13f).setTextColor(getResources().getColor(
                            R.color.theme_color))).append(qaAnswer.getStrAnswerContent());
                    textView.setText(span.build());
                    holder.questionLayout.addView(v);

                }
            }
            return convertView;
        }
    }

    /**
     * questionView shows the labelled question; questionLayout holds one inflated row per answer.
     */
    static class ViewHolder {
        TextView questionView;
        LinearLayout questionLayout;
    }
}
