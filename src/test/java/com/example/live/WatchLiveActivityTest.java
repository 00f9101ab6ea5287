/*
 * Builds a viewer's live room from an InitParam placed in InitParamHolder before the activity
 * starts, then drives the chat and Q&A fragments through their own views. Each step checks both
 * the on-screen list and what the activity's RtSdk recorded. viewOf reaches a fragment's root view
 * by class, without relying on tags or containers.
 */
package com.example.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.live.ui.ChatFragment;
import com.example.live.ui.QaFragment;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A viewer's live room, joined with the parameters the web page's openLive leaves: a chat line sent and a question asked. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveActivityTest {

    /**
     * Returns the first fragment of the given class; if there is none it throws an AssertionError
     * naming the type, instead of a later null pointer.
     */
    private static View viewOf(WatchLiveActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void chatLineAndQuestionReachTheRoom() {
        // The intent carries only the presenter nick, so the room's parameters must be in the
        // holder before the activity is built.
        InitParam param = new InitParam();
        param.setDomain("live.example");
        param.setServiceType(ServiceType.TRAINING);
        param.setLiveId("room_1");
        param.setNickName("小明");
        param.setUserId(1000001001L);
        InitParamHolder.getInstance().setInitParam(param);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchLiveActivity.class).putExtra("presenter_nick", "王老师");
        WatchLiveActivity activity = Robolectric.buildActivity(WatchLiveActivity.class, intent).setup().get();
        // Runs the work posted during creation, so the fragments' views exist before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        View chat = viewOf(activity, ChatFragment.class);
        RecyclerView lines = chat.findViewById(R.id.chatRV);
        // The count taken before sending means lines already in the list do not affect the check.
        int before = lines.getAdapter().getItemCount();
        ((EditText) chat.findViewById(R.id.et_chat_msg)).setText("老师好");
        chat.findViewById(R.id.sendBtn).performClick();
        assertEquals(before + 1, lines.getAdapter().getItemCount());
        assertEquals("老师好", activity.getRtSdk().getChatHistory().get(0).getContent());
        // The sender id equals the userId set on the param, so the line went out as this viewer.
        assertEquals(1000001001L, activity.getRtSdk().getChatHistory().get(0).getSenderId());

        View qa = viewOf(activity, QaFragment.class);
        ((EditText) qa.findViewById(R.id.et_qa_msg)).setText("作业什么时候交？");
        qa.findViewById(R.id.sendQaBtn).performClick();
        // The question list is checked only after idling the main looper, whereas the chat count
        // above is checked straight after the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) qa.findViewById(R.id.lvQa)).getAdapter().getCount());
        assertEquals("作业什么时候交？", activity.getRtSdk().getQuestions().get(0).getStrQuestionContent());
    }
}
