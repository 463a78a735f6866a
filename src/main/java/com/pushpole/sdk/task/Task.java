package com.pushpole.sdk.task;

import android.content.Context;

import util.MessageBundle;

/** A task that TaskManager creates from its class and runs with a bundle (or null). */
public interface Task {
    /**
     * data is null on periodic runs; TaskManager needs a no-argument constructor.
     */
    void runTask(Context context, MessageBundle data);
}
