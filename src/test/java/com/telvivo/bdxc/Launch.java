package com.telvivo.bdxc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import driveschool.DriveSchoolServer;

/**
 * The start: the server stand-in, the proxy, the screen named by -Dscreen (default SplashActivity)
 * started as the launcher starts it, then the screens it opens followed. -Dsteps="id=text,id,id>,..."
 * types a text into the view with that id name, taps it, or swipes that pager to its next page, as
 * a user would, following each new screen. Prints the screen now showing with its visible texts and saves it as a PNG under
 * target/screens/. Left out of the default test run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        DriveSchoolServer server = Harness.startServer();
        try {
            String screen = System.getProperty("screen", "SplashActivity");
            Class<? extends Activity> type = Class.forName("com.telvivo.bdxc.activity." + screen).asSubclass(Activity.class);
            Activity showing = Harness.start(type, new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), type));
            showing = followAll(showing);
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(",")) {
                if (step.trim().isEmpty()) {
                    continue;
                }
                String[] parts = step.split("=", 2);
                String name = parts[0].trim();
                int id = showing.getResources().getIdentifier(name.replace(">", ""), "id", showing.getPackageName());
                if (name.endsWith(">")) {
                    ViewPager pager = (ViewPager) showing.findViewById(id);
                    pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                } else if (parts.length == 2) {
                    Harness.type(showing, id, parts[1]);
                } else {
                    Harness.click(showing, id);
                }
                showing = followAll(showing);
            }
            print(showing);
        } finally {
            server.stop();
        }
    }

    private static Activity followAll(Activity showing) {
        Harness.settle();
        for (Activity next = Harness.follow(); next != null; next = Harness.follow()) {
            showing = next;
        }
        return showing;
    }

    private static void print(Activity showing) throws Exception {
        View root = showing.getWindow().getDecorView();
        System.out.println("== " + showing.getClass().getSimpleName());
        printTexts(root);
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, showing.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file.getPath());
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
