package unnamed;

public class PersonByIdRequest extends FirmwareRequestItem {

	private SessionManager controller;

	public PersonByIdRequest(SessionManager controller2, String path) {
		// Entity and key are fixed. Only path varies between requests.
		super("PersonInfo", "personid", path);
		
	}

}
