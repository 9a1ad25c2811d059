// Stands for the device's media store (the provider behind MediaStore's "media" authority): its image
// table holds the images under the folder named by the system property collage.media.dir, one album
// (bucket) per folder.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Arrays;

public class FolderMediaStore extends ContentProvider {
    public static final String FOLDER_PROPERTY = "collage.media.dir";
    private static final String TABLE = "images";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY, " + Media.DATA + " TEXT, "
                + Media.BUCKET_ID + " INTEGER, " + Media.BUCKET_DISPLAY_NAME + " TEXT, " + Media.MIME_TYPE + " TEXT, "
                + Media.ORIENTATION + " INTEGER, " + Media.DATE_TAKEN + " INTEGER)");
        return true;
    }

    /** Answers content://media/external/images/media[/id]; other tables (video, thumbnails...) are empty here. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().startsWith("/external/images/media")) return null;
        scan();
        String id = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(id)) {
            selection = DatabaseUtils.concatenateWhere(selection, Media._ID + "=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{id});
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.getCount(); // reads the rows now: another thread's query rescans the table
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{Media.DATA}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private synchronized void scan() {
        db.delete(TABLE, null, null);
        String folder = System.getProperty(FOLDER_PROPERTY);
        if (folder != null) scan(new File(folder));
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isDirectory()) {
                scan(file);
            } else if (mime != null && mime.startsWith("image/")) {
                ContentValues values = new ContentValues();
                values.put(Media.DATA, file.getAbsolutePath());
                values.put(Media.BUCKET_ID, folder.getAbsolutePath().toLowerCase().hashCode());
                values.put(Media.BUCKET_DISPLAY_NAME, folder.getName());
                values.put(Media.MIME_TYPE, mime);
                values.put(Media.ORIENTATION, rotation(file));
                values.put(Media.DATE_TAKEN, file.lastModified());
                db.insert(TABLE, null, values);
            }
        }
    }

    private static int rotation(File file) {
        try {
            return new ExifInterface(file.getAbsolutePath()).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
