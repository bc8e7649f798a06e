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
    private ColorStateList defaultNameColors;
    private Typeface defaultNameTypeface;

    public PersonnelListAdapter(HomeActivity activity, Context context, int i, Vector items)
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
            int i = R.layout.personnel_item;
            view = layoutinflater.inflate(i, null);
            TextView nameView = (TextView)view.findViewById(R.id.personnel_item_name);
            if(nameView != null && defaultNameColors == null)
            {
                defaultNameColors = nameView.getTextColors();
                defaultNameTypeface = nameView.getTypeface();
            }
        }
        PersonnelActivity personnelActivity = (PersonnelActivity)items.get(position);
        if(personnelActivity != null)
        {
            view.setTag(personnelActivity);
            TextView textview = (TextView)view.findViewById(R.id.personnel_item_time);
            TextView textView2 = (TextView)view.findViewById(R.id.personnel_item_name);
            TextView textView3 = (TextView)view.findViewById(R.id.personnel_item_startTime);
            TextView textView4 = (TextView)view.findViewById(R.id.personnel_item_description);
            TextView textView5 = (TextView)view.findViewById(R.id.personnel_item_expected);
            TextView textView6 = (TextView)view.findViewById(R.id.personnel_item_keyInfo);
            if(textview != null)
                if(SessionManager.loginRetryPending)
                {
                    if(personnelActivity instanceof Visit)
                    {
                        if(((Visit)personnelActivity).isStarted())
                            textview.setText(AppIcon.formatHourMinute(personnelActivity.getStartTime()));
                        else
                            textview.setText("");
                    } else
                    {
                        textview.setText("");
                    }
                } else
                if(homeActivity.getApp().settings.expectedEndTime && personnelActivity.expectedDuration > 0 && !personnelActivity.started)
                    textview.setText((new StringBuilder()).append(AppIcon.formatHourMinute(personnelActivity.getStartTime())).append("-").toString());
                else
                    textview.setText(AppIcon.formatHourMinute(personnelActivity.getStartTime()));
            if(textView2 != null)
            {
                if(defaultNameColors != null)
                {
                    textView2.setTextColor(defaultNameColors);
                    textView2.setTypeface(defaultNameTypeface);
                }
                ImageView imageview = (ImageView)view.findViewById(R.id.personnel_item_co_worker_indicator);
                ImageView imageview1 = (ImageView)view.findViewById(R.id.personnel_item_notes);
                ImageView imageview2 = (ImageView)view.findViewById(R.id.personnel_item_vehicle);
                ImageView imageview3 = (ImageView)view.findViewById(R.id.personnel_item_notes_image);
                if(personnelActivity instanceof Visit)
                {
                    if(((Visit)personnelActivity).consumer != null)
                    {
                        if(personnelActivity instanceof CommonVisit)
                        {
                            CommonVisit commonvisit = (CommonVisit)personnelActivity;
                            textView2.setText(commonvisit.getName());
                        } else
                        {
                            Visit visit1 = (Visit)personnelActivity;
                            if(visit1.consumer != null && visit1.consumer.isInactive)
                            {
                                StringBuilder stringbuilder = (new StringBuilder()).append(visit1.getPersonName()).append(" (");
                                CharSequence text = homeActivity.getText(R.string.inactive_consumer);
                                String s5 = stringbuilder.append(text).append(")").toString();
                                textView2.setText(s5);
                                textView2.setTextColor(-7829368);
                                textView2.setTypeface(null, 2);
                            } else
                            {
                                String s7 = visit1.getPersonName();
                                textView2.setText(s7);
                            }
                        }
                        Visit visit = (Visit)personnelActivity;
                        if(visit.CoWorkerExist.length() > 0)
                        {
                            Visit visit2 = (Visit)personnelActivity;
                            if(visit2.CoWorkerTime.length() > 0)
                                imageview.setVisibility(View.VISIBLE);
                            else
                                imageview.setVisibility(View.INVISIBLE);
                        } else
                        {
                            imageview.setVisibility(View.INVISIBLE);
                        }
                        Visit visit3 = (Visit)personnelActivity;
                        String s9 = visit3.travelMode;
                        if(s9 != null)
                        {
                            int modeLength = visit3.travelMode.length();
                            if(modeLength > 0)
                            {
                                Visit visit4 = (Visit)personnelActivity;
                                boolean isModeB = visit4.travelMode.equals("B");
                                if(isModeB)
                                {
                                    imageview2.setImageResource(R.drawable.travel_mode_b);
                                    imageview2.setVisibility(View.VISIBLE);
                                } else
                                {
                                    Visit visit6 = (Visit)personnelActivity;
                                    boolean isModeC = visit6.travelMode.equals("C");
                                    if(isModeC)
                                    {
                                        imageview2.setImageResource(R.drawable.travel_mode_c);
                                        imageview2.setVisibility(View.VISIBLE);
                                    } else
                                    {
                                        Visit visit8 = (Visit)personnelActivity;
                                        boolean isModeW = visit8.travelMode.equals("W");
                                        if(isModeW)
                                        {
                                            imageview2.setImageResource(R.drawable.travel_mode_w);
                                            imageview2.setVisibility(View.VISIBLE);
                                        } else
                                        {
                                            imageview2.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            } else
                            {
                                imageview2.setVisibility(View.INVISIBLE);
                            }
                        } else
                        {
                            imageview2.setVisibility(View.INVISIBLE);
                        }
                        Visit visit9 = (Visit)personnelActivity;
                        if(visit9.consumer != null)
                        {
                            if(homeActivity.getApp().settings.useNotesMode == 2)
                            {
                                Visit visit10 = (Visit)personnelActivity;
                                boolean hasNotes = visit10.consumer.hasNotes;
                                if(hasNotes)
                                    imageview1.setVisibility(View.VISIBLE);
                                else
                                    imageview1.setVisibility(View.INVISIBLE);
                            } else
                            {
                                imageview1.setVisibility(View.INVISIBLE);
                            }
                            Visit visit11 = (Visit)personnelActivity;
                            boolean hasMainLock = visit11.consumer.mainLock;
                            if(hasMainLock)
                            {
                                Visit visit12 = (Visit)personnelActivity;
                                if(visit12.consumer.mainLockValue == 0)
                                {
                                    imageview3.setImageResource(R.drawable.main_lock_battery_low);
                                    imageview3.setVisibility(View.VISIBLE);
                                } else
                                {
                                    imageview3.setImageResource(R.drawable.main_lock_battery_ok);
                                    imageview3.setVisibility(View.VISIBLE);
                                }
                            } else
                            {
                                imageview3.setVisibility(View.INVISIBLE);
                            }
                        } else
                        {
                            imageview3.setVisibility(View.INVISIBLE);
                            imageview1.setImageDrawable(null);
                        }
                    } else
                    {
                        String s6 = personnelActivity.getName();
                        textView2.setText(s6);
                        imageview.setVisibility(View.INVISIBLE);
                        imageview3.setVisibility(View.INVISIBLE);
                        imageview1.setVisibility(View.INVISIBLE);
                        imageview2.setVisibility(View.INVISIBLE);
                    }
                } else
                {
                    String s8 = personnelActivity.getName();
                    textView2.setText(s8);
                    imageview.setVisibility(View.INVISIBLE);
                    imageview3.setVisibility(View.INVISIBLE);
                    imageview1.setVisibility(View.INVISIBLE);
                    imageview2.setVisibility(View.INVISIBLE);
                }
            }

            if(textView3 != null)
            {
                if(SessionManager.loginRetryPending)
                {
                    if(personnelActivity instanceof Visit)
                    {
                        if(((Visit)personnelActivity).isStarted())
                        {
                            Date date = personnelActivity.getStartTime();
                            if(!AppIcon.isToday(date))
                                textView3.setText(AppIcon.formatRelativeDay(date, getContext()));
                            else
                                textView3.setText("");
                        } else
                        {
                            textView3.setText("");
                        }
                    } else
                    {
                        textView3.setText("");
                    }
                } else
                if(homeActivity.getApp().settings.expectedEndTime && personnelActivity.expectedDuration > 0 && !personnelActivity.started)
                {
                    textView3.setText(AppIcon.formatHourMinute(new Date(personnelActivity.getExpectedEndTime())));
                } else
                {
                    Date date = personnelActivity.getStartTime();
                    if(!AppIcon.isToday(date))
                        textView3.setText(AppIcon.formatRelativeDay(date, getContext()));
                    else
                        textView3.setText("");
                }
            }
            if(textView4 != null)
            {
                ImageView imageview4 = (ImageView)view.findViewById(R.id.personnel_item_special_notes);
                if(personnelActivity instanceof Visit)
                {
                    if(personnelActivity instanceof CommonVisit)
                    {
                        CommonVisit commonvisit1 = (CommonVisit)personnelActivity;
                        if(!TextUtils.isEmpty(commonvisit1.description))
                            textView4.setText(commonvisit1.description);
                        else
                            textView4.setText("");
                    } else
                    {
                        Visit visit13 = (Visit)personnelActivity;
                        if(visit13.consumer == null)
                        {
                            Visit visit14 = (Visit)personnelActivity;
                            String s10 = visit14.description;
                            if(s10 != null)
                            {
                                Visit visit15 = (Visit)personnelActivity;
                                int descriptionLength = visit15.description.length();
                                if(descriptionLength > 0)
                                {
                                    Visit visit16 = (Visit)personnelActivity;
                                    String s11 = visit16.description;
                                    textView4.setText(s11);
                                } else
                                {
                                    Visit visit17 = (Visit)personnelActivity;
                                    boolean isInfo = visit17.isInfo;
                                    if(!isInfo)
                                        textView4.setText(R.string.no_consumer_activity);
                                    else
                                        textView4.setText("");
                                }
                            } else
                            {
                                Visit visit18 = (Visit)personnelActivity;
                                boolean isInfo = visit18.isInfo;
                                if(!isInfo)
                                    textView4.setText(R.string.no_consumer_activity);
                                else
                                    textView4.setText("");
                            }
                        } else
                        {
                            Visit visit19 = (Visit)personnelActivity;
                            String s12 = visit19.getName();
                            textView4.setText(s12);
                        }
                    }
                    Visit visit20 = (Visit)personnelActivity;
                    int notesLength = visit20.specialNotesVisit.length();
                    if(notesLength > 0)
                        imageview4.setVisibility(View.VISIBLE);
                    else
                        imageview4.setVisibility(View.INVISIBLE);
                } else
                {
                    String s13 = personnelActivity.description;
                    textView4.setText(s13);
                    imageview4.setVisibility(View.INVISIBLE);
                }
            }
            if(textView5 != null)
            {
                if(!SessionManager.loginRetryPending && homeActivity.getApp().settings.expectedEndTime && personnelActivity.expectedDuration > 0 && !personnelActivity.started)
                {
                    Date date = personnelActivity.getStartTime();
                    if(!AppIcon.isToday(date))
                        textView5.setText(AppIcon.formatRelativeDay(date, null));
                    else
                        textView5.setText("");
                } else
                {
                    textView5.setText("");
                }
            }
            if(textView6 != null)
            {
                if(personnelActivity instanceof Visit && ((Visit)personnelActivity).consumer != null
                        && ((Visit)personnelActivity).consumer.keyInfo != null
                        && ((Visit)personnelActivity).consumer.keyInfo.length() > 0)
                    textView6.setText("HTJN: " + ((Visit)personnelActivity).consumer.keyInfo);
                else
                    textView6.setText("");
            }
        }
        return view;
    }
}
