/*
 * Checks that Font.replaceWithValue fills each %s in turn with the next value and copies each
 * value literally, so a %, $ or %s inside a value is never parsed again.
 */
package vn.com.welvorio.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FontTest {
	@Test
	public void fillsEachPlaceholderInOrderAndLeavesValuesAsTheyAre() {
		assertEquals("7/3/2015 9:05 PM", Font.replaceWithValue("%s/%s/20%s %s:0%s PM", new Object[] { 7, 3, 15, 9, 5 }));
		assertEquals("[50% $1 %s] won", Font.replaceWithValue("[%s] %s", new String[] { "50% $1 %s", "won" }));
	}
}
