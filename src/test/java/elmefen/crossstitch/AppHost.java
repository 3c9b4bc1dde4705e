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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import elmefen.crossstitch.activity.MainActivity;

/**
 * The host's part of Android under Robolectric: fires the launcher intent, runs the main looper and
 * brings each activity the app starts to the front, as the system would.
 */
public class AppHost {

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
        MainActivity main = runUntil(MainActivity.class, 30000);
        if (main != null) {
            waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv_list)).getChildCount() > 0, 20000);
        }
        return main;
    }

    /** Runs the main looper (and lets the app's threads work) until an activity of the class is in front. */
    public <T extends Activity> T runUntil(Class<T> type, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!type.isInstance(front) && System.currentTimeMillis() < end) {
            step(100);
        }
        return type.isInstance(front) ? type.cast(front) : null;
    }

    /** Steps the main looper until the condition holds, for at most the given real time; says whether it holds. */
    public boolean waitFor(BooleanSupplier done, long timeoutMs) {
        for (long end = System.currentTimeMillis() + timeoutMs; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            step(100);
        }
        return done.getAsBoolean();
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
