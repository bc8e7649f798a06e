/*
 * Wraps a value whose toString is used as this holder's text.
 */
package unnamed;

public final class ValueHolder {
	
	private String label;
	private Object value;

	private ValueHolder(Object o, String string) {
		this.value = o;
	}

	@Override
	public final String toString() {
		return this.value.toString();
	}
}
