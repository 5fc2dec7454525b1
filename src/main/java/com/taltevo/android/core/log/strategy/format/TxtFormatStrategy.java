/*
 * Flattens each message to a single line and hands it to the disk strategy, which does the
 * writing. Instances come only from Builder.
 */
package com.taltevo.android.core.log.strategy.format;

import com.taltevo.android.core.log.strategy.log.ZlDiskLogStrategy;

/**
 * One line per entry: the message as it is (an event is one line of JSON).
 */
public class TxtFormatStrategy {
    private final ZlDiskLogStrategy logStrategy;

    private TxtFormatStrategy(Builder builder) {
        logStrategy = builder.logStrategy;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void log(int priority, String tag, String message) {
        // Newlines become spaces before the one trailing newline is added. For example, "a\nb" is
        // written as "a b\n".
        logStrategy.log(priority, tag, message.replace('\n', ' ') + "\n");
    }

    public static class Builder {
        private ZlDiskLogStrategy logStrategy;

        public Builder logStrategy(ZlDiskLogStrategy logStrategy) {
            this.logStrategy = logStrategy;
            return this;
        }

        public TxtFormatStrategy build() {
            return new TxtFormatStrategy(this);
        }
    }
}
