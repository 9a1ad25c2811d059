/*
 * Decodes a list of image URIs into bitmaps on a background thread, scaled to fit targetSize and
 * rotated upright. Callers must call setUris before execute, because doInBackground reads that
 * field and ignores its arguments. File URIs get their rotation from EXIF. Content URIs get it
 * from the media store's orientation column, with document URIs first resolved by authority, and
 * get their file path from the data column. The listener hears the start and the finish on the
 * main thread, tagged with the caller's position; failed decodes are dropped, so the result can be
 * shorter than the input.
 */
package com.velritia.collage.ui.photoselector;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velritia.collage.App;
import com.velritia.collage.util.LogUtil;
import com.velritia.photoselector.util.BitmapScaleUtil;

import java.util.ArrayList;

public class OrientedBitmapLoadTask extends AsyncTask<ArrayList<Uri>, Void, ArrayList<Bitmap>> {

    private String TAG = "AsynCropImagsTask";

    private LoadListener listener;

    private ArrayList<Uri> uris;

    /**
     * Used as both the width and height bound for decoding; 1920 unless changed through
     * setTargetSize.
     */
    public int targetSize = 1920;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    /**
     * An opaque tag passed back in both listener callbacks so the caller can match results to a
     * request.
     */
    private int position = 0;


    /**
     * Only exact 0, 90, 180 or 270 map to a rotation; any other angle, such as 45, gives
     * ORIENTATION_NORMAL.
     */
    public static int toExifOrientation(float degrees) {
        if (degrees == 0) {
            return ExifInterface.ORIENTATION_NORMAL;
        } else if (degrees == 90) {
            return ExifInterface.ORIENTATION_ROTATE_90;
        } else if (degrees == 180) {
            return ExifInterface.ORIENTATION_ROTATE_180;
        } else if (degrees == 270) {
            return ExifInterface.ORIENTATION_ROTATE_270;
        }

        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Flipped and transposed EXIF values, like any other value, map to 0.
     */
    public static float toDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }


    /**
     * Calling equals on the literal makes a null authority give false instead of throwing.
     */
    public static boolean isDownloadsDocument(Uri uri){
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * -1 marks an unknown rotation. URIs with another scheme keep the whole URI string as the
     * decode path.
     */
    public Bitmap loadRotatedBitmap(Uri url) {

        Bitmap bitmap = null;

        String scheme = url.getScheme();
        LogUtil.log(TAG + " targetScheme:"+scheme+" url :"+url.toString());

        String dataPath = url.toString();

        int orientation = -1;

        // An empty scheme is treated as a plain file path, so EXIF is read from the file itself.
        if(TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file")){
            //真实路径
            dataPath = url.getPath();
            try {

                ExifInterface exifInterface = new ExifInterface(dataPath);
                int orientationAttrs =  exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,  ExifInterface.ORIENTATION_NORMAL);
                orientation = (int) toDegrees(orientationAttrs);

            }catch (Exception  e){
                e.printStackTrace();
            }

        }else if(scheme.equalsIgnoreCase("content")){

            // Any failure in the path lookup leaves dataPath null.
            orientation = getDocumentOrientation(App.getAppContext(), url);
            try {
                dataPath = queryContentDataPath(App.getAppContext(), url);
            } catch (Exception e) {
                e.printStackTrace();
                dataPath = null;
            }

        }


        try {
            LogUtil.log("Orientation : "+orientation);
            bitmap = BitmapScaleUtil.decodeScaledBitmap(dataPath, targetSize, targetSize);
            // Rotation happens only for a known, nonzero angle, and the filtered copy replaces the
            // decoded bitmap.
            if (orientation != -1 && orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(orientation, bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (OutOfMemoryError e) {
            System.gc();

            FirebaseCrashlytics.getInstance().recordException(e);

            try {
                bitmap = BitmapScaleUtil.decodeScaledBitmap(dataPath, targetSize, targetSize);

                if (orientation != -1 && orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation, bitmap.getWidth(), bitmap.getHeight());
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            } catch (Exception | OutOfMemoryError ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(ArrayList<Uri>... voids) {
        // A URI that fails to decode is skipped, so with three URIs and one failure the list holds
        // two bitmaps, and indices no longer line up with the input.
        for (int i = 0; i < uris.size(); i++) {
            Bitmap bmp = loadRotatedBitmap(uris.get(i));
            if (null != bmp) {
                bitmaps.add(bmp);
            }
        }
        return bitmaps;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public int getDocumentOrientation(Context context, Uri uri) {

        try {
            // A plain content URI is asked for its orientation column directly.
            if (!DocumentsContract.isDocumentUri(context, uri)) {
                return queryContentOrientation(context, uri);
            }
            int orientation = -1;
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The text after the first colon of the document ID is used as the image _id.
                final String[] split = docId.split(":");

                String[] selectionArgs = {split[1]};
                orientation = queryOrientation(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The document ID must parse as a long; a non-numeric ID throws and ends in -1.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                orientation = queryOrientation(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                // A media document ID like "image:42" picks the images table by type and queries
                // _id 42.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri rootUri = null;
                if ("image".equals(type)) {
                    rootUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    rootUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    rootUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String[] selectionArgs = {split[1]};
                orientation = queryOrientation(context, rootUri, "_id=?", selectionArgs);
            }

            // Documents from any other authority stay at -1.
            return orientation;

        } catch (Exception e) {
            return -1;
        }


    }

    /**
     * Returns the data column of the first matching row, or null when there is none; the cursor is
     * closed even if reading throws.
     */
    public String getDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // 通过URI和selection来获取真实的图片路径
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    /**
     * Returns the first column of the first row, or -1 when the query gives no cursor or no rows.
     */
    public int queryOrientation(Context context, Uri uri, String selection, String[] selectionArgs) {
        // 通过URI和selection来获取图片的旋转角度
        final String[] projection = {
                MediaStore.Images.ImageColumns.ORIENTATION
        };
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (null == cursor) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return -1;
        } finally {
            cursor.close();
        }

    }

    public ArrayList<Uri> getUris() {
        return uris;
    }

    /**
     * Like queryOrientation, but queries the URI itself with no selection.
     */
    protected int queryContentOrientation(Context context, Uri contentUri) {
        final String[] projection = {
                MediaStore.Images.ImageColumns.ORIENTATION
        };
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);


        if (null == cursor) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the first row's data path, or null when there is no cursor or no row.
     */
    public String queryContentDataPath(Context context, Uri contentUri) {
        final String[] projection = {
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);

        if (null == cursor) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }

    }

    public LoadListener getListener() {
        return listener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener is optional; nothing in this class calls onTaskProgress.
        if (null != listener) {
            listener.onTaskStarted(position);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        if (null != listener) {
            listener.onTaskFinished(bitmaps, position);
        }
    }

    public void setTargetSize(int targetSize) {
        this.targetSize = targetSize;
    }

    /**
     * The elements are copied into the task's own list, so later changes to the caller's list have
     * no effect.
     */
    public void setUris(ArrayList<Uri> uris) {

        if (this.uris == null) {
            this.uris = new ArrayList<>();
        }
        this.uris.clear();
        this.uris.addAll(uris);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public interface LoadListener {
        void onTaskStarted(int position);

        void onTaskProgress(int progress);

        void onTaskFinished(ArrayList<Bitmap> result, int position);
    }


}
