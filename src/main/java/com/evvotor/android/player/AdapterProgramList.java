/*
 * Array adapter that renders each Program as a list row with its name and a logo loaded through
 * the app's shared Picasso instance.
 */
package com.evvotor.android.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.api.models.Program;
import com.evvotor.tv.R;

import java.util.List;

public class AdapterProgramList extends ArrayAdapter<Program> {

    /**
     * The given resource goes to the base adapter, but getView below always inflates
     * tv_program_list_item.
     */
    public AdapterProgramList(Context context, int resource, List<Program> objects) {
        super(context, resource, objects);
    }

    public AdapterProgramList(Context context, List<Program> objects) {
        super(context, R.layout.tv_program_list_item, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a missing row is inflated, with no parent,
        // from tv_program_list_item.
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.tv_program_list_item, null);
        }
        TextView textTitle = convertView.findViewById(R.id.program_title);
        // Every field is rewritten on each call, since a recycled row still holds the previous
        // program's title and image.
        Program program = getItem(position);
        textTitle.setText(program.name);

        // Picasso loads the recorded logo only when one exists, showing the placeholder meanwhile.
        // Without one, a null path shows the placeholder and cancels a pending load.
        ImageView imageView = convertView.findViewById(R.id.program_image);
        if (program.logo_list != null && program.logo_list.logo_recorded != null) {
            App.getPicasso().load(program.logo_list.logo_recorded).placeholder(R.mipmap.placeholder_broadcast_item).into(imageView);
        } else {
            App.getPicasso().load((String) null).placeholder(R.mipmap.placeholder_broadcast_item).into(imageView);
        }
        return convertView;
    }
}
