/*
 * Holds the state of one connected client: app credentials, the messengers of bound clients, the
 * map files it knows and the buildings loaded from them, and the running and ready flags. It also
 * owns a position simulator that reads the clients list from another thread. The constructor
 * derives the user directory once, named by an MD5 hex string of the user id under the worker base
 * directory.
 */
package com.norlavik.service;

import android.os.Messenger;

import com.norlavik.model.Building;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientSession {

	final PositionSimulator simulator;

	final Messenger messenger;
	/**
	 * Being copy-on-write, the list can be read by the simulator thread while other threads add or
	 * remove messengers.
	 */
	final CopyOnWriteArrayList<Messenger> clients = new CopyOnWriteArrayList<Messenger>();
	final String userId;
	final String appKey;
	final String appSecret;
	final HashSet<File> knownFiles = new HashSet<File>();
	File storageDir;
	final File userDir;
	final HashMap<File, Building> buildingsByFile = new HashMap<File, Building>();
	final HashMap<File, Building> pendingBuildings = new HashMap<File, Building>();

	public volatile boolean running;
	public volatile boolean ready;

	int connectTimeoutMs = 5000;
	int readTimeoutMs = 5000;

	public ClientSession(LocationClientNotifier broadcaster, Messenger messenger, String userId, String appKey, String appSecret) {
		// The simulator gets this session before the remaining fields are assigned; the
		// constructor does not start it.
		simulator = new PositionSimulator(this, broadcaster);
		this.messenger = messenger;
		this.userId = userId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.userDir = new File(Worker.baseDir, computeUserHash() + "/");
	}

	/**
	 * Each digest byte is written as hex without padding, so byte 0x0A adds "a" and 0xFF adds
	 * "ff". If MD5 is unavailable the name "default_user" is used.
	 */
	private String computeUserHash() {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(userId.getBytes());
			byte[] result = digest.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < result.length; i++) {
				sb.append(Integer.toHexString(0xFF & result[i]));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "default_user";
	}

	public String getUserId() {
		return userId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

}
