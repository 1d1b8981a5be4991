/*
 * Handles taps and long presses on the RecyclerView of downloaded files, routing them to the
 * DownloadFragment held by the callback, which therefore must be a
 * DownloadFragment.SelectionHandler. Intercepted events over a child go to a GestureDetector. A
 * long press starts selection mode on both the fragment and its adapter and toggles the row. A tap
 * the detector reports toggles the row while selecting, and otherwise starts ZoomImageVideo for
 * that file. Header rows are never selected or opened.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.PelnoTra.Mojmasti.ZoomImageVideo;

import app.feed.FileListAdapter;
import app.fragment.DownloadFragment;

import java.io.File;
import java.util.ArrayList;

public class VideoItemTouchListener implements RecyclerView.OnItemTouchListener {

    public VideoItemTouchListener.VideoSelectionCallback callback;
    public GestureDetector gestureDetector;

    public interface VideoSelectionCallback {
    }

    // A tap toggles the item while selecting, otherwise opens the file in the zoom viewer
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // A null callback or no child under the finger skips the detector entirely, and the
        // detector returns true for a tap only when onSingleTapUp does.
        if (childView != null && callback != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(childView);
            DownloadFragment fragment = ((DownloadFragment.SelectionHandler) callback).fragment;
            // The lower bound rejects the -1 that getChildAdapterPosition returns for a child
            // without an adapter position; an empty list is rejected first.
            if (fragment.adapter.files.size() > 0 && position < fragment.adapter.files.size() && position >= 0) {
                int viewType = fragment.adapter.getItemViewType(position);
                FileListAdapter adapter = fragment.adapter;
                if (viewType != adapter.headerViewType) {
                    // While selecting, a tap only changes the selection and never opens a file.
                    if (fragment.selectionMode) {
                        fragment.toggleSelection(position, childView);
                    } else {
                        Object item = adapter.files.get(position);
                        if (item instanceof File) {
                            ArrayList<String> paths = new ArrayList<>();
                            for (int i = 0; i < fragment.files.size(); i++) {
                                Object entry = fragment.files.get(i);
                                if (entry instanceof File) {
                                    paths.add(((File) entry).getAbsolutePath());
                                }
                            }
                            Log.d(fragment.logTag, "m10821a: zoomImage intent");
                            Intent intent = new Intent(fragment.activity, ZoomImageVideo.class);
                            // Position is the adapter position of the tapped row, and Filelist
                            // carries only that file's own path.
                            intent.putExtra("Position", position);
                            intent.putExtra("Filelist", ((File) item).getPath());
                            fragment.activity.startActivity(intent);
                        }
                    }
                }
            }
        }
        // Always false, so the RecyclerView keeps its own scrolling and this listener's
        // onTouchEvent is not called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public VideoItemTouchListener(Context context, RecyclerView recyclerView, VideoItemTouchListener.VideoSelectionCallback callback) {
        this.callback = callback;
        this.gestureDetector = new GestureDetector(context, new VideoGestureListener(recyclerView));
    }

    public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

        public final RecyclerView recyclerView;

        public VideoGestureListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        // A tap is reported only while selecting. Otherwise FileListAdapter opens the file after
        // the ad.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return ((DownloadFragment.SelectionHandler) callback).fragment.selectionMode;
        }

        // A long press starts the selection mode and toggles the pressed item
        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                VideoSelectionCallback selectionCallback = VideoItemTouchListener.this.callback;
                if (selectionCallback != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    DownloadFragment fragment = ((DownloadFragment.SelectionHandler) selectionCallback).fragment;
                    if (fragment.adapter.files.size() > 0 && position < fragment.adapter.files.size() && position >= 0) {
                        if (fragment.adapter.getItemViewType(position) != fragment.adapter.headerViewType) {
                            // Both the fragment and its adapter get the flag, since each holds its
                            // own field. The selected list is replaced only on entering the mode,
                            // so later long presses add to it, and an existing action mode is
                            // reused.
                            if (!fragment.selectionMode) {
                                fragment.selectedPositions = new ArrayList<>();
                                fragment.selectionMode = true;
                                fragment.adapter.selectionMode = true;
                                if (fragment.actionMode == null) {
                                    fragment.actionMode = fragment.activity.startActionMode(fragment.actionModeCallback);
                                }
                            }
                            fragment.toggleSelection(position, child);
                        }
                    }
                }
            }
        }
    }
}
