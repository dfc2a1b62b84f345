package com.norlavik.service;

/**
 * A closed polygon with integer corners, for point-in-polygon tests (even-odd rule).
 */
public class IntPolygon {

	private final int[] xs;
	private final int[] ys;
	private final int n;

	public IntPolygon(int[] xs, int[] ys, int n) {
		this.xs = xs;
		this.ys = ys;
		this.n = n;
	}

	/**
	 * True when the point lies inside; points on a left or top edge count as inside, points on a
	 * right or bottom edge as outside.
	 */
	public boolean contains(int x, int y) {
		boolean inside = false;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			if ((ys[i] > y) != (ys[j] > y)
					&& x < (double) (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
				inside = !inside;
			}
		}
		return inside;
	}
}
