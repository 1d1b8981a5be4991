package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.MediaUtils;

import com.PelnoTra.Mojmasti.R;
import com.PelnoTra.Mojmasti.ZoomImageVideo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved files in a grid, videos badged and selected rows marked. A tap outside selection mode
 * hands the viewer intent to the AdCallback, which shows an interstitial before opening it.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    public Activity activity;
    public List<Object> files;
    public AdCallback adCallback;
    public boolean selectionMode = false;
    public List<Integer> selectedPositions = new ArrayList<>();
    /** There is no header row, so no row has this type. */
    public int headerViewType = -1;

    public interface AdCallback {
        void onAdFinished(Intent intent);
    }

    public interface FileItemListener {
    }

    public FileListAdapter(Activity activity, List<Object> files, FileItemListener listener, AdCallback adCallback) {
        this.activity = activity;
        this.files = files;
        this.adCallback = adCallback;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(activity).inflate(R.layout.mixed_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        File file = (File) files.get(position);
        // Glide also takes a frame from a video file as its thumbnail.
        Glide.with(activity).load(file).into(holder.image);
        holder.playIcon.setVisibility(MediaUtils.isVideo(file) ? View.VISIBLE : View.GONE);
        holder.selectedIcon.setVisibility(selectedPositions.contains(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public ImageView selectedIcon;
        public ImageView playIcon;

        public FileViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.main_img);
            selectedIcon = itemView.findViewById(R.id.selet);
            playIcon = itemView.findViewById(R.id.pl_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // While selecting, VideoItemTouchListener toggles the tapped row instead.
            int position = getAdapterPosition();
            if (!selectionMode && position != RecyclerView.NO_POSITION) {
                Intent intent = new Intent(activity, ZoomImageVideo.class);
                intent.putExtra("Filelist", ((File) files.get(position)).getPath());
                intent.putExtra("Position", position);
                adCallback.onAdFinished(intent);
            }
        }
    }
}
