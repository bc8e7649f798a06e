/*
 * Holds eleven call status names as private static string fields, each one the status text as
 * spelled, from "Unhandled" and "Accepted" through "CallFailed" and "IPACSCallFinished"; the class
 * is final and declares no methods.
 */
package unnamed;

public final class CallStatus {
    private static String unhandledStatus = "Unhandled";
    private static String acceptedStatus = "Accepted";
    private static String rejectedStatus = "Rejected";
    private static String assignedStatus = "Assigned";
    private static String revokedStatus = "Revoked";
    private static String callAnsweredStatus = "CallAnswered";
    private static String callFinishedStatus = "CallFinished";
    private static String completedStatus = "Completed";
    private static String monitoredStatus = "Monitored";
    private static String callFailedStatus = "CallFailed";
    private static String ipacsCallFinishedStatus = "IPACSCallFinished";
}
