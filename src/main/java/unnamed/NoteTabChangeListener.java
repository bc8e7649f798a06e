/*
 * Responds to tab switches: hides the soft keyboard attached to the note input, clears the content
 * layout's animation and focus, and fills the note tab only when that tab is selected. With
 * settings.useNotesMode equal to 1 it puts fixed sample text in the input and one fixed sample
 * note in the list, then shows dialog 12. In any other mode it reuses StartVisitClickListener,
 * which loads stored and latest notes or shows its offline dialog.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabHost;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.NoteInfo;

/**
 * The tab change listener hides the virtual keyboard and clears the content
 * layout's animation and focus.
 */
public final class NoteTabChangeListener implements TabHost.OnTabChangeListener {

    private VisitActivity activity;

    public NoteTabChangeListener(VisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The note input must be present in the current layout, since its window token is read
        // right away.
        InputMethodManager mgr = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText et = (EditText) activity.findViewById(R.id.notelist_note_input);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        mgr.hideSoftInputFromWindow(et.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // Clear any old animation before showing the tab view.
        VisitActivity.getContentLayout(activity).clearAnimation();
        VisitActivity.getContentLayout(activity).clearFocus();

        // In notes mode 1 the note tab is filled with sample content.
        if (tabId.equals(activity.getString(R.string.task_note_tab_label))) {
            // Mode 1 makes no network request; the sample note replaces whatever note items the
            // activity held.
            if (activity.getApp().settings.useNotesMode == 1) {
                et.setText("Här kan man skriva anteckningar och spara det i TES");
                Vector sampleNoteItems = new Vector<NoteInfo>();
                NoteInfo eachNote = new NoteInfo();
                eachNote.date = "2012-04-26 09:45";
                eachNote.name = "Anna Lind";
                eachNote.description = "Här kan man se de fem senaste anteckningar som har gjorts för denna vårdtagaren."
                        + "Man ser även vem som har utfört anteckning samt datum och tid";
                sampleNoteItems.add(eachNote);
                VisitActivity.setNoteItems(activity, sampleNoteItems);
                activity.showDialog(12);
            } else {
                // Otherwise the consumer's notes and the latest relay are fetched as the tab opens.
                new StartVisitClickListener(activity, (byte) 0).onClick(et);
            }
        }
    }

    /**
     * Builds the same single sample note as mode 1 and sets it as the note items, without touching
     * the input text or showing a dialog.
     */
    private void showSampleNote() {
        Vector sampleNoteItems = new Vector<NoteInfo>();
        NoteInfo eachNote = new NoteInfo();
        eachNote.date = "2012-04-26 09:45";
        eachNote.name = "Anna Lind";
        eachNote.description = "Här kan man se de fem senaste anteckningar som har gjorts för denna vårdtagaren."
                + "Man ser även vem som har utfört anteckning samt datum och tid";
        sampleNoteItems.add(eachNote);
        VisitActivity.setNoteItems(activity, sampleNoteItems);
    }
}
