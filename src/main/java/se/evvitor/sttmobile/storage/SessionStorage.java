package se.evvitor.sttmobile.storage;

import se.evvitor.sttmobile.data.SessionSettings;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.log.EventLog;

public class SessionStorage {
	
	static SessionStorage onlyInstance = null;
	
	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static SessionStorage get()
	{
		if (onlyInstance == null)
			onlyInstance = new SessionStorage();
		
		return onlyInstance; 
	}

    /**
     * Session settings are not persisted; always returns null.
     * @param user The user to load all settings for.
     */
    public SessionSettings loadSessionSettings(User user)
    {
        return null;
    }

    /**
     * Session settings are not persisted; does nothing.
     */
    public void storeSessionSettings(SessionSettings settings)
    {
    }

    /**
     * Only logs the removal request; nothing is stored to delete.
     */
    public void deleteAllSessionSettings()
    {
        // If logging the removal fails, the failure goes to the error log instead of reaching the
        // caller.
        try {
            EventLog.add("Removing all session settings...");
        }catch(Exception e){
            EventLog.addError("Failed to delete all stored session settings.", e);
        }
    }
}
