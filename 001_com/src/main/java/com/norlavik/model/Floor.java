package com.norlavik.model;

import java.util.List;

/**
 * A floor of a building (table floor). Sizes and origins are in millimetres.
 */
public class Floor {

	private long id;
	private String name;
	private String description;
	private int level;
	private int mmHeight;
	private int mmWidth;
	private int mmLeftOrigin;
	private int mmTopOrigin;
	private DefaultMap defaultMap;
	private List<Wall> walls;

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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getMmHeight() {
		return mmHeight;
	}

	public void setMmHeight(int mmHeight) {
		this.mmHeight = mmHeight;
	}

	public int getMmWidth() {
		return mmWidth;
	}

	public void setMmWidth(int mmWidth) {
		this.mmWidth = mmWidth;
	}

	public int getMmLeftOrigin() {
		return mmLeftOrigin;
	}

	public void setMmLeftOrigin(int mmLeftOrigin) {
		this.mmLeftOrigin = mmLeftOrigin;
	}

	public int getMmTopOrigin() {
		return mmTopOrigin;
	}

	public void setMmTopOrigin(int mmTopOrigin) {
		this.mmTopOrigin = mmTopOrigin;
	}

	public DefaultMap getDefaultMap() {
		return defaultMap;
	}

	public void setDefaultMap(DefaultMap defaultMap) {
		this.defaultMap = defaultMap;
	}

	public List<Wall> getWalls() {
		return walls;
	}

	public void setWalls(List<Wall> walls) {
		this.walls = walls;
	}

	@Override
	public String toString() {
		return "Floor [id=" + id + ", name=" + name + ", level=" + level + "]";
	}
}
