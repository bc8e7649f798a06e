/*
 * Callback that receives the list of loaded lock infos.
 */
package unnamed;

import java.util.Vector;

public interface LoadCallback {
	void onLoaded(Vector lockInfos);
}
