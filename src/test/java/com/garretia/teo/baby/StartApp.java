/*
 * Fills the app's database with one profile, five timers, two growth entries and a memo, then
 * builds MainActivity and walks its FragmentTabHost through each tag in TABS. After each switch it
 * runs the main looper and renders the window's decor view into a PNG. The records are inserted
 * before buildActivity, so they already exist when setup() takes the activity through create,
 * start and resume.
 */
package com.garretia.teo.baby;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.GrowMapper;
import com.garretia.teo.baby.repository.mapper.MemoMapper;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.GenderType;
import com.garretia.teo.baby.repository.type.MemoType;
import com.garretia.teo.baby.repository.type.TimerType;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Date;

/**
 * Starts the app: MainActivity under Robolectric with a profile and a few records, opens each of
 * the five screens and writes a picture of each to target/screens/&lt;tab&gt;.png. Kept out of the
 * normal test run; start it with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * These must match the tags MainActivity gives its tabs: TabHost ignores an unknown tag, so
     * the previous screen would be drawn again under the new name. The order sets the visiting
     * order.
     */
    private static final String[] TABS = {"timer", "chart", "calendar", "grow", "user"};

    @Test
    public void start() throws IOException {
        insertRecords(TimerSQLiteHandler.open(RuntimeEnvironment.getApplication()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        File dir = new File("target/screens");
        // The result is not checked; if the folder cannot be made, the FileOutputStream below
        // throws FileNotFoundException.
        dir.mkdirs();
        for (String tab : TABS) {
            tabHost.setCurrentTabByTag(tab);
            // Advances the paused main looper by one second and runs what falls due, so the tab's
            // fragment change and any posted work run before drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; the qualifiers give a 360 by 640 dp
            // screen at xhdpi, 2 pixels per dp, so at most 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(new File(dir, tab + ".png"))) {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + new File(dir, tab + ".png").getAbsolutePath());
        }
    }

    private static void insertRecords(TimerSQLiteHandler db) {
        // Midnight today; the birthday falls three months before it.
        DateTime today = DateTime.now().withTimeAtStartOfDay();

        UserMapper user = new UserMapper();
        user.setName("Teo");
        user.setNickname("Teo");
        user.setGenderType(GenderType.MALE);
        user.setBirthday(today.minusMonths(3).toDate());
        db.insertUser(user);

        // Timers are placed back from the current time, so if the run starts before 05:00 the
        // earliest ones land on the previous day, e.g. at 03:00 the LEFT_FEED starts at 22:00.
        DateTime now = DateTime.now();
        timer(db, TimerType.LEFT_FEED, now.minusHours(5), 12, 12);
        timer(db, TimerType.POWDER_MILK, now.minusHours(4), 10, 120);
        timer(db, TimerType.PEE, now.minusHours(3), 0, 1);
        timer(db, TimerType.SLEEP, now.minusHours(2).minusMinutes(50), 90, 90);
        timer(db, TimerType.RIGHT_FEED, now.minusMinutes(40), 15, 15);

        // Second and third arguments are height then weight, as the test reads them back; 57 and
        // 5.1 a month ago, 61 and 6.0 today.
        db.saveGrow(new GrowMapper(null, 57f, 5.1f, today.minusMonths(1).toDate(), new Date(), null));
        db.saveGrow(new GrowMapper(null, 61f, 6.0f, today.toDate(), new Date(), null));

        db.saveMemo(new MemoMapper(null, "First smile", null, MemoType.NORMAL, today.toDate(), today.toDate(), new Date(), null));
    }

    /**
     * Duration is stored in milliseconds, e.g. 12 minutes gives 720000; PEE uses 0 minutes, so its
     * start equals its end. The null is the first timer id, so none is linked.
     */
    private static void timer(TimerSQLiteHandler db, TimerType type, DateTime startAt, int minutes, int quantity) {
        DateTime endAt = startAt.plusMinutes(minutes);
        db.insertTimer(new TimerMapper(null, type, endAt.getMillis() - startAt.getMillis(), quantity, startAt.toDate(), endAt.toDate(), null, 0, ""));
    }
}
