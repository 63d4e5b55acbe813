/*
 * Gives the app one shared access point to its SQLite store: one handler owns a
 * TimerSQLiteOpenHelper and hands it to five repositories for timers, the user, active timers,
 * growth records and memos. Nearly every public method passes its arguments to one repository and
 * returns that repository's result unchanged. The two timer deletes differ: they first remove the
 * memo tied to the timer and then the timer rows. The constructor is private, so callers must get
 * the handler from open before anything else; close shuts the shared helper.
 */
package com.garretia.teo.baby.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garretia.teo.baby.repository.mapper.ActiveTimerMapper;
import com.garretia.teo.baby.repository.mapper.GrowMapper;
import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.ActiveType;
import com.garretia.teo.baby.repository.type.TimerType;

import java.util.Date;
import java.util.List;

public class TimerSQLiteHandler {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Holds the instance built by open; nothing resets it, so it stays set even after close.
     */
    private static TimerSQLiteHandler handler = null;

    /**
     * Every repository below is given this same helper, so they all use one database file, and
     * closing it here affects all of them.
     */
    private TimerSQLiteOpenHelper helper;

    private SQLiteDatabase database;

    private TimerRepository timerRepository;

    private UserRepository userRepository;

    private ActiveTimerRepository activeTimerRepository;

    private GrowRepository growRepository;

    private MemoRepository memoRepository;

    /**
     * Names the database file and sets schema version 15. When a device holds a file with a lower
     * version, TimerSQLiteOpenHelper.onUpgrade runs, so this number and the upgrade steps must
     * change together. Each repository gets this helper instead of opening its own.
     */
    private TimerSQLiteHandler(Context context) {
        helper = new TimerSQLiteOpenHelper(context, "bady.teo", null, 15);

        timerRepository = TimerRepository.getInstance(helper);
        userRepository = UserRepository.getInstance(helper);
        activeTimerRepository = ActiveTimerRepository.getInstance(helper);
        growRepository = GrowRepository.getInstance(helper);
        memoRepository = MemoRepository.getInstance(helper);
    }

    /**
     * The first call makes the one handler that every later call returns.
     */
    public static TimerSQLiteHandler open(Context context) {
        // Only the first caller's Context is used; a Context passed on later calls is ignored
        // because the helper already exists.
        if (handler == null) {
            handler = new TimerSQLiteHandler(context);
        }
        return handler;
    }

    /**
     * Only the helper is closed; the static handler stays set, so a later open returns this same
     * object instead of building a new helper.
     */
    public void close() {
        helper.close();
    }

    public long insertTimer(TimerMapper timer) {
        return timerRepository.insertTimer(timer);
    }

    public void updateTimer(TimerMapper timer) {
        timerRepository.updateTimer(timer);
    }

    /**
     * The linked memo is removed before the timer, so no memo row is left pointing at a deleted
     * timer id. Only the one memo that findMemoByTimerId returns is deleted.
     */
    public void deleteTimer(Integer id) {
        MemoMapper memo = memoRepository.findMemoByTimerId(id);
        if (memo != null) {
            memoRepository.deleteMemo(memo.getId());
        }

        timerRepository.deleteTimer(id);
    }

    /**
     * The memo is looked up by firstTimerId, which finds the memo attached to that first timer
     * itself. The timer deletion by first timer id is then passed to the repository.
     */
    public void deleteTimerByFirstTimerId(Integer firstTimerId) {

        MemoMapper memo = memoRepository.findMemoByTimerId(firstTimerId);
        if (memo != null) {
            memoRepository.deleteMemo(memo.getId());
        }

        timerRepository.deleteTimerByFirstTimerId(firstTimerId);
    }

    /**
     * The finders below take either a TimerType enum or, in the Like variants, a plain String
     * type, with Date bounds or a startAt String. Nothing here converts or checks them; they go
     * straight to TimerRepository.
     */
    public List<TimerMapper> findTimerByTypeAndBetweenStartAt(TimerType type, Date start, Date end) {
        return timerRepository.findTimerByTypeAndBetweenStartAt(type, start, end);
    }

    public TimerMapper findTimerByTypeAndStartAtGroupByDay(TimerType type, String startAt) {
        return timerRepository.findTimerByTypeAndStartAtGroupByDay(type, startAt);
    }

    public List<TimerMapper> findTimerByTypeAndBetweenStartAtGroupByMonth(TimerType type, String startAt) {
        return timerRepository.findTimerByTypeAndBetweenStartAtGroupByMonth(type, startAt);
    }

    public List<TimerMapper> findTimerByTypeLikeAndBetweenStartAt(String type, Date start, Date end) {
        return timerRepository.findTimerByTypeLikeAndBetweenStartAt(type, start, end);
    }

    public List<TimerMapper> findTimerByTypeLikeAndBetweenStartAtGroupByDay(String type, String startAt) {
        return timerRepository.findTimerByTypeLikeAndBetweenStartAtGroupByDay(type, startAt);
    }

    public TimerMapper findTimerByTypeLikeAndStartAtGroupByDay(String type, String startAt) {
        return timerRepository.findTimerByTypeLikeAndStartAtGroupByDay(type, startAt);
    }

    public List<TimerMapper> findTimerByTypeLikeAndBetweenStartAtGroupByMonth(String type, String startAt) {
        return timerRepository.findTimerByTypeLikeAndBetweenStartAtGroupByMonth(type, startAt);
    }

    public List<TimerMapper> findTimerByBetweenStartAt(Date start, Date end) {
        return timerRepository.findTimerByBetweenStartAt(start, end);
    }

    public List<TimerMapper> findTimerByBetweenStartAtAndFirstTimerIdIsNotNull(Date start, Date end) {
        return timerRepository.findTimerByBetweenStartAtAndFirstTimerIdIsNotNull(start, end);
    }

    public List<TimerMapper> findTimerByTypeAndBetweenStartAtOrEndAt(TimerType type, Date start, Date end) {
        return timerRepository.findTimerByTypeAndBetweenStartAtOrEndAt(type, start, end);
    }

    public List<TimerMapper> findTimerByTypeLikeAndBetweenStartAtOrEndAt(String type, Date start, Date end) {
        return timerRepository.findTimerByTypeLikeAndBetweenStartAtOrEndAt(type, start, end);
    }

    public TimerMapper findTimerOneByType(String type) {
        return timerRepository.findTimerOneByType(type);
    }

    public List<TimerMapper> findTimerByFirstTimerId(Integer firstTimerId) {
        return timerRepository.findTimerByFirstTimerId(firstTimerId);
    }

    public TimerMapper lastTimerOrderbyStartAt() {
        return timerRepository.lastTimerOrderbyStartAt();
    }

    public TimerMapper lastTimerOrderbyId() {
        return timerRepository.lastTimerOrderbyId();
    }

    public TimerMapper findTimerOne(Integer id) {
        return timerRepository.findOne(id);
    }

    public TimerMapper lastTimerByTypeAndStartAt(TimerType type, Date startAt) {
        return timerRepository.lastTimerByTypeAndStartAt(type, startAt);
    }

    public ActiveTimerMapper findActiveTimerOne(ActiveType type) {
        return activeTimerRepository.findActiveTimerOne(type);
    }

    public long saveActiveTimer(ActiveTimerMapper activeTimer) {
        return activeTimerRepository.saveActiveTimer(activeTimer);
    }

    public void deleteActiveTimer(ActiveType type) {
        activeTimerRepository.deleteActiveTimer(type);
    }

    /**
     * Unlike the other saves, this returns no id. UserRepository keeps a single user row and turns
     * an insert into an update when a row already exists.
     */
    public void insertUser(UserMapper user) {
        userRepository.insertUser(user);
    }

    public void updateUser(UserMapper user) {
        userRepository.updateUser(user);
    }

    public UserMapper findUserOne() {
        return userRepository.findUserOne();
    }

    public long saveGrow(GrowMapper grow) {
        return growRepository.saveGrow(grow);
    }

    public GrowMapper findGrowOne() {
        return growRepository.findGrowOne();
    }

    public GrowMapper findGrowOne(Integer id) {
        return growRepository.findGrowOne(id);
    }

    public List<GrowMapper> findGrows() {
        return growRepository.findGrows();
    }

    public void deleteGrow(Integer id) {
        growRepository.deleteGrow(id);
    }

    public void updateGrow(GrowMapper grow) {
        growRepository.updateGrow(grow);
    }

    public long saveMemo(MemoMapper memo) {
        return memoRepository.saveMemo(memo);
    }

    public MemoMapper findMemoOne(Integer id) {
        return memoRepository.findMemoOne(id);
    }

    public MemoMapper findMemoByTimerId(Integer timerId) {
        return memoRepository.findMemoByTimerId(timerId);
    }

    public List<MemoMapper> findMemos() {
        return memoRepository.findMemos();
    }

    public List<MemoMapper> findMemoByStartAt(Date startAt, Date endAt) {
        return memoRepository.findMemoByStartAt(startAt, endAt);
    }

    /**
     * Only the memo is deleted here; unlike deleteTimer, no timer row is touched.
     */
    public void deleteMemo(Integer id) {
        memoRepository.deleteMemo(id);
    }

    public void updateMemo(MemoMapper memo) {
        memoRepository.updateMemo(memo);
    }
}
