/*
 * Helpers the Robolectric tests share. startServer starts ApiServer with the credentials in the
 * app's string resources and stores the URL it returns under ApiClient.BASE_URL_PROPERTY. await
 * polls a condition while running the main looper. texts collects the visible strings of a view
 * tree. layout gives a window a phone's size.
 */
package com.fennevia.app.automarket;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennevia.app.automarket.server.ApiServer;
import com.fennevia.app.automarket.utils.ApiClient;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, waiting for network answers, the texts on a screen. */
public final class Support {

    private Support() {
    }

    /** Starts the stand-in server with the app's credentials and points the app at it. */
    public static ApiServer startServer() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ApiServer server = new ApiServer(context.getString(R.string.api_username), context.getString(R.string.api_password));
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.start());
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive there), at most 10 s. */
    public static void await(Callable<Boolean> condition) {
        // The deadline is checked only after a false result, so a condition already true returns
        // after a single idle.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("condition not met within 10 s");
                }
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep gives network threads time to post their answers to the main
                // looper before the next check.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One more idle runs whatever work the last state change posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews (buttons included) under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible view hides its whole subtree, and empty texts are skipped. The results come
        // in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Lays out an activity's window at a phone's size (480 x 800), so that lists make their rows. */
    public static View layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY forces 480 x 800, whatever the views ask for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return decor;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
