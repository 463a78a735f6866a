/*
 * Builds a Callback for a given Context; each MessageType holds one factory.
 */
package callback;

import android.content.Context;

public interface CallbackFactory {
    Callback create(Context context);
}
