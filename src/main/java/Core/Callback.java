/*
 * One no-argument action, run by whoever holds the implementation when onAction is called.
 */
package Core;

public interface Callback {
	void onAction();
}
