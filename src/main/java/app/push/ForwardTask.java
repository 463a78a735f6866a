/*
 * Runs on the task manager's async path and hands one parsed incoming message to its callback;
 * MessageDispatcher creates it when a message should reach app code.
 */
package app.push;

import android.content.Context;

import callback.Callback;

import com.pushpole.sdk.task.PushPoleAsyncTask;

import message.IncomingMessage;

public final class ForwardTask extends PushPoleAsyncTask {
    public final Callback callback;
    public final IncomingMessage message;

    public ForwardTask(Callback callback, IncomingMessage message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run(Context context) {
        this.callback.handle(this.message);
    }
}
