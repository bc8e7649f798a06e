/*
 * Toggles a tapped service row between performed and not performed, using the Service stored in
 * the row's check box tag. Checking calls copy on that Service with the matching planned service,
 * or else the controller's full service list, and appends it to the visit's performedServices.
 * Unchecking removes it and, for exception-tagged visits, starts ActionExceptionActivity when the
 * removed service was planned. After either branch the status image is shown only when some
 * performed service has serviceType set.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Iterator;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.ActionExceptionActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.Service;

/**
 * The <code>ServiceClickListener</code> is a click listener for the services
 * list of the visit.
 * 
 * <p>
 * A click on a list item toggles whether the corresponding service is
 * performed during the visit.
 */
public final class ServiceClickListener implements AdapterView.OnItemClickListener {

    private VisitActivity activity;

    public ServiceClickListener(VisitActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        CheckBox eachChecked = (CheckBox) view
                .findViewById(R.id.service_selected_checkbox);
        Service eachServed = (Service) eachChecked.getTag();

        // The check box state picks the direction, and it is flipped before any lookup, so a row
        // with no matching service ends up checked with nothing added.
        if (!eachChecked.isChecked()) {
            ArrayList currentServices = activity.getApp().visitController
                    .getServiceList();
            eachChecked.setChecked(true);
            int serviceFoundIndex = -1;

            // Find the service in the visit's planned services.
            if (VisitActivity.getVisit(activity) != null
                    && VisitActivity.getVisit(activity).plannedServices != null) {
                // Matching uses Service.equals; it is the tagged instance eachServed, not the
                // planned entry, that goes into performedServices.
                serviceFoundIndex = VisitActivity.getVisit(activity).plannedServices
                        .indexOf(eachServed);

                // Planned service found; otherwise fall back to all available
                // services.
                if (serviceFoundIndex != -1) {
                    Service serviceServed = (Service) VisitActivity.getVisit(activity)
                            .plannedServices.get(serviceFoundIndex);
                    eachServed.copy(serviceServed);

                    if (VisitActivity.getVisit(activity).performedServices != null) {
                        VisitActivity.getVisit(activity).performedServices.add(eachServed);
                        // contains is a substring test: a service named "Meal" matches a
                        // description such as "Meals skipped", which is then passed to
                        // removeServiceName with that name.
                        if (!TextUtils
                                .isEmpty(VisitActivity.getVisit(activity).noteDescription)) {
                            String oldDescription = VisitActivity.getVisit(activity)
                                    .noteDescription;
                            if (oldDescription.contains(eachServed.name)) {
                                VisitActivity.getVisit(activity).noteDescription =
                                        VisitActivity.removeServiceName(activity, oldDescription,
                                                eachServed.name);
                            }
                        }
                    }

                } else {
                    // Fall back to all available services.
                    serviceFoundIndex = currentServices.indexOf(eachServed);
                    // Add the service if found.
                    if (serviceFoundIndex != -1) {
                        // Fallback inside the planned branch; unlike the planned match it leaves
                        // noteDescription alone.
                        Service serviceServed = (Service) currentServices
                                .get(serviceFoundIndex);
                        eachServed.copy(serviceServed);
                        if (VisitActivity.getVisit(activity).performedServices != null) {
                            VisitActivity.getVisit(activity).performedServices
                                    .add(eachServed);
                        }
                    }
                }
            } else {
                // With no visit or no planned list, only the controller's list is searched, and
                // the service is added only if a visit with a performedServices list exists.
                serviceFoundIndex = currentServices.indexOf(eachServed);

                // Add the service if found.
                if (serviceFoundIndex != -1) {
                    Service serviceServed = (Service) currentServices
                            .get(serviceFoundIndex);
                    eachServed.copy(serviceServed);
                    if (VisitActivity.getVisit(activity) != null
                            && VisitActivity.getVisit(activity).performedServices != null) {
                        VisitActivity.getVisit(activity).performedServices.add(eachServed);
                    }
                }
            }
        } else {
            // Removal below finds the entry by equals and removes it by index, so only the first
            // equal entry goes.
            eachChecked.setChecked(false);

            if (VisitActivity.getVisit(activity).performedServices != null) {
                int eachIndex = VisitActivity.getVisit(activity).performedServices
                        .indexOf(eachServed);

                if (eachIndex != -1) {
                    Service deselectedService = (Service) VisitActivity.getVisit(activity)
                            .performedServices.get(eachIndex);
                    VisitActivity.getVisit(activity).performedServices.remove(eachIndex);
                    // Only exception-tagged visits go further: a removed planned service becomes
                    // the selected service and ActionExceptionActivity starts with request code 4,
                    // whose result returns through the activity's onActivityResult.
                    if (VisitActivity.isExceptionTagged(activity)) {
                        if (VisitActivity.getVisit(activity).plannedServices != null) {
                            int serviceFoundIndex = VisitActivity.getVisit(activity)
                                    .plannedServices.indexOf(deselectedService);
                            if (serviceFoundIndex != -1) {
                                Intent exIntent = new Intent();
                                exIntent.setClass(activity,
                                        ActionExceptionActivity.class);
                                VisitActivity.setSelectedService(activity,
                                        deselectedService);
                                activity.startActivityForResult(exIntent, 4);
                            }
                        }
                    }
                }
            }
        }

        // Update the status image visibility.
        boolean hasServices = false;
        // Recomputed from the whole list after every tap: for [A with serviceType false, B with
        // true] the image shows, and removing B hides it.
        if (VisitActivity.getVisit(activity) != null
                && VisitActivity.getVisit(activity).performedServices != null) {
            Iterator it = VisitActivity.getVisit(activity).performedServices.iterator();
            while (it.hasNext()) {
                Service each = (Service) it.next();
                if (each.serviceType) {
                    hasServices = true;
                    break;
                }
            }
        }

        if (hasServices) {
            activity.statusImage.setVisibility(View.VISIBLE);
        } else {
            activity.statusImage.setVisibility(View.INVISIBLE);
        }
    }
}
