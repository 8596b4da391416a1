/*
 * Public constant table of two sizes; the elements of this final array can still be changed.
 */
package unnamed;

public final class Layout {
	public static final int[] sizes = {320, 260};
}
