/*
 * Places in the game where a user or a friend can be, with NULL meaning none.
 */
package vn.com.welvorio.logic;

public enum Section {NULL, HALL, EDIT_INFO, REPLAYTUBE, ROOM, TABLE, RANKING, SHOP}
