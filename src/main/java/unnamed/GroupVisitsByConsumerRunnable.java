/*
 * Turns a list of visits into a SectionedAdapter with one section per run of visits sharing a
 * consumer id, titled with that consumer's first and last name. Each section ends with an added
 * Visit whose description is "@@Unplanned" and whose consumer is the section's consumer. Runs are
 * found by comparing neighbours, so a consumer whose visits are not adjacent gets more than one
 * section. The adapter is set on the activity before the dialog is dismissed, and an empty vector
 * gives an empty adapter.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.activity.LockSearchActivity;
import se.evvitor.sttmobile.visit.Visit;

// Anonymous inner class inside LockSearchListCallback
final class GroupVisitsByConsumerRunnable implements Runnable {

	private LockSearchListCallback outer;
	private Vector visits;

	GroupVisitsByConsumerRunnable(final LockSearchListCallback outer, final Vector visits) {
		this.outer = outer;
		this.visits = visits;
	}

	@Override
	public final void run() {
		// Group the visits by consumer
		final LockSearchActivity activity = this.outer.activity;
		final SectionedAdapter adapter = new SectionedAdapter(activity);
		Vector thisSectionElements;
		Visit lastV = null;

		if (visits.size() > 0) {
			thisSectionElements = new Vector();
			// lastV starts as the first visit, so the first pass compares that visit with itself.
			lastV = (Visit) visits.get(0);

			final Iterator iterator = visits.iterator();
			Visit temp;
			while (iterator.hasNext()) {
				temp = (Visit) iterator.next();

				// Example with consumer ids 1, 1, 2, all named and with planned services: both 1s
				// join the open section, the 2 closes section 1 with its marker and starts section
				// 2, which is closed after the loop.
				if (lastV != null && lastV.name != null && lastV.plannedServices != null && lastV.consumer.id == temp.consumer.id) {
					// Add to section
					thisSectionElements.add(temp);
				} else if (lastV != null && lastV.consumer.id != temp.consumer.id) {

					// Add section
					Visit nPlannedActivity = new Visit();
					nPlannedActivity.description = "@@Unplanned";
					nPlannedActivity.consumer = lastV.consumer;

					thisSectionElements.add(nPlannedActivity);

					adapter.addSection(lastV.consumer.firstName + " " + lastV.consumer.lastName,
							new LockSearchVisitListAdapter(activity.context, R.layout.visit_list_entry, thisSectionElements));

					thisSectionElements = new Vector();
					thisSectionElements.add(temp);
				} else if (lastV != temp) {
					// Same consumer after a visit without name or planned services: add to section.
					// The first element stays out, so a search's consumer-only visit adds no row.
					thisSectionElements.add(temp);
				}
				lastV = temp;
			}

			// Closes the last open section the same way, titled from the final visit's consumer.
			if (thisSectionElements.size() >= 0) {
				// Add to section
				Visit nPlannedActivity = new Visit();
				nPlannedActivity.description = "@@Unplanned";
				nPlannedActivity.consumer = lastV.consumer;

				thisSectionElements.add(nPlannedActivity);

				adapter.addSection(lastV.consumer.firstName + " " + lastV.consumer.lastName,
						new LockSearchVisitListAdapter(activity.context, R.layout.visit_list_entry, thisSectionElements));
			}
		}
		activity.setListAdapter(adapter);
		this.outer.dialog.dismiss();
	}
	
}
