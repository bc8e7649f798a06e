/*
 * Builds a RegisterLock post describing a lock, its owner and the current personnel, and relays
 * the server's answer to a LockOperationCallback. A negative acknowledgement or a dropped message
 * both report failure code 0. The body takes one of three shapes: device type 3 with
 * bleGenericValues, device type 3 without them, or any other type with the lock configuration
 * serialized and Base64-encoded.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import se.evvitor.sttmobile.data.ServiceConsumer;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.util.XmlWriter;

public final class RegisterLockRequest extends PostMessage {
	private Lock lock;
	private LockOperationCallback callback;
	private ServiceConsumer consumer;
	private SessionManager context;

	public RegisterLockRequest(Lock thisLock, LockOperationCallback callback, ServiceConsumer consumer, SessionManager sessionManager) {
		this.lock = thisLock;
		this.callback = callback;
		this.consumer = consumer;
		this.context = sessionManager;
	}

	@Override
	public final void onAck() {
		this.callback.onSuccess(this.lock);
	}

	@Override
	public final void onNack() {
		this.callback.onFailure(this.lock, 0);
	}

	@Override
	public final void onDropped() {
		this.callback.onFailure(this.lock, 0);
	}

	@Override
	public final String getDataXml() {
		String xml;
		// Device type 3 builds the message from bleGenericValues when present. Other types send the
		// serialized lock configuration instead.
		if (this.lock.getDeviceType() == 3) {
			if (this.lock.bleGenericValues != null) {
				XmlWriter message = new XmlWriter("RegisterLock");
				// The serial number is sent only when it contains "S"; otherwise the tag is
				// present but empty.
				if (this.lock.bleGenericValues.serialNumber.contains("S")) {
					message.addTag("SerialNumber", this.lock.bleGenericValues.serialNumber);
				} else {
					message.addTag("SerialNumber", "");
				}

				message.addTag("DeviceAddress", this.lock.tbdn().getDeviceAddress().replaceAll("[:]", ""));
				message.addTag("LockConfiguration", "");
				message.addTag("PersonGuid", "" + this.consumer.serverId);
				message.addTag("PersonnelGuid", this.context.getUser().personnelId);
				message.addTag("BatteryStatus", "" + this.lock.bleGenericValues.battery_level_mv);
				if (!TextUtils.isEmpty(this.lock.bleGenericValues.installdescription)) {
					message.addTag("Description", this.lock.bleGenericValues.installdescription);
				}

				// -1 marks an unset hold time, so the tag is left out; a product id of 0 or below
				// is likewise left out.
				if (this.lock.bleGenericValues.lock_hold_time_s != -1) {
					message.addTag("HoldTime", "" + this.lock.bleGenericValues.lock_hold_time_s);
				}

				if (this.lock.bleGenericValues.product_id > 0) {
					message.addTag("ProductId", "" + this.lock.bleGenericValues.product_id);
				}

				// Products 7 and 9 give installation type 0; every other product id, including 0,
				// gives 1.
				switch(this.lock.bleGenericValues.product_id) {
					case 7:
					case 9:
						message.addTag("InstallationType", "0");
						break;
					default:
						message.addTag("InstallationType", "1");
				}

				message.endTag();
				xml = message.toString();
			} else {
				// Without bleGenericValues there is no serial number, description or hold time, and the
				// battery is sent as 0.
				XmlWriter message = new XmlWriter("RegisterLock");
				message.addTag("DeviceAddress", this.lock.tbdn().getDeviceAddress().replaceAll("[:]", ""));
				message.addTag("LockConfiguration", "");
				message.addTag("PersonGuid", "" + this.consumer.serverId);
				message.addTag("PersonnelGuid", this.context.getUser().personnelId);
				message.addTag("BatteryStatus", "0");
				message.endTag();
				xml = message.toString();
			}
		} else {
			// The configuration is first written to an in-memory stream. With no configuration the
			// array stays empty. An IOException keeps whatever bytes were written before it, and
			// the message is still built.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);

			try {
				if (this.lock.lockConfiguration != null) {
					this.lock.lockConfiguration.write(out);
				}
			} catch (IOException e) {
				;
			}

			XmlWriter message = new XmlWriter("RegisterLock");
			// SerialNumber is left out entirely when there is no configuration, unlike the type 3
			// path with bleGenericValues, which always sends the tag.
			if (this.lock.lockConfiguration != null) {
				message.addTag("SerialNumber", this.lock.lockConfiguration.getSerialNumber());
			}

			message.addTag("DeviceAddress", this.lock.tbdn().getDeviceAddress().replaceAll("[:]", ""));
			message.addTag("LockConfiguration", Base64Codec.encode(bytes.toByteArray()));
			message.addTag("PersonGuid", "" + this.consumer.serverId);
			message.addTag("PersonnelGuid", this.context.getUser().personnelId);
			message.addTag("BatteryStatus", "" + this.lock.batteryStatus);
			if (!TextUtils.isEmpty(this.lock.description)) {
				message.addTag("Description", this.lock.description);
			}

			// On this path device type 2 gives installation type 0 and every other type gives 1.
			if (this.lock.getDeviceType() == 2) {
				message.addTag("InstallationType", "0");
			} else {
				message.addTag("InstallationType", "1");
			}

			message.endTag();
			xml = message.toString();
		}

		return xml;
	}

	@Override
	public final String toString() {
		return "RegisterLockPost";
	}

	/**
	 * The key is the XML body rebuilt on each call, so it changes whenever the lock data it reads
	 * changes.
	 */
	@Override public final String computeKey() {
		return this.getDataXml();
	}
}
