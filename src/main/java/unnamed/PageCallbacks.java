package unnamed;

/**
 * The host activity must implement this; PhoneSettingsFragment throws on attach otherwise. Keys
 * match the "key" fragment argument.
 */
public interface PageCallbacks {
 
    /**
     * Allows the child page fragments to retrieve wizard page objects
     * 
     * @param key the page's unique identifier
     */
    WizardPage getPage(String key);
 
    /**
     * Callback fired when a page is left
     * 
     * @param key the page's unique identifier
     */
    void onPageLeft(String key);

    /**
     * Callback fired when a page is entered
     * 
     * @param key the page's unique identifier
     */
    void onPageEntered(String key);
    
    /**
     * Callback fired when the phone number field changes
     * 
     * @param number User phone number
     */
    void onPhoneNumberChanged(String number);
    
    /**
     * Callback fired when the phone name field changes
     * 
     * @param name User phone name
     */
    void onPhoneNameChanged(String name);
}
