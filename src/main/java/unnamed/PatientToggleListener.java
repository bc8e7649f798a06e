/*
 * Keeps the current visit's patient list in step with a checkable list of consumers. Each tap
 * reads the consumer from the row's tag and adds or removes it according to the row's checked
 * state. Consumers missing from the candidate vector are never added. No add or remove happens
 * while the visit's patient list is null. Afterwards it rebuilds the visit description from the
 * patient count and the first performed service's name.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.CommonVisitActivity;
import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.data.ServiceConsumer;

public final class PatientToggleListener implements AdapterView.OnItemClickListener
{
	private CommonVisitActivity activity;
	private Vector candidates;

	public PatientToggleListener(CommonVisitActivity activity, Vector candidates) {
		this.activity = activity;
		this.candidates = candidates;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		CheckedTextView checkedView = (CheckedTextView)view;
		ServiceConsumer consumer = (ServiceConsumer)checkedView.getTag();

		int i = Build.VERSION.SDK_INT;
		// Below API 16 the checked state is read inverted
		if(i < 16) {
			// In this branch an unchecked row adds the consumer and a checked row removes it, the
			// reverse of the later branch.
			if (!checkedView.isChecked()) {
				if ((this.candidates.indexOf(consumer) != -1) && (CommonVisitActivity.getCurrentVisit(this.activity).patiensArray != null)) {
					CommonVisitActivity.getCurrentVisit(this.activity).patiensArray.add(consumer);
				}
			} else if (CommonVisitActivity.getCurrentVisit(this.activity).patiensArray != null){
				// indexOf finds only the first equal entry, and removal by that index drops just
				// that one entry.
				int k = CommonVisitActivity.getCurrentVisit(this.activity).patiensArray.indexOf(consumer);
				if (k != -1) {
					CommonVisitActivity.getCurrentVisit(this.activity).patiensArray.get(k);
					CommonVisitActivity.getCurrentVisit(this.activity).patiensArray.remove(k);
				}
			}
		} else {
			if (checkedView.isChecked()) {
				if ((this.candidates.indexOf(consumer) != -1) && (CommonVisitActivity.getCurrentVisit(this.activity).patiensArray != null)) {
					CommonVisitActivity.getCurrentVisit(this.activity).patiensArray.add(consumer);
				}
			}	else if (CommonVisitActivity.getCurrentVisit(this.activity).patiensArray != null)	{
				int k = CommonVisitActivity.getCurrentVisit(this.activity).patiensArray.indexOf(consumer);
				if (k != -1){
					CommonVisitActivity.getCurrentVisit(this.activity).patiensArray.get(k);

					CommonVisitActivity.getCurrentVisit(this.activity).patiensArray.remove(k);
				}
			}
		}

		// The description is refreshed only when at least one service has been performed, because
		// the first service supplies the name.
		if (CommonVisitActivity.getCurrentVisit(this.activity).performedServices != null) {
			if (CommonVisitActivity.getCurrentVisit(this.activity).performedServices.size() > 0)
			{
				Vector patients = CommonVisitActivity.getCurrentVisit(this.activity).patiensArray;
				// A null patient list counts as zero. For example, with no patients and a first
				// service named Shower, the description is built from 0 and "Shower".
				int k = (patients != null) ? patients.size() : 0;

				Service service = (Service)CommonVisitActivity.getCurrentVisit(this.activity).performedServices.get(0);

				CommonVisitActivity.updateVisitDescription(this.activity, k, service.name);
			}
		}
	}
}
