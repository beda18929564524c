/*
 * Shows a list of strings as popup-menu rows and highlights the single row whose position equals
 * selectedPosition, using a selected background and text state. setSelectedPosition only stores
 * the index; the highlight moves only when the list is redrawn, for example after
 * notifyDataSetChanged.
 */
package com.evvotor.android.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvotor.tv.R;

import java.util.List;

public class PhoneAdapterCategoriesList extends ArrayAdapter<String> {

    private int selectedPosition;
    private Context context;

    /**
     * Leaves selectedPosition at 0, so the first row is highlighted; getView inflates
     * phone_menu_listpopup_row whatever resource is passed.
     */
    public PhoneAdapterCategoriesList(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    public PhoneAdapterCategoriesList(Context context, List<String> items, int selectedPosition) {
        super(context, R.layout.phone_menu_listpopup_row, items);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the recycled row when there is one; otherwise it inflates a row with no parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.phone_menu_listpopup_row, null);
        }

        TextView textChild = convertView.findViewById(R.id.menu_child_item);

        String item = getItem(position);
        textChild.setText( item );
        
        // Both branches set the state and the background, so a recycled row never keeps its old
        // highlight.
        if ( isSelected(position) ){
            textChild.setSelected(true);
            convertView.setBackgroundResource(R.drawable.menu_selected_item_bg);
        }else{
            textChild.setSelected(false);
            convertView.setBackgroundResource(R.color.main_menu_color);
        }

        return convertView;
    }

    public int getSelectedPosition(){
        return this.selectedPosition;
    }

    public void setSelectedPosition( int selectedPosition ){
       this.selectedPosition = selectedPosition;
    }

    /**
     * A position of -1 or one beyond the list matches no row, so nothing is highlighted.
     */
    public boolean isSelected( int selectedPosition ){
        return (this.selectedPosition == selectedPosition);
    }


}
