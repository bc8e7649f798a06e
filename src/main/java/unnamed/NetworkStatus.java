package unnamed;

import se.evvitor.sttmobile.service.ConnectionStatusService;

/**
 * State of one network (Wi-Fi or mobile) as ConnectionStatusService reads it for a status message.
 */
public final class NetworkStatus {
    private ConnectionStatusService service;

    public String detailedState;
    public String operatorName;
    public String networkType;
    public String networkOperator;
    public String simOperator;
    public boolean connected;
    public boolean available;
    public boolean roaming;

    public NetworkStatus(ConnectionStatusService service) {
        this.service = service;
    }
}
