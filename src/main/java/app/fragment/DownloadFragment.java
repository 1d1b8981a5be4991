/*
 * Lists saved files from two places: the chosen download folder and an app-named folder on
 * external storage. They appear newest first in a two-column grid with multi-select share and
 * delete. LoadFilesTask scans both folders off the main thread, then merges the result into the
 * shared files list and creates or refreshes the FileListAdapter. A pull-to-refresh, a visibility
 * change, a deletion and picking a new folder all start a new load. SelectionActionCallback acts
 * on selectedPositions, which index adapter.files, and resets all selection state when the action
 * mode ends. ChooseFolderClickListener opens a storage chooser whose selection rewrites
 * ApiClient.downloadDirectory and reloads the list.
 */
package app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import com.PelnoTra.Mojmasti.R;
import com.PelnoTra.Mojmasti.util.WrapGridLayoutManager;
import com.codekidlabs.storagechooser.DefaultOnCancelListener;
import com.codekidlabs.storagechooser.DefaultOnMultipleSelectListener;
import com.codekidlabs.storagechooser.DefaultOnSelectListener;
import com.codekidlabs.storagechooser.StorageChooser;
import com.codekidlabs.storagechooser.fragments.ChooserDialogFragment;
import com.codekidlabs.storagechooser.models.Config;
import com.codekidlabs.storagechooser.utils.DiskUtil;
import com.facebook.ads.AudienceNetworkAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ads2.NativeAdLoader;
import app.dialog.LoaderDialog;
import app.feed.FileListAdapter;
import app.network.ApiClient;
import app.network.VideoItemTouchListener;

/**
 * Also acts as the SwipeRefreshLayout listener, so a pull-down starts a reload.
 */
public class DownloadFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public RecyclerView recyclerView;
    /**
     * Copied into adapter.selectionMode when the action mode ends.
     */
    public boolean selectionMode = false;
    public ActionMode.Callback actionModeCallback;
    /**
     * toggleSelection changes the selection only while this is non-null; onDestroyActionMode sets
     * it back to null.
     */
    public ActionMode actionMode;
    public Menu selectionMenu;
    public Activity activity;
    /**
     * The list the adapter shows. LoadFilesTask edits it in place, so entries already present keep
     * their relative order across reloads.
     */
    public List<Object> files;
    /**
     * Positions index adapter.files. The list is replaced with a new empty one when the action
     * mode ends and after a delete.
     */
    public List<Integer> selectedPositions;
    public FileListAdapter adapter;
    public LinearLayout hintLayout;
    public SwipeRefreshLayout swipeRefresh;
    public TextView pathView;
    public SharedPreferences preferences;
    /**
     * Read from preferences in onCreateView under the purchase_key string; it defaults to false
     * when the key is absent.
     */
    public boolean purchased;
    /**
     * Dismissed by StartActivityCallback, if showing, before it starts pendingIntent.
     */
    public LoaderDialog loaderDialog;
    public String logTag = "_C2792c_";
    /**
     * Set by AdShowCallback just before an interstitial ad and started by StartActivityCallback
     * when the ad flow ends.
     */
    public Intent pendingIntent;
    public LinearLayout adContainer;

    public DownloadFragment() {
        // One action-mode callback per fragment instance, reused for every selection session.
        actionModeCallback = new SelectionActionCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_down_load, container, false);
        // The ad SDK is initialized before the native ad further down is requested.
        AudienceNetworkAds.initialize(getActivity());

        // dialog
        loaderDialog = new LoaderDialog(getActivity());
        recyclerView = rootView.findViewById(R.id.saved_recycler_view);
        hintLayout = rootView.findViewById(R.id.ll_hint);
        pathView = rootView.findViewById(R.id.path);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_app);
        swipeRefresh.setOnRefreshListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("Page", "Download Frag");
        // Span count 2 lays out two files per row.
        WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Each new view starts with an empty list that LoadFilesTask fills; the adapter itself is
        // created, and given to this view's list, on the first completed load.
        files = new ArrayList<>();
        adapter = null;

        // Preferences file named after the package; the same object is later handed to the storage
        // chooser config.
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        purchased = preferences
                .getBoolean(getString(R.string.purchase_key), false);

        // Item touches go to SelectionHandler, which holds a reference back to this fragment.
        recyclerView.addOnItemTouchListener(new VideoItemTouchListener(activity, recyclerView, new SelectionHandler(this)));
        // Any scroll movement, even a single pixel, releases all playing videos.
        recyclerView.setOnScrollListener(new ScrollListener());

        // Shows the current download folder; a folder chosen in ChooseFolderClickListener updates
        // both this text and ApiClient.downloadDirectory.
        pathView.setText(ApiClient.downloadDirectory);
        rootView.findViewById(R.id.choose).setOnClickListener(new ChooseFolderClickListener());

        adContainer = rootView.findViewById(R.id.ll_ad_setting);
        NativeAdLoader nativeAdLoader = new NativeAdLoader();
        nativeAdLoader.showAd(getActivity(), adContainer, 1);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off again in LoadFilesTask.onPostExecute.
        swipeRefresh.setRefreshing(true);
        new LoadFilesTask(DownloadFragment.this).execute();
    }

    /**
     * Flips one item's selection, shows or hides its selet marker, and sets the action mode title
     * to the selection count. For example, selecting positions 0 and 3 gives the title "2", and
     * deselecting both gives an empty title. Outside action mode the selection is left unchanged,
     * but the adapter still receives the current list.
     */
    public void toggleSelection(int position, View view) {
        if (actionMode != null) {
            if (selectedPositions.contains(position)) {
                // Integer.valueOf forces List.remove(Object); remove(int) would instead drop
                // whatever element sits at that index.
                selectedPositions.remove(Integer.valueOf(position));
                view.findViewById(R.id.selet).setVisibility(View.GONE);
            } else {
                selectedPositions.add(Integer.valueOf(position));
                view.findViewById(R.id.selet).setVisibility(View.VISIBLE);
            }
            actionMode.setTitle(selectedPositions.size() > 0 ? selectedPositions.size() + "" : "");
        }

        adapter.selectedPositions = selectedPositions;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        // Stops any video left playing in the list.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * While the fragment is visible, every change of the hint, in either direction, reloads the
     * file list; turning the hint off also releases videos.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("ASD", "Down Visible to user" + isVisibleToUser);
        // isVisible is false until the view is attached, so hints that arrive before that start no
        // load.
        if (isVisible()) {
            new LoadFilesTask(DownloadFragment.this).execute();
            if (!isVisibleToUser) {
                Jzvd.releaseAllVideos();
                Log.d("ASD", "it's inside");

            }

        }

    }

    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Jzvd.releaseAllVideos();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public class RecyclerItemListener implements VideoItemTouchListener.VideoSelectionCallback {

    }

    public static class SelectionHandler implements VideoItemTouchListener.VideoSelectionCallback {
        public final DownloadFragment fragment;

        public SelectionHandler(DownloadFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The result is the scanned List<Object> typed as Object; onPostExecute casts it back.
     */
    public class LoadFilesTask extends AsyncTask<Void, Void, Object> {

        public List<Object> fileList;
        /**
         * AdShowCallback reads this to reach the fragment.
         */
        public final DownloadFragment fragment;

        public LoadFilesTask(DownloadFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Void... params) {


            fileList = new ArrayList<>();
            // With no attached activity, or a finishing one, both scans are skipped and an empty
            // list is returned; onPostExecute then removes every entry from files.
            if (activity != null && !activity.isFinishing()) {

                File downloadFolder = new File(ApiClient.downloadDirectory);
                if (downloadFolder.isDirectory()) {
                    // listFiles returns null on an I/O error or denied access, hence the null
                    // check before adding.
                    File[] files = downloadFolder.listFiles();
                    if (files != null)
                        fileList.addAll(Arrays.asList(files));
                }


                // Second source: the external storage root, a slash, then the app_name string. Its
                // files are added after those of the download folder.
                File directory = new File(new StringBuilder(Environment.getExternalStorageDirectory().toString()).append("/")
                        .append(activity.getResources().getString(R.string.app_name)).toString());

                if (directory.exists() && directory.isDirectory()) {
                    File[] files = directory.listFiles();
                    if (files != null)
                        fileList.addAll(Arrays.asList(files));
                }

                // Sorting newest first lets the merge in onPostExecute put new files at the top in
                // date order.
                if (fileList.size() > 0) {
                    Collections.sort(fileList, new FileDateComparator());
                }

            }

            return fileList;
        }

        @Override
        public void onPostExecute(Object objectList) {
            super.onPostExecute(objectList);
            List<Object> fileList = (List<Object>) objectList;
            swipeRefresh.setRefreshing(false);
            // Drops entries no longer on disk. File equality compares paths, so a file that is
            // still present is kept even though the scan made a new File object for it.
            files.retainAll(fileList);
            // Insertion index for unseen files, so they go to the top in scan order. For example,
            // files [C] and a scan [A, B, C] put A at 0 and B at 1, giving [A, B, C].
            int insertAt = 0;

            // new files are inserted at the top, keeping existing entries in place
            for (int i = 0; i < fileList.size(); i++) {
                if (!files.contains(fileList.get(i))) {
                    files.add(insertAt++, fileList.get(i));
                }

            }
            // The first load after onCreateView builds the adapter around this same files list;
            // later loads reuse the adapter.
            if (adapter == null) {

                adapter = new FileListAdapter(activity, files, new AdapterItemListener(),
                        new AdShowCallback(LoadFilesTask.this));
                recyclerView.setAdapter(adapter);
            } else {
                // Points the adapter at the fragment's list again, then redraws every row.
                adapter.files = files;
                adapter.notifyDataSetChanged();
            }

            // The hint layout shows only when both folders yielded nothing.
            if (files.size() > 0) {
                hintLayout.setVisibility(View.GONE);
            } else {
                hintLayout.setVisibility(View.VISIBLE);
            }



        }

        public class AdapterItemListener implements FileListAdapter.FileItemListener {


        }

        /**
         * Orders by lastModified, descending. For example, times 200 and 100 give -1, so the file
         * at 200 comes first; any pair that is not two Files compares as equal.
         */
        public class FileDateComparator implements Comparator<Object> {
            @Override
            public int compare(Object f1, Object f2) {

                if (f1 instanceof File && f2 instanceof File) {
                    File file1 = (File) f1;
                    File file2 = (File) f2;

                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                return 0;
            }
        }
    }

    public class SelectionActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // selectionMenu keeps a reference to the menu inflated for this session.
            mode.getMenuInflater().inflate(R.menu.selection_down, menu);
            selectionMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {

                // Delete only asks for confirmation here; DeleteConfirmListener handles both
                // dialog buttons.
                case R.id.delete:
                    Log.d("ASD", "Download XClicked");

                    Bundle bundle = new Bundle();
                    bundle.putString("Button", "Delete B");


                    DownloadFragment.SelectionActionCallback.DeleteConfirmListener listener = new DownloadFragment.SelectionActionCallback.DeleteConfirmListener();
                    // A finishing activity gets no dialog, but the click is still reported as
                    // handled.
                    if (!activity.isFinishing()) {
                        new AlertDialog.Builder(activity)
                                .setMessage(getString(R.string.are_u_sure))
                                .setPositiveButton(getString(R.string.yes), listener)
                                .setNegativeButton(getString(R.string.no), listener).show();
                    }

                    return true;


                case R.id.sharem:
                    Log.d("ASD", "Share XClicked");
                    ArrayList<Uri> fileUris = new ArrayList<>();
                    // Only File items are shared; any other object at a selected position is
                    // skipped.
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        Object object = adapter.files.get(selectedPositions.get(i));

                        if (object instanceof File) {
                            File file = (File) object;
                            fileUris.add(Uri.fromFile(file));
                        }
                    }

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Files.");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder("\uD83D\uDC47")
                            .append(activity.getString(R.string.save_status_prom))
                            .append("\uD83D\uDC47 ").toString());
                    shareIntent.setType("video/*");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                    startActivity(shareIntent);

                    // Finishing the mode runs onDestroyActionMode, which clears the selection and
                    // redraws the list.
                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("Button", "Share B");

                    return true;

                default:
                    break;

            }
            // Unknown menu items return false, so the event is not consumed.
            return false;
        }

        /**
         * Resets selection state on both the fragment and the adapter, then redraws so the markers
         * disappear. This runs however the mode ends, including a back press.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;
            adapter.selectionMode = selectionMode;
            // A new list rather than clear(), and the adapter is given the same new list.
            selectedPositions = new ArrayList<>();
            adapter.selectedPositions = selectedPositions;
            adapter.notifyDataSetChanged();
        }

        public class DeleteConfirmListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                } else if (button == DialogInterface.BUTTON_POSITIVE) {
                    // deleted turns false once any File.delete fails, but the loop still tries the
                    // remaining files.
                    boolean deleted = true;
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        File file = (File) adapter.files.get(selectedPositions.get(i));
                        deleted &= file.delete();
                        adapter.files.remove(selectedPositions.get(i));
                        files.remove(selectedPositions.get(i));
                    }
                    // The selection is emptied before the reload so it holds no positions from the
                    // old list.
                    selectedPositions = new ArrayList<>();
                    // The reload rereads both folders, so the list shown matches what is actually
                    // on disk after deletion.
                    new LoadFilesTask(DownloadFragment.this).execute();
                    actionMode.finish();
                    // A file that could not be deleted stays in the reloaded list, with no toast.
                    if (deleted && !activity.isFinishing()) {
                        Toast.makeText(activity, getString(R.string.img_vid_deleted), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Sets up the StorageChooser library directly. It fills a Config, creates the chooser and its
     * dialog, installs default listeners only where none are set, and then picks which screen to
     * open.
     */
    public class ChooseFolderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // configure the storage chooser for picking a directory
            Config config = new Config();
            androidx.fragment.app.FragmentActivity lifecycleActivity = getActivity();
            // Uses the activity's platform FragmentManager; the chooser dialog fragment below is
            // shown on it through sConfig.
            config.fragmentManager = getActivity().getFragmentManager();
            config.preference = preferences;
            config.actionSave = true;
            config.showMemoryBar = false;
            config.hideFreeSpaceLabel = false;
            config.allowCustomPath = true;
            config.allowAddFolder = false;
            config.showHidden = false;
            config.skipOverview = false;
            config.applyThreshold = false;
            config.resumeSession = false;
            config.content = null;
            config.singleFilter = 0;
            config.memorybarHeight = 2.0F;
            config.headingFromAssets = false;
            config.listFromAssets = false;
            config.secondaryAction = "dir";
            config.scheme = lifecycleActivity.getResources().getIntArray(R.array.default_light);
            StorageChooser chooser = new StorageChooser(lifecycleActivity, config);
            Activity chooserActivity = chooser.chooserActivity;
            StorageChooser.dialog = new Dialog(chooserActivity, R.style.DialogTheme);
            if (StorageChooser.onSelectListener == null) {
                StorageChooser.onSelectListener = new DefaultOnSelectListener(chooser);
            }
            if (StorageChooser.onCancelListener == null) {
                StorageChooser.onCancelListener = new DefaultOnCancelListener(chooser);
            }
            if (StorageChooser.onMultipleSelectListener == null) {
                StorageChooser.onMultipleSelectListener = new DefaultOnMultipleSelectListener(chooser);
            }
            // Reads the library's static sConfig. If that holds the Config built above,
            // resumeSession and skipOverview are both false, so the overview dialog branch runs.
            Config activeConfig = StorageChooser.sConfig;
            String savedPath;
            if (activeConfig.resumeSession && (savedPath = StorageChooser.LAST_SESSION_PATH) != null) {
                DiskUtil.showSecondaryChooser(savedPath, activeConfig);
            } else if (activeConfig.skipOverview) {
                DiskUtil.showSecondaryChooser(Environment.getExternalStorageDirectory().getAbsolutePath(), StorageChooser.sConfig);
            } else {
                new ChooserDialogFragment().show(StorageChooser.sConfig.fragmentManager, "storagechooser_dialog");
            }
            // replaces the default selection listener with one that reloads the file list
            StorageChooser.onSelectListener = new StorageChooser.OnSelectListener() {
                @Override
                public void onSelect(String path) {
                    Log.e("SELECTED_PATH", "--" + path);
                    pathView.setText(path);
                    // Changes the shared folder that every later LoadFilesTask scans.
                    ApiClient.downloadDirectory = path;
                    // Clearing first means the new folder's files are all inserted in scan order
                    // rather than merged into the old list.
                    files.clear();
                    new LoadFilesTask(DownloadFragment.this).execute();
                }
            };
        }
    }
}
