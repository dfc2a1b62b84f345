package com.norlavik.model;

import java.util.HashMap;

/**
 * A building of the map database (table building) with its floors keyed by level. Also the bean
 * Jackson reads from the REST building list.
 */
public class Building {

	private long id;
	private String name;
	private String description;
	/** Origin in micro-degrees (degrees times 1e6). */
	private Integer latOrigin;
	private Integer lonOrigin;
	/** Degrees; NaN when the database has none. */
	private float rotation;
	private HashMap<Integer, Floor> floors;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getLatOrigin() {
		return latOrigin;
	}

	public void setLatOrigin(Integer latOrigin) {
		this.latOrigin = latOrigin;
	}

	public Integer getLonOrigin() {
		return lonOrigin;
	}

	public void setLonOrigin(Integer lonOrigin) {
		this.lonOrigin = lonOrigin;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public HashMap<Integer, Floor> getFloors() {
		return floors;
	}

	public void setFloors(HashMap<Integer, Floor> floors) {
		this.floors = floors;
	}

	@Override
	public String toString() {
		return "Building [id=" + id + ", name=" + name + "]";
	}
}
