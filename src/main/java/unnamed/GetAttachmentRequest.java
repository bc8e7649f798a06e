package unnamed;

/**
 * Sends a request message to get an attachment by its id.
 */
public class GetAttachmentRequest extends FirmwareRequestItem {

	public GetAttachmentRequest(int attachmentId) {
		// constructor
		super("GetAttachment", "AttachmentID", Integer.toString(attachmentId));
	}

	@Override
	public final void onResponse(Object responsePacket) {
		// The raw response is cast and passed to the typed overload; any other type throws
		// ClassCastException.
		onResponse((ResponsePacket) responsePacket);
	}

	public void onResponse(ResponsePacket responsePacket) {
		// does nothing unless overridden
	}
}
