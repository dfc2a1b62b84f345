package com.norlavik.model;

/**
 * A device of the map database (table device).
 */
public class Device {

	private long id;
	private String name;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
