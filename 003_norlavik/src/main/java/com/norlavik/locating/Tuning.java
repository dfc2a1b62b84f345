package com.norlavik.locating;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tuning {

	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	public final float scale = 1.5f;
	public volatile int state = 0;

}
