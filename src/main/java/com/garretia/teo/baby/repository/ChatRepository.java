/*
 * Reads and writes chat data in Firebase Realtime Database and builds the message bubble views
 * shown on the chat screen. One lazily created instance holds references to four top-level nodes:
 * chatRooms for room records, chatMembers for the members of each room key, members for each
 * user's joined rooms keyed by room key, and messages for the message list of each room key. Rooms
 * are found or created by name, after which MessageActivity is started with the room key. Live
 * message and room-list listeners stay attached until the matching remove method gets the same key
 * and listener. Each incoming message becomes a view built by createMyMessage or
 * createOtherMessage, chosen by whether the sender id matches the given member.
 */
package com.garretia.teo.baby.repository;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.garretia.teo.baby.MessageActivity;
import com.garretia.teo.baby.R;
import com.garretia.teo.baby.repository.model.ChatMember;
import com.garretia.teo.baby.repository.model.ChatMessage;
import com.garretia.teo.baby.repository.model.ChatRoom;
import com.garretia.teo.baby.widget.ChatAdapter;
import com.garretia.teo.baby.widget.ChatList;
import com.garretia.teo.baby.widget.TextViewImmacBytes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChatRepository {

        /**
         * Shared instance, created on the first getInstance call and returned by every later one.
         */
        private static ChatRepository chatRepository;

        /**
         * References to the top-level nodes, made once when the instance is built; each method
         * goes down from them by room key or user id.
         */
        private FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        private DatabaseReference chatRoomsRef = firebaseDatabase.getReference().child("chatRooms");
        private DatabaseReference chatMembersRef = firebaseDatabase.getReference().child("chatMembers");
        private DatabaseReference membersRef = firebaseDatabase.getReference().child("members");
        private DatabaseReference messagesRef =  firebaseDatabase.getReference().child("messages");

        private ChatRepository() {

        }
        public static ChatRepository getInstance() {
            if (chatRepository == null) {
                chatRepository = new ChatRepository();
            }
            return chatRepository;
        }

    /**
     * Looks up rooms whose chatName equals the given room's name with a single read. If none
     * exists a new room is pushed under a generated key; otherwise the key of the first match is
     * used. Either way the member is written under chatMembers/key/userId, the room is copied
     * under members/userId/key, and MessageActivity is started. When the read is cancelled only a
     * short toast is shown and no activity starts.
     */
    public void createOrGetChatRoom(final ChatRoom chatRoom, final ChatMember chatMember , final Context context){

        chatRoomsRef.orderByChild("chatName").equalTo(chatRoom.getChatName()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final String chatKey;
                // exists() is false when the name query matched no room.
                if (!dataSnapshot.exists()) {
                    DatabaseReference newChatRoomRef =  chatRoomsRef.push();
                    chatKey = newChatRoomRef.getKey();
                    newChatRoomRef.setValue(chatRoom);
                }else {
                    // When several rooms share the name, the first child in the query result is
                    // joined.
                    chatKey = dataSnapshot.getChildren().iterator().next().getKey();
                }

                chatMembersRef.child(chatKey).child(chatMember.getUserId()).setValue(chatMember);

                // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own
                // time on write; findChatRoom orders a user's rooms by this endAt.
                chatRoom.setEndAt(ServerValue.TIMESTAMP);
                membersRef.child(chatMember.getUserId()).child(chatKey).setValue(chatRoom);

                // The given context must be able to start an activity; the room key goes in the
                // extras under the name chatId.
                Intent intent=new Intent(context,MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("chatId" ,chatKey);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(context, R.string.chat_room_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads chatRooms/chatKey once and shows its chatName in the TextView; a cancelled read leaves
     * the text unchanged.
     */
    public void joinChatRoom(final String chatKey , final TextView textView){
        chatRoomsRef.child(chatKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                String chatName = (String) ((HashMap) data.getValue()).get("chatName");
                textView.setText(chatName);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Pushes the message under messages/chatId with a generated push key; these keys sort in
     * creation order, which is why the readers can order messages with orderByKey.
     */
    public void sendMessage(String chatId , String message , ChatMember member){
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessage(message);
        chatMessage.setSendAt(ServerValue.TIMESTAMP);
        chatMessage.setUserId(member.getUserId());
        chatMessage.setUserName(member.getUserName());

        messagesRef.child(chatId).push().setValue(chatMessage);
    }

    public ChildEventListener findMessage(String chatId , final ChatMember member , int limit , final LinearLayout layout , final ScrollView messageScrollView , final Context context ){
         final DatabaseReference messageRef = messagesRef.child(chatId);
        // The listener fires once for each of the last limit messages, then for every later
        // message, and stays attached until removeMessageListener. Each call appends a bubble.
        return messageRef.orderByKey().limitToLast(limit).addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        // Each message child is read as a map with the fields written by
                        // sendMessage.
                        Object object = dataSnapshot.getValue();
                        String message = (String) ((HashMap) object).get("message");
                        String userId = (String) ((HashMap) object).get("userId");
                        String userName = (String) ((HashMap) object).get("userName");
                        Object sendAt = ((HashMap) object).get("sendAt");

                        // A sender id equal to the member's id gives a right-aligned bubble; any
                        // other sender gets a left-aligned bubble with their name above it.
                        View view = member.getUserId().equals(userId) ? createMyMessage(context , message) : createOtherMessage(context , message , userName);
                        layout.addView(view);

                        // The scroll is posted so it runs after the new bubble has been laid out;
                        // scrolling at once would stop short of it.
                        messageScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                messageScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });

                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });


    }

    /**
     * Detaches the listener that findMessage returned for the same chatId.
     */
    public void removeMessageListener(String chatId , ChildEventListener listener){
        messagesRef.child(chatId).removeEventListener(listener);
    }

    /**
     * Reads the last limit messages once, clears the layout and rebuilds every bubble in key
     * order. Unlike findMessage it attaches no lasting listener, so messages sent later do not
     * appear through it. A larger limit redraws more history; for example, limit 40 after 20 shows
     * the 40 newest messages.
     */
    public void findPrevMessage(String chatId , final ChatMember member , int limit , final LinearLayout layout , final ScrollView messageScrollView , final Context context ){
        final DatabaseReference messageRef = messagesRef.child(chatId);
        messageRef.orderByKey().limitToLast(limit).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first keeps bubbles from appearing twice when messages already on
                // screen are loaded again.
                layout.removeAllViews();
                Iterator iterator = dataSnapshot.getChildren().iterator();
                while (iterator.hasNext()){
                    DataSnapshot chatMessage = (DataSnapshot) iterator.next();
                    Map map = (Map) chatMessage.getValue();
                    String message = (String) map.get("message");
                    String userId = (String) map.get("userId");
                    String userName = (String) map.get("userName");
                    Object sendAt = map.get("sendAt");

                    View view = member.getUserId().equals(userId) ? createMyMessage(context , message) : createOtherMessage(context , message , userName);
                    layout.addView(view);
                }

                messageScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    public ChildEventListener findChatRoom(String userId, final ArrayList<ChatList> chatRooms, final ChatAdapter chatAdapter){
        // Children arrive in ascending endAt order, so the room with the earliest endAt is added
        // first. The listener stays attached until removeChatRoomListener.
        return membersRef.child(userId).orderByChild("endAt").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot data, String s) {
                // Each room key adds one ChatList entry with the room's name, a fixed subtitle and
                // icon, and the adapter is then told to redraw. Changed, moved or removed rooms do
                // not update the list.
                String chatName = (String) ((HashMap) data.getValue()).get("chatName");

                final String chatId = data.getKey();
                chatRooms.add(new ChatList(chatId, chatName, "Where are you boy?", R.drawable.ic_sharp_24));
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot data, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot data) {
            }

            @Override
            public void onChildMoved(DataSnapshot data, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Detaches the listener that findChatRoom returned for the same userId.
     */
    public void removeChatRoomListener(String userId , ChildEventListener listener){
        membersRef.child(userId).removeEventListener(listener);
    }

    /**
     * Reads every room once, ordered by chatName, and adds each name to the adapter. Nothing is
     * added when there are no rooms, and the adapter is not cleared first, so the names are added
     * to whatever it already holds.
     */
    public void findAllChatRoom(final ArrayAdapter arrayAdapter){
        chatRoomsRef.orderByChild("chatName").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                if (data.exists()) {
                    Iterator iterator = data.getChildren().iterator();
                    while (iterator.hasNext()){
                        DataSnapshot chatRoom = (DataSnapshot) iterator.next();
                        String chatId = chatRoom.getKey();
                        String chatName = (String) ((Map) chatRoom.getValue()).get("chatName");
                        arrayAdapter.add(chatName);
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Removes only the user's entry under members; the room record, its chatMembers entry and its
     * messages stay.
     */
    public void removeChatRoom(String userId , String chatRoomId){
        membersRef.child(userId).child(chatRoomId).removeValue();

    }

    /**
     * Builds a right-aligned bubble: an outer full-width vertical layout holds a wrap-width bubble
     * with the green background, which holds the message text capped at 200 dp wide and a second,
     * empty text view.
     */
    private View createMyMessage(Context context , String message){
        LinearLayout myMessageLayout = new LinearLayout(context);
        LinearLayout.LayoutParams myMessageLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels; at density 2.0 the top margin is 20 px
        // and the right margin 40 px.
        myMessageLayoutParams.setMargins(0, getPxFromDp(10 , context), getPxFromDp(20, context), 0);
        myMessageLayout.setLayoutParams(myMessageLayoutParams);
        myMessageLayout.setGravity(Gravity.RIGHT);
        myMessageLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout myMessageLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams myMessageLinearLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myMessageLinearLayoutParams.setMargins(getPxFromDp(10 , context), 0, getPxFromDp(10 , context), 0);
        myMessageLinearLayout.setLayoutParams(myMessageLinearLayoutParams);
        myMessageLinearLayout.setPadding(getPxFromDp(10 , context), 0, getPxFromDp(10 , context), 0);
        myMessageLinearLayout.setOrientation(LinearLayout.VERTICAL);
        myMessageLinearLayout.setGravity(Gravity.CENTER);
        // View.setBackground needs API 16.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            myMessageLinearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.green));
        }

        TextViewImmacBytes myMessageTextView = new TextViewImmacBytes(context);
        LinearLayout.LayoutParams myMessageTextViewParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        myMessageTextViewParams.gravity = Gravity.CENTER;
        myMessageTextViewParams.setMargins(0, getPxFromDp(10 , context), 0, 0);
        myMessageTextView.setLayoutParams(myMessageTextViewParams);
        myMessageTextView.setMaxWidth( getPxFromDp(200, context));
        myMessageTextView.setTextColor( Color.parseColor("black"));
        myMessageTextView.setGravity(Gravity.CENTER_VERTICAL);

        myMessageTextView.setText(message);

        TextViewImmacBytes allMyMessageTextView = new TextViewImmacBytes(context);

        myMessageLinearLayout.addView(myMessageTextView);
        myMessageLinearLayout.addView(allMyMessageTextView);
        myMessageLayout.addView(myMessageLinearLayout);

        return myMessageLayout;
    }


    /**
     * Another member's message: the same bubble on the left, under the sender's name.
     */
    private View createOtherMessage(Context context , String message , String userName){
        // Reuses the right-aligned bubble, then replaces its margins with 20 dp left and 10 dp top
        // and flips its gravity; the name view is inserted at index 0 so it sits above the bubble.
        LinearLayout otherMessageLayout = (LinearLayout) createMyMessage(context , message);
        ((LinearLayout.LayoutParams) otherMessageLayout.getLayoutParams()).setMargins(getPxFromDp(20, context), getPxFromDp(10 , context), 0, 0);
        otherMessageLayout.setGravity(Gravity.LEFT);

        TextView userNameTextView = new TextView(context);
        userNameTextView.setText(userName);
        otherMessageLayout.addView(userNameTextView, 0);

        return otherMessageLayout;
    }

    /**
     * Converts dp to whole pixels using the screen density, rounding to the nearest value: 10 dp
     * at density 1.5 gives 15 px, and 3 dp at 1.5 gives 4.5, rounded to 5 px.
     */
    private int getPxFromDp(int dp , Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float)dp * density);
    }

}
