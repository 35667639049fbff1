/*
 * Mutable x and y with no range check; a negative y selects a tray slot rather than a board row.
 */
package vn.com.welvorio.CC;

/** A point of the puzzle editor: a board point, or a tray slot when y is -1 or -2. */
public class Coordinate {
	public int x;
	public int y;
}
