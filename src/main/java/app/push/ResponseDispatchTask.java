/*
 * Asynchronously delivers one parsed server response to the listener attached to its response
 * type, binding that listener to the dispatcher's context first; types without a listener are
 * skipped.
 */
package app.push;

import android.content.Context;

import callback.Listener;

import com.pushpole.sdk.task.PushPoleAsyncTask;

import messaging.ResponseInfo;

public final class ResponseDispatchTask extends PushPoleAsyncTask {
    public final MessageDispatcher dispatcher;
    public final ResponseInfo response;

    public ResponseDispatchTask(MessageDispatcher dispatcher, ResponseInfo response) {
        this.dispatcher = dispatcher;
        this.response = response;
    }

    @Override
    public final void run(Context context) {
        Listener listener = this.response.type.listener;
        if (listener != null) {
            listener.bind(this.dispatcher.context).dispatch(this.response);
        }
    }
}
