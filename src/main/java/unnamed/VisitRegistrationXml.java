/*
 * Builds a <TaskMessage> registration of type 101 for one visit and one person, stamped with the
 * current time. getDataXml and computeKey both call buildMessage, and the DateTime is taken anew
 * on each call, so two calls can differ in their DateTime.
 */
package unnamed;

public class VisitRegistrationXml extends PostMessage
{
    private String visitId;
    private String personnelId;
    
    public VisitRegistrationXml(String visitId, String personnelId)
    {
        this.visitId = visitId;
        this.personnelId = personnelId;
    }

    @Override
    public final String getDataXml()
    {
        return buildMessage();
    }

    @Override
    public final String computeKey()
    {
        return buildMessage();
    }

    /**
     * visitId and personnelId are appended as given, so a null value shows up as the text null.
     */
    private String buildMessage() {
        StringBuilder sb = new StringBuilder("<TaskMessage>");
        sb = sb.append("<DateTime>")
            .append(AppIcon.formatDateTimeKey(AppIcon.now()))
            .append("</DateTime>");
        sb = sb.append("<RegType>")
            .append("101")
            .append("</RegType>");
        sb = sb.append("<VisitID>")
            .append(visitId)
            .append("</VisitID>");
        sb = sb.append("<PersonnelID>")
            .append(personnelId)
            .append("</PersonnelID>");
        sb = sb.append("</TaskMessage>");
        return sb.toString();
    }
}
