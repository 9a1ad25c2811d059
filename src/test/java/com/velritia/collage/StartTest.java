/*
 * Launches the app the way a launcher would. The test resolves the launcher activity from the
 * package manager's launch intent, builds it through its full start-up, and walks the visible view
 * tree to collect the non-empty texts. It then renders the decor view to a PNG and requires the
 * app name among the texts shown.
 */
package com.velritia.collage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher does: the manifest's launcher activity is built, its window drawn
 * into target/screens/&lt;activity&gt;.png and the texts it shows printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This returns null when no activity declares the launcher category, so the assertion that
        // follows names that cause.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the window is laid out
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        List<String> texts = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        collectTexts(decor, texts);
        writeScreen(decor, new File("target/screens/" + type.getSimpleName() + ".png"));
        System.out.println("Shown by " + type.getSimpleName() + ": " + texts);
        assertTrue(texts.contains(context.getString(com.velritia.collagemaker.R.string.app_name)));
    }

    static void collectTexts(View view, List<String> out) {
        // Both INVISIBLE and GONE views are skipped, and so are all of their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order, depth first, so texts come out in tree order.
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    static void writeScreen(View view, File file) throws Exception {
        // The bitmap takes the view's laid-out size, and createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The folder under target is created if missing, and the PNG is overwritten on each run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
