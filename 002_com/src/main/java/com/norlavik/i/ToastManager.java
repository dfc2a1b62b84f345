package com.norlavik.i;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Toast-Manager forwarding Toast messages to a {@link ToastSink}, logging them if no sink is set.
 *
 * Toast Singleton
 */
public enum ToastManager {
    INSTANCE;

    private ToastSink sink;

    public enum ToastLevel {
        ERROR,
        WARNING,
        INFO,
        NONE
    }

    /** Displays a Toast.
     *
     * @param toastMessage The message to be shown.
     * @param level Toast message "severity".
     * @param callback Runnable passed on to the sink. */
    public final synchronized void show(String toastMessage, ToastLevel level, Runnable callback) {
        // never pass a null callback to the sink
        if (callback == null) {
            callback = noOp;
        }

        // Without a sink, the message is only logged and the callback never runs.
        if (sink != null) {
            sink.show(toastMessage, level, callback);
        } else {
            LOGGER.info("Swallowed Toast: {}", toastMessage);
        }

    }

    /**
     * Shared callback used when the caller passes null.
     */
    private static final Runnable noOp = new Runnable() {
        @Override
        public final void run() {
            // does nothing -> no-op
        }
    };

    /**
     * INSTANCE is built before the static fields noOp and LOGGER, so the enum constructor must not
     * use either.
     */
    private static final Logger LOGGER =
        LoggerFactory.getLogger(new Object() {
        }.getClass().getEnclosingClass());
}
