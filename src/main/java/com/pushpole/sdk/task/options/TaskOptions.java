/*
 * Immutable timing for TaskManager, built with Builder, where any field left unset stays 0.
 * TaskManager passes delay and period to Handler.postDelayed, so both are milliseconds.
 */
package com.pushpole.sdk.task.options;

public final class TaskOptions {
    public final long delay;
    public final long window;
    public final long period;

    private TaskOptions(long delay, long window, long period) {
        this.delay = delay;
        this.window = window;
        this.period = period;
    }

    public static final class Builder {
        private long delay;
        private long window;
        private long period;

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setWindow(long window) {
            this.window = window;
            return this;
        }

        public Builder setPeriod(long period) {
            this.period = period;
            return this;
        }

        /**
         * Each build copies the builder's current values, so later setter calls do not change
         * options already built.
         */
        public TaskOptions build() {
            return new TaskOptions(delay, window, period);
        }
    }
}
