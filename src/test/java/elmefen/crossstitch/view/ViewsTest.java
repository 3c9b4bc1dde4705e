/*
 * Puts the game's countdown views, a colour tile and the consent dialog into a Robolectric
 * activity. It then advances the main looper by virtual seconds to check their text, stop
 * callbacks and remaining time.
 */
package elmefen.crossstitch.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import elmefen.crossstitch.R;

/** The game's own views as a screen holds them: countdown labels, a palette tile, the consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * Thirty days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000, which overflows int,
     * hence the long literal.
     */
    private static final long MONTH = 30L * 24 * 3600 * 1000;
    private Activity activity;
    /**
     * Counts stop callbacks from every countdown in the test, so each assertion on it is
     * cumulative.
     */
    private int told;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Adds the view to the activity's content frame and returns it, so a view can be created and
     * shown in one expression.
     */
    private <T extends View> T shown(T view) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    private static void seconds(int n) {
        // Advances the main looper's clock by n seconds, running every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    /** Each countdown runs one loop however often it is set, ends once, and reads its time without changing it. */
    @Test
    public void countdownsTickOnceASecondEndOnceAndReadTheirTime() {
        CountDownTextView row = shown(new CountDownTextView(activity));
        row.setTimes(1500);
        row.setOnTimerStopListener(() -> told++);
        row.setTimes(5000);
        row.setTimes(5000);
        seconds(1);
        // One second after the repeated setTimes(5000), the last field reads 3. Extra loops would
        // have counted it further down.
        assertEquals("0:0:0:3", row.getText().toString());
        seconds(5);
        // The 1500 ms start was replaced, so after six seconds the listener has fired only once.
        assertEquals(1, told);
        row.setTimes(0);
        seconds(2);
        // Setting zero ends the countdown again and fires the listener a second time.
        assertEquals(2, told);
        row.setTimes(MONTH);
        assertEquals(MONTH - 1000, row.getCurTime());
        // Reading twice checks that getCurTime does not itself take a second off. The value it
        // returns is one second below what was set.
        assertEquals(MONTH - 1000, row.getCurTime());

        LibraryDownCountTextView wish = shown(new LibraryDownCountTextView(activity));
        wish.setTimes(5000);
        wish.setTimes(5000);
        WeekDownCountTextView week = shown(new WeekDownCountTextView(activity));
        week.setTimes(5000);
        week.start();
        TimerTextView timer = shown(new TimerTextView(activity));
        timer.setTimes(5000);
        timer.start(null);
        timer.start(null);
        seconds(1);
        assertEquals("00:00:03", wish.getText().toString());
        assertEquals("00:00:02", week.getText().toString());
        // After the same virtual second the views differ in format and in what is left: the first
        // two use hh:mm:ss and show 3 and 2 seconds, while the timer uses the d:h:m:s form.
        assertEquals("0:0:0:2", timer.getText().toString());
        seconds(5);
        wish.setTimes(MONTH);
        week.setTimes(MONTH);
        timer.setTimes(MONTH);
        for (int i = 0; i < 2; i++) {
            assertEquals(MONTH - 1000, wish.getCurTime());
            assertEquals(MONTH - 1000, week.getCurTime());
            // Unlike the others, TimerTextView reports exactly the time that was set.
            assertEquals(MONTH, timer.getCurTime());
        }

        ItemCounterTextView header = shown(new ItemCounterTextView(activity));
        header.setOnTimerStopLisener(() -> told++);
        header.setTimes(2000);
        seconds(5);
        // Third stop in all: the header's 2000 ms run ends within the five seconds.
        assertEquals(3, told);
        header.setTimes(MONTH);
        assertEquals(MONTH - 1000, header.getCurTime());
        assertEquals(MONTH - 1000, header.getCurTime());
    }

    @Test
    public void finishedColourTileDrawsWithoutAProtectedBadge() {
        ColorChoiceView tile = shown(new ColorChoiceView(activity, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888), null));
        tile.setData(Color.RED, (char) 0, false, true, false);
        // There is no assertion; the test passes if drawing a finished tile with these arguments
        // does not throw.
        tile.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void consentDialogTakesATitleWithoutTheEnglishPhrase() {
        new PrivacyPolicyDialog(activity, "Datenschutzerklärung", "Nein", "Ja", null);
        // getLatestDialog finds only a shown dialog, so this relies on the constructor showing it.
        assertEquals("Datenschutzerklärung", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }
}
