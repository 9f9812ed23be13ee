/*
 * Walks the app's launch chain under Robolectric with native drawing, against a server seeded with
 * one user and three ads. Each pass builds the launcher activity, advances the clock past its
 * delay, and follows every started intent by building the named activity. The last activity
 * reached is polled until it shows no progress bar, then printed and drawn. Preferences persist
 * between the two passes of the one test, so the second launch can take a different route than the
 * first.
 */
package com.fennevia.app.automarket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fennevia.app.automarket.activities.SplashActivity;
import com.fennevia.app.automarket.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host and the stand-in server of stubs/:
 * the launcher activity, its 5 s splash, then every activity started in turn. It launches twice
 * (a first launch and a later one), prints each screen reached with its texts and saves it as
 * target/start-<n>.png. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = Support.startServer();
        int user = server.addUser("Ouedraogo", "Awa", "awa@example.com", "secret", "70000000", "Ouagadougou", true);
        server.addAnnonce(1, 1, "Toyota Corolla 2012", "Climatisée, bon état", "4500000", "Ouagadougou", "2026-12-10 09:00:00", user);
        server.addAnnonce(1, 1, "Peugeot 406", "", "2000000", "Bobo-Dioulasso", "2026-12-12 15:30:00", user);
        server.addAnnonce(1, 2, "Cherche Yaris", "Budget 3 millions", "", "Autre", "2026-12-14 11:00:00", user);

        for (int launch = 1; launch <= 2; launch++) {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next;
            // getNextStartedActivity() consumes the intent. The loop then checks the activity just
            // built, so the chain ends at the first activity that starts nothing, for example
            // Splash then MemoSplash on a first launch.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                // The class is resolved by name from the intent's component, and asSubclass throws
                // if it is not an Activity.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            Activity shown = activity;
            // A copy in a final local is needed for the lambda.
            Support.await(() -> !loading(shown.getWindow().getDecorView()));
            System.out.println("Launch " + launch + ": " + shown.getClass().getSimpleName() + " " + Support.texts(shown));
            save(Support.layout(shown), "target/start-" + launch + ".png");
        }
        server.stop();
    }

    /** A visible progress bar: the screen still waits for the server. */
    private static boolean loading(View view) {
        // A hidden view hides its whole subtree, so a progress bar inside it is not counted.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void save(View view, String path) throws Exception {
        // The fixed 480 x 800 bitmap matches the size Support.layout gives the window.
        // FileOutputStream throws if the target folder does not exist.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + path);
    }
}
