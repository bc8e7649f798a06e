/*
 * Contract for a loader that builds some content object from an Android context.
 */
package unnamed;

import android.content.Context;

public interface ContentLoader
{
	Object load(Context aContext);
}
