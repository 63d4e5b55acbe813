/*
 * Lists the chat rooms of the user stored in the local SQLite database and lets that user open,
 * delete, search for or create rooms through the shared ChatRepository. onCreate first makes sure
 * the stored user's JSON meta carries a user id, generating and saving a random UUID when it is
 * missing, because every repository call is keyed by that id. The room list and its adapter are
 * handed to findChatRoom, and the listener it returns is detached in onDestroy. Swiping deletes a
 * room, tapping opens MessageActivity, and the search box autocompletes room names before calling
 * createOrGetChatRoom.
 */
package com.garretia.teo.baby;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.common.collect.Lists;
import com.google.firebase.database.ChildEventListener;
import com.google.gson.Gson;
import com.garretia.teo.baby.repository.ChatRepository;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.mapper.UserMetaMapper;
import com.garretia.teo.baby.repository.model.ChatMember;
import com.garretia.teo.baby.repository.model.ChatRoom;
import com.garretia.teo.baby.widget.ChatAdapter;
import com.garretia.teo.baby.widget.ChatList;

import java.util.ArrayList;
import java.util.UUID;

public class SimpleChatMainActivity extends AppCompatActivity {

    private TimerSQLiteHandler sqLiteHandler;
    private ImageView backBtn;
    private ImageView searchBtn;
    private AutoCompleteTextView chatNameText;
    private SwipeMenuListView listView;
    private ArrayList<ChatList> chatRooms;
    private ChatList data;
    private ChatRepository chatRepository;
    private ChildEventListener chatRoomListener;
    private ChatAdapter listAdapter;

    private UserMapper user;
    private UserMetaMapper userMetaMapper = null;
    private static Gson gson = new Gson();

    /**
     * Builds the single swipe action each row gets, so index 0 in the menu click listener below is
     * always this delete item.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F45557")));
            deleteItem.setWidth(150);
            deleteItem.setTitle("x");
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setTitleSize(15);
            menu.addMenuItem(deleteItem);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_chat_main);

        // One ChatRepository instance, obtained through getInstance, serves the room list, the
        // autocomplete names, room creation and listener removal.
        chatRepository = ChatRepository.getInstance();

        /**
         * 로컬 DB에서 유저정보를 가져온다
         */
        sqLiteHandler = TimerSQLiteHandler.open(getApplicationContext());
        user = sqLiteHandler.findUserOne();
        // With no stored user the screen closes before any view or listener is set up; onDestroy
        // still runs afterwards, which is why it checks the listener for null.
        if(user == null) {
            finish();
            return;
        } else {
            // The meta string is UserMetaMapper serialized with Gson. A new id is written back
            // through updateUser so later launches reuse the same id and therefore see the same
            // rooms.
            String existUserMeta = user.getMeta();
            if(existUserMeta == null) {
                userMetaMapper = new UserMetaMapper();
                userMetaMapper.setUserId(UUID.randomUUID().toString());
                user.setMeta(gson.toJson(userMetaMapper));

                sqLiteHandler.updateUser(user);
            } else {
                userMetaMapper = gson.fromJson(existUserMeta, UserMetaMapper.class);
                // Covers meta JSON that exists but has no usable userId, such as an empty string,
                // so both paths end with a non-empty id.
                if(userMetaMapper.getUserId() == null || userMetaMapper.getUserId().isEmpty()) {
                    userMetaMapper.setUserId(UUID.randomUUID().toString());
                    user.setMeta(gson.toJson(userMetaMapper));

                    sqLiteHandler.updateUser(user);
                }
            }
        }

        listView = (SwipeMenuListView) findViewById(R.id.listview);

        // chatRooms backs listAdapter and is also passed to findChatRoom, so list positions in the
        // click handlers below are positions in this same list.
        chatRooms = Lists.newArrayList();

        listAdapter = new ChatAdapter(this, chatRooms);

        //추가된 채팅방 리스트 업데이트
        chatRoomListener = chatRepository.findChatRoom(userMetaMapper.getUserId(), chatRooms, listAdapter);

        listView.setAdapter(listAdapter);

        listView.setMenuCreator(creator);

        //list click event
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SimpleChatMainActivity.this, MessageActivity.class);
                // The row position indexes chatRooms directly, and only the room id is passed on,
                // under the key "chatId".
                ChatList chatList = chatRooms.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("chatId", chatList.getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0 exists, because the creator adds a single item.
                switch (index) {
                    case 0:
                        ChatList selectedItem = chatRooms.get(position);
                        // The remote removal is keyed by this user's id, and the row is then
                        // removed locally at once and the adapter notified.
                        chatRepository.removeChatRoom(userMetaMapper.getUserId(), selectedItem.getId());
                        Toast.makeText(SimpleChatMainActivity.this, "Deleted!", Toast.LENGTH_SHORT).show();

                        //삭제된 채팅방 리스트 업데이트
                        chatRooms.remove(position);
                        listAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });

        //chatName에 자동 완성기능 부여
        chatNameText = (AutoCompleteTextView) findViewById(R.id.chatName);
        // The adapter starts with no entries and is passed to findAllChatRoom before being
        // attached to the text field.
        ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(this, R.layout.chat_toolbar_autocomplete_text, R.id.chatName);
        chatRepository.findAllChatRoom(autoCompleteAdapter);
        chatNameText.setAdapter(autoCompleteAdapter);

        backBtn = (ImageView) findViewById(R.id.backBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchBtn = (ImageView) findViewById(R.id.searchBtn);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text does nothing. Otherwise the room name and a member built from the
                // generated user id and the stored user name go to createOrGetChatRoom, with this
                // activity as its context.
                String name = chatNameText.getText().toString();
                if(!name.isEmpty()) {
                    ChatRoom chatRoom = new ChatRoom();
                    chatRoom.setChatName(name);

                    ChatMember chatMember = new ChatMember();
                    chatMember.setUserId(userMetaMapper.getUserId());
                    chatMember.setUserName(user.getName());

                    chatRepository.createOrGetChatRoom(chatRoom, chatMember, SimpleChatMainActivity.this);
                }
            }
        });

    }

    /**
     * The room list listener holds this screen's list and adapter, so it goes with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null when onCreate returned early for a missing user, and userMetaMapper
        // is then null too, so the guard also keeps that field from being dereferenced.
        if (chatRoomListener != null) {
            chatRepository.removeChatRoomListener(userMetaMapper.getUserId(), chatRoomListener);
        }
    }
}
