package unnamed;

/**
 * Mutable holder pairing a state label with a numeric code and rank. Nothing ties a label to a
 * code. The no-argument constructor leaves the label null and both numbers 0.
 */
public class EventState {

	/**
	 * Accepted state.
	 */
	private static java.lang.String acceptedState = "Accepted";

	/**
	 * Assigned state.
	 */
	private static java.lang.String assignedState = "Assigned";

	/**
	 * Rejected state.
	 */
	private static java.lang.String rejectedState = "Rejected";

	/**
	 * CallAnswered state.
	 */
	private static java.lang.String callAnsweredState = "CallAnswered";

	/**
	 * CallFailed state.
	 */
	private static java.lang.String callFailedState = "CallFailed";

	/**
	 * CallFinished state.
	 */
	private static java.lang.String callFinishedState = "CallFinished";

	/**
	 * IPACSCallFinished state.
	 */
	private static java.lang.String ipacsCallFinishedState = "IPACSCallFinished";

	/**
	 * Completed state.
	 */
	private static java.lang.String completedState = "Completed";

	/**
	 * Monitored state.
	 */
	private static java.lang.String monitoredState = "Monitored";

	/**
	 * Revoked state.
	 */
	private static java.lang.String revokedState = "Revoked";

	/**
	 * Unhandled state.
	 */
	private static java.lang.String unhandledState = "Unhandled";

	public java.lang.String label;

	public int code;

	public int rank;

	/**
	 * TW Event State.
	 * 
	 * @param stateLabel
	 *            - State label.
	 * @param stateCode
	 *            - State code.
	 * @param stateRank
	 *            - State rank.
	 */
	public EventState(java.lang.String stateLabel, int stateCode, int stateRank) {
		this.label = stateLabel;
		this.code = stateCode;
		this.rank = stateRank;

	}

	/**
	 * TW Event State.
	 */
	public EventState() {

	}

}
