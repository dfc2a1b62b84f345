package com.norlavik.service.handler;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import com.norlavik.service.Worker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForegroundNotificationTask extends BaseTask {

	/**
	 * The anonymous subclass's enclosing class resolves to this class, so the logger is named
	 * after it without the class being written out.
	 */
	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	public ForegroundNotificationTask(Message message, Worker worker) {
		super(message, worker);
	}

	@Override
	public Void execute() {
		// A missing "flag" reads as false, so such a message stops foreground mode and removes the
		// notification.
		if (message.getData().getBoolean("flag")) {
			Notification notification;
			String tickerText = message.getData().getString("text");
			String className = message.getData().getString("class_name");

			if (!TextUtils.isEmpty(className)) {
				Class<?> clazz = null;
				try {
					// Passing false loads the class without running its static initializers, which
					// is enough for the type check below.
					clazz = Class.forName(className, false,
							ForegroundNotificationTask.class.getClassLoader());
				} catch (ClassNotFoundException e) {
					logger.error("class not found", e);
					// An unknown class name ends the task with an unchecked exception, and no
					// notification is shown.
					throw new RuntimeException(e);
				}
				if (!Activity.class.isAssignableFrom(clazz)) {
					logger.error("class is not an activity: {}", className);
					throw new RuntimeException("class is not an activity: "
							+ className);
				}
				notification = createNotification(clazz, tickerText);
				// Id 1 is used for the activity notification; the ticker branch uses 1990.
				worker.startForeground(1, notification);
			} else {
				notification = createTickerNotification(tickerText);
				worker.startForeground(1990, notification);
			}
		} else {
			this.worker.stopForeground(true);
		}
		return null;
	}

	/**
	 * Only the app icon as small icon and the ticker text are set; there is no title or content
	 * intent.
	 */
	private Notification createTickerNotification(String tickerText) {
		Notification notification = newBuilder().setSmallIcon(worker.getApplicationInfo().icon).build();
		notification.tickerText = tickerText;
		return notification;
	}

	/**
	 * Since API 26 a notification shows only in a channel, and a foreground notification needs a
	 * small icon (the app's icon for the ticker one).
	 */
	private Notification.Builder newBuilder() {
		// Creating the "worker" channel again on each call does not add a second channel.
		worker.getSystemService(NotificationManager.class).createNotificationChannel(
				new NotificationChannel("worker", "Indoors", NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(worker.getApplicationContext(), "worker");
	}

	private Notification createNotification(Class<?> clazz, String tickerText) {
		Intent intent = new Intent(worker.getApplicationContext(), clazz);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 100 with FLAG_UPDATE_CURRENT makes repeated calls reuse one pending intent
		// and refresh its contents. FLAG_IMMUTABLE keeps the intent from being altered by whoever
		// receives it.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				worker.getApplicationContext(), 100, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String pn = worker.getApplicationContext().getPackageName();
		// The drawable named "icon" in this app's package is looked up by name at run time. The
		// same id serves both for the large bitmap and for the small icon.
		int res = worker.getApplicationContext().getResources().getIdentifier(
				"icon", "drawable", pn);
		Bitmap bm = BitmapFactory.decodeResource(worker
				.getApplicationContext().getResources(), res);

		Notification.Builder notificationBuilder = newBuilder();
		notificationBuilder.setLargeIcon(bm);
		notificationBuilder.setSmallIcon(res);
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setContentTitle(tickerText);
		return notificationBuilder.build();
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
