/*
 * Thread that sends a status report through DiagnosticReport for the dm80 client, using the
 * application context.
 */
package unnamed;

import se.evvitor.sttmobile.ApplicationState;

public final class StartupThread extends Thread {
	private SessionManager controller;

	

	public StartupThread(SessionManager controller) {
		}

	@Override
	public final void run() {
		
			DiagnosticReport.sendStatusMail(SessionManager.dm80Client, ApplicationState.getContext());
		
			}
		}
