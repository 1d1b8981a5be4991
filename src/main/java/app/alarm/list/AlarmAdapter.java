/*
 * Shows a list of strings in a RecyclerView, one item_alarm row per string, with the text placed
 * in the row's lblMessage view. Each row's llGeneral container is registered with its own holder
 * as click listener.
 */
package app.alarm.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.PelnoTra.Mojmasti.R;

import java.util.List;

public class AlarmAdapter extends TypedRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, read live by getItemCount and onBindViewHolder; after changing it, the adapter
     * must be notified for rows to update.
     */
    public List<String> items;

    public AlarmAdapter(List<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm,parent,false);
        return new AlarmItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AlarmItemHolder, whatever
        // the viewType.
        AlarmItemHolder alarmHolder = (AlarmItemHolder) holder;
        alarmHolder.label.setText(items.get(position));
    }

    public class AlarmItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout container;
        public TextView label;

        public AlarmItemHolder(@NonNull View view) {
            super(view);
            container = view.findViewById(R.id.llGeneral);
            label = view.findViewById(R.id.lblMessage);
            // click events
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
