package unnamed;

import android.text.TextUtils;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.VisitTaskMessage;
import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.visit.VisitController;

final class SendNoteRunnable implements Runnable {

    private SendNoteClickListener owner;

    private String message;

    SendNoteRunnable(SendNoteClickListener sendNoteClickListener, String message) {
        this.owner = sendNoteClickListener;
        this.message = message;
    }

    /**
     * Runs on its own thread. Any exception, for example a null consumer, drops the note and is
     * logged.
     */
    public void run() {
        try {
            VisitController visitController = owner.activity.getApp().visitController;
            Visit currentVisit = VisitActivity.getVisit(owner.activity);
            String patientNote = message;

            if (currentVisit != null && !TextUtils.isEmpty(patientNote)) {
                MessageLog.log("Reporting visit: " + currentVisit.getKey()
                        + " TimeSpent: " + currentVisit.timeSpentOnVisit);

                // Prepare a new task message.
                VisitTaskMessage taskMessage = new VisitTaskMessage();

                // Prepare to send the consultant's information.
                taskMessage.ssn = currentVisit.consumer.ssn;
                taskMessage.personnelId = visitController.appState.getUser().personnelId;
                taskMessage.operator = visitController.appState.getUser().name;

                taskMessage.status = 4;
                taskMessage.noteTime = AppIcon.now();
                taskMessage.visitId = currentVisit.getKey();

                // Set the note text.
                taskMessage.noteMessage = patientNote;

                // Prepare to send the team ID via the task.
                if (UserSession.getInstance().user != null) {
                    // teamID stays unset when no session user exists. The rest of the message is
                    // still sent.
                    taskMessage.teamID = UserSession.getInstance().user.teamId;
                }

                // Hand over the task message.
                visitController.appState.sessionMonitor.enqueue(taskMessage);
            }
        } catch (Exception e) {
            // Record the failure so the lost note is visible in the log.
            MessageLog.log("Failed to send note: " + e);
        }
    }
}
