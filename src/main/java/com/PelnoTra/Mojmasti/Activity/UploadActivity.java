/*
 * Runs the screen for posting an image or video with a title, hashtags and a language. The media
 * comes from an ACTION_SEND share, a "file" extra, a "jsonObject" repost extra or the pickers.
 * resolvePath and excludeAppDataPath turn a URI into the filesystem path kept in selectedPath.
 * While the title is edited, HashTagTextWatcher and handleHashtagInput keep a copy of it in
 * titleText. A post runs PostClickListener, then RepostTask for reposts, then processNextTag over
 * pendingTags, using addHashtag for tags that have no id, and ends in uploadFile. The static
 * fields are shared by every instance of the screen, so onCreate resets selectedPath and
 * pendingTags first.
 */
package com.PelnoTra.Mojmasti.Activity;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.network.ApiClient;
import app.network.RequestQueueProvider;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.PelnoTra.Mojmasti.MainActivity;
import com.PelnoTra.Mojmasti.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.NameValue;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * selectedPath is the local path to post, or the remote URL in repost mode until RepostTask
     * replaces it. uploadedPath is set to selectedPath while an upload reports progress and
     * cleared on error, and PostClickListener compares the two to refuse a second post.
     */
    public static String selectedPath = "",uploadedPath="";
    public ImageView imageView, postImageView;
    public JzvdStd videoPlayer;
    public EditText titleField;
    /**
     * The hidden ".temp" folder under the public Pictures directory; it holds the thumbnail
     * written by uploadFile and the file RepostTask downloads.
     */
    public String tempDirectory = "";
    public ProgressBar progressBar;
    public LinearLayout imageLayout,videoLayout;
    /**
     * Decides the "filetype" field sent with the upload, "image" or "video"; each branch that
     * loads media sets it.
     */
    public boolean isImage = true;
    /**
     * Set only by the video branches to a MINI_KIND frame; while non-null, uploadFile writes it
     * out and sends it as the "thumbnail" part.
     */
    public Bitmap thumbnail;
    /**
     * Filled on each post from hashTagHelper.getAllHashTags(true) and matched against tag names
     * there.
     */
    public static List<String> selectedHashtags;
    public HashTagHelper hashTagHelper;
    /**
     * Ids are appended with a leading comma, e.g. ",12,40"; uploadFile drops the first character
     * and sends "12,40".
     */
    public StringBuilder tagIds=new StringBuilder();
    public String[] languages;
    /**
     * An empty userId (no "user_id" preference) means nobody is logged in, which sends a shared
     * file to LoginActivity.
     */
    public String userId,logTag="_UploadActivity_";
    /**
     * selectedLanguage stays "" until a language chip is tapped, and both posting paths refuse to
     * continue while it is empty. titleText is this screen's own copy of the title that the
     * hashtag logic compares with the field and edits.
     */
    public String selectedLanguage="",titleText="";
    /**
     * The language chip currently highlighted, so the next tap can restore its normal look.
     */
    public TextView selectedTagView;
    public SharedPreferences preferences;
    public File thumbnailFile;
    /**
     * Set only in repost mode; while non-null, a post downloads this URL through RepostTask before
     * uploading.
     */
    public String remoteImageUrl;
    public RelativeLayout tagCard;
    /**
     * Kept from ACTION_SEND so PostClickListener can resolve the shared file's path again when
     * posting.
     */
    public Uri sharedUri;
    /**
     * Position in pendingTags of the next tag processNextTag handles; PostClickListener resets it
     * to 0 on every post.
     */
    public int tagIndex=0;
    /**
     * Each entry holds "cat_name" and "cat_id"; a cat_id of -1 marks a tag that addHashtag must
     * create on the server first.
     */
    public static List<JSONObject> pendingTags=new ArrayList<JSONObject>();
    /**
     * Read when a result with request code 201 comes back; each entry's "cat_name" is appended to
     * the title.
     */
    public static List<JSONObject> categoryResults=new ArrayList<JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, and every later step reads those
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        selectedPath = "";
        imageView = (ImageView) findViewById(R.id.iv_image);
        postImageView=(ImageView)findViewById(R.id.iv_post);

        // Built from the public Pictures directory, so writing here depends on external storage
        // permission.
        tempDirectory=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+"/.temp";
        languages=getResources().getStringArray(R.array.lang_array);
        // pendingTags is static, so tags left by an earlier instance are dropped before repost
        // mode refills it.
        pendingTags.clear();
        getSupportActionBar().setTitle(getString(R.string.upload));
        videoPlayer = (JzvdStd) findViewById(R.id.jzvideoplayer);
        titleField = (EditText) findViewById(R.id.et_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        tagCard = (RelativeLayout) findViewById(R.id.card_tag);
        imageLayout=(LinearLayout)findViewById(R.id.ll_image);
        videoLayout=(LinearLayout)findViewById(R.id.ll_video);
        CardView titleCard=(CardView)findViewById(R.id.card_title);
        RelativeLayout rootLayout=(RelativeLayout)findViewById(R.id.rl_root);

        ApiClient.init(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "myPref" preferences supply "user_id" here and the "updomain" override read in
        // uploadFile.
        preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        int userLocLanguage = preferences.getInt("upload_lang", -1);
        // A non-null repost JSON switches the media setup below to repost mode and skips the
        // "file" extra.
        String repostJson=getIntent().getStringExtra("jsonObject");


        // With 20 languages the loop builds rows of 9, 9 and 2 chips. The languages array must not
        // be empty, because langLayoutRow is still null when it is added after the loop.
        int columnSize=9;

        LinearLayout linearLayout=(LinearLayout)findViewById(R.id.ll_tag);
        LinearLayout langLayoutRow=null;


        for (int i = 0; i < languages.length ; i++) {
            // A new horizontal row starts every 9 languages. Each finished row is attached to
            // ll_tag when the next row begins, the last one after the loop.
            if(i%columnSize==0){
                if(i != 0){
                    linearLayout.addView(langLayoutRow);
                }
                LinearLayout.LayoutParams lparamsRow=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                langLayoutRow=new LinearLayout(this);
                langLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
                langLayoutRow.setLayoutParams(lparamsRow);
            }
            // The chip's tag holds its index, which TagClickListener uses to look up
            // languages[position].
            View lyt = LayoutInflater.from(this).inflate(R.layout.tag_layout,null);
            TextView tv = (TextView) lyt.findViewById(R.id.tv_tag);
            lyt.setTag(i);
            tv.setText(languages[i]);
            lyt.setOnClickListener(new TagClickListener(tv));
            langLayoutRow.setGravity(Gravity.CENTER);
            langLayoutRow.addView(lyt);

        }
        linearLayout.addView(langLayoutRow);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with an EXTRA_STREAM URI is handled as a share; other actions fall
        // through to the repost or "file" setup.
        if (action != null)
            if (action.equals(Intent.ACTION_SEND))   {
                sharedUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (sharedUri != null) {
                    Log.d("ASDDD","Uri Recived---"+sharedUri);
                    // excludeAppDataPath blanks any path inside this app's data directory, so such
                    // a share ends with an empty selectedPath.
                    selectedPath = excludeAppDataPath(resolvePath(this, sharedUri));
                    if(selectedPath!=null && sharedUri!=null) {
                        // Without a user id, the shared file's path is handed to the login screen.
                        // finish() only schedules the close, so the rest of onCreate still runs
                        // for this instance.
                        if (userId.equals("")) {
                            Intent i = new Intent(this, LoginActivity.class);
                            i.putExtra("name", "upload");
                            i.putExtra("path", selectedPath);
                            startActivity(i);
                            finish();

                        }
                    }

                    // A share is accepted by MIME prefix or by a .mp4, .jpg or .png ending, but
                    // only a .mp4 path is set up as a video; every other path is decoded as a
                    // bitmap.
                    if (type.startsWith("image/") || type.startsWith("video/") || selectedPath.endsWith(".mp4") || selectedPath.endsWith(".jpg") || selectedPath.endsWith(".png")) {
                        if(selectedPath!=null) {
                            if (selectedPath.endsWith(".mp4")) {
                                isImage = false;
                                // The same frame becomes the player's poster and, through the
                                // thumbnail field, the uploaded thumbnail.
                                thumbnail = ThumbnailUtils.createVideoThumbnail(selectedPath, MediaStore.Video.Thumbnails.MINI_KIND);
                                videoPlayer.setUp(selectedPath, "", Jzvd.SCREEN_NORMAL);
                                videoPlayer.posterImageView.setImageBitmap(thumbnail);
                                imageView.setVisibility(View.GONE);
                                videoPlayer.setVisibility(View.VISIBLE);
                                Log.d("ASD","On Shared Intent---"+selectedPath);

                            } else {
                                File file = new File(selectedPath);
                                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), new BitmapFactory.Options()));
                                videoPlayer.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                isImage = true;
                            }
                        }
                    }
                }
            }


           // Repost mode. "tagname" and "categories_tag" are parallel comma lists where the i-th
           // name pairs with the i-th id; an empty "tagname" gives no tag. The id list needs at
           // least as many entries as the name list, because only JSONException is caught here.
           if(repostJson!=null) {
               // Any missing key throws JSONException, which skips the rest of the repost setup
               // but keeps whatever was already set.
               try {
                   JSONObject jsonObject = new JSONObject(repostJson);
                   remoteImageUrl = jsonObject.getString("image").replaceAll(" ", "%20");
                   // The repost's file is its URL until RepostTask has downloaded it.
                   selectedPath = remoteImageUrl;
                   String tagsName1 = jsonObject.getString("tagname");
                   String tagsId1 = jsonObject.getString("categories_tag");

                   String tagsName[]=tagsName1.split(",");
                   String tagsId[]=tagsId1.split(",");
                   for (int i=0;i<tagsName.length && tagsName1.length()>0;i++){
                       JSONObject tag=new JSONObject();
                       tag.put("cat_name",tagsName[i]);
                       tag.put("cat_id",tagsId[i]);
                       pendingTags.add(tag);
                   }
                   // The trailing space puts the cursor after the last word. ":and:" and ":plus:"
                   // are the forms uploadFile sends for "&" and "+", turned back here, e.g.
                   // "rock:and:roll" shows as "rock&roll".
                   titleText= jsonObject.getString("title") +" ";
                   titleField.setText(titleText.replaceAll(":and:","&").replaceAll(":plus:","+"));
                   titleField.setSelection(titleField.getText().length());

                   if (remoteImageUrl.endsWith(".mp4")) {
                       isImage=false;
                       String thumbnailLink = jsonObject.getString("thumbnail").replaceAll(" ", "%20");
                       videoPlayer.setUp(remoteImageUrl, "", Jzvd.SCREEN_NORMAL);
                       // Glide fills the poster asynchronously from the thumbnail URL; no local
                       // thumbnail file exists for a repost yet.
                       com.bumptech.glide.Glide.with(this).load(thumbnailLink).into(videoPlayer.posterImageView);
                       videoPlayer.posterImageView.setImageBitmap(thumbnail);
                       imageView.setVisibility(View.GONE);
                       videoPlayer.setVisibility(View.VISIBLE);
                   } else {
                       com.bumptech.glide.Glide.with(this).load(remoteImageUrl).into(imageView);
                       videoPlayer.setVisibility(View.GONE);
                       imageView.setVisibility(View.VISIBLE);
                       isImage = true;
                   }

               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }else{
               // Normal mode takes the path from the "file" extra; with no extra, selectedPath
               // stays null and no media is shown.
               selectedPath  =excludeAppDataPath(getIntent().getStringExtra("file"));
               if(selectedPath!=null){
                   if (selectedPath.endsWith(".mp4")) {
                       isImage = false;
                       thumbnail = ThumbnailUtils.createVideoThumbnail(selectedPath, MediaStore.Video.Thumbnails.MINI_KIND);
                       videoPlayer.setUp(selectedPath, "", Jzvd.SCREEN_NORMAL);
                       videoPlayer.posterImageView.setImageBitmap(thumbnail);
                       imageView.setVisibility(View.GONE);
                       videoPlayer.setVisibility(View.VISIBLE);
                       Log.d("ASD","OnCreate Shared Intent");
                   } else {
                       com.bumptech.glide.Glide.with(this).load(selectedPath).into(imageView);
                       videoPlayer.setVisibility(View.GONE);
                       imageView.setVisibility(View.VISIBLE);
                       isImage = true;
                   }
               }
           }



        // This watcher only schedules DelayedTextRunnable, so its hashtag logic runs after the
        // helper's own watcher has handled the same edit.
        titleField.addTextChangedListener(new HashTagTextWatcher());


        videoLayout.setOnClickListener(new PickVideoListener());
        imageLayout.setOnClickListener(new PickImageListener());


        int highlightColor=getResources().getColor(R.color.blue_light);
        UploadHost clickHandler = new UploadHost();
        // The helper colours hashtags with blue_light and reports taps on them to UploadHost.
        hashTagHelper = new HashTagHelper(highlightColor, clickHandler,null,null);

        // attaches the helper to the title field and highlights the hashtags already in it
        if (hashTagHelper.mTextView != null) {
            // The helper's text view must still be unset here; binding a second view to one helper
            // is rejected.
            throw new RuntimeException("TextView is not null. You need to create a unique HashTagHelper for every TextView");
        }
        hashTagHelper.mTextView = titleField;
        titleField.addTextChangedListener(hashTagHelper.mTextWatcher);
        // Setting the text again as SPANNABLE lets the helper attach colour spans to it.
        hashTagHelper.mTextView.setText(hashTagHelper.mTextView.getText(), TextView.BufferType.SPANNABLE);
        if (hashTagHelper.mOnHashTagClickListener != null) {
            hashTagHelper.mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            hashTagHelper.mTextView.setHighlightColor(0);
        }
        // Colours hashtags that are already in the title, such as those set by repost mode.
        hashTagHelper.setColorsToAllHashTags(hashTagHelper.mTextView.getText());

        // Tapping the tag card only logs; tags come from the title and the repost JSON.
        tagCard.setOnClickListener(new HashtagButtonListener());

        // The post image starts the whole tag-and-upload chain in PostClickListener.
        postImageView.setOnClickListener(new PostClickListener());

    }

    /**
     * Handles taps on highlighted hashtags by moving the cursor past the tapped tag; hyperlink
     * taps are ignored.
     */
    public class UploadHost implements HashTagHelper.OnHashTagClickListener{
        @Override
        public void onClickHashTag(String hashTag,int[] lcTag) {
            // Posting to the field's queue moves the cursor after the current touch event is
            // finished.
            titleField.post(new SelectionRunnable(hashTag));
        }


        @Override
        public void onClickHyperlink(TextView textView) {
            // Do nothing
        }
        public class SelectionRunnable implements Runnable{
            public final String hashtag;

            public SelectionRunnable(String hashtag){
                this.hashtag = hashtag;
            }

            @Override
            public void run() {
                // The target index is the first occurrence of the hashtag plus its length plus
                // one, the spot after the following space. When that passes the end of titleText,
                // only titleText gets the extra space; the field's text is left unchanged.
                int start=titleText.indexOf(hashtag);
                int end = start + hashtag.length()+1;
                if (end > titleText.length()) {
                    titleText+=" ";
                }

                titleField.setSelection(titleText.indexOf(hashtag) + hashtag.length() + 1);
            }

        }


    }


    /**
     * Maps a URI to a filesystem path or "". A content URI from the Google Photos authority yields
     * its last path segment, any other content URI goes through queryDataColumn, and a file URI
     * yields its path. A null URI, or one that no branch handles, gives "".
     */
    public final String resolvePath(Context context, Uri uri) {
        if(uri!=null) {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                String path = "";
                if("com.google.android.apps.photos.content".equals(uri.getAuthority())){
                    path=uri.getLastPathSegment();
                }else {
                    path = queryDataColumn(getContentResolver(), uri, null);
                }
                return path;
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            } else if (DocumentsContract.isDocumentUri(context, uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String authority = uri.getAuthority();

                if ("com.android.providers.media.documents".equals(authority)) {
                    // the document id has the form "type:id", e.g. image:97
                    final String[] split = docId.split(":");
                    // The type part picks the MediaStore table, and any type other than image,
                    // video or audio falls back to images; e.g. "video:12" queries the video table
                    // with "_id = 12".
                    Uri contentUri=null;

                    String selection;
                    if (split.length == 2) {
                        final String type = split[0];
                        final String _id = split[1];
                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }else{
                            contentUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        }
                        selection = "_id = " + _id;
                        return queryDataColumn(getContentResolver(),contentUri, selection);
                    }
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    // A downloads document id must be numeric; any other id makes Long.valueOf
                    // throw NumberFormatException.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                    return queryDataColumn(getContentResolver(),contentUri, null);
                } else if ("com.android.externalstorage.documents".equals(authority)) {
                    final String[] split = docId.split(":");
                    if (split.length == 2) {
                        final String type = split[0];
                        final String _id = split[1];

                        if ("primary".equalsIgnoreCase(type)) {
                            // A "primary:DCIM/a.jpg" id becomes the external storage directory
                            // plus "/DCIM/a.jpg". Other volume types fall through and return "".
                            return Environment.getExternalStorageDirectory() + "/" + _id;
                        }
                    } else {
                        return "";
                    }
                }
            }

            //all else failed return empty
            return "";
        }
        return "";
    }


    /**
     * Returns "" for any path in this app's data directory, or one that can't be made canonical;
     * null and "" are returned unchanged. Paths are made canonical first, so ".." and symlinks are
     * resolved before the prefix test. The separator stops look-alike names from matching: with
     * data dir "/data/x", "/data/x/files/a.jpg" gives "" but "/data/xy/a.jpg" is kept.
     */
    private String excludeAppDataPath(String path) {
        if (path == null || path.length() == 0) {
            return path;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            if (canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator)) {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
        return path;
    }


    /**
     * Queries all columns with the given selection and reads the data column of the first row. A
     * null cursor, an empty result or a missing column gives "". The cursor is closed on every
     * path before returning.
     */
    public final String queryDataColumn(ContentResolver resolver, Uri contentUri, String selection) {
        String column = MediaStore.Images.ImageColumns.DATA;
        Cursor cursor = resolver.query(contentUri, null, selection, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The column is chosen by comparing URI identity with ==, so only the MediaStore
            // constants themselves select the audio or video column.
            if (contentUri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI || contentUri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                column = MediaStore.Audio.Media.DATA;
            if (contentUri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                column = MediaStore.Video.Media.DATA;

            int column_index = cursor.getColumnIndex(column);
            if (column_index >= 0) {
                String path = cursor.getString(column_index);
                cursor.close();
                return path;
            }
        }
        if (cursor != null) cursor.close();
        return "";
    }


    public class PickVideoListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With storage access granted, the video picker opens directly; otherwise the
            // permission request (code 205) opens it from onRequestPermissionsResult once granted.
            if (androidx.core.content.ContextCompat.checkSelfPermission(UploadActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                // createPickIntent only tests for an "image" prefix, so "video/video" selects the
                // video table; 202 is the code onActivityResult handles for picked media.
                startActivityForResult(createPickIntent("video/video"), 202);

            }
            else
                androidx.core.app.ActivityCompat.requestPermissions(UploadActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 205);

        }
    }

    /**
     * Wraps an ACTION_PICK on the image or video MediaStore table in a chooser titled "Select
     * source". The list holds only that intent and it is removed for the chooser, so
     * EXTRA_INITIAL_INTENTS gets an empty array.
     */
    public Intent createPickIntent(String type) {
        List<Intent> intentList = new ArrayList<>();
        Intent pickIntent;
        if (type.startsWith("image")) {
            pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        intentList.add(pickIntent);
        Intent result = Intent.createChooser(intentList.remove(0), "Select source");
        result.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

        return result;
    }

    public class PickImageListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The image picker needs both storage and camera access; if either is missing, both
            // are requested under code 206.
            if (androidx.core.content.ContextCompat.checkSelfPermission(UploadActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(UploadActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                androidx.core.app.ActivityCompat.requestPermissions(UploadActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 206);
            else
            {
                startActivityForResult(createPickIntent("image/image"), 202);

            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch has one case and no other branch, so true is returned for every menu item and
        // only home acts, as back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }


    /**
     * POSTs the form fields "categoriesname" and "keyword" to create a tag on the server.
     * TagResponseListener continues the tag chain on success, and UploadErrorListener resets the
     * form on failure.
     */
    public final void addHashtag( String word) {
        Map<String, String> params = new Hashtable<>();
        params.put("categoriesname", word);
        params.put("keyword", ApiClient.signatureHash);
        TagRequest postRequest = new TagRequest(Request.Method.POST, ApiClient.addTagCategoriesUrl, new TagResponseListener(), new UploadErrorListener(), params);
        // 8000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 8000 ms.
        postRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(8000, 1, 1.0f));
        RequestQueueProvider.getInstance(this).getRequestQueue().add(postRequest);

        try {
            // getHeaders is declared to throw AuthFailureError, which is why this log line sits in
            // a try.
            Log.d("ASD", "m10501l: " + postRequest.getUrl()+postRequest.getHeaders());
        } catch (com.android.volley.AuthFailureError e) {
            e.printStackTrace();
        }
    }

    /**
     * On a failed tag request the form is reset: title, language, pending tags and media are
     * cleared. The chain stops here because neither processNextTag nor uploadFile is called.
     */
    public class UploadErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            Log.v("tag", "Error intag" + error.getMessage());
            error.printStackTrace();
            Toast.makeText(UploadActivity.this, "Upload Failed!! Try again later", Toast.LENGTH_SHORT).show();
            titleField.setText("");
            selectedLanguage="";
            pendingTags.clear();
            imageView.setVisibility(View.GONE);
            selectedPath = "";
            videoPlayer.setVisibility(View.GONE);


        }
    }

    /**
     * Volley sends the map from getParams as the form body of this StringRequest.
     */
    public class TagRequest extends com.android.volley.toolbox.StringRequest {
        public final Map params;

        public TagRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map params) {
            super(method, url, listener, errorListener);
            this.params = params;
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }
    }


    /**
     * Handles the reply to addHashtag. Only a reply with status "1" adds its "tagid" and
     * continues, by uploading if every pending tag is handled or by moving on to the next tag. Any
     * other status or unparsable JSON ends the chain without a message.
     */
    public class TagResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            String tagIdResult=(String) response;
            Log.d("ASD","Add Tag--"+tagIdResult);
            try {
                if(new JSONObject(tagIdResult).getString("status").equals("1")){
                    int tagId = new JSONObject(tagIdResult).getInt("tagid");
                    tagIds.append("," + tagId);

                    if (tagIndex==pendingTags.size()){
                        uploadFile();
                    }else{
                        processNextTag();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode==205){
            // Code 205 (video) needs its single grant; a refusal shows the settings hint.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(createPickIntent("video/video"), 202);
            } else {
                Toast.makeText(this, getString(R.string.go_to_settings_and_provide_storage_permission), Toast.LENGTH_SHORT).show();
            }
            return;
        }else if(requestCode==206){
            // Code 206 (image) needs both grants; a refusal of either does nothing and shows no
            // message.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(createPickIntent("image/image"), 202);
            }

        }
    }


    /**
     * Tracks title edits so that hashtags act as whole words. Each change schedules
     * DelayedTextRunnable, which compares the field with titleText and then updates titleText.
     */
    public class HashTagTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The 50 ms delay lets the run see the field after this edit and after the hashtag
            // helper has restyled it.
            titleField.postDelayed(new DelayedTextRunnable(s), 50);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        public class DelayedTextRunnable implements Runnable {
            public final CharSequence sequence;

            public DelayedTextRunnable(CharSequence sequence1) {
                sequence = sequence1;
            }

            @Override
            public void run() {
                // titleText still holds the text from before this edit. Example: titleText "hi
                // #cat more" with the space at index 7 deleted gives the field "hi #catmore" and
                // cursor 7. The hashtag starts at 3 with a space before it, so titleText becomes
                // "hi" + " more" = "hi more" with the cursor at 3.
                int begin = titleField.getSelectionStart();

                // deleting the space right after a hashtag removes the whole hashtag
                if (titleText.length()-1==titleField.getText().toString().length() &&  begin >= 0 && titleText.length() > 0 && titleText.contains("#") && titleText.toCharArray()[begin] == ' ') {
                    // Only a deletion that follows a "#" earlier in the text is checked further;
                    // cacheText must contain no space, meaning the cursor ended a hashtag word.
                    if(titleText.substring(0,begin).contains("#")) {

                    String cacheText=titleText.substring(titleText.substring(0,begin).lastIndexOf("#"), begin-1);

                    if(!cacheText.contains(" ")){
                        // A hashtag at index 0 is removed with the space after it, e.g. "#cat
                        // more" becomes "more"; elsewhere the space before it goes too, unless the
                        // character before "#" is not a space.
                        if (titleText.substring(0, begin).lastIndexOf("#") != 0) {
                                int hashIndex = titleText.substring(0, begin).lastIndexOf("#");
                                if (titleText.toCharArray()[hashIndex-1] != ' ') {
                                    titleText=titleText.substring(0,hashIndex)+titleText.substring(begin);
                                    titleField.setText(titleText);
                                    titleField.setSelection(hashIndex);
                                }else{
                                    titleText=titleText.substring(0,hashIndex-1)+titleText.substring(begin);
                                    titleField.setText(titleText);
                                    titleField.setSelection(hashIndex);
                                }
                        }else{
                            titleText=titleText.substring(begin+1);
                            titleField.setText(titleText);
                            titleField.setSelection(0);


                        }
                        return;

                    }


                    }

                    // The second check after this block is a separate if, so once this block ends
                    // without returning, handleHashtagInput can run twice for one edit.
                    handleHashtagInput(sequence,begin);

                }if (titleText.length() > 0 && titleText.length() > begin && begin >= 0) {
                    // Runs only when the cursor lies inside the old text; otherwise titleText
                    // simply becomes the new text.
                    handleHashtagInput(sequence,begin);

                } else {
                    titleText = sequence.toString();
                }
            }
        }
    }

    /**
     * Decides whether an edit lands inside a hashtag word. The caller guarantees 0 <= begin <
     * titleText.length(). If the cursor follows a word that starts with "#", the character at
     * begin is not a space and the one before is not "#", the field is set back to titleText, the
     * text from before the edit, and the cursor is moved. In every other case titleText takes the
     * new text.
     */
    public void handleHashtagInput(CharSequence sequence,int begin) {
        if(titleText.contains("#") && titleText.toCharArray()[begin] !=' '){
            boolean hasSpaceBefore;
            int beforeCursor=begin-1;
            if(beforeCursor>=0 && titleText.toCharArray()[beforeCursor]=='#'){
                hasSpaceBefore=false;
            }else{
                hasSpaceBefore=true;

            }
            // Example: titleText "hi #cat" with begin 6 gives cacheText "hi #ca"; its last space
            // is at 2, and index 3 holds "#", so the cursor is inside a hashtag.
            String cacheText=titleText.substring(0, begin);
            if(cacheText.contains(" ") || (!cacheText.contains(" ") && cacheText.startsWith("#"))){
                if(cacheText.lastIndexOf(" ")+1<begin && cacheText.toCharArray()[(cacheText.lastIndexOf(" ")+1)]=='#'){
                    if(hasSpaceBefore){
                        // A cursor before the end looks forward to the end of the word; a cursor
                        // at the end keeps its place.
                        if (begin != titleText.length()) {

                            if (titleText.length() > 0) {
                                // The last hashtag may have no space after it. The end of the
                                // text then ends the word.
                                int wordEnd = titleText.indexOf(" ", begin);
                                if (wordEnd < 0) wordEnd = titleText.length();
                                cacheText = titleText.substring(cacheText.lastIndexOf("#"), wordEnd);
                                if (!cacheText.contains(" ")) {
                                    titleField.setText(titleText);
                                    // Math.min keeps the cursor inside the text when the hashtag
                                    // runs to the end.
                                    titleField.setSelection(Math.min(wordEnd + 1, titleText.length()));
                                }
                            }
                        }else{
                            if (titleText.length() > 0) {
                                cacheText = titleText.substring(cacheText.lastIndexOf("#"), begin);
                                if (!cacheText.contains(" ")) {
                                    titleField.setText(titleText);
                                    titleField.setSelection(begin);
                                }
                            }
                        }
                        return;
                    }
                }
            }
        }

        titleText = sequence.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 202 is the code both pickers use. The result may carry a content URI or, for a camera
        // capture, only a bitmap in the "data" extra.
        if (resultCode == RESULT_OK && requestCode == 202) {
            Uri contentURI= data.getData();
            ContentResolver contentResolver=getContentResolver();

            // With no URI, the captured bitmap is saved to MediaStore under the title "Title" and
            // the returned content URI is used like a picked one.
            if(contentURI==null){
                Bitmap capturedImage = (Bitmap) data.getExtras().get("data");
                if (capturedImage != null) {
                    Context inContext = getApplicationContext();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), capturedImage, "Title", null);
                     contentURI= Uri.parse(path);
                }
            }

            if(contentURI!=null) {
             String type =   contentResolver.getType(contentURI);

                // Resolves the picked URI to a path before the type checks, so the path is set
                // even when the toast below rejects the file.
                selectedPath = excludeAppDataPath(resolvePath(this, contentURI));
                Log.d("ASD", "Selected Video---" + selectedPath);

                // && binds tighter than ||, so this reads: the MIME type mentions image, or the
                // URI text contains ".png" or ".jpg".
                if (type!=null && type.contains("image") || contentURI.toString().contains(".png") || contentURI.toString().contains(".jpg")) {
                    isImage = true;
                    com.bumptech.glide.Glide.with(this).load(selectedPath).into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                    videoPlayer.setVisibility(View.GONE);
                } else if(type!=null && type.contains("video") || selectedPath.contains(".mp4")) {
                    // The video branch is reached when the MIME type mentions video or the
                    // resolved path contains ".mp4".
                    isImage = false;

                    thumbnail = ThumbnailUtils.createVideoThumbnail(selectedPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    videoPlayer.setUp(selectedPath, "", Jzvd.SCREEN_NORMAL);
                    videoPlayer.posterImageView.setImageBitmap(thumbnail);
                    imageView.setVisibility(View.GONE);
                    videoPlayer.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, getString(R.string.sel_up), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, getString(R.string.sel_up), Toast.LENGTH_SHORT).show();
                selectedPath = "";


            }
        }else if(resultCode == RESULT_OK && requestCode==201){
            // Code 201 appends each cat_name from categoryResults to the trimmed title. Example: "
            // hi " with "a" and "b" becomes "hi a b ", with the cursor at the end.
            titleText= titleField.getText().toString();

            if (categoryResults.size()>0){
                if (titleText.length() != 0){
                    titleText=titleText.trim();
                    titleText = titleText  + " ";
                }
                for (JSONObject category:categoryResults){
                    try {
                        String tag=category.getString("cat_name");
                        titleText += tag + " ";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            titleField.setText(titleText);
            titleField.setSelection(titleField.getText().length());
        }
    }

    /**
     * Tapping the tag card only writes a log line.
     */
    public class HashtagButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Log.d("ASD", "onClick: HashTagActivty.class");
        }

    }

    /**
     * Keeps one language selected: the previous chip goes back to white on tag_background, the
     * tapped one turns black on followbutton, and selectedLanguage takes the name at the chip's
     * index.
     */
    public class TagClickListener implements View.OnClickListener {
        public final TextView tagView;

        public TagClickListener(TextView tagView) {
            this.tagView = tagView;
        }

        @Override
        public void onClick(View view) {
            if (selectedTagView != null) {
                selectedTagView.setTextColor(getResources().getColor(R.color.white));
                selectedTagView.setBackgroundResource(R.drawable.tag_background);
            }
            int position = (Integer) view.getTag();
            selectedLanguage = languages[position];
            tagView.setTextColor(getResources().getColor(R.color.black));
            tagView.setBackgroundResource(R.drawable.followbutton);
            selectedTagView = tagView;
        }
    }

    /**
     * Walks pendingTags from tagIndex and collects ids into tagIds, then calls uploadFile. Known
     * ids are handled synchronously by recursion; a cat_id of -1 waits for addHashtag's reply,
     * which calls back here. Example: [new "#x" (-1), "#y" (7)]: tagIndex goes to 1 and addHashtag
     * runs; a reply with id 55 gives ",55", then this adds ",7", tagIndex reaches 2 and the upload
     * starts.
     */
    public void processNextTag(){
        if (pendingTags.size()>tagIndex){
            JSONObject tagObject = pendingTags.get(tagIndex);
            try {
                String name = tagObject.getString("cat_name");
                int id=tagObject.getInt("cat_id");
                // tagIndex moves on before addHashtag, so TagResponseListener's comparison with
                // the list size sees this tag as done.
                tagIndex++ ;
                Log.d("ASD","HashTag--"+name+"  -"+id);
                if (id!=-1){
                    tagIds.append("," + id);

                    if (tagIndex==pendingTags.size()){
                        uploadFile();
                    }else{
                        processNextTag();
                    }
                }else{
                    addHashtag(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            uploadFile();
        }
    }

    /**
     * Builds and starts the multipart upload, but only once a language is selected; otherwise it
     * shows the select-language message. The file is sent with the title, language, user, tag ids
     * and app fields, plus the video thumbnail when one was written.
     */
    public void uploadFile() {
        if (!selectedLanguage.equals("")) {
            String id = UUID.randomUUID().toString();
            String categoriesTagid = "";
            // Drops the leading comma, e.g. ",12,40" becomes "12,40".
            if (tagIds.toString().trim().length()>0) {
                categoriesTagid = tagIds.substring(1);
            } else {
                categoriesTagid = "";
            }
            // Thumbnails are written only with write permission; without it, thumbnailFile keeps
            // whatever it held before. A failed write sets it to null so no thumbnail part is
            // sent.
            if (thumbnail!=null && !thumbnail.equals("")) {
                Bitmap bitmap = thumbnail;
                if (androidx.core.content.ContextCompat.checkSelfPermission(UploadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    File file = new File(tempDirectory);
                    if (!file.exists()) file.mkdir();
                    // Every upload reuses the name thumbnails.jpg, so each write replaces the
                    // previous thumbnail.
                    thumbnailFile = new File(tempDirectory + "/thumbnails.jpg");
                    try {
                        FileOutputStream fos = new FileOutputStream(thumbnailFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                    } catch (FileNotFoundException e) {
                        thumbnailFile = null;
                    } catch (IOException e) {
                        thumbnailFile = null;
                    }


                }
            }
            // "&" and "+" are sent as ":and:" and ":plus:", the forms repost mode turns back when
            // it fills the title.
            String title = titleField.getText().toString().trim().replaceAll("&",":and:").replaceAll("\\+",":plus:");
            File dir = getCacheDir();
            File file = new File(selectedPath);
            File uploadCopy;
            // nextInt gives 0 to 998999… in fact 0 to 999998. The file is copied into the app's
            // cache folder as "image" plus that number, with .mp4, .png or .jpg as the extension.
            // Example: "/sdcard/DCIM/a.png" is uploaded from "<cache>/image4821.png", and the
            // user's own file keeps its name. If the copy fails, the original path is uploaded.
            int randomNumber = new Random().nextInt(999999);

            // the upload is a copy of the file under a random name
            if(selectedPath.endsWith(".mp4")){
                uploadCopy=new File(dir+"/image"+randomNumber+".mp4");
            }else {
                uploadCopy = new File(dir+"/image"+randomNumber+(selectedPath.endsWith(".png") ? ".png" : ".jpg"));
            }
            // The whole file is copied in one transferTo call, and any IOException from opening or
            // copying marks the copy as failed.
            boolean success = true;
            try (FileInputStream in = new FileInputStream(file); FileOutputStream out = new FileOutputStream(uploadCopy)) {
                in.getChannel().transferTo(0, file.length(), out.getChannel());
            } catch (IOException e) {
                success = false;
            }
            if (success) {
                // From here selectedPath names the cache copy, which the progress callback stores
                // in uploadedPath, so posting again matches and is refused.
                selectedPath = uploadCopy.getAbsolutePath();
            }
            Log.d("ASD","File before Upload--"+categoriesTagid);
            // A non-empty "updomain" preference replaces the base URL; e.g. "x" becomes
            // "x/uploadItem".
            String uploadDomain = preferences.getString("updomain", "");
            String updateURL = "";
            if (uploadDomain.equals("")) {
                updateURL = ApiClient.baseUrl + "uploadItem";
            } else {
                uploadDomain = uploadDomain + "/uploadItem";
                updateURL = uploadDomain;
            }

            String uploadInfo=id+" file "+selectedPath;
            Log.d(logTag, "Upload URL--- "+updateURL+" "+uploadInfo);
            try {
                // The UUID is the upload's id in the upload service.
                MultipartUploadRequest up = new MultipartUploadRequest(UploadActivity.this, id, updateURL);
                up.httpParams.method = "POST".toUpperCase();
                up.isUtf8Charset = true;
                String appId = UploadActivity.this.getString(R.string.app_id);
                up.httpParams.requestParameters.add(new NameValue("app_id", appId));
                String categoryId = UploadActivity.this.getString(R.string.cat_id);
                up.httpParams.requestParameters.add(new NameValue("categories_id", categoryId));
                up.httpParams.requestParameters.add(new NameValue("user_id", userId));
                up.httpParams.requestParameters.add(new NameValue("title", title));
                up.httpParams.requestParameters.add(new NameValue("description", ""));
                up.httpParams.requestParameters.add(new NameValue("languge", selectedLanguage));
                up.httpParams.requestParameters.add(new NameValue("keyword", ApiClient.signatureHash));
                up.httpParams.requestParameters.add(new NameValue("tagcatid", categoriesTagid));
                up.addFileToUpload(selectedPath, "file");
                // Notifications use the app name and the states set up in buildNotification.
                UploadNotificationConfig uploadNotificationConfig =buildNotification(R.string.app_name);
                up.params.notificationConfig = uploadNotificationConfig;
                // One retry on failure; fixed-length streaming sends the request length up front.
                up.params.maxRetries=1;
                up.httpParams.usesFixedLengthStreamingMode = true;

                up.delegate = new UploadListener();
                // The thumbnail goes as a second file part named "thumbnail".
                if (thumbnailFile!=null){
                    up.addFileToUpload(thumbnailFile.getAbsolutePath(), "thumbnail");
                }
                String fileType = isImage ? "image" : "video";
                up.httpParams.requestParameters.add(new NameValue("filetype", fileType));
                // startUpload hands the request to the upload service; an exception while building
                // or starting shows the failure toast.
                up.startUpload();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(UploadActivity.this, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ASD","m10504s: ");
                Toast.makeText(UploadActivity.this, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();

            }
        }else{
            Toast.makeText(UploadActivity.this, getString(R.string.select_lang), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives upload callbacks. Progress drives the bar and records the posted path in
     * uploadedPath, completion clears the form, and an error clears uploadedPath.
     */
    public class UploadListener implements UploadStatusDelegate {

        @Override
        public void onCompleted(Context context, UploadInfo progress, ServerResponse result) {
            progressBar.setProgress(0);
            titleField.setText("");
            imageView.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
            try {
                // Cancels the notification with id 351, and any exception from the system service
                // is ignored.
                NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(351);
            }catch (Exception e){}
        }

        @Override
        public void onError(Context context, UploadInfo progress, ServerResponse result, Exception exception) {
            // A failed upload may be posted again.
            uploadedPath = "";
        }

        @Override
        public void onProgress(Context context, UploadInfo progress) {
            // Every progress report also marks selectedPath as uploaded, which PostClickListener
            // checks before posting again.
            Log.d("ASD","Progress--"+progress.getProgressPercent());
            progressBar.setProgress(progress.getProgressPercent());
            uploadedPath = selectedPath;
        }

        @Override
        public void onCancelled(Context context, UploadInfo progress) {
        }
    }

    /**
     * Each of the four states gets a title and icon, a tap opening MainActivity, and removal on
     * tap. The app-name titles set first are replaced by the state-specific strings below.
     */
    public UploadNotificationConfig buildNotification(int appName) {
        UploadNotificationConfig notificationConfig=new UploadNotificationConfig();
        Intent intent =new Intent(this, MainActivity.class);

        // FLAG_UPDATE_CURRENT with request code 351 makes every build reuse and refresh the same
        // pending intent.
        PendingIntent pi = PendingIntent.getActivity(this, 351, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = getString(appName);
        notificationConfig.progress.title = title;
        notificationConfig.completed.title = title;
        notificationConfig.error.title = title;
        notificationConfig.cancelled.title = title;

        notificationConfig.ringToneEnabled = true;
        notificationConfig.progress.clickIntent = pi;
        notificationConfig.completed.clickIntent = pi;
        notificationConfig.error.clickIntent = pi;
        notificationConfig.cancelled.clickIntent = pi;
        notificationConfig.progress.clearOnAction = true;
        notificationConfig.completed.clearOnAction = true;
        notificationConfig.error.clearOnAction = true;
        notificationConfig.cancelled.clearOnAction = true;

        notificationConfig.progress.title = getString(R.string.uploading);
        notificationConfig.progress.iconResourceID = R.drawable.ic_upload;
        notificationConfig.progress.iconColorResourceID = 0xFF00FF00;


        notificationConfig.completed.title = getString(R.string.upload_success);
        notificationConfig.completed.iconResourceID = R.drawable.ic_upload_success;
        notificationConfig.completed.iconColorResourceID = 0xFF00FF00;
        notificationConfig.completed.clearOnAction = true;

        notificationConfig.error.title = getString(R.string.upload_error);
        notificationConfig.error.iconResourceID = R.drawable.ic_upload_error;
        notificationConfig.error.iconColorResourceID = 0xFFFF0000;

        notificationConfig.cancelled.title = getString(R.string.upload_cancelled);
        notificationConfig.cancelled.iconResourceID = R.drawable.upload_icon;
        notificationConfig.cancelled.iconColorResourceID = 0xFFFFFF00;
        return notificationConfig;
    }


    public class PostClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both paths start as "" (a repost's selectedPath is its URL), so posting with nothing
            // selected also shows this message. After a successful upload, uploadedPath equals the
            // uploaded path, so the same file can't be posted twice.
            if(uploadedPath.equals(selectedPath)){
                // The message also appears when both paths are still "".
                Toast.makeText(UploadActivity.this, getString(R.string.file_post), Toast.LENGTH_SHORT).show();
            }else {
                // A shared URI is resolved again on every post, which replaces any path picked or
                // copied since.
                if(sharedUri!=null) {
                    // Blanks the path when it points into the app's data directory, as in every
                    // other place a path is resolved.
                    selectedPath = excludeAppDataPath(resolvePath(UploadActivity.this, sharedUri));
                }
                if(selectedLanguage.equals("")){
                    Toast.makeText(UploadActivity.this, getString(R.string.select_lang), Toast.LENGTH_SHORT).show();
                } else if (remoteImageUrl!=null ||  selectedPath!=null) {
                    Toast.makeText(UploadActivity.this, getString(R.string.uploading), Toast.LENGTH_SHORT).show();
                    // Each post collects its tag ids afresh.
                    tagIds.setLength(0);
                    // The null check passes for a repost or any non-null path, but only a repost
                    // or a non-blank path goes on to upload.
                    tagIndex=0;
                    if (remoteImageUrl!=null ){
                        // A repost downloads first; RepostTask then runs processNextTag on the
                        // tags read from the repost JSON, without the title filtering below.
                        new RepostTask(UploadActivity.this).execute(new String[]{remoteImageUrl});
                    }else if(selectedPath != null && selectedPath.trim().length() > 0) {
                        selectedPath.replaceAll("%","");

                        Log.d("ASD","m10502q: ");
                        // The helper is asked for the title's hashtags twice, with its flag set to
                        // true and to false; the true list is matched against whole tag names
                        // below, the false list by substring.
                        selectedHashtags = hashTagHelper.getAllHashTags(true);
                        List<String> categories = hashTagHelper.getAllHashTags(false);
                        List<JSONObject> filteredtags=new ArrayList<JSONObject>();
                        // A pending tag is kept when its name contains any title hashtag, once for
                        // each match; e.g. "music" with hashtags "mu" and "music" is added twice.
                        for (JSONObject tag:pendingTags){
                            for (String category:categories){
                                try {
                                    if(tag.getString("cat_name").contains(category)){
                                        filteredtags.add(tag);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A title hashtag that no kept tag names is new: cat_id -1 has
                        // processNextTag create it on the server.
                        for (String hashtag:selectedHashtags){
                            // A hashtag counts as known only if some kept tag's name equals it
                            // exactly.
                            boolean known=false;
                            for (JSONObject tag:filteredtags){
                                known|=tag.optString("cat_name").equals(hashtag);
                            }
                            try {
                                if(!known) filteredtags.add(new JSONObject().put("cat_name",hashtag).put("cat_id",-1));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // pendingTags now holds the kept tags followed by the new ones, which
                        // processNextTag walks in that order.
                        pendingTags.clear();
                        pendingTags.addAll(filteredtags);

                        if (pendingTags.size()>0){
                            processNextTag();
                        }else{
                            uploadFile();
                        }
                    }
                } else {
                    Toast.makeText(UploadActivity.this, getString(R.string.file_post), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Downloads the repost URL to tempDirectory as ".repost.mp4" or ".repost.jpg", choosing by the
     * URL's ending. doInBackground returns null on success or an error message; onPostExecute then
     * either shows the failure toast or points selectedPath at the file and starts the tag chain.
     */
    public class RepostTask extends AsyncTask {
        public Context context;
        public RepostTask(Context context){
            this.context=context;
        }
        @Override
        public Object doInBackground(Object[] sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL((String) sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200 returns a message, which onPostExecute treats as a
                    // failure.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                File file=new File(tempDirectory);
                if(!file.exists()){
                    // mkdirs also creates the missing parent folders of the hidden directory.
                    file.mkdirs();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                if (((String) sUrl[0]).endsWith(".mp4")){
                     output= new FileOutputStream(tempDirectory+"/.repost.mp4");
                }else {
                     output= new FileOutputStream(tempDirectory+"/.repost.jpg");
                }

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // The percentage is total * 100 / length, e.g. 2048 of 8192 bytes gives 25; it
                    // is published only when the server reports a length.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception becomes its text, which onPostExecute treats as a failure.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Any non-null result shows the failure toast, and no tag or upload step follows.
            if (o!=null){
                Log.v("tag", "indownload" );
                Toast.makeText(context, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
            } else {
                // The same ending test as the download picks the saved file; only a video gets a
                // thumbnail for uploadFile.
                if (remoteImageUrl.endsWith(".mp4")) {
                    selectedPath=tempDirectory+"/.repost.mp4";
                    thumbnail = ThumbnailUtils.createVideoThumbnail(selectedPath, MediaStore.Video.Thumbnails.MINI_KIND);
                }else{
                    selectedPath=tempDirectory+"/.repost.jpg";
                    Log.v("tag",selectedPath );
                }
                // tagIndex was reset to 0 by PostClickListener, so the chain walks every tag from
                // the repost JSON.
                processNextTag();
            }
        }
    }

}
