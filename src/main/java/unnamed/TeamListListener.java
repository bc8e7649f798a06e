/*
 * Callback that receives a loaded team list as a raw Vector, or a failure.
 */
package unnamed;

import java.util.Vector;

public interface TeamListListener {
void onTeamsLoaded(Vector teamList);

void onFailure();
}
