/*
 * Exercises chat through MainActivity's chat button: creating and joining rooms by name, sending
 * messages and their left/right layout, the room list, swipe-to-delete, loading earlier messages,
 * screens that no longer update after destroy, and closing when no user exists. Rooms and messages
 * go through FirebaseDatabase, cleared before each test; each test saves a local user whose meta
 * userId names the member. Robolectric only records activity starts, so next() builds the recorded
 * intent into the started activity and idles so its loads land before assertions.
 */
package com.garretia.teo.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.mapper.UserMetaMapper;
import com.garretia.teo.baby.repository.type.GenderType;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void clearDatabase() {
        // Idling right after the removal runs callbacks posted to the main looper before the test
        // writes anything.
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveUser(String userId) {
        UserMetaMapper meta = new UserMetaMapper();
        // The meta userId is the member name shown over another member's messages.
        meta.setUserId(userId);
        UserMapper user = new UserMapper(null, "Teo", userId, null, new Date(), GenderType.MALE, null);
        user.setMetaMapper(meta);
        // In secondUserJoins a second user is saved, and the following screens act as that later
        // user.
        TimerSQLiteHandler.open(RuntimeEnvironment.getApplication()).insertUser(user);
    }

    /** MainActivity's chat button, then the room list it starts. */
    private static SimpleChatMainActivity openChat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.chatBtn).performClick();
        return (SimpleChatMainActivity) next(main, SimpleChatMainActivity.class);
    }

    private static Activity next(Activity from, Class<? extends Activity> type) {
        // Takes the oldest recorded start, so each call consumes exactly one.
        Activity activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    private static MessageActivity search(SimpleChatMainActivity chat, String name) {
        ((TextView) chat.findViewById(R.id.chatName)).setText(name);
        chat.findViewById(R.id.searchBtn).performClick();
        idle();
        return (MessageActivity) next(chat, MessageActivity.class);
    }

    private static void send(MessageActivity room, String text) {
        ((TextView) room.findViewById(R.id.messageText)).setText(text);
        room.findViewById(R.id.sendBtn).performClick();
        idle();
    }

    /** Each row's bubble is its last child; another member's row starts with the sender's name. */
    private static List<String> bubbles(MessageActivity room) {
        LinearLayout messages = room.findViewById(R.id.messageView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < messages.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) messages.getChildAt(i);
            // The row's last child is the bubble and its first child holds the text.
            ViewGroup bubble = (ViewGroup) row.getChildAt(row.getChildCount() - 1);
            texts.add(((TextView) bubble.getChildAt(0)).getText().toString());
        }
        return texts;
    }

    private static List<String> rooms(SimpleChatMainActivity chat) {
        ListView list = chat.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        // Counts only rows the ListView has laid out, not the adapter's count.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.chatListName)).getText().toString());
        }
        return names;
    }

    private static void touch(View view, int action, float x, float y) {
        // A touch with no meta state; recycling returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void createRoomSendMessagesAndOpenItAgain() {
        saveUser("mom");
        MessageActivity room = search(openChat(), "Park");
        assertEquals("Park", ((TextView) room.findViewById(R.id.chatName)).getText().toString());
        send(room, "hello");
        send(room, "world");
        assertEquals(Arrays.asList("hello", "world"), bubbles(room));

        SimpleChatMainActivity chat = openChat();
        // The room appears once in the reopened list.
        assertEquals(Arrays.asList("Park"), rooms(chat));
        ListView list = chat.findViewById(R.id.listview);
        // Reopening the room from the list must show the same history.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("hello", "world"), bubbles((MessageActivity) next(chat, MessageActivity.class)));
    }

    @Test
    public void secondUserJoinsExistingRoomByName() {
        saveUser("mom");
        MessageActivity momsRoom = search(openChat(), "Park");
        send(momsRoom, "hi");
        String chatId = momsRoom.getIntent().getStringExtra("chatId");

        saveUser("dad");
        SimpleChatMainActivity chat = openChat();
        // Dad is not a member yet, so his list is empty, but the name box already suggests Park.
        assertEquals(Arrays.asList(), rooms(chat));
        assertEquals("Park", ((AutoCompleteTextView) chat.findViewById(R.id.chatName)).getAdapter().getItem(0));
        MessageActivity room = search(chat, "Park");
        // The same chatId shows that dad joined mom's room instead of making a new one.
        assertEquals(chatId, room.getIntent().getStringExtra("chatId"));
        assertEquals(Arrays.asList("Park"), rooms(openChat()));

        // Mom's message is on the left under her name; dad's own is on the right.
        send(room, "hey");
        assertEquals(Arrays.asList("hi", "hey"), bubbles(room));
        LinearLayout messages = room.findViewById(R.id.messageView);
        LinearLayout moms = (LinearLayout) messages.getChildAt(0);
        // Only the horizontal bits of the gravity are compared.
        assertEquals(Gravity.LEFT, moms.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("mom", ((TextView) moms.getChildAt(0)).getText().toString());
        assertEquals(Gravity.RIGHT, ((LinearLayout) messages.getChildAt(1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void screensLeftGetNoMoreRoomsOrMessages() {
        saveUser("mom");
        // These two screens are destroyed below, while room, opened by search, stays alive.
        ActivityController<SimpleChatMainActivity> leftList = Robolectric.buildActivity(SimpleChatMainActivity.class).setup();
        MessageActivity room = search(leftList.get(), "Park");
        ActivityController<MessageActivity> leftRoom = Robolectric.buildActivity(MessageActivity.class, room.getIntent()).setup();
        leftList.destroy();
        leftRoom.destroy();

        send(room, "hello");
        search(openChat(), "Zoo");
        // After destroy the old room gets no new message and the old list keeps its one room
        // although Zoo was created.
        assertEquals(Arrays.asList(), bubbles(leftRoom.get()));
        assertEquals(1, ((ListView) leftList.get().findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(Arrays.asList("hello"), bubbles(room));
    }

    @Test
    public void swipeAndDeleteRemovesRoomFromMyList() {
        saveUser("mom");
        SimpleChatMainActivity chat = openChat();
        search(chat, "Park");
        search(chat, "Zoo");
        assertEquals(Arrays.asList("Park", "Zoo"), rooms(chat));

        ListView list = chat.findViewById(R.id.listview);
        // Row 1 is Zoo; dragging it from near the right edge to the middle reveals its delete
        // button.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() / 2f, y);
        idle();
        View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        // Adds the row, holder and button offsets to get the button's centre in list coordinates.
        float x = row.getLeft() + row.getChildAt(1).getLeft() + delete.getLeft() + delete.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        idle();

        // Zoo is gone from this screen and from a newly opened list.
        assertEquals(Arrays.asList("Park"), rooms(chat));
        assertEquals(Arrays.asList("Park"), rooms(openChat()));
    }

    @Test
    public void scrollingToTopLoadsEarlierMessages() {
        saveUser("mom");
        MessageActivity room = search(openChat(), "Park");
        for (int i = 1; i <= 21; i++) {
            send(room, "m" + i);
        }
        room = search(openChat(), "Park");
        // Of 21 messages the opened room shows 20, m2 to m21, so m1 first appears after scrolling
        // to the top.
        assertEquals("m2", bubbles(room).get(0));
        ((ScrollView) room.findViewById(R.id.messageScrollView)).scrollTo(0, 0);
        idle();
        assertEquals(Arrays.asList("m1", "m2"), bubbles(room).subList(0, 2));
        assertEquals(21, bubbles(room).size());
    }

    @Test
    public void emptyMessageSendsNothing() {
        saveUser("mom");
        MessageActivity room = search(openChat(), "Park");
        send(room, "");
        // An empty text adds no bubble.
        assertEquals(Arrays.asList(), bubbles(room));
    }

    @Test
    public void chatClosesWithoutUser() {
        // With no saved user the chat screen finishes at once.
        assertTrue(openChat().isFinishing());
    }
}
