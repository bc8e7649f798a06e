/*
 * A ChainedLoader that keeps one object in a field: put stores it, get returns it or null, and
 * clear empties it again.
 */
package unnamed;

public final class ObjectSlot extends ChainedLoader {

	private Object m_object;

	public ObjectSlot() {
		this(null);
	}

	private ObjectSlot(ChainedLoader chainedloader) {
		super(null);
	}


	@Override
	protected final void clear() {
		m_object = null;
	}

	@Override
	protected final Object get() {
		return m_object;
	}

	@Override
	protected final void put(Object obj) {
		m_object = obj;
	}

}
