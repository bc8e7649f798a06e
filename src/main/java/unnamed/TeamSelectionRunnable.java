/*
 * Runnable that calls OptionsTeamSelection.postRefresh for the selection screen it was created
 * with.
 */
package unnamed;

import se.evvitor.sttmobile.activity.OptionsTeamSelection;

public final class TeamSelectionRunnable
implements Runnable {
    private OptionsTeamSelection selection;

    public TeamSelectionRunnable(OptionsTeamSelection optionsTeamSelection) {
        this.selection = optionsTeamSelection;
    }

    @Override
    public final void run() {
        OptionsTeamSelection.postRefresh(this.selection);
    }
}
