/*
 * Listener for a switch that turns on through enable and off through disable, which carries an int
 * code.
 */
package unnamed;

public interface FlagListener {
	void enable();
	void disable(int i);
}
