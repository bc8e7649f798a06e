package unnamed;

/**
 * extends: RequestMessage
 *
 * Combines several request items into one RequestData message
 *
 */
public class FirmwareRequest extends RequestMessage {
    private FirmwareRequestItem[] items;

    /*constructor taking the request items to send */
    public FirmwareRequest(FirmwareRequestItem[] items) {
        this.items = items;
    }

    /* returns the request list as XML */
    @Override
    public final String getDataXml() {

        StringBuilder sb;
        sb = new StringBuilder("<RequestData><RequestList>");
        // append every item of the array to the string builder
        for (int i = 0; i < items.length; i++) {
            FirmwareRequestItem block = items[i];
            sb.append("<Request><Type>").append(block.type).append("</Type><Key>").append(block.key)
                    .append("</Key><Value>").append(block.value).append("</Value></Request>");
        }
        sb.append("</RequestList></RequestData>");
        return sb.toString();
    }
}
