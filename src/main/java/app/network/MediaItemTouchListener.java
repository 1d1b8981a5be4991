/*
 * Turns taps and long presses on a RecyclerView of media files into selection changes or playback.
 * Each intercepted event over a child goes to a GestureDetector whose listener reports single taps
 * as handled and handles long presses itself. A handled tap then toggles the row when the fragment
 * is in selection mode, or launches the player behind an interstitial ad. Both paths reach the
 * list, the selection state and the action mode through the CategoryFragment held by the callback,
 * so the callback must be a CategoryFragment.SelectionHandler. Rows whose view type is an ad type
 * are ignored.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.PelnoTra.Mojmasti.Activity_Singlemedia;

import app.ads2.InterstitialAdManager;
import app.fragment.CategoryFragment;
import app.fragment.MediaLoadCallback;

import java.io.File;
import java.util.ArrayList;

public class MediaItemTouchListener implements RecyclerView.OnItemTouchListener {

    public GestureDetector gestureDetector;
    /**
     * Null disables all handling, since both touch paths check it before casting it.
     */
    public SelectionCallback callback;

    public interface SelectionCallback {
    }

    // A tap toggles the item while selecting, otherwise opens the file in the player after the ad
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View selectedView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // The detector's result is true for a single tap, since onSingleTapUp returns true; the
        // other inherited callbacks return false, so other events do nothing here. Events with no
        // child under them, or with a null callback, never reach the detector.
        if (selectedView != null && callback != null && gestureDetector.onTouchEvent(motionEvent)) {
            int position = recyclerView.getChildAdapterPosition(selectedView);
            CategoryFragment fragment = ((CategoryFragment.SelectionHandler) callback).fragment;
            // getChildAdapterPosition gives -1 for a view not bound to an adapter position, so the
            // lower bound check filters that out as well as an empty list.
            if (fragment.adapter.items.size() > 0 && position < fragment.adapter.items.size() && position >= 0) {
                // Ad rows can be neither selected nor played.
                if (fragment.adapter.getItemViewType(position) != fragment.adViewType
                        && fragment.adapter.getItemViewType(position) != fragment.inhouseAdViewType) {
                    if (fragment.selectionMode) {
                        fragment.toggleSelection(position, selectedView);
                    } else {
                        Object item = fragment.adapter.items.get(position);
                        if (item instanceof File) {
                            // Only File entries of mediaList go into the path list put in the
                            // intent.
                            ArrayList<String> paths = new ArrayList<>();
                            for (int i = 0; i < fragment.mediaList.size(); i++) {
                                Object entry = fragment.mediaList.get(i);
                                if (entry instanceof File) {
                                    paths.add(((File) entry).getAbsolutePath());
                                }
                            }
                            Intent intent = new Intent(fragment.context, Activity_Singlemedia.class);
                            intent.putStringArrayListExtra("filesls", paths);
                            intent.putExtra("Position", position);
                            intent.putExtra("path", ((File) item).getAbsolutePath());
                            // The intent is left on the fragment instead of started here; the ad
                            // is shown first, and MediaLoadCallback receives the fragment that
                            // holds the intent.
                            fragment.playIntent = intent;
                            new InterstitialAdManager(fragment.getActivity()).showAd(fragment.getActivity(), new MediaLoadCallback(fragment));
                        }
                    }
                }
            }
        }
        // Returning false lets the RecyclerView keep scrolling and dispatching normally, so this
        // listener's onTouchEvent is not called.
        return false;
    }
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public MediaItemTouchListener(Context context, RecyclerView recyclerView, SelectionCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new MediaGestureListener(recyclerView));
    }

    public class MediaGestureListener extends GestureDetector.SimpleOnGestureListener {
        public final RecyclerView recyclerView;

        public MediaGestureListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        // A long press starts the selection mode and toggles the pressed item
        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                SelectionCallback selectionCallback = MediaItemTouchListener.this.callback;
                if (selectionCallback != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    CategoryFragment fragment = ((CategoryFragment.SelectionHandler) selectionCallback).fragment;
                    if (fragment.adapter.items.size() > 0 && position < fragment.adapter.items.size() && position >= 0) {
                        if (fragment.adapter.getItemViewType(position) != fragment.adViewType
                                && fragment.adapter.getItemViewType(position) != fragment.inhouseAdViewType) {
                            // A fresh selectedItems list is made only when selection mode starts,
                            // so long presses during selection keep earlier picks; an existing
                            // action mode is reused.
                            if (!fragment.selectionMode) {
                                fragment.selectedItems = new ArrayList<>();
                                fragment.selectionMode = true;
                                if (fragment.actionMode == null) {
                                    fragment.actionMode = fragment.getActivity().startActionMode(fragment.actionModeCallback);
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
