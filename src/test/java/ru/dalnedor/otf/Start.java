/*
 * Walks the app from its launcher activity through up to ten screens against the stub, printing
 * each screen's visible text and any open dialog. On each screen it waits for the splash, picks
 * the first list entry or presses next, then follows the started intent. The walk stops when none
 * is started. The last screen is saved as a PNG if native graphics can draw.
 */
package ru.dalnedor.otf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.widget.*;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.logging.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import ru.dalnedor.lapetite.R;

import static org.robolectric.Shadows.shadowOf;

/** The start command (README): the app against the stub, screen by screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
    /**
     * Held in a static field because java.util.logging keeps loggers weakly, and a collected
     * logger would lose this level.
     */
    private static final Logger HTTP = Logger.getLogger("okhttp3.OkHttpClient");

    @Test
    public void run() throws Exception {
        HTTP.setLevel(Level.WARNING);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The walk starts at the launcher activity found in the manifest.
        intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
        Activity screen = null;
        for (int step = 0; step < 10 && intent != null; step++) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ShadowActivity shadow = shadowOf(screen);
            // Only the splash is waited for: 100 ms of scheduler time per 20 ms of sleep, until it
            // starts a screen, shows a dialog or 15 real seconds pass.
            for (long end = System.currentTimeMillis() + 15_000; screen instanceof SplashActivity && shadow.peekNextStartedActivity() == null
                    && ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end; Thread.sleep(20))
                advance(Duration.ofMillis(100));
            advance(Duration.ofSeconds(3));
            System.out.print("\n== " + screen.getClass().getSimpleName() + "\n" + texts(screen.getWindow().getDecorView()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing())
                System.out.print("  dialog:\n" + texts(dialog.getWindow().getDecorView()));
            ListView list = screen.findViewById(R.id.list);
            View button = screen.findViewById(R.id.btnNext);
            if (shadow.peekNextStartedActivity() == null && list != null && list.getCount() > 0) {
                System.out.println("  (start command: picks the first entry)");
                list.performItemClick(null, 0, 0);
            }
            // At most nine presses, stopping once a screen starts or the button hides, so a paged
            // screen cannot loop forever.
            for (int i = 0; i < 9 && shadow.peekNextStartedActivity() == null && button != null && button.isShown(); i++) {
                System.out.println("  (start command: presses the button)");
                button.performClick();
            }
            // This call also takes the intent off the queue.
            intent = shadow.getNextStartedActivity();
        }
        try (FileOutputStream png = new FileOutputStream("target/last-screen.png")) {
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            System.out.println("\nPNG: target/last-screen.png");
        } catch (Throwable e) {
            System.out.println("\nNo PNG: graphics cannot draw here (" + e + ")");
        }
    }

    /**
     * Depth-first, each shown, non-empty TextView, buttons included, gives one line indented three
     * spaces, with line breaks turned into " · "; a hidden group skips its whole subtree.
     */
    private static String texts(View view) {
        String texts = "";
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            texts = "   " + ((TextView) view).getText().toString().replace("\n", " · ") + "\n";
        for (int i = 0; view instanceof ViewGroup && view.isShown() && i < ((ViewGroup) view).getChildCount(); i++)
            texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }
}
