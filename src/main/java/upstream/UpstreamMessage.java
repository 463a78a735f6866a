/*
 * Holds an upstream message's id and text payload. toBundle puts the id under the Constants.a key
 * and the payload under "data".
 */
package upstream;

import com.pushpole.sdk.Constants;

import util.MessageBundle;

public final class UpstreamMessage {
    public String id;
    public String data;

    public MessageBundle toBundle() {
        MessageBundle bundle = new MessageBundle();
        bundle.put(Constants.a(""), id);
        bundle.put("data", data);
        return bundle;
    }
}
