package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocalizationTask;

public class ClearScanHandler extends BaseTask {
    
    private final LocalizationTask scanner;

    public ClearScanHandler(Message message, Worker worker, LocalizationTask scanner) {
        super(message, worker);
        this.scanner = scanner;
    }

    @Override
    public Void execute() {
        // Calls startCollecting on the LocalizationTask. No reply is sent.
        scanner.startCollecting();
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
