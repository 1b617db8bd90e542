package com.dorlavex.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, with the feed stand-in running: the launcher activity from the
 * manifest, the privacy policy on a first run, then the main screen. Prints each screen and saves
 * the main screen to target/start-screen.png (drawn where Robolectric has native graphics:
 * -Drobolectric.graphicsMode=NATIVE). Run: mvn -B test -Dtest=StartApp -Drobolectric.graphicsMode=NATIVE
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Activity screen = launcher.isFinishing() ? follow(launcher) : launcher;
        print(screen);
        if (screen instanceof PrivacyPolicyActivity) {
            screen.findViewById(R.id.buttonAccept).performClick();
            screen = follow(screen);
        }
        final Activity main = screen;
        waitFor(() -> main.findViewById(R.id.routesRecyclerView) != null
                && main.findViewById(R.id.loadingProgressBar).getVisibility() != View.VISIBLE);
        print(main);

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
