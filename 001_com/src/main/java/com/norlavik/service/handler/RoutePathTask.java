package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocalizationTask;

import java.util.ArrayList;

public class RoutePathTask extends BaseTask {
	
	private final LocalizationTask localizationTask;
	
	public RoutePathTask(Message message, Worker w, LocalizationTask localizationTask) {
		super(message, w);
		this.localizationTask = localizationTask;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Void execute() {
		// The list is cast as a raw ArrayList, which is why unchecked warnings are suppressed; its
		// element types are not checked here.
		ArrayList routePath = (ArrayList) message.getData().getSerializable("ENABLE_ROUTE_SNAP_ROUTING_PATH");
		this.localizationTask.enableRouteSnapping(routePath);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
