package unnamed;

import java.util.Map;

/**
 * The returned map is raw; key and value types are undeclared.
 */
public interface DeviceIdentifierProvider
{
	/**
	 * Returns the identifiers of this device.
	 */
	Map getDeviceIdentifiers();
}
