package com.norlavik.model;

/**
 * An edge that is a wall of its floor.
 */
public class Wall extends Edge {

	private Floor floor;

	public void setFloor(Floor floor) {
		this.floor = floor;
	}
}
