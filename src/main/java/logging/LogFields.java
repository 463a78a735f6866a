/*
 * Key and value pairs printed as {k=v, k=v} after a log message.
 */
package logging;

/** Key and value pairs that go with a log message. */
public final class LogFields {
    private final Object[] keysAndValues;

    public LogFields(Object... keysAndValues) {
        this.keysAndValues = keysAndValues;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        // Reads two entries at a time, so a trailing key without a value is dropped: ("Task", "X",
        // "y") prints {Task=X}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            text.append(i == 0 ? "" : ", ").append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        return text.append('}').toString();
    }
}
