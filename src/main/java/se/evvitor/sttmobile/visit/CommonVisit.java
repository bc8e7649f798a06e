/*
 * Visit subtype that also carries a Vector of patients.
 */
package se.evvitor.sttmobile.visit;

import java.util.Vector;

public class CommonVisit extends Visit {
	private static final long serialVersionUID = -2900539190999972964L;

    public Vector patiensArray = null;
    

}
