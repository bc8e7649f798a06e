/*
 * Holds the string UUIDs that the upgrade code uses to find the lock's GATT service and its write
 * and notify characteristics, along with sets of private integer codes arranged in numbered
 * groups. FirmwareUpgradeReceiver looks the service up by SERVICE_UUID and turns the two
 * characteristic strings into UUID objects with UUID.fromString. It later compares the
 * characteristic UUID carried in broadcast intents against these same strings.
 */
package unnamed;

public final class BleConstants {

	/**
	 * These fields are public, static and not final, so reassigning one anywhere changes both the
	 * service lookup and the intent comparisons in FirmwareUpgradeReceiver. They are written in
	 * lowercase, and those comparisons use String.equals, which is case-sensitive, so an extra
	 * that carries the same UUID in uppercase would not match.
	 */
	public static String SERVICE_UUID = "00003000-1212-efde-1523-785feabcd124";
    public static String WRITE_CHARACTERISTIC_UUID = "00003001-1212-efde-1523-785feabcd124";
    public static String NOTIFY_CHARACTERISTIC_UUID = "00003002-1212-efde-1523-785feabcd124";
    /**
     * Follows the Bluetooth base UUID pattern with the 16-bit value 0x2902, which the Bluetooth
     * specification assigns to the client characteristic configuration descriptor.
     */
    public static String CLIENT_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Each group counts its states up from 0x00, and group three's value 2 is declared ahead of
     * its 0 and 1. Being private, these values can only be read inside this class.
     */
    private static int groupThreeState2 = 0x02;
    private static int groupFourState0 = 0x00;
    private static int groupFourState1 = 0x01;
    private static int groupFourState2 = 0x02;
    private static int groupFourState3 = 0x03;
    private static int groupFourState4 = 0x04;
    private static int groupFourState5 = 0x05;
    private static int groupFiveState0 = 0x00;
    private static int groupFiveState1 = 0x01;
    private static int groupFiveState2 = 0x02;
    private static int groupFiveState3 = 0x03;
    private static int groupSixState0 = 0x00;
    private static int groupSixState1 = 0x01;
    private static int groupSixState2 = 0x02;
    private static int groupSixState3 = 0x03;
    private static int groupSevenState0 = 0x00;
    private static int groupSevenState1 = 0x01;
    private static int groupSevenState2 = 0x02;
    private static int groupSevenState3 = 0x03;
    private static int groupSevenState4 = 0x04;
    private static int groupSevenState5 = 0x05;
    private static int groupSevenState6 = 0x06;
    private static int groupEightState0 = 0x00;
    private static int groupEightState1 = 0x01;
    private static int groupEightState2 = 0x02;
    private static int groupNineState0 = 0x00;
    private static int groupNineState1 = 0x01;
    private static int groupTenState0 = 0x00;
    private static int groupTenState1 = 0x01;
    private static int groupTenState2 = 0x02;
    private static int groupElevenState0 = 0x00;
    private static int groupTwelveState0 = 0x00;
    private static int groupTwelveState1 = 0x01;
    private static int groupThirteenState0 = 0x00;
    private static int groupThirteenState1 = 0x01;
    private static int groupThirteenState3 = 0x03;
    private static int groupThirteenState2 = 0x02;
    private static int groupOneState0 = 0x00;
    private static int groupOneState1 = 0x01;
    private static int groupOneState2 = 0x02;
    private static int groupOneState3 = 0x03;
    private static int groupOneState4 = 0x04;
    private static int groupOneState5 = 0x05;
    private static int groupTwoState0 = 0x00;
    private static int groupTwoState1 = 0x01;
    private static int groupTwoState2 = 0x02;
    private static int groupTwoState3 = 0x03;
    private static int groupTwoState4 = 0x04;
    private static int groupTwoState5 = 0x05;
    private static int groupTwoState6 = 0x06;
    private static int groupTwoState7 = 0x07;
    private static int groupTwoState8 = 0x08;
    private static int groupTwoState9 = 0x09;
    private static int groupTwoState10 = 0x0A;
    private static int groupTwoState11 = 0x0B;
    private static int groupTwoState12 = 0x0C;
    private static int groupTwoState13 = 0x0D;
    private static int groupThreeState0 = 0x00;
    private static int groupThreeState1 = 0x01;
	
	
	
}
