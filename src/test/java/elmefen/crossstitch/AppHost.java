package elmefen.crossstitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import elmefen.crossstitch.activity.MainActivity;

/**
 * The host's part of Android under Robolectric: fires the launcher intent, runs the main looper and
 * brings each activity the app starts to the front, as the system would.
 */
public class AppHost {

    /** How long, in real time, a test waits for the app's background work on a loaded machine. */
    public static final long WAIT_MS = 30000;

    public Activity front;
    private final File screens;
    private int shots;

    public AppHost(File screens) {
        this.screens = screens;
    }

    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        installProviders(app);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        intent.setClassName(app, name);
        return start(intent);
    }

    /** Creates the content providers that the manifest declares, as Android does when the app starts. */
    private static void installProviders(Application app) {
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app and runs it until MainActivity is in front with its library list shown. */
    public MainActivity startMain() {
        launch();
        MainActivity main = runUntil(MainActivity.class, WAIT_MS);
        if (main != null) {
            waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv_list)).getChildCount() > 0, WAIT_MS);
        }
        return main;
    }

    /** Runs the main looper (and lets the app's threads work) until an activity of the class is in front. */
    public <T extends Activity> T runUntil(Class<T> type, long timeoutMs) {
        waitFor(() -> type.isInstance(front), timeoutMs);
        return type.isInstance(front) ? type.cast(front) : null;
    }

    /**
     * Runs the main looper until the condition holds, for at most the given real time; says whether it holds.
     * The app's clock runs no faster than real time here, as on a device, so that none of its own time-outs
     * (such as the splash screen's) overtakes its background work on a loaded machine.
     */
    public boolean waitFor(BooleanSupplier done, long timeoutMs) {
        long start = System.currentTimeMillis();
        for (long ran = 0; !done.getAsBoolean() && System.currentTimeMillis() - start < timeoutMs; ) {
            long due = System.currentTimeMillis() - start >= ran ? 100 : 0;
            step(due);
            ran += due;
        }
        return done.getAsBoolean();
    }

    /**
     * Steps the main looper until the app's background work gives the expected value, for at most
     * WAIT_MS of real time, then asserts it. A value that cannot be read yet counts as not there.
     */
    public <T> void assertSoon(T expected, Supplier<T> actual) {
        waitFor(() -> {
            try {
                return Objects.equals(expected, actual.get());
            } catch (RuntimeException notYet) {
                return false;
            }
        }, WAIT_MS);
        Assert.assertEquals(expected, actual.get());
    }

    /** Advances the main looper by the given time, starting any activity the app asked for. */
    public void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(next);
        }
    }

    private Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shoot();
            return front;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a picture of the activity in front to the screens folder, if one is set. */
    public void shoot() {
        if (screens == null || front == null) {
            return;
        }
        View root = front.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++shots, front.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
