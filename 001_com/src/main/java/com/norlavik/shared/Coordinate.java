package com.norlavik.shared;

import java.io.Serializable;

/**
 * A position in a building: x and y in millimetres on the floor, z the floor level. score is the
 * rating the positioning gives a debug candidate.
 */
public class Coordinate implements Serializable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;
	public int z;
	public int score;

	public Coordinate(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Coordinate)) {
			return false;
		}
		Coordinate other = (Coordinate) obj;
		return x == other.x && y == other.y && z == other.z && score == other.score;
	}

	@Override
	public int hashCode() {
		return ((x * 31 + y) * 31 + z) * 31 + score;
	}

	@Override
	public String toString() {
		return "Coordinate [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}
