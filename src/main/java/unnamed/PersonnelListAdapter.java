/*
 * Renders the home activity's PersonnelActivity items into personnel_item rows. getView reuses or
 * inflates a row, tags it with its item, then fills six optional text fields, each skipped when
 * the layout lacks it. Three inputs drive the text: SessionManager.loginRetryPending, the
 * expectedEndTime setting combined with an unstarted item that has a positive expectedDuration,
 * and the item's type (CommonVisit, Visit with or without a consumer, or another activity). The
 * name colour and typeface are captured from the first inflated row and restored before each bind.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.HomeActivity;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.visit.CommonVisit;
import se.evvitor.sttmobile.visit.Visit;

public final class PersonnelListAdapter extends ArrayAdapter
{
    private HomeActivity homeActivity;
    private Vector items;
    /**
     * Captured once from the first inflated name view. They are reapplied on every bind to undo
     * the inactive-consumer colour and style on recycled rows.
     */
    private ColorStateList defaultNameColors;
    private Typeface defaultNameTypeface;

    public PersonnelListAdapter(HomeActivity activity, Context context, int textViewResourceId, Vector items)
    {
        super(context, R.layout.personnel_item, items);
        this.homeActivity = activity;
        this.items = items;
    }

    public final View getView(int position, View view, ViewGroup viewgroup)
    {
        if(view == null)
        {
            LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
            int layoutId = R.layout.personnel_item;
            view = layoutinflater.inflate(layoutId, null);
            TextView nameView = (TextView)view.findViewById(R.id.personnel_item_name);
            // The check on defaultNameColors limits capture to the first new row, so later rows,
            // possibly already restyled, never overwrite the defaults.
            if(nameView != null && defaultNameColors == null)
            {
                defaultNameColors = nameView.getTextColors();
                defaultNameTypeface = nameView.getTypeface();
            }
        }
        // A null item skips all binding, and the row is returned as inflated or as last bound.
        PersonnelActivity personnelActivity = (PersonnelActivity)items.get(position);
        if(personnelActivity != null)
        {
            // The row tag is the item itself, replaced on each bind.
            view.setTag(personnelActivity);
            TextView timeText = (TextView)view.findViewById(R.id.personnel_item_time);
            TextView nameText = (TextView)view.findViewById(R.id.personnel_item_name);
            TextView startTimeText = (TextView)view.findViewById(R.id.personnel_item_startTime);
            TextView descriptionText = (TextView)view.findViewById(R.id.personnel_item_description);
            TextView expectedText = (TextView)view.findViewById(R.id.personnel_item_expected);
            TextView keyInfoText = (TextView)view.findViewById(R.id.personnel_item_keyInfo);
            // The time field has three cases. While a login retry is pending, it shows only the
            // start of started visits and is blank otherwise. In the expected-end case, it shows
            // the start followed by a dash. Otherwise it shows the plain start. Example: with
            // expectedEndTime on, expectedDuration 30 and not started, this field reads as the
            // start with a dash, and startTimeText below supplies the end, so the row shows a
            // range.
            if(timeText != null)
                if(SessionManager.loginRetryPending)
                {
                    if(personnelActivity instanceof Visit)
                    {
                        if(((Visit)personnelActivity).isStarted())
                            timeText.setText(AppIcon.formatHourMinute(personnelActivity.getStartTime()));
                        else
                            timeText.setText("");
                    } else
                    {
                        timeText.setText("");
                    }
                } else
                if(homeActivity.getApp().settings.expectedEndTime && personnelActivity.expectedDuration > 0 && !personnelActivity.started)
                    timeText.setText((new StringBuilder()).append(AppIcon.formatHourMinute(personnelActivity.getStartTime())).append("-").toString());
                else
                    timeText.setText(AppIcon.formatHourMinute(personnelActivity.getStartTime()));
            if(nameText != null)
            {
                // Resetting to the saved defaults first means only the inactive branch below
                // leaves a changed colour or style.
                if(defaultNameColors != null)
                {
                    nameText.setTextColor(defaultNameColors);
                    nameText.setTypeface(defaultNameTypeface);
                }
                ImageView coWorkerIcon = (ImageView)view.findViewById(R.id.personnel_item_co_worker_indicator);
                ImageView notesIcon = (ImageView)view.findViewById(R.id.personnel_item_notes);
                ImageView travelModeIcon = (ImageView)view.findViewById(R.id.personnel_item_vehicle);
                ImageView mainLockIcon = (ImageView)view.findViewById(R.id.personnel_item_notes_image);
                // Only visits with a consumer get per-consumer icons. Visits without a consumer
                // and non-visit activities show getName and hide all four icons.
                if(personnelActivity instanceof Visit)
                {
                    if(((Visit)personnelActivity).consumer != null)
                    {
                        // A CommonVisit is named by its own getName; other visits use the person's
                        // name, tagged as inactive when the consumer is inactive.
                        if(personnelActivity instanceof CommonVisit)
                        {
                            CommonVisit commonVisit = (CommonVisit)personnelActivity;
                            nameText.setText(commonVisit.getName());
                        } else
                        {
                            Visit personVisit = (Visit)personnelActivity;
                            if(personVisit.consumer != null && personVisit.consumer.isInactive)
                            {
                                StringBuilder stringbuilder = (new StringBuilder()).append(personVisit.getPersonName()).append(" (");
                                CharSequence text = homeActivity.getText(R.string.inactive_consumer);
                                String inactiveName = stringbuilder.append(text).append(")").toString();
                                nameText.setText(inactiveName);
                                // The fixed colour and style set here would persist on a recycled
                                // row without the reset above.
                                nameText.setTextColor(-7829368);
                                nameText.setTypeface(null, 2);
                            } else
                            {
                                String personName = personVisit.getPersonName();
                                nameText.setText(personName);
                            }
                        }
                        Visit visit = (Visit)personnelActivity;
                        // The co-worker icon needs both CoWorkerExist and CoWorkerTime to be
                        // non-empty; either being empty hides it.
                        if(visit.CoWorkerExist.length() > 0)
                        {
                            Visit coWorkerVisit = (Visit)personnelActivity;
                            if(coWorkerVisit.CoWorkerTime.length() > 0)
                                coWorkerIcon.setVisibility(View.VISIBLE);
                            else
                                coWorkerIcon.setVisibility(View.INVISIBLE);
                        } else
                        {
                            coWorkerIcon.setVisibility(View.INVISIBLE);
                        }
                        Visit travelVisit = (Visit)personnelActivity;
                        String travelMode = travelVisit.travelMode;
                        // Only the codes B, C and W have icons. Null, empty or any other code
                        // hides the travel icon.
                        if(travelMode != null)
                        {
                            int modeLength = travelVisit.travelMode.length();
                            if(modeLength > 0)
                            {
                                Visit modeBVisit = (Visit)personnelActivity;
                                boolean isModeB = modeBVisit.travelMode.equals("B");
                                if(isModeB)
                                {
                                    travelModeIcon.setImageResource(R.drawable.travel_mode_b);
                                    travelModeIcon.setVisibility(View.VISIBLE);
                                } else
                                {
                                    Visit modeCVisit = (Visit)personnelActivity;
                                    boolean isModeC = modeCVisit.travelMode.equals("C");
                                    if(isModeC)
                                    {
                                        travelModeIcon.setImageResource(R.drawable.travel_mode_c);
                                        travelModeIcon.setVisibility(View.VISIBLE);
                                    } else
                                    {
                                        Visit modeWVisit = (Visit)personnelActivity;
                                        boolean isModeW = modeWVisit.travelMode.equals("W");
                                        if(isModeW)
                                        {
                                            travelModeIcon.setImageResource(R.drawable.travel_mode_w);
                                            travelModeIcon.setVisibility(View.VISIBLE);
                                        } else
                                        {
                                            travelModeIcon.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            } else
                            {
                                travelModeIcon.setVisibility(View.INVISIBLE);
                            }
                        } else
                        {
                            travelModeIcon.setVisibility(View.INVISIBLE);
                        }
                        Visit consumerVisit = (Visit)personnelActivity;
                        if(consumerVisit.consumer != null)
                        {
                            // The notes icon shows only when useNotesMode is 2 and the consumer
                            // has notes; any other mode hides it.
                            if(homeActivity.getApp().settings.useNotesMode == 2)
                            {
                                Visit notesVisit = (Visit)personnelActivity;
                                boolean hasNotes = notesVisit.consumer.hasNotes;
                                if(hasNotes)
                                    notesIcon.setVisibility(View.VISIBLE);
                                else
                                    notesIcon.setVisibility(View.INVISIBLE);
                            } else
                            {
                                notesIcon.setVisibility(View.INVISIBLE);
                            }
                            Visit mainLockVisit = (Visit)personnelActivity;
                            boolean hasMainLock = mainLockVisit.consumer.mainLock;
                            // For consumers with a main lock, a mainLockValue of 0 selects the
                            // battery-low icon and any other value the battery-ok icon. Without a
                            // main lock the icon is hidden.
                            if(hasMainLock)
                            {
                                Visit batteryVisit = (Visit)personnelActivity;
                                if(batteryVisit.consumer.mainLockValue == 0)
                                {
                                    mainLockIcon.setImageResource(R.drawable.main_lock_battery_low);
                                    mainLockIcon.setVisibility(View.VISIBLE);
                                } else
                                {
                                    mainLockIcon.setImageResource(R.drawable.main_lock_battery_ok);
                                    mainLockIcon.setVisibility(View.VISIBLE);
                                }
                            } else
                            {
                                mainLockIcon.setVisibility(View.INVISIBLE);
                            }
                        } else
                        {
                            mainLockIcon.setVisibility(View.INVISIBLE);
                            notesIcon.setImageDrawable(null);
                        }
                    } else
                    {
                        String activityName = personnelActivity.getName();
                        nameText.setText(activityName);
                        coWorkerIcon.setVisibility(View.INVISIBLE);
                        mainLockIcon.setVisibility(View.INVISIBLE);
                        notesIcon.setVisibility(View.INVISIBLE);
                        travelModeIcon.setVisibility(View.INVISIBLE);
                    }
                } else
                {
                    String activityName = personnelActivity.getName();
                    nameText.setText(activityName);
                    coWorkerIcon.setVisibility(View.INVISIBLE);
                    mainLockIcon.setVisibility(View.INVISIBLE);
                    notesIcon.setVisibility(View.INVISIBLE);
                    travelModeIcon.setVisibility(View.INVISIBLE);
                }
            }

            // The second line shows a day label only when the start is not today, because the time
            // field already gives the hour. While a retry is pending, this applies only to started
            // visits. In the expected-end case it shows the expected end time instead.
            if(startTimeText != null)
            {
                if(SessionManager.loginRetryPending)
                {
                    if(personnelActivity instanceof Visit)
                    {
                        if(((Visit)personnelActivity).isStarted())
                        {
                            Date date = personnelActivity.getStartTime();
                            if(!AppIcon.isToday(date))
                                startTimeText.setText(AppIcon.formatRelativeDay(date, getContext()));
                            else
                                startTimeText.setText("");
                        } else
                        {
                            startTimeText.setText("");
                        }
                    } else
                    {
                        startTimeText.setText("");
                    }
                } else
                if(homeActivity.getApp().settings.expectedEndTime && personnelActivity.expectedDuration > 0 && !personnelActivity.started)
                {
                    // getExpectedEndTime yields a millisecond value, wrapped in a Date for
                    // formatting.
                    startTimeText.setText(AppIcon.formatHourMinute(new Date(personnelActivity.getExpectedEndTime())));
                } else
                {
                    Date date = personnelActivity.getStartTime();
                    if(!AppIcon.isToday(date))
                        startTimeText.setText(AppIcon.formatRelativeDay(date, getContext()));
                    else
                        startTimeText.setText("");
                }
            }
            // The description line also handles the special-notes icon: the icon shows when
            // specialNotesVisit is non-empty and is hidden for non-visit activities.
            if(descriptionText != null)
            {
                ImageView specialNotesIcon = (ImageView)view.findViewById(R.id.personnel_item_special_notes);
                if(personnelActivity instanceof Visit)
                {
                    if(personnelActivity instanceof CommonVisit)
                    {
                        CommonVisit commonVisit = (CommonVisit)personnelActivity;
                        if(!TextUtils.isEmpty(commonVisit.description))
                            descriptionText.setText(commonVisit.description);
                        else
                            descriptionText.setText("");
                    } else
                    {
                        // A visit without a consumer shows its own description. If that
                        // description is null or empty, the line shows the no-consumer text, or a
                        // blank for info visits. A visit with a consumer shows getName here, since
                        // the person's name is already in nameText.
                        Visit consumerVisit = (Visit)personnelActivity;
                        if(consumerVisit.consumer == null)
                        {
                            Visit descriptionVisit = (Visit)personnelActivity;
                            String description = descriptionVisit.description;
                            if(description != null)
                            {
                                Visit lengthVisit = (Visit)personnelActivity;
                                int descriptionLength = lengthVisit.description.length();
                                if(descriptionLength > 0)
                                {
                                    Visit shownVisit = (Visit)personnelActivity;
                                    String shownDescription = shownVisit.description;
                                    descriptionText.setText(shownDescription);
                                } else
                                {
                                    Visit infoVisit = (Visit)personnelActivity;
                                    boolean isInfo = infoVisit.isInfo;
                                    if(!isInfo)
                                        descriptionText.setText(R.string.no_consumer_activity);
                                    else
                                        descriptionText.setText("");
                                }
                            } else
                            {
                                Visit infoVisit = (Visit)personnelActivity;
                                boolean isInfo = infoVisit.isInfo;
                                if(!isInfo)
                                    descriptionText.setText(R.string.no_consumer_activity);
                                else
                                    descriptionText.setText("");
                            }
                        } else
                        {
                            Visit namedVisit = (Visit)personnelActivity;
                            String visitName = namedVisit.getName();
                            descriptionText.setText(visitName);
                        }
                    }
                    Visit notesVisit = (Visit)personnelActivity;
                    int notesLength = notesVisit.specialNotesVisit.length();
                    if(notesLength > 0)
                        specialNotesIcon.setVisibility(View.VISIBLE);
                    else
                        specialNotesIcon.setVisibility(View.INVISIBLE);
                } else
                {
                    String activityDescription = personnelActivity.description;
                    descriptionText.setText(activityDescription);
                    specialNotesIcon.setVisibility(View.INVISIBLE);
                }
            }
            if(expectedText != null)
            {
                // The expected-end case puts the start's day label here whenever the start is not
                // today, because startTimeText holds the end time in that case. All other cases
                // blank the field.
                if(!SessionManager.loginRetryPending && homeActivity.getApp().settings.expectedEndTime && personnelActivity.expectedDuration > 0 && !personnelActivity.started)
                {
                    Date date = personnelActivity.getStartTime();
                    if(!AppIcon.isToday(date))
                        expectedText.setText(AppIcon.formatRelativeDay(date, null));
                    else
                        expectedText.setText("");
                } else
                {
                    expectedText.setText("");
                }
            }
            if(keyInfoText != null)
            {
                // Key info is shown with its fixed prefix only for a visit whose consumer has
                // non-empty keyInfo. Otherwise the field is cleared, so recycled rows lose old
                // values.
                if(personnelActivity instanceof Visit && ((Visit)personnelActivity).consumer != null
                        && ((Visit)personnelActivity).consumer.keyInfo != null
                        && ((Visit)personnelActivity).consumer.keyInfo.length() > 0)
                    keyInfoText.setText("HTJN: " + ((Visit)personnelActivity).consumer.keyInfo);
                else
                    keyInfoText.setText("");
            }
        }
        return view;
    }
}
