/*
 * Wraps an SttXmlParser and hands back one parsed ServiceConsumer per call.
 */
package unnamed;

import java.io.IOException;

import se.evvitor.sttmobile.data.ServiceConsumer;

public final class ConsumerProvider {
    private SttXmlParser consumerSource;

    public ConsumerProvider(SttXmlParser source) {
        consumerSource = source;
    }

    public final ServiceConsumer getConsumer() throws IOException {
        // Only event code 2 from nextEvent leads to parsePersonInfo; any other code gives the
        // caller null.
        if ((consumerSource.nextEvent()) == 2) {
            return consumerSource.parsePersonInfo();
        }
        else {
            return null;
        }
    }
}
