/*
 * Runs Task classes by reflection on a single main-looper Handler, either once after a delay or
 * again and again every period, and runs async tasks on the same handler. Repeating schedules post
 * with the task class as the message token, so cancelTask can drop a class's pending runs.
 * getInstance keeps one manager per application context and rebuilds it when that context changes.
 */
package com.pushpole.sdk.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pushpole.sdk.task.options.TaskOptions;

import logging.LogFields;
import logging.Logger;
import util.MessageBundle;

/** Runs tasks on a handler of the main looper. */
public final class TaskManager {
    private static TaskManager instance;
    public final Context context;
    /**
     * Every post lands on the main thread, so tasks run one at a time in posting order, and
     * nothing runs until that looper processes its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TaskManager(Context context) {
        this.context = context;
    }

    public static synchronized TaskManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TaskManager(app);
        }
        return instance;
    }

    /** Runs the task once, after the options' delay. */
    public void scheduleTask(Class<? extends Task> taskClass, MessageBundle data, TaskOptions options) {
        handler.postDelayed(() -> runTask(taskClass, data), options.delay);
    }

    /** Runs the task every period of the options, in place of its class's earlier schedule. */
    public void scheduleTask(Class<? extends Task> taskClass, TaskOptions options) {
        // Clearing the class's earlier runs first means scheduling the same class twice leaves one
        // repeating chain, not two.
        cancelTask(taskClass);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runTask(taskClass, null);
                // The runnable reposts itself with the class token after each run, so the first
                // run comes one period after scheduling: with period 60000 the runs fall at 60 s,
                // 120 s and so on until cancelTask.
                handler.postDelayed(this, taskClass, options.period);
            }
        }, taskClass, options.period);
    }

    public void cancelTask(Class<? extends Task> taskClass) {
        // Removes only posts made with the class as token; the one-shot scheduleTask posts without
        // a token, so its pending run is not removed here.
        handler.removeCallbacksAndMessages(taskClass);
    }

    public void asyncTask(PushPoleAsyncTask task) {
        handler.post(() -> task.run(context));
    }

    private void runTask(Class<? extends Task> taskClass, MessageBundle data) {
        try {
            // Needs an accessible no-argument constructor; a creation failure is logged, not
            // thrown, so a repeating chain still reposts after it.
            taskClass.getDeclaredConstructor().newInstance().runTask(context, data);
        } catch (ReflectiveOperationException e) {
            Logger.severe(e, "Task could not be created", new LogFields("Task", taskClass.getName()));
        }
    }
}
