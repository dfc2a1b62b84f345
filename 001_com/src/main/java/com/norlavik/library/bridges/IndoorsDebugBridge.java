package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.library.Indoors;
import com.norlavik.service.MessageType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a stream of debug values from the service open for as long as at least one
 * DebugInfoListener is registered. The first registration starts the stream and removing the last
 * listener stops it. Both send a SERVICE_CONTROL_DEBUG_STREAM command whose replyTo is a Messenger
 * on a dedicated "debug-stream" HandlerThread, then block on condition until handleMessage,
 * running on that thread, records the confirmation in started or the failure in streamError. lock
 * guards started, streamError and the waits, so register, unregister and destroy run one at a
 * time.
 */
public class IndoorsDebugBridge implements Handler.Callback {

    private final static Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    public static final String CONTROL_COMMAND = "command";
    public static final String CONTROL_COMMAND_START = "start";
    public static final String CONTROL_COMMAND_STOP = "stop";

    private Handler handler;
    private Messenger messenger;
    private Indoors indoors;
    private HandlerThread handlerThread;
    private boolean started = false;
    private String streamError = null;
    /**
     * CopyOnWriteArrayList lets handleMessage iterate on the handler thread while register and
     * unregister change the list under lock.
     */
    private List<DebugInfoListener> listeners = new CopyOnWriteArrayList<>();
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();


    public interface DebugInfoListener {
        void valueAdded(String tag, String value);
    }


    public void initialize(Indoors indoors) {
        this.indoors = indoors;
    }

    private void startDebugStream() {
        // The stream is started only before the first listener is added; callers must hold lock,
        // since condition.await requires it.
        Preconditions.checkState(listeners.isEmpty());

        logger.debug("Starting IndoorsDebugBridge");
        handlerThread = new HandlerThread("debug-stream");
        handlerThread.start();
        // The calling thread is blocked in await below, so replies are processed on this separate
        // thread.
        handler = new Handler(handlerThread.getLooper(), this);
        messenger = new Messenger(handler);

        Bundle data = new Bundle();
        data.putString(CONTROL_COMMAND, CONTROL_COMMAND_START);
        streamError = null;
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.SERVICE_CONTROL_DEBUG_STREAM, data);

        // wait until the service confirms the command or reports an error
        while (!started && streamError == null) {
            try {
                // await releases lock while waiting, which lets handleMessage take it and signal.
                // The loop rechecks the state after each wakeup. A false return means 20 seconds
                // passed without a reply, so the thread is released and the start fails.
                if (!condition.await(20, TimeUnit.SECONDS)) {
                    logger.warn("Starting debug stream timed out");
                    releaseHandlerThread();
                    throw new RuntimeException("Could not start debug stream");
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing so that callers further up can
                // still see it.
                Thread.currentThread().interrupt();
                releaseHandlerThread();
                throw new RuntimeException("Could not start debug stream", e);
            }
        }

        // streamError is reset before each command is sent, so it only reflects the reply to this
        // start.
        if (streamError != null) {
            releaseHandlerThread();
            throw new RuntimeException(streamError);
        }

    }

    private void releaseHandlerThread() {
        // quit stops the looper, after which replies sent to the old messenger are no longer
        // handled.
        handlerThread.quit();
        handlerThread = null;
        handler = null;
        messenger = null;
    }

    private void stopDebugStream() {
        Preconditions.checkState(listeners.isEmpty());
        Bundle data = new Bundle();
        data.putString(CONTROL_COMMAND, CONTROL_COMMAND_STOP);
        streamError = null;
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.SERVICE_CONTROL_DEBUG_STREAM, data);

        // wait until the service confirms the command or reports an error
        while (started && streamError == null) {
            try {
                if (!condition.await(20, TimeUnit.SECONDS)) {
                    logger.warn("Stopping debug stream timed out");
                    throw new RuntimeException("Could not stop debug stream");
                }
            } catch (InterruptedException ignored){}
        }

        // The handler thread is released only when the service confirmed the stop; if an error
        // reply left started true, the thread and messenger are kept.
        if (!started) {
            handlerThread.quit();
            handlerThread = null;
            handler = null;
            messenger = null;
        }

        if (streamError != null)
            throw new RuntimeException(streamError);
    }

    /**
     * If startDebugStream throws, the listener is not added and finally still releases the lock.
     */
    public void registerDebugInfoListener(DebugInfoListener listener) {
        lock.lock();
        try {
            if (!started) {
                startDebugStream();
            }
            logger.debug("Register new listener");
            listeners.add(listener);
        } finally {
            lock.unlock();
        }
    }

    public void unregisterDebugInfoListener(DebugInfoListener listener) {
        lock.lock();
        try {
            logger.debug("Unregister listener");
            listeners.remove(listener);
            // A stop is sent only while the stream is started.
            if (listeners.isEmpty() && started) {
                logger.debug("No more listeners, stopping.");
                stopDebugStream();
            }
        } finally {
            lock.unlock();
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        MessageType messageType = MessageType.values()[msg.what];

        switch (messageType) {
            case CLIENT_ON_DEBUG_VALUE: {
                Bundle b = msg.getData();
                // Each key in the bundle is one tag, and every listener receives every tag: a
                // bundle with two keys and three listeners gives six valueAdded calls.
                for (String key : b.keySet()) {
                    for (DebugInfoListener listener : listeners)
                        listener.valueAdded(key, b.getString(key));

                }
                break;
            }
            case SERVICE_CONTROL_DEBUG_STREAM: {
                lock.lock();
                try {
                    Bundle b = msg.getData();
                    // An error reply takes precedence over the command and leaves started
                    // unchanged.
                    if (b.containsKey("error")) {
                        streamError = b.getString("error");
                    } else {
                        String command = b.getString(CONTROL_COMMAND);
                        if (command.equals(CONTROL_COMMAND_START)) {
                            started = true;
                        } else if (command.equals(CONTROL_COMMAND_STOP)) {
                            started = false;
                        } else {
                            logger.warn("Unknown command: {}", command);
                        }
                    }
                    // Signalled for every control reply, including errors, so a waiting start or
                    // stop always wakes to recheck its loop condition.
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
                break;
            }
            default:
                logger.error("unknown message: " + messageType);
                break;
        }

        // Returning true marks the message handled, so Handler does not run its own handleMessage.
        return true;
    }

    public void destroy() {
        lock.lock();
        try {
            // Resources are released only while started; signalAll then wakes any thread still
            // waiting in start or stop.
            if (started) {
                handlerThread.quit();
                handlerThread = null;
                handler = null;
                messenger = null;
                listeners.clear();
                started = false;
            }
            condition.signalAll();
        } finally {
            lock.unlock();
        }

    }

}
