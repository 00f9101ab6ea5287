// Stand-in for RtSdk of the Gensee live SDK (com.gensee.*, not served by any registry). The live-streaming
// engine and its servers are not rebuilt: this room lives on the device, with the joining user alone in it.
package com.gensee.room;

import com.gensee.callback.IChatCallBack;
import com.gensee.entity.ChatMsg;
import com.gensee.qa.QaAnswer;
import com.gensee.qa.QaQuestion;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A live room joined as one user. Public chat is kept in the room's history; questions and answers are kept as
 * the room's Q&A list and handed to the Q&A listener after each change; the document view is the one the
 * room draws into.
 */
public class RtSdk {
    /** Told of the room's Q&A list after each change. */
    public interface OnQaListener {
        void onQaChanged(ArrayList<QaQuestion> questions);
    }

    private final UserInfo self;
    private final List<ChatMsg> chatHistory = new ArrayList<>();
    private final ArrayList<QaQuestion> questions = new ArrayList<>();
    private IChatCallBack chatCallback;
    private OnQaListener qaListener;
    private GSDocViewGx docView;

    public RtSdk(UserInfo self) {
        this.self = self;
    }

    public void setChatCallback(IChatCallBack chatCallback) {
        this.chatCallback = chatCallback;
        if (chatCallback != null) chatCallback.onChatJoinConfirm(true);
    }

    public void setQaListener(OnQaListener qaListener) {
        this.qaListener = qaListener;
    }

    public UserInfo getSelfUserInfo() {
        return self;
    }

    /** Sends a message to everyone in the room; the sender does not get its own message back. */
    public boolean chatWithPublic(ChatMsg msg, OnTaskRet ret) {
        msg.setSender(self.getId(), self.getName(), self.getRole(), chatHistory.size() + 1);
        chatHistory.add(msg);
        if (ret != null) ret.onTaskRet(true, 0, msg.getId());
        return true;
    }

    public List<ChatMsg> getChatHistory() {
        return chatHistory;
    }

    public boolean qaAddQuestion(String content, OnTaskRet ret) {
        QaQuestion question = new QaQuestion(UUID.randomUUID().toString(), content, self.getName(), self.getId());
        questions.add(question);
        qaChanged();
        if (ret != null) ret.onTaskRet(true, 0, question.getStrQuestionId());
        return true;
    }

    /** Answers the question of that id; an unknown id fails. */
    public boolean qaAddAnswer(String questionId, String content, OnTaskRet ret) {
        for (QaQuestion question : questions) {
            if (question.getStrQuestionId().equals(questionId)) {
                question.getQaAnswerList().add(new QaAnswer(content, self.getName()));
                qaChanged();
                if (ret != null) ret.onTaskRet(true, 0, questionId);
                return true;
            }
        }
        if (ret != null) ret.onTaskRet(false, -1, questionId);
        return false;
    }

    public ArrayList<QaQuestion> getQuestions() {
        return questions;
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        this.docView = docView;
    }

    public GSDocViewGx getGSDocViewGx() {
        return docView;
    }

    private void qaChanged() {
        if (qaListener != null) qaListener.onQaChanged(questions);
    }
}
