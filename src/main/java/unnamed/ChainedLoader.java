/*
 * Caches one object per loader level. On a miss, load fills it from the parent loader or, at the
 * root, from the ContentLoader, then stores it at this level.
 */
package unnamed;

import android.content.Context;

public abstract class ChainedLoader {
	final ChainedLoader parent;

	public ChainedLoader() {
		this(null);
	}

	public ChainedLoader(final ChainedLoader parent) {
		this.parent = parent;
	}

	public synchronized Object load(final Context context, final ContentLoader contentLoader) {
		Object object = get();
		if (object == null) {
			if (parent != null)
				object = parent.load(context, contentLoader);
			else
				object = contentLoader.load(context);
			// A null result makes store throw NullPointerException, so load either returns an
			// object or fails.
			store(context, object);
		}
		return object;
	}

	public synchronized void refresh(final Context context) {
		// Clears only this level, so the next load refills it from the parent's cached object.
		clear();
	}

	void store(final Context context, final Object object) {
		if (object == null)
			throw new NullPointerException();
		put(object);
	}

	protected abstract void clear();

	protected abstract void put(Object object);

	protected abstract Object get();

}
