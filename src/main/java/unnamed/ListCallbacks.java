package unnamed;

/* Callback interface */
public interface ListCallbacks {
	
	/*
     * Gives access to the page flow that holds the pages
     */
    WizardPageFlow getItemManager();
 
    /*
     * Allows item selection in summary list
     */
    void onItemSelected(String pageKey);
	
}
