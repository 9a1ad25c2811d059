package com.velritia.photoselector.util;

import android.os.AsyncTask;

/**
 * Base of the app's background archive tasks.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
