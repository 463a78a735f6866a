package com.pushpole.sdk.task.tasks;

import android.content.Context;

import app.push.UpstreamSender;

import com.pushpole.sdk.Constants;
import com.pushpole.sdk.task.Task;

import messaging.SettingsHelper;
import storage.SharedPrefs;
import storage.UpstreamDatabase;
import util.MessageBundle;

/** Sends a message that sendUpstream scheduled, keeping it in the database until it is confirmed. */
public final class UpstreamSendTask implements Task {
    @Override
    public void runTask(Context context, MessageBundle data) {
        String id = data.getString(Constants.a(""), null);
        // Stored before sending, so the periodic flush can send it again if this send is lost.
        UpstreamDatabase.getInstance(context).insert(id, data);
        UpstreamSender.of(context).send(id, data);
        // The pending copy in SharedPrefs is removed only after the database holds the message.
        SharedPrefs.getInstance(context).preferences.edit().remove(SettingsHelper.keyFor(id)).apply();
    }
}
