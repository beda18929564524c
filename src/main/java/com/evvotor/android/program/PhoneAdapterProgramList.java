/*
 * Drives a phone program guide whose single list mixes day header Strings with Program entries.
 * getItemViewType gives a date row to anything that is not a Program, a separate layout to the
 * program whose id matches currentProgram, and the normal layout to the rest. One holder class
 * serves all three layouts, so views missing from a layout are null. The current program gets its
 * remaining time and a two-part progress bar. Other programs get an icon for auto catch-up, a
 * finished user recording or a scheduled recording, checked against recordedProgramList, which
 * callers supply through setRecordedProgramList. Tapping a program row stores it as
 * selectedProgram, reports it and rebinds all rows to move the highlight.
 */
package com.evvotor.android.program;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PhoneAdapterProgramList extends RecyclerView.Adapter<PhoneAdapterProgramList.ProgramViewHolder> {

    /**
     * View type ids, returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; each one maps to its own layout.
     */
    private static final int DAY_VIEW_TYPE = 0;
    private static final int PROGRAM_VIEW_TYPE = 1;
    private static final int PROGRAM_CURRENT_VIEW_TYPE = 2;

    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView secondIcon;
        ImageView icon;
        TextView nameTextView;
        TextView infoTextView;
        LinearLayout progressLayout;
        View progressPart1;
        View progressPart2;

        ProgramViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.phone_card_root_view);
            secondIcon = itemView.findViewById(R.id.phone_programm_second_icon);
            icon = itemView.findViewById(R.id.phone_recyclerview_item_icon);
            nameTextView = itemView.findViewById(R.id.phone_programm_time_name_text);
            infoTextView = itemView.findViewById(R.id.phone_programm_info_text);
            progressLayout = itemView.findViewById(R.id.phone_card_progress_view);
            progressPart1 = itemView.findViewById(R.id.phone_card_progress_view_1);
            progressPart2 = itemView.findViewById(R.id.phone_card_progress_view_2);
        }
    }

    private Context context;

    /**
     * Day header Strings and Program objects in display order; any entry that is not a Program is
     * cast to String when bound as a day row.
     */
    public ArrayList<Object> data;
    private List<Program> recordedProgramList;
    /**
     * The program last tapped, compared by id in fillMainFields to mark its row selected.
     */
    private Program selectedProgram;
    /**
     * The program treated as airing now: its id chooses the current-item layout, and its start and
     * end set the progress bar.
     */
    private Program currentProgram;

    public Utils.OnRecyclerItemClickListener listener;

    public PhoneAdapterProgramList(Context context,
                                   ArrayList<Object> data,
                                   Utils.OnRecyclerItemClickListener listener,
                                   Program currentProgram) {
        this.data = data;
        this.context = context;
        this.listener = listener;
        this.currentProgram = currentProgram;
    }

    @Override
    public int getItemViewType(int pos) {
        Object object = data.get(pos);

        if(object instanceof Program) {
            Program program = (Program)object;
            if (currentProgram != null && program.id == currentProgram.id) {
                return PROGRAM_CURRENT_VIEW_TYPE;
            } else {
                return PROGRAM_VIEW_TYPE;
            }
        } else {
            return DAY_VIEW_TYPE;
        }
    }


    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case PROGRAM_CURRENT_VIEW_TYPE:
                v =  LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.phone_program_list_current_item, parent, false);
                break;
            case PROGRAM_VIEW_TYPE:
                v =  LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.phone_program_list_item, parent, false);
                break;
            case DAY_VIEW_TYPE:
                v =  LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.phone_program_list_date_item, parent, false);
                break;
        }

        // findViewById returns null for ids a layout lacks, which is why the day row's name view
        // and the progress layout are null-checked before use.
        return new ProgramViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProgramViewHolder holder, int position) {
        // - replace the contents of the view with that element
        Program program;
        String infoText;

        switch (getItemViewType(position)){
            case PROGRAM_CURRENT_VIEW_TYPE:
                program = (Program) data.get(position);
                if (program != null) {
                    holder.rootView.setTag(program);
                    //fill all visible fields
                    fillMainFields(holder, program);

                    // date_end is in epoch seconds. An end 90 minutes away gives 5,400,000 ms.
                    long restTime = program.date_end * 1000 - Calendar.getInstance().getTimeInMillis();
                    String time = Utils.formatMillisToTime(restTime);
                    infoText =  time + " " + getInfoString(program);
                    holder.infoTextView.setText(infoText);

                    holder.secondIcon.setVisibility(View.VISIBLE);
                    //set progress bar
                    if(holder.progressLayout != null && currentProgram != null) {
                        // Progress is counted in whole minutes from currentProgram, which has the
                        // same id as this row. Started 30 minutes ago and ending in 60 gives
                        // weights 30 and 60, so the elapsed part fills a third of the bar. If
                        // either side is not positive (before the start, after the end, or under a
                        // minute), the views keep the weights they already had.
                        long now = Calendar.getInstance().getTimeInMillis();
                        long firstDur = (now - currentProgram.date_start * 1000)/1000/60;
                        long secondDur = (currentProgram.date_end * 1000 - now)/1000/60;
                        if (firstDur > 0 && secondDur > 0) {
                            holder.progressPart1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, firstDur));
                            holder.progressPart2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, secondDur));
                        }
                    }
                }
                break;
            case PROGRAM_VIEW_TYPE:
                program = (Program) data.get(position);
                if (program != null) {
                    holder.rootView.setTag(program);
                    //fill all visible fields
                    fillMainFields(holder, program);

                    infoText =  getInfoString(program);
                    holder.infoTextView.setText(infoText);

                    long dateEnd = program.date_end;

                    Channel channel = App.getAvailableChannelFromId(program.getChannelId());
                    // Hidden first so a recycled row drops an icon from an earlier bind. Because
                    // the recording check runs after the catch-up check, a user-recording icon
                    // replaces the auto-recorded one when both apply.
                    holder.secondIcon.setVisibility(View.GONE);
                    if(App.isChannelAvailable(program.getChannelId())) {
                        if( Utils.isEpgInPast(dateEnd) && channel.isAUTOCatchupType()) {
                            holder.secondIcon.setVisibility(View.VISIBLE);
                            holder.secondIcon.setImageResource(R.mipmap.program_auto_recorded);
                        }
                        // Needs the program to be in the recorded list and also flagged as
                        // recorded or recording. A past end time shows the recorded icon,
                        // otherwise the future-record icon.
                        if(program.isInRecorded(recordedProgramList) && (program.isRecorded() || program.isRecording())) {
                            if(Utils.isEpgInPast(dateEnd)) {
                                holder.secondIcon.setVisibility(View.VISIBLE);
                                holder.secondIcon.setImageResource(R.mipmap.program_user_recorded);
                            } else {
                                holder.secondIcon.setVisibility(View.VISIBLE);
                                holder.secondIcon.setImageResource(R.mipmap.program_future_record);
                            }
                        }
                    }
                }
                break;

            case DAY_VIEW_TYPE:
                // Day rows carry a plain String, taken as already-formatted header text.
                String dayString = (String) data.get(position);
                if (holder.nameTextView != null) {
                    holder.nameTextView.setText(dayString);
                }
                break;
        }
    }

     /**
      * Binds what both program layouts share: the picture, the selection highlight, the name with
      * its start time, and the click handler.
      */
     private void fillMainFields(@NonNull ProgramViewHolder holder, @NonNull Program program) {
        if(program.logo_list != null && program.logo_list.logo_recorded != null) {
            App.getPicasso().with(context)
                    .load(program.logo_list.logo_recorded)
                    .placeholder(R.mipmap.placeholder_card)
                    .into(holder.icon);
        } else {
            // A null path shows the placeholder and cancels the reused row's pending load.
            App.getPicasso().with(context).load((String) null).placeholder(R.mipmap.placeholder_card).into(holder.icon);
        }

        if (selectedProgram != null && program.id == selectedProgram.id) {
            holder.rootView.setSelected(true);
        } else {
            holder.rootView.setSelected(false);
        }

        String time = Utils.getTime(program.date_start);
        String programName =  time + " " + program.name;
        SpannableStringBuilder sb = new SpannableStringBuilder(programName);

        // date_end is in seconds and is scaled to compare with the current millis. Only programs
        // that have not ended get the coloured time; the span covers just the time prefix, for
        // example characters 0 to 5 when the time has five characters. A new builder is made on
        // each bind, so no span is left over from an earlier bind.
        if (program.date_end * 1000 > Calendar.getInstance().getTimeInMillis()) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), R.color.main_menu_text_color_selected));
            sb.setSpan(fcs, 0, time.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        holder.nameTextView.setText(sb);

        // The handler reads the Program from the view's tag instead of capturing program, so it
        // reports whatever the row shows at tap time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() != null) {
                    selectedProgram = (Program) v.getTag();
                    if (listener != null) {
                        listener.onRecyclerItemClick(v, selectedProgram);
                    }
                    // A full rebind is needed so the row that was selected before loses its
                    // highlight.
                    notifyDataSetChanged();
                }
            }
        });

    }

    @NonNull
    private String getInfoString(@NonNull Program program) {
        String infoString = "";
        if (program.getTagList() != null) {
            infoString = TextUtils.join(", ", program.getTagList());
        }
        if(program.rating_age != 0) {
            String age = String.valueOf(program.rating_age) + "+";
            if(infoString.isEmpty()) {
                infoString = age;
            }  else {
                infoString += ", " + age;
            }
        }
        return infoString;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Kept by reference, so the add and remove methods change the caller's list too and need it
     * set first; none of these methods notifies the adapter, so the icons change only on the next
     * rebind.
     */
    public void setRecordedProgramList(List<Program> recordedProgramList) {
        this.recordedProgramList = recordedProgramList;
    }

    public void addToRecordedProgramList(Program recordedProgram) {
        recordedProgramList.add(recordedProgram);
    }

    public void removeFromRecordedProgramList(Program recordedProgram) {
        recordedProgramList.remove(recordedProgram);
    }

    public List<Program> getRecordedProgramList () {
        return recordedProgramList;
    }
}
