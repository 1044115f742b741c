package com.telrerex.telrerex.model.conversation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.Contact;
import com.telrerex.telrerex.DemoHelper;
import com.telrerex.telrerex.R;
import com.telrerex.telrerex.db.DemoDBManager;
import com.telrerex.telrerex.util.Constant;
import com.telrerex.telrerex.util.ReciverAction;
import com.telrerex.telrerex.widget.CommonAdapter;
import com.telrerex.telrerex.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面: the conversation with the user named by extra Constant.EXTRA_USER_ID.
 */
public class ChatActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView mIvBack;//头部返回图片
    private TextView mTvTitle;//头部标题
    private ListView mListView;//消息列表
    private EditText mEtInput;//输入框
    private Button mBtnSend;//发送

    private String mToChatUsername;
    private EMConversation mConversation;
    private List<EMMessage> mMessages = new ArrayList<>();
    private CommonAdapter<EMMessage> mAdapter;
    private String mPeerName;//对方名称
    private String mMyName;//自己名称
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Messages for the open conversation show at once and count as read.
     */
    private EMMessageListener mMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(final List<EMMessage> messages) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onMessagesArrived(messages);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMessagesArrived(messages);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mToChatUsername = getIntent().getStringExtra(Constant.EXTRA_USER_ID);
        mConversation = EMClient.getInstance().chatManager().getConversation(mToChatUsername);

        mIvBack = (ImageView) findViewById(R.id.header_iv_left);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mListView = (ListView) findViewById(R.id.chat_list);
        mEtInput = (EditText) findViewById(R.id.chat_et_input);
        mBtnSend = (Button) findViewById(R.id.chat_btn_send);

        mAdapter = new CommonAdapter<EMMessage>(this, mMessages, R.layout.item_chat_message) {
            @Override
            public void convert(ViewHolder holder, EMMessage message, int position) {
                holder.setText(R.id.chat_item_name, message.direct() == EMMessage.Direct.RECEIVE ? mPeerName : mMyName);
                holder.setText(R.id.chat_item_content, message.getBody().getMessage());
            }
        };
        mListView.setAdapter(mAdapter);

        mIvBack.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        refreshAndMarkRead();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_iv_left://返回
                finish();
                break;
            case R.id.chat_btn_send://发送
                sendTextMessage();
                break;
        }
    }

    private void sendTextMessage() {
        String content = mEtInput.getText().toString().trim();
        if (content.length() == 0) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, mToChatUsername);
        EMClient.getInstance().chatManager().sendMessage(message);
        mEtInput.setText("");
        refresh();
    }

    private void onMessagesArrived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            if (mToChatUsername != null && mToChatUsername.equals(message.getFrom())) {
                refreshAndMarkRead();
                return;
            }
        }
    }

    /**
     * Shows every message of the conversation, marks them read and tells the unread receivers.
     */
    private void refreshAndMarkRead() {
        mConversation.markAllMessagesAsRead();
        refresh();
        Intent intent = new Intent(ReciverAction.UNREAD_CHANGED_ACTION);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void refresh() {
        mPeerName = getDisplayName(mToChatUsername);
        String me = DemoHelper.getInstance().getCurrentUserName();
        mMyName = TextUtils.isEmpty(me) ? getString(R.string.chat_me) : getDisplayName(me);
        mTvTitle.setText(mPeerName);
        mMessages.clear();
        mMessages.addAll(mConversation.getAllMessages());
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mMessages.size() - 1);
    }

    /**
     * The stored contact's nickname, else the id itself.
     */
    private String getDisplayName(String username) {
        Contact contact = DemoDBManager.getInstance().getContact(username);
        if (contact != null && !TextUtils.isEmpty(contact.getmNickName()) && !contact.getmNickName().equals("null")) {
            return contact.getmNickName();
        }
        return username;
    }
}
