package com.norlavik.service.tasks;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.callback.ResultCallback;

/**
 * A task that holds a message and a callback.
 * The deliver method calls the callback in the current thread.
 */
public class MessageTask extends BaseTask {

    private final ResultCallback callback;

    public MessageTask(Message message, Worker worker, ResultCallback callback) {
        super(message, worker);
        this.callback = callback;
    }

    @Override
    public Void deliver() {
        callback.onResult(message);
        return null;
    }

    @Override
    public Object call() {
        return deliver();
    }
}
