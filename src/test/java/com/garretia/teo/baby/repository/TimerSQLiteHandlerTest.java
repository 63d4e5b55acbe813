/*
 * Exercises TimerSQLiteHandler on the Robolectric application's database. Timer, memo and growth
 * rows go through insert, find, update and delete; timers are summed by day and by month; linked
 * timers are removed along with their memo; and the user row is overwritten in place. Each test
 * opens the handler in @Before, and counts such as findGrows().size() assume it starts with an
 * empty database.
 */
package com.garretia.teo.baby.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garretia.teo.baby.repository.mapper.GrowMapper;
import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.mapper.UserMetaMapper;
import com.garretia.teo.baby.repository.type.GenderType;
import com.garretia.teo.baby.repository.type.MemoType;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerSQLiteHandlerTest {

    private TimerSQLiteHandler handler;

    @Before
    public void open() {
        handler = TimerSQLiteHandler.open(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserted and expected times go through the same parse, so the assertions compare like with
     * like in any default time zone.
     */
    private static Date at(String text) {
        return DateUtils.getDate(text, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * first is the first timer id of a linked run, or null for a standalone timer; the returned
     * long is the new row id.
     */
    private long insert(TimerType type, long duration, int quantity, String start, String end, Integer first) {
        return handler.insertTimer(new TimerMapper(null, type, duration, quantity, at(start), at(end), first, 0, ""));
    }

    @Test
    public void timersRoundTripAndUpdateAndDelete() {
        // Ids are cast to int because the find and delete methods take int.
        int id = (int) insert(TimerType.LEFT_FEED, 600000L, 10, "2024-03-15 08:00:00", "2024-03-15 08:10:00", null);
        TimerMapper read = handler.findTimerOne(id);
        assertEquals(TimerType.LEFT_FEED, read.getType());
        // 600000 ms is the 10 minutes between 08:00 and 08:10.
        assertEquals(Long.valueOf(600000L), read.getDuration());
        assertEquals(Integer.valueOf(10), read.getQuantity());
        assertEquals(at("2024-03-15 08:00:00"), read.getStartAt());
        assertEquals(at("2024-03-15 08:10:00"), read.getEndAt());
        assertNull(read.getFirstTimerId());

        read.setQuantity(12);
        read.setEndAt(at("2024-03-15 08:12:00"));
        handler.updateTimer(read);
        TimerMapper updated = handler.findTimerOne(id);
        assertEquals(Integer.valueOf(12), updated.getQuantity());
        assertEquals(at("2024-03-15 08:12:00"), updated.getEndAt());
        // Relies on TimerMapper.equals: the row read back must match the edited mapper, so the
        // update has to write every compared field.
        assertEquals(read, updated);

        handler.deleteTimer(id);
        assertNull(handler.findTimerOne(id));
    }

    @Test
    public void groupingQueriesSumByDayAndMonth() {
        // Quantities: 100 + 120 = 220 on 15 March, 90 on 16 March, 80 on 1 April; durations are 0.
        insert(TimerType.POWDER_MILK, 0L, 100, "2024-03-15 08:00:00", "2024-03-15 08:00:00", null);
        insert(TimerType.POWDER_MILK, 0L, 120, "2024-03-15 12:00:00", "2024-03-15 12:00:00", null);
        insert(TimerType.POWDER_MILK, 0L, 90, "2024-03-16 09:00:00", "2024-03-16 09:00:00", null);
        insert(TimerType.POWDER_MILK, 0L, 80, "2024-04-01 09:00:00", "2024-04-01 09:00:00", null);

        // The day is passed as a yyyyMMdd string; the returned startAt is midnight of that day.
        TimerMapper day = handler.findTimerByTypeAndStartAtGroupByDay(TimerType.POWDER_MILK, "20240315");
        assertEquals(TimerType.POWDER_MILK, day.getType());
        assertEquals(Integer.valueOf(220), day.getQuantity());
        assertEquals(DateUtils.getDate("20240315", "yyyyMMdd"), day.getStartAt());
        // A day with no rows gives null, not a zero sum.
        assertNull(handler.findTimerByTypeAndStartAtGroupByDay(TimerType.POWDER_MILK, "20240317"));

        // The pattern must take in POWDER_MILK, since the sum equals that type's 220 for the day.
        TimerMapper feeds = handler.findTimerByTypeLikeAndStartAtGroupByDay("_MILK", "20240315");
        assertEquals(Integer.valueOf(220), feeds.getQuantity());

        // Months come newest first: index 0 is April with 80, index 1 is March with 100 + 120 + 90
        // = 310.
        List<TimerMapper> months = handler.findTimerByTypeAndBetweenStartAtGroupByMonth(TimerType.POWDER_MILK, "2024");
        assertEquals(2, months.size());
        assertEquals(Integer.valueOf(80), months.get(0).getQuantity());
        assertEquals(DateUtils.getDate("202403", "yyyyMM"), months.get(1).getStartAt());
        assertEquals(Integer.valueOf(310), months.get(1).getQuantity());
    }

    @Test
    public void linkedTimersAreDeletedByFirstTimerIdWithTheirMemo() {
        // The first timer keeps a null first timer id; only the RIGHT_FEED row points at it, which
        // is why the lookup below finds one row.
        int first = (int) insert(TimerType.LEFT_FEED, 60000L, 1, "2024-03-15 08:00:00", "2024-03-15 08:01:00", null);
        insert(TimerType.RIGHT_FEED, 60000L, 1, "2024-03-15 08:01:00", "2024-03-15 08:02:00", first);
        // The third argument links the memo to the first timer's id, which findMemoByTimerId uses
        // below.
        MemoMapper memo = new MemoMapper(null, "sleepy", first, MemoType.TIMER, at("2024-03-15 08:00:00"), at("2024-03-15 08:02:00"), new Date(), null);
        handler.saveMemo(memo);
        assertEquals(1, handler.findTimerByFirstTimerId(first).size());

        // This removes the linked timers and the memo tied to the id, but the first timer row
        // itself stays, as the last assertion shows.
        handler.deleteTimerByFirstTimerId(first);
        assertTrue(handler.findTimerByFirstTimerId(first).isEmpty());
        assertNull(handler.findMemoByTimerId(first));
        assertNotNull(handler.findTimerOne(first));
    }

    @Test
    public void memosRoundTrip() {
        MemoMapper memo = new MemoMapper();
        memo.setMemo("first tooth");
        memo.setType(MemoType.NORMAL);
        memo.setStartAt(at("2024-03-15 00:00:00"));
        memo.setEndAt(at("2024-03-15 00:00:00"));
        memo.setCreateAt(new Date());
        // A memo with a null id is inserted; the returned long is its new id.
        int id = (int) handler.saveMemo(memo);

        MemoMapper read = handler.findMemoOne(id);
        assertEquals("first tooth", read.getMemo());
        assertEquals(MemoType.NORMAL, read.getType());
        assertEquals(at("2024-03-15 00:00:00"), read.getStartAt());
        // The memo at 15 March 00:00 lies strictly inside the 14–16 March range, so the ends'
        // inclusiveness is not tested.
        assertEquals(1, handler.findMemoByStartAt(at("2024-03-14 00:00:00"), at("2024-03-16 00:00:00")).size());

        read.setMemo("two teeth");
        handler.updateMemo(read);
        assertEquals("two teeth", handler.findMemoOne(id).getMemo());
        handler.deleteMemo(id);
        assertNull(handler.findMemoOne(id));
    }

    @Test
    public void growsRoundTripLatestFirst() {
        GrowMapper older = new GrowMapper(null, 50.5f, 3.2f, at("2024-01-01 00:00:00"), new Date(), null);
        GrowMapper newer = new GrowMapper(null, 55f, 4.1f, at("2024-02-01 00:00:00"), new Date(), null);
        handler.saveGrow(older);
        int id = (int) handler.saveGrow(newer);

        // Without an id the newest entry comes back; here the newer row is both later dated and
        // inserted last.
        GrowMapper latest = handler.findGrowOne();
        assertEquals(Integer.valueOf(id), latest.getId());
        assertEquals(Float.valueOf(55f), latest.getHeight());
        assertEquals(Float.valueOf(4.1f), latest.getWeight());
        assertEquals(2, handler.findGrows().size());

        latest.setWeight(4.3f);
        handler.updateGrow(latest);
        assertEquals(Float.valueOf(4.3f), handler.findGrowOne(id).getWeight());
        handler.deleteGrow(id);
        assertEquals(1, handler.findGrows().size());
    }

    @Test
    public void userKeepsOneRowAndItsMetaJson() {
        UserMapper user = new UserMapper();
        user.setName("Teo");
        user.setNickname("T");
        user.setGenderType(GenderType.FEMALE);
        user.setBirthday(at("2024-01-01 00:00:00"));
        handler.insertUser(user);

        UserMapper read = handler.findUserOne();
        assertEquals("Teo", read.getName());
        assertEquals(GenderType.FEMALE, read.getGenderType());
        // A user saved without meta reads back alarm time 0.
        assertEquals(0L, read.getMetaMapper().getAlarmTime());

        UserMetaMapper meta = read.getMetaMapper();
        meta.setAlarmTime(1700000000000L);
        meta.setAlarmTimerType("LEFT_FEED");
        read.setMetaMapper(meta);
        read.setName("Teo Kim");
        // Saving a user that already has an id updates the same row; the id check below shows that
        // no second row is made.
        handler.insertUser(read);

        UserMapper again = handler.findUserOne();
        assertEquals("Teo Kim", again.getName());
        assertEquals(1700000000000L, again.getMetaMapper().getAlarmTime());
        assertEquals("LEFT_FEED", again.getMetaMapper().getAlarmTimerType());
        assertEquals(read.getId(), again.getId());

        // A profile save builds a new UserMapper without meta: the stored alarm stays.
        UserMapper profile = new UserMapper();
        profile.setName("Teo");
        handler.insertUser(profile);
        assertEquals(1700000000000L, handler.findUserOne().getMetaMapper().getAlarmTime());
    }
}
