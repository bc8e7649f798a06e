/*
 * Callback for a lookup that delivers a ServiceConsumer, which may be null, or reports failure.
 */
package unnamed;

import se.evvitor.sttmobile.data.ServiceConsumer;

public interface ConsumerCallback {

	void onConsumer(ServiceConsumer consumer);
	void onFailure();

}
