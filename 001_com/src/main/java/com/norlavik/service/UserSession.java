/*
 * Holds per-user service state: the credentials, a cache directory, building maps keyed by file,
 * the registered client messengers and the EvaluationProvider bound to this session. The cache
 * directory sits under the storage directory and is named by an MD5 hex digest of the user id, so
 * each user id gets its own folder.
 */
package com.norlavik.service;

import android.content.Context;
import android.os.Messenger;

import com.norlavik.core.CacheDirectories;
import com.norlavik.model.Building;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserSession implements ApiCredentials {
	
    public volatile boolean started;
	final String userId, appId, token;
	final File cacheDir;
	
	final HashMap<File, Building> buildingCache = new HashMap<File, Building>();
	final HashMap<File, Building> resolvedBuildings = new HashMap<File, Building>();
	
	/**
	 * A copy-on-write list, so the evaluation thread can read its size while clients are added or
	 * removed elsewhere.
	 */
	public final CopyOnWriteArrayList<Messenger> clients = new CopyOnWriteArrayList<Messenger>();

	public final EvaluationProvider evaluationProvider;
	public final Messenger serviceMessenger;
	
	public final HashSet<File> downloadedFiles = new HashSet<File>();
	public File currentFile;
	
	int connectTimeout = 5000;
	int readTimeout    = 5000;
	
	public UserSession(LocationClientNotifier source, Messenger serviceMessenger, String userId, String appId, String token, Context context) {
		this.evaluationProvider = new EvaluationProvider(this, source);
		this.serviceMessenger   = serviceMessenger;
		this.userId = userId;
		this.appId  = appId;
		this.token  = token;
		// hashUserId reads userId, so this line must stay after the userId assignment.
		this.cacheDir = new File(CacheDirectories.getStorageDirectory(context), hashUserId() + "/");
	}
	
	/**
	 * Each digest byte is written as hex without padding, so byte 0x0a becomes "a" and the name is
	 * 16 to 32 characters long. It falls back to "default_user" when MD5 is unavailable.
	 */
	private String hashUserId() {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			md.update(userId.getBytes());
			byte[] digest = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				sb.append(Integer.toHexString(0xff & digest[i]));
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

	/** The user id is the licence key the client registered with. */
	public String getApiKey() {
		return userId;
	}
}
