package callback;

import android.content.Context;

import messaging.ResponseInfo;

/** Receives responses; the library's caller sets one on a ResponseType. */
public abstract class Listener {
    public Context context;

    /**
     * Returns this, so a caller can bind and dispatch in one chain.
     */
    public Listener bind(Context context) {
        this.context = context;
        return this;
    }

    public abstract void dispatch(ResponseInfo response);
}
