package unnamed;

public class PersonInfoRequest2 extends FirmwareRequestItem {

	private SessionManager controller;

	public PersonInfoRequest2(SessionManager controller2, String path) {
		// Entity and key are fixed. Only path varies between requests.
		super("PersonInfo", "personid", path);
		
	}

}
