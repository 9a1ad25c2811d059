/*
 * Robolectric tests that drive the photo pickers the way the home screen opens them, over PNG
 * files written into a temporary folder that FolderMediaStore is pointed at before each test.
 * fromHome clicks a MainActivity entry, checks which picker it started and builds that picker from
 * the same intent. albumList, grid and tap then wait for albums and photos to load and pick an
 * album or cells, and the tests read the started intent or the activity result. await is the
 * shared wait: it sleeps and idles the main looper until a condition holds. dataOf turns the
 * content URIs in the extras back into file paths, so checks can name the files that were picked.
 */
package com.velritia.collage.ui.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.pip.activity.PIPStyleActivity;
import com.velritia.collage.ui.compose.ComposeFreePhotoesActivity;
import com.velritia.collage.ui.compose.ComposePhotoesActivity;
import com.velritia.collage.ui.poster.activity.PosterComposeActivity;
import com.velritia.collage.ui.adjust.PhotoEditActivity;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.util.ui.ViewUtils;
import com.velritia.collagemaker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.FolderMediaStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectorActivityTest {
    /**
     * Root of the photo library the pickers read; JUnit makes a fresh one for each test and
     * deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void photos() throws Exception {
        // Three photos in two folders, with modification times of 3000, 2000 and 1000 ms since the
        // epoch. The assertions expect grids newest first, so the full list has a.png, b.png and
        // c.png at 0, 1 and 2, and in Beach a.png comes before b.png.
        png(new File(folder.newFolder("Beach"), "a.png"), 3000);
        // Beach already exists, so the second file goes through the root path; a second
        // newFolder("Beach") would throw.
        png(new File(folder.getRoot(), "Beach/b.png"), 2000);
        png(new File(folder.newFolder("City"), "c.png"), 1000);
        // Set after the files exist and before any activity is built, so the media store the
        // pickers query scans this folder.
        System.setProperty(FolderMediaStore.FOLDER_PROPERTY, folder.getRoot().getPath());
    }

    @Test
    public void fromTheHomeAPhotoOfAChosenAlbumOpensInTheEditor() throws Exception {
        Activity picker = fromHome(R.id.btn_home_edit, NewSinglePhotoSelectorActivity.class);
        ListView albums = albumList(picker);
        // Three rows: the two folders plus the first entry, whose grid holds all three photos. Row
        // 1 is Beach, as the title check shows.
        assertEquals(3, albums.getCount());
        // Passing the adapter's own row view, with position and id 1, acts as a tap on the Beach
        // row.
        albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 1);
        assertEquals("Beach", ((TextView) picker.findViewById(R.id.tv_collection_name)).getText().toString());
        assertTrue(albumListFragmentHidden(picker));

        // Beach holds two photos, and position 0 is a.png, the newer one.
        RecyclerView grid = grid(picker, 2);
        tap(grid, 0);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(new File(folder.getRoot(), "Beach/a.png").getPath(), dataOf(picker, editor.getStringExtra(PhotoEditActivity.EXTRA_URI)));
        // The editor opens on top of the picker, so the picker stays.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void fromTheHomeThePipEntryHandsThePhotoToThePipScreen() throws Exception {
        Activity picker = fromHome(R.id.btn_home_pip, NewSinglePhotoSelectorActivity.class);
        albumList(picker);
        // The single picker starts on the first album with all three photos; position 2 is c.png,
        // the oldest.
        tap(grid(picker, 3), 2);
        Intent pip = shadowOf(picker).getNextStartedActivity();
        assertEquals(PIPStyleActivity.class.getName(), pip.getComponent().getClassName());
        assertEquals(new File(folder.getRoot(), "City/c.png").getPath(), dataOf(picker, pip.getStringExtra("photo_uri")));
        // Unlike the editor, the PIP screen replaces the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aResultRequestGetsTheUriAndBackClosesTheAlbumListFirst() throws Exception {
        MainActivity caller = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request code travels as an extra, and the picker is built from the captured intent
        // so it sees that extra.
        NewSinglePhotoSelectorActivity.launchForResult(caller, 1004);
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(1004, request.getIntExtra("requestForResultCode", 0));
        Activity picker = Robolectric.buildActivity(NewSinglePhotoSelectorActivity.class, request).setup().get();
        albumList(picker);
        // Position 1 in the full grid is b.png.
        tap(grid(picker, 3), 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(folder.getRoot(), "Beach/b.png").getPath(),
                dataOf(picker, shadowOf(picker).getResultIntent().getStringExtra("RequestUriString")));
        // A result request returns to the caller instead of opening a screen.
        assertTrue(shadowOf(picker).getNextStartedActivity() == null);

        // With the go-home flag, the first back only closes the album list the single picker
        // starts with; the second back finishes the picker and starts the home screen.
        Intent home = new Intent(caller, NewSinglePhotoSelectorActivity.class).putExtra("key_GoHome", true);
        Activity again = Robolectric.buildActivity(NewSinglePhotoSelectorActivity.class, home).setup().get();
        albumList(again);
        again.onBackPressed();
        assertTrue(albumListFragmentHidden(again));
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachComeFromOpensItsScreenWithThePickedPhotos() throws Exception {
        int[] entries = {R.id.btn_home_collage, R.id.btn_home_free_collage, R.id.btn_home_poster};
        Class<?>[] screens = {ComposePhotoesActivity.class, ComposeFreePhotoesActivity.class, PosterComposeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // The multi picker needs no album list step, because its grid already holds all three
            // photos.
            Activity picker = fromHome(entries[i], NewPhotoSelectorActivity.class);
            RecyclerView grid = grid(picker, 3);
            // The taps pick c.png and then a.png. The extra keeps tap order, not grid order, so
            // the list reads City before Beach.
            tap(grid, 2);
            tap(grid, 0);
            Intent next = next(picker);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("[City/c.png, Beach/a.png]", names(picker, next.getStringArrayListExtra("CollageIds")).toString());
        }
    }

    @Test
    public void theStripKeepsToItsLimitsAndAPosterGetsExactlyItsCount() throws Exception {
        Activity picker = fromHome(R.id.btn_home_collage, NewPhotoSelectorActivity.class);
        ListView albums = albumList(picker);
        // Row 2 is City, which holds only c.png.
        albums.performItemClick(albums.getAdapter().getView(2, null, albums), 2, 2);
        assertTrue(albumListFragmentHidden(picker));
        RecyclerView grid = grid(picker, 1);
        clickNext(picker);
        assertEquals("Please select at least one photo", ShadowToast.getTextOfLatestToast());
        // The same photo may be added again and again, but the tenth tap is refused with a toast,
        // leaving nine in the strip.
        for (int i = 0; i < 10; i++) tap(grid, 0);
        assertEquals("You can select up to 9 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(9, strip(picker).getAdapter().getItemCount());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Asks for a poster of two photos with template id 7, then builds the picker from the
        // intent the home screen started.
        NewPhotoSelectorActivity.launchForPosterWithRes(home, 2, 7);
        picker = Robolectric.buildActivity(NewPhotoSelectorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        grid = grid(picker, 3);
        clickNext(picker);
        assertEquals("Please select 2 photos", ShadowToast.getTextOfLatestToast());
        // With one of two photos picked, Next still refuses and starts nothing.
        tap(grid, 0);
        clickNext(picker);
        assertEquals("You can select up to 2 photos", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(picker).getNextStartedActivity() == null);
        tap(grid, 1);
        // The third pick is refused, so the strip holds a.png and b.png.
        tap(grid, 2);
        assertEquals(2, strip(picker).getAdapter().getItemCount());
        // Tapping the first strip item removes a.png, and adding c.png then gives b.png, c.png.
        tap(strip(picker), 0);
        tap(grid, 2);
        Intent poster = next(picker);
        assertEquals(PosterComposeActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals("[Beach/b.png, City/c.png]", names(picker, poster.getStringArrayListExtra("CollageIds")).toString());
        assertEquals(7, poster.getIntExtra("post_resid", 0));
        assertEquals(2, poster.getIntExtra("post_imagecount", 0));
    }

    /**
     * The strip of picked photos, a different RecyclerView from the photo grid.
     */
    static RecyclerView strip(Activity picker) {
        return picker.findViewById(R.id.recycler_view);
    }

    /**
     * Returns null when Next refused to start a screen.
     */
    public static Intent next(Activity picker) {
        clickNext(picker);
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Next drops a click that comes within half a second of the last one. */
    static void clickNext(Activity picker) {
        // Zeroing the last click time puts the previous click far enough back that this click is
        // not dropped.
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
        picker.findViewById(R.id.btn_next).performClick();
        // Runs what the click posted to the main thread, such as starting the next screen or
        // showing a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> names(Activity activity, List<String> uris) {
        List<String> names = new ArrayList<>();
        // Cuts the root and the separator off the file path; for example, root /tmp/r and
        // /tmp/r/City/c.png give City/c.png.
        for (String uri : uris) names.add(dataOf(activity, uri).substring(folder.getRoot().getPath().length() + 1));
        return names;
    }

    public static Activity fromHome(int entry, Class<? extends Activity> screen) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checks that the home button started the expected screen, then builds that screen from
        // the same intent so its extras reach it.
        home.findViewById(entry).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Once the albums are loaded the first one is shown; the single picker starts with the album list open, in the other the title opens it. */
    static ListView albumList(Activity picker) throws InterruptedException {
        ViewGroup container = picker.findViewById(R.id.container_collection);
        // Waits until the album fragment holds a ListView with rows and the photo fragment has
        // been attached.
        await(() -> container.getChildCount() > 0 && ((ListView) container.getChildAt(0)).getCount() > 0
                && ((ViewGroup) picker.findViewById(R.id.container_photo)).getChildCount() > 0);
        if (picker instanceof NewPhotoSelectorActivity) {
            // The multi picker keeps the album list closed until its title is tapped.
            picker.findViewById(R.id.ly_collection_selector).performClick();
        }
        assertFalse(albumListFragmentHidden(picker));
        return (ListView) container.getChildAt(0);
    }

    static boolean albumListFragmentHidden(Activity picker) {
        // Needs a fragment in the album container, which albumList waits for.
        return ((androidx.fragment.app.FragmentActivity) picker).getSupportFragmentManager()
                .findFragmentById(R.id.container_collection).isHidden();
    }

    public static RecyclerView grid(Activity picker, int count) throws InterruptedException {
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // The count check also waits out an album switch, since the grid is refilled after it.
        await(() -> grid.getAdapter().getItemCount() == count);
        return grid;
    }

    public static void tap(RecyclerView grid, int position) throws InterruptedException {
        await(() -> {
            // When a layout is pending, the grid is measured and laid out here at its current
            // bounds, so holders for new items get bound and the position can be found.
            if (grid.isLayoutRequested()) {
                grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
                grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
            }
            return grid.findViewHolderForAdapterPosition(position) != null;
        });
        // Clicks the bound cell, then runs the work the click posted.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dataOf(Activity activity, String uri) {
        // Maps the content URI back to the file path in the DATA column; the query is expected to
        // return a row.
        try (Cursor row = activity.getContentResolver().query(Uri.parse(uri), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a main looper idle, about five seconds. The sleep
        // lets background work go on, and the idle runs what it posted back.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    static void png(File file, long time) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 20 by 10 PNG; only its folder and modification time matter to the tests.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This time sets the newest-first order the pickers show.
        file.setLastModified(time);
    }
}
