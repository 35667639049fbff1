/*
 * Plain positional substitution of "%s" markers.
 */
package vn.com.welvorio.framework;

public class Font {
	/**
	 * Fills the i-th "%s" of the template with values[i], left to right; the values are put in as
	 * they are, so a '%' or '$' in them stays.
	 */
	public static String replaceWithValue(String template, Object[] values) {
		StringBuilder result = new StringBuilder();
		int from = 0;
		for (Object value : values) {
			int at = template.indexOf("%s", from);
			// Values left over once the template runs out of "%s" are dropped; with too few values
			// the remaining markers stay, so "a %s b %s" with {1} gives "a 1 b %s".
			if (at < 0)
				break;
			result.append(template, from, at).append(value);
			from = at + 2;
		}
		return result.append(template.substring(from)).toString();
	}
}
