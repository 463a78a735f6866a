/*
 * Sends every message still stored in UpstreamDatabase through UpstreamSender, in the order the
 * table query returns them. It deletes nothing, so each run sends the same rows again until
 * something else removes them.
 */
package com.pushpole.sdk.task.tasks;

import android.content.Context;

import app.push.UpstreamSender;

import com.pushpole.sdk.task.Task;

import java.util.Map;

import storage.UpstreamDatabase;
import util.MessageBundle;

/** Sends every upstream message waiting in the database. */
public final class FlushDBTask implements Task {
    @Override
    public void runTask(Context context, MessageBundle data) {
        UpstreamSender sender = UpstreamSender.of(context);
        for (Map.Entry<String, MessageBundle> message : UpstreamDatabase.getInstance(context).getAll().entrySet()) {
            sender.send(message.getKey(), message.getValue());
        }
    }
}
