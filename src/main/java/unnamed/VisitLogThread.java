/*
 * Background thread that logs each planned Visit: its consumer's name and, when present, the RFID,
 * visit name and start time. Afterwards it sends a status report through DiagnosticReport.
 * Exceptions while logging are swallowed, so the report goes out even if reading the activities
 * fails.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.visit.Visit;

final class VisitLogThread extends Thread {
	private SessionManager controller;

	VisitLogThread(SessionManager controller2) {
		super();
		this.controller = controller2;
	}

	@Override
	public final void run() {
		try {
			Vector<PersonnelActivity> acts = controller.visitController.getPlannedActivities();
			// A null or empty list skips logging, and activities that are not a Visit are passed
			// over.
			if (acts != null && acts.size() > 0) {
				Iterator<PersonnelActivity> i = acts.iterator();
				while (i.hasNext()) {
					PersonnelActivity act = i.next();
					if (act instanceof Visit) {
						Visit visit = ((Visit)act);
						MessageLog.log("****************************");
						MessageLog.log(" PersonnelActivity visit info: " + visit.consumer.getName());
						if (visit.consumer.rfid != null) {
							MessageLog.log(" PersonnelActivity rfid "+ visit.consumer.rfid);
						}
						if (visit.getName() != null) {
							MessageLog.log("PersonnelActivity visit name: " + visit.getName());
						}
						if (visit.startTime != null) {
							MessageLog.log("PersonnelActivity visit starttime " + visit.startTime);
						}
						MessageLog.log("****************************");
						
					}
				}
			}
		} catch (Exception e) {
		}
		// Runs outside the try, so the report is sent whether or not the logging loop finished.
		DiagnosticReport.sendStatusMail(SessionManager.dm80Client, ApplicationState.getContext());
	}
}
