package com.telrerex.telrerex.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.Contact;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.db.DemoDBManager;
import com.telrerex.telrerex.model.conversation.activities.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static List<EMMessage> messages() {
        return EMClient.getInstance().chatManager().getConversation("13800000001").getAllMessages();
    }

    @Test
    public void chatShowsPeerNicknameAndSendsTypedMessageOnly() {
        Contact peer = new Contact();
        peer.setmContactPhone("13800000001");
        peer.setmNickName("售后小王");
        DemoDBManager.getInstance().saveContactList(Collections.singletonList(peer));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", "13800000001");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("售后小王", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());

        Button send = (Button) activity.findViewById(R.id.chat_btn_send);
        EditText input = (EditText) activity.findViewById(R.id.chat_et_input);
        input.setText("   ");
        send.performClick();
        assertEquals(0, messages().size());

        input.setText("设备无法启动");
        send.performClick();
        List<EMMessage> messages = messages();
        assertEquals(1, messages.size());
        assertEquals("设备无法启动", messages.get(0).getBody().getMessage());
        assertEquals(EMMessage.Direct.SEND, messages.get(0).direct());
        assertEquals(1, ((ListView) activity.findViewById(R.id.chat_list)).getAdapter().getCount());
        assertEquals("", input.getText().toString());
    }
}
