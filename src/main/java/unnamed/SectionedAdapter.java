/*
 * Joins several list adapters into one list, with a header row before each section's rows.
 * Sections are kept in insertion order in a LinkedHashMap keyed by title, while headerAdapter
 * holds the same titles in the same order to render the headers. Every position-based method walks
 * the sections and subtracts each section's size, its item count plus one header, until the
 * position falls inside a section.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import se.evvitor.sttmobile.R;

public final class SectionedAdapter extends BaseAdapter {

   private static int sectionCount = 0;
   /**
    * Maps each title to its child adapter; a repeated title replaces the stored adapter, but
    * headerAdapter still gains a second entry.
    */
   private Map sections = new LinkedHashMap();
   /**
    * Holds a background resource only for titles added through addSectionWithBackground.
    */
   private Map sectionBackgrounds = new LinkedHashMap();
   private ArrayAdapter headerAdapter;


   public SectionedAdapter(Context context) {
      this.headerAdapter = new ArrayAdapter(context, R.layout.section_header);
   }

   public final void addSection(String title, Adapter adapter) {
      this.headerAdapter.add(title);
      this.sections.put(title, adapter);
   }

   public final void addSectionWithBackground(String title, Adapter adapter, int backgroundResource) {
      this.headerAdapter.add(title);
      this.sections.put(title, adapter);
      this.sectionBackgrounds.put(title, Integer.valueOf(backgroundResource));
   }

   /**
    * Example: with section A holding 2 items and B holding 3, position 0 is title A, positions 1
    * and 2 are A's items 0 and 1, position 3 is title B, and position 4 is B's item 0. Positions
    * past the end yield null.
    */
   public final Object getItem(int position) {
      Iterator iterator = this.sections.keySet().iterator();

      Object item;
      while(iterator.hasNext()) {
         item = iterator.next();
         Adapter adapter = (Adapter)this.sections.get(item);
         int size = adapter.getCount() + 1;
         if(position == 0) {
            return item;
         }

         if(position < size) {
            item = adapter.getItem(position - 1);
            return item;
         }

         position -= size;
      }

      item = null;
      return item;
   }

   public final int getCount() {
      int total = 0;

      Adapter adapter;
      // Each section adds its item count plus one header row; the A and B example gives 3 + 4 = 7.
      for(Iterator iterator = this.sections.values().iterator(); iterator.hasNext(); total += adapter.getCount() + 1) {
         adapter = (Adapter)iterator.next();
      }

      return total;
   }

   public final int getViewTypeCount() {
      // Type 0 is reserved for headers; each child adapter's types follow in section order.
      int total = 1;

      Adapter adapter;
      for(Iterator iterator = this.sections.values().iterator(); iterator.hasNext(); total += adapter.getViewTypeCount()) {
         adapter = (Adapter)iterator.next();
      }

      return total;
   }

   public final int getItemViewType(int position) {
      int typeOffset = 1;
      Iterator iterator = this.sections.keySet().iterator();

      int viewType;
      while(iterator.hasNext()) {
         Adapter adapter = (Adapter)this.sections.get(iterator.next());
         int size = adapter.getCount() + 1;
         if(position == 0) {
            viewType = 0;
            return viewType;
         }

         if(position < size) {
            // Child types are shifted past the header type and the types of earlier sections: if A
            // has one type and B has two, A's rows get type 1 and B's rows get type 2 or 3.
            viewType = typeOffset + adapter.getItemViewType(position - 1);
            return viewType;
         }

         position -= size;
         typeOffset += adapter.getViewTypeCount();
      }

      // A result of -1 marks a position beyond the last section.
      viewType = -1;
      return viewType;
   }

   private static boolean isDisabled() {
      return false;
   }

   public final boolean isEnabled(int position) {
      boolean enabled;
      // Header rows, which have type 0, cannot be selected; all other rows can.
      if(this.getItemViewType(position) != 0) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      int sectionIndex = 0;
      Iterator iterator = this.sections.keySet().iterator();

      View result;
      while(iterator.hasNext()) {
         Object title = iterator.next();
         Adapter adapter = (Adapter)this.sections.get(title);
         int size = adapter.getCount() + 1;
         if(position == 0) {
            // The header row comes from headerAdapter at the section's index, which relies on the
            // titles there following the map's order.
            convertView = this.headerAdapter.getView(sectionIndex, convertView, parent);
            if(this.sectionBackgrounds.containsKey(title)) {
               convertView.setBackgroundResource(((Integer)this.sectionBackgrounds.get(title)).intValue());
            } else {
               // Resetting the background to 0 stops a recycled view from keeping another
               // section's header background.
               convertView.setBackgroundResource(0);
            }

            result = convertView;
            return result;
         }

         if(position < size) {
            convertView = adapter.getView(position - 1, convertView, parent);
            result = convertView;
            return result;
         }

         position -= size;
         ++sectionIndex;
      }

      result = null;
      return result;
   }

   public final long getItemId(int position) {
      return (long)position;
   }

}
