package com.pushpole.sdk.task;

import android.content.Context;

/** Work that TaskManager.asyncTask runs on its handler. */
public abstract class PushPoleAsyncTask {
    /**
     * Runs on the main thread, with the application context that TaskManager holds.
     */
    public abstract void run(Context context);
}
