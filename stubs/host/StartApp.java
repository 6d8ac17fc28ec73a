import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.Backend;
import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start runner, the host's part (no test, no assertions): it starts the backend replacement on
 * a free port and points the app at it (magis.backend.url), starts the app as a device's home
 * screen would, through the package's launcher intent, lets the main looper run while the app
 * routes from screen to screen, prints the screen that shows and saves a PNG of it.
 * The name matches none of surefire's test patterns, so only the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    /** How long the screen must stay the same, in real time, before it counts as shown. */
    private static final long SETTLE_MILLIS = 4000;
    private static final long TIMEOUT_MILLIS = 60000;

    private static BackendServer sBackend;

    /** Runs before the application is created, so the app starts pointed at the backend. */
    @BeforeClass
    public static void startBackend() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        sBackend = new BackendServer(port, Backend.fromDataFile());
        sBackend.start();
        System.setProperty("magis.backend.url", "http://localhost:" + port + "/");
        System.out.println("Backend replacement: http://localhost:" + port + "/");
    }

    @AfterClass
    public static void stopBackend() {
        sBackend.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = open(launch);
        long start = System.currentTimeMillis();
        long lastChange = start;
        while (System.currentTimeMillis() - lastChange < SETTLE_MILLIS
                && System.currentTimeMillis() - start < TIMEOUT_MILLIS) {
            Thread.sleep(50);
            // Replies arrive on network threads and are posted to the main looper; delayed steps
            // (the splash's minimum time) need the looper's clock to move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                shown = open(next);
                lastChange = System.currentTimeMillis();
            }
        }
        System.out.println("Screen shown: " + shown.getClass().getName());
        File png = new File("target/start-screen.png");
        save(shown, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
