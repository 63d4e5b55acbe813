/*
 * Opens the chat room named by the "chatId" extra, shows its messages and sends new ones. onCreate
 * reads the local user from SQLite, parses its meta JSON with Gson for the user id, and builds the
 * ChatMember used both to read and to send. It joins the room, then registers a message listener
 * that fills the message layout with the newest messageSize messages. Reaching the top of the
 * scroll view raises messageSize by 20 and asks for earlier messages; onDestroy detaches the
 * listener.
 */
package com.garretia.teo.baby;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.gson.Gson;
import com.garretia.teo.baby.listener.ChatScrollViewListener;
import com.garretia.teo.baby.repository.ChatRepository;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.mapper.UserMetaMapper;
import com.garretia.teo.baby.repository.model.ChatMember;
import com.garretia.teo.baby.widget.ChatScrollView;

public class MessageActivity extends AppCompatActivity implements ChatScrollViewListener {

    private ChatRepository chatRepository;
    private ChildEventListener messageListener;
    private ImageView backBtn;
    private ImageView sendBtn;
    private TextView messageText;
    private TextView chatNameText;
    /**
     * Identity of the local user in this room: id from the user meta and name from the user row.
     */
    private ChatMember chatMember = new ChatMember();
    private String chatId = null;
    private LinearLayout messageView;
    private ChatScrollView messageScrollView;
    /**
     * Count of messages asked for; each scroll to the top adds 20.
     */
    private int messageSize = 20;
    private TimerSQLiteHandler sqLiteHandler;
    private UserMapper user;
    private UserMetaMapper userMetaMapper;
    private static Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_main);

        Bundle extras = getIntent().getExtras();
        // Without extras nothing beyond the layout is set up, so back, send and loading stay
        // inactive.
        if(extras != null) {
            chatId = extras.getString("chatId");
            chatRepository = ChatRepository.getInstance();

            sqLiteHandler = TimerSQLiteHandler.open(getApplicationContext());
            user = sqLiteHandler.findUserOne();
            String metaJson = user.getMeta();
            // The meta is stored as JSON on the user row and must parse into UserMetaMapper for
            // the user id.
            userMetaMapper = gson.fromJson(metaJson, UserMetaMapper.class);
            chatMember.setUserId(userMetaMapper.getUserId());
            chatMember.setUserName(user.getName());

            chatNameText = (TextView) findViewById(R.id.chatName);
            // The repository receives the title view to fill in with the room's name.
            chatRepository.joinChatRoom(chatId, chatNameText);
            messageScrollView = (ChatScrollView) findViewById(R.id.messageScrollView);
            messageScrollView.setScrollViewListener(this);
            messageView = (LinearLayout) findViewById(R.id.messageView);
            // The returned listener is kept so onDestroy can detach it from the same chatId.
            messageListener = chatRepository.findMessage(chatId, chatMember, messageSize, messageView, messageScrollView, this);
            backBtn = (ImageView) findViewById(R.id.backBtn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            sendBtn = (ImageView) findViewById(R.id.sendBtn);
            messageText = (TextView) findViewById(R.id.messageText);
            // TYPE_NULL (no text input) keeps the keyboard closed until the field is tapped.
            // The tap then switches the field to plain text and forces the keyboard open.
            messageText.setInputType(InputType.TYPE_NULL);
            messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageText.setInputType(InputType.TYPE_CLASS_TEXT);
                    messageText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(messageText, InputMethodManager.SHOW_FORCED);
                }
            });
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String body = messageText.getText().toString();
                    // An empty body is not sent, but the field is cleared either way.
                    if (!body.isEmpty()) {
                        chatRepository.sendMessage(chatId, body, chatMember);
                    }
                    messageText.setText("");
                }
            });
        }
    }

    /**
     * The message listener holds this screen's views, so it goes with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageListener != null) {
            chatRepository.removeMessageListener(chatId, messageListener);
        }
    }

    @Override
    public void onScrollChanged(ChatScrollView scrollView, int x, int y, int oldx, int oldy) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // A scroll position of 0 is the top; the window grows 20 → 40 → 60 and the whole larger
        // window is asked for again each time.
        if (scrollView.getScrollY() == 0) {
            messageSize += 20;
            chatRepository.findPrevMessage(chatId, chatMember, messageSize, messageView, messageScrollView, this);
        }
    }
}
