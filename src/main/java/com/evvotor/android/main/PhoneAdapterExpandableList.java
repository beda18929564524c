/*
 * Builds a fixed three-level-one navigation menu from string resources: a TV group with four
 * children, a packs group with none and a settings group with five. Groups and children are held
 * in parallel lists indexed by group position. Selection is a pair of group and child indexes,
 * where -1 means none; the setters do not refresh the list, so the highlight changes only when the
 * views are redrawn. Group rows show an up or down arrow only when the group has children.
 */
package com.evvotor.android.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneAdapterExpandableList extends BaseExpandableListAdapter {

    /**
     * Parallel to items: items.get(i) holds the children of groups.get(i).
     */
    private List<String> groups;
    private List<List<String>> items;
    private Context context;
    /**
     * -1 means no group is selected; the same rule holds for selectedChildPosition.
     */
    private int selectedGroupPosition = -1;
    private int selectedChildPosition = -1;

    public PhoneAdapterExpandableList(Context context) {
        this.context = context;

        groups = new ArrayList<String>();
        groups.add(context.getString(R.string.title_section_tv));
        groups.add(context.getString(R.string.title_section_packs));
        groups.add(context.getString(R.string.title_section_settings));

        items = new ArrayList<List<String>>();
        List<String> tvSubList = new ArrayList<String>();
        tvSubList.add(context.getString(R.string.title_tab_recomended_live));
        tvSubList.add(context.getString(R.string.title_tab_recomended));
        tvSubList.add(context.getString(R.string.title_tab_programm));
        tvSubList.add(context.getString(R.string.title_tab_recorded));
        items.add(tvSubList);
        // The packs group gets an empty child list so indexes stay aligned and its row shows no
        // arrow.
        items.add(new ArrayList<String>());
        List<String> settingsSubList = new ArrayList<String>();
        settingsSubList.add(context.getString(R.string.title_tab_account));
        settingsSubList.add(context.getString(R.string.tv_settings_video_title));
        settingsSubList.add(context.getString(R.string.title_tab_subscriptions));
        settingsSubList.add(context.getString(R.string.title_tab_nemo_tv));
        settingsSubList.add(context.getString(R.string.title_tab_offers));

        items.add(settingsSubList);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws for a groupPosition outside 0..2, since items has exactly three lists.
        return items.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids are positions within their group, so the first child of every group has id 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The lists are built once in the constructor, so a position always maps to the same
        // entry.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates only when there is no recycled view.
            convertView = infalInflater.inflate(R.layout.phone_menu_item_group, null);
        }

        TextView textGroup = convertView.findViewById(R.id.menu_group_item);
        String item = groups.get(groupPosition);
        textGroup.setText( item );

        // Group text is marked selected whenever the group index matches, whatever the selected
        // child is.
        if(selectedGroupPosition == groupPosition){
            textGroup.setSelected(true);
        }else{
            textGroup.setSelected(false);
        }

        ImageView arrowImageView = convertView.findViewById(R.id.menu_arrow_image);
        // Childless groups hide the arrow; otherwise it points up when the group is expanded and
        // down when collapsed.
        if ( this.items.get(groupPosition).isEmpty() ){
            arrowImageView.setVisibility(View.GONE);
        }else{
            arrowImageView.setVisibility(View.VISIBLE);
            if (isExpanded) {
                arrowImageView.setImageResource(R.mipmap.arrow_up);
            } else {
                arrowImageView.setImageResource(R.mipmap.arrow_down);
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.phone_menu_item_child, null);
        }

        TextView textChild = convertView.findViewById(R.id.menu_child_item);

        String item = items.get(groupPosition).get(childPosition);
        textChild.setText( item );

        // Both indexes must match, for example group 2 and child 1 highlights only the settings
        // entry built from tv_settings_video_title.
        if ( isChildSelected(groupPosition, childPosition) ){
            textChild.setSelected(true);
            convertView.setBackgroundResource(R.drawable.menu_selected_item_bg);
        }else{
            textChild.setSelected(false);
            convertView.setBackgroundResource(R.color.main_menu_color);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public List<String> getGroupsItems(){
        // Returns the internal list itself.
        return this.groups;
    }

    public int getSelectedGroupPosition(){
        return selectedGroupPosition;
    }

    public void setSelectedGroupPosition(int mSelectedGroupPosition){
        this.selectedGroupPosition = mSelectedGroupPosition;
    }

    public int getSelectedChildPosition(){
        return selectedChildPosition;
    }

    public void setSelectedChildPosition(int mSelectedChildPosition){
        this.selectedChildPosition = mSelectedChildPosition;
    }

    /**
     * The parameters shadow the fields; the fields are read through this.
     */
    public boolean isChildSelected( int selectedGroupPosition, int selectedChildPosition ){
        return (this.selectedGroupPosition == selectedGroupPosition && this.selectedChildPosition == selectedChildPosition);
    }


}
