/*
 * Shows a fixed array of language names as chips and keeps the chosen ones in selectedLanguages,
 * which callers read back afterwards. Selection lives in that list, not in the views. Each bind
 * colours the chip from the list (white text on the follow background when chosen), and a tap
 * flips membership and rebinds only that position.
 */
package app.feed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.PelnoTra.Mojmasti.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Multi-select grid of language chips. The comma-separated saved choice starts selected; a tap
 * toggles a language in or out of selectedLanguages.
 */
public class LanguageAdapter extends RecyclerView.Adapter {
    public String[] languages;
    public List<String> selectedLanguages = new ArrayList<>();

    public LanguageAdapter(String[] languages, String savedCsv) {
        this.languages = languages;
        // Entries are matched exactly as split at commas, so surrounding spaces stop a match.
        // Saved entries that are not in languages are ignored, and the chosen list follows the
        // array's order.
        List<String> saved = Arrays.asList(savedCsv.split(","));
        for (String language : languages) {
            if (saved.contains(language)) {
                selectedLanguages.add(language);
            }
        }
    }

    @Override
    public int getItemCount() {
        return languages.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextView tagView = ((LanguageViewHolder) holder).tagView;
        tagView.setText(languages[position]);
        boolean selected = selectedLanguages.contains(languages[position]);
        tagView.setTextColor(selected ? Color.WHITE : Color.BLACK);
        tagView.setBackgroundResource(selected ? R.drawable.followbutton : R.drawable.tag_background);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the language was not chosen, so one call both
                // deselects and detects the add case. For example, tapping an unselected chip
                // fails the remove and adds it; tapping it again removes it.
                if (!selectedLanguages.remove(languages[position])) {
                    selectedLanguages.add(languages[position]);
                }
                // Rebinding this position recolours the chip and installs a fresh listener for it.
                notifyItemChanged(position);
            }
        });
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView tagView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tv_tag);
        }
    }
}
