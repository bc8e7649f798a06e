/*
 * Firmware request item for one firmware version; its DataResponse element is read through a
 * FirmwareDataParser that fills the FirmwareStore given at construction.
 */
package unnamed;

import java.io.IOException;

public final class FirmwareVersionElement extends FirmwareRequestItem {
	private FirmwareStore response;

	private FirmwareVersionElement(String version, FirmwareStore store) {
		super("Firmware", "FirmwareVersion", version);
		this.response = store;
	}

	private void writeDataResponse(SttXmlParser writer) throws IOException {
		// 2 and 3 mark the start and end tag of the element
		writer.expectTag(2, "DataResponse");
		// Steps past the start tag so the data parser begins at the element's content; the step
		// after parsing moves to the end tag checked next.
		writer.nextEvent();
		(new FirmwareDataParser(this.response)).parse(writer);
		writer.nextEvent();
		writer.expectTag(3, "DataResponse");
	}
}
