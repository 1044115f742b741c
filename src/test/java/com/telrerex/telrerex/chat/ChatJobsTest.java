/*
 * Tests ChatActivity against the shared TestServer and the chat client, always in the conversation
 * with STAFF. setUp starts the server, which forgets any stored user, and clears the stored update
 * time. The first test logs in, waits until MainActivity has stored the STAFF contact in
 * DemoDBManager, then sends through the chat screen. The second delivers an incoming message and
 * follows MainActivity's unread badge. Counts are compared with a baseline taken at the start,
 * because messages() reads the conversation as it stands in the chat client, not a fixed list.
 */
package com.telrerex.telrerex.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.TestServer;
import com.telrerex.telrerex.db.DemoDBManager;
import com.telrerex.telrerex.model.conversation.activities.ChatActivity;
import com.telrerex.telrerex.model.home.activities.MainActivity;
import com.telrerex.telrerex.util.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Serves both as the conversation id and as the userId extra; it is the same number
     * HomeJobsTest expects for OUT_PHONE.
     */
    private static final String STAFF = "13800000002";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).clearUpdateTime();
    }

    private static ActivityController<ChatActivity> openChat() {
        // ChatActivity reads the peer from the userId extra, so this screen shows the conversation
        // that messages() reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", STAFF);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private static List<EMMessage> messages() {
        return EMClient.getInstance().chatManager().getConversation(STAFF).getAllMessages();
    }

    @Test
    public void contactsUpdateFillsStoreAndChatSendsTypedMessagesOnly() throws Exception {
        TestServer.login(TestServer.CUSTOMER);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for the contact row first lets the title assertion below see the contact's name.
        TestServer.waitFor(() -> DemoDBManager.getInstance().getContact(STAFF) != null);
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();
        assertEquals("备件客服", ((TextView) chat.findViewById(R.id.header_title)).getText().toString());

        // Baseline, because the conversation may already hold messages; the checks below look only
        // at what this test adds.
        int before = messages().size();
        EditText input = (EditText) chat.findViewById(R.id.chat_et_input);
        // Whitespace-only input: the send tap must add nothing, so the count stays at before.
        input.setText("   ");
        chat.findViewById(R.id.chat_btn_send).performClick();
        assertEquals(before, messages().size());
        input.setText("设备无法启动");
        chat.findViewById(R.id.chat_btn_send).performClick();
        List<EMMessage> messages = messages();
        // For example, with 4 earlier messages the new one is at index 4 and the list adapter has
        // 5 rows.
        assertEquals(before + 1, messages.size());
        assertEquals("设备无法启动", messages.get(before).getBody().getMessage());
        assertEquals(EMMessage.Direct.SEND, messages.get(before).direct());
        assertEquals(before + 1, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void incomingMessageRaisesUnreadBadgeUntilChatIsOpened() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.main_tv_unread_msg);
        // Baseline for the total unread count, so the badge is expected to read one more than
        // this.
        int unread = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        EMClient.getInstance().chatManager().deliverIncomingTextMessage(STAFF, "您的备件已发出");
        // The badge is updated through the main looper, so the test polls with waitFor instead of
        // checking at once.
        TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE
                && badge.getText().toString().equals(String.valueOf(unread + 1)));

        ActivityController<ChatActivity> controller = openChat();
        ListView list = (ListView) controller.get().findViewById(R.id.chat_list);
        // The last adapter row must be the delivered message, so the chat shows it as soon as it
        // opens.
        assertEquals("您的备件已发出", ((EMMessage) list.getAdapter().getItem(list.getCount() - 1)).getBody().getMessage());
        // Opening the chat must mark the conversation read. The badge then hides when nothing else
        // was unread, or falls back to the earlier count.
        TestServer.waitFor(() -> EMClient.getInstance().chatManager().getConversation(STAFF).getUnreadMsgCount() == 0
                && (unread == 0 ? badge.getVisibility() == View.GONE : badge.getText().toString().equals(String.valueOf(unread))));
        controller.pause().stop().destroy();
    }
}
