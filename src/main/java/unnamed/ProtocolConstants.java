/*
 * Names protocol byte values: frame start 192, frame end 193 and escape 125, which FrameEncoder
 * and TimedMessageStream use as literals. It also names values as command, parameter, response and
 * status codes. All fields are private, so these names are visible only inside this class.
 */
package unnamed;

public final class ProtocolConstants {
   private static int TYPE_2 = 2;
   private static int TYPE_3 = 3;
   private static int FRAME_START = 192;
   private static int FRAME_END = 193;
   private static int ESCAPE = 125;
   private static int CMD_GET_INFO = 10;
   private static int CMD_GET_STATUS = 11;
   private static int CMD_SET_LOCK = 42;
   private static int CMD_SET_UNLOCK = 43;
   private static int CMD_SET_CONFIG = 44;
   private static int CMD_READ_CONFIG = 46;
   private static int CMD_WRITE_CONFIG = 47;
   private static int CMD_READ_LOG = 48;
   private static int PARAM_1 = 1;
   private static int PARAM_2 = 2;
   private static int PARAM_3 = 3;
   private static int PARAM_4 = 4;
   private static int PARAM_5 = 5;
   private static int PARAM_6 = 6;
   private static int PARAM_7 = 7;
   private static int PARAM_8 = 8;
   private static int CMD_READ_SERIAL = 70;
   private static int CMD_READ_VERSION = 71;
   private static int CMD_RESET_DEVICE = 120;
   private static int RESPONSE_OK = 130;
   private static int RESPONSE_ERROR = 131;
   private static int RESPONSE_BUSY = 132;
   private static int RESPONSE_TIMEOUT = 133;
   private static int RESPONSE_CHECKSUM = 134;
   private static int RESPONSE_UNKNOWN = 135;
   private static int STATUS_OK = 1;
}
