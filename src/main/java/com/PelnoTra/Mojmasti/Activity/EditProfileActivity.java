/*
 * Lets the user edit their profile (name, gender, mobile, languages and photo) and posts the
 * changes to the server. onCreate fills the views from the "myPref" SharedPreferences and shows
 * the cached Base64 photo. If ProfileFragment.photoUrl is set, it then loads the remote photo. A
 * new photo goes through an image chooser (request 202) and a crop activity (request 203), whose
 * bitmap arrives through ApiClient.cachedBitmap and is kept in the static profileBitmap. The
 * language dialog edits the comma-separated languages string with toggle tags. Saving sends an
 * UpdateProfileRequest; a status 1 reply writes the returned fields and the re-encoded photo back
 * to preferences, sets ProfileFragment.profileChanged and finishes.
 */
package com.PelnoTra.Mojmasti.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.fragment.ProfileFragment;
import app.network.ApiClient;
import app.network.ObjectRequest;
import app.network.RequestQueueProvider;

import com.android.volley.toolbox.HttpHeaderParser;

import com.PelnoTra.Mojmasti.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mikhaellopez.circularimageview.CircularImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {
    /**
     * Current photo, static so it is shared with every instance of this activity; null means "no
     * photo", which makes getParams send an empty photo and makes a successful save cache an empty
     * image_data.
     */
    public static Bitmap profileBitmap;
    public String userId,userName,gender,mobile;
    /**
     * Comma-separated selection such as "Hindi,Tamil", with no spaces added by this class; the
     * empty string means nothing chosen, and the picker and tag listeners rely on that rather than
     * on null.
     */
    public String languages;
    /**
     * Snapshot of languages taken each time the picker opens, so Cancel can undo the tag toggles
     * made in that dialog.
     */
    public String previousLanguages = "";
    public ImageView cameraIcon,backButton,profileImage, genderIcon, mobileIcon, languageIcon, nameIcon;
    public SharedPreferences prefs;
    public StringBuilder savedLanguages =new StringBuilder();
    public StringBuilder languageBuffer= new StringBuilder();
    public ProgressDialog progressDialog;
    public TextView saveButton, genderText, languageText;
    public EditText mobileInput, nameInput;
    public String TAG = "_edit_profile_";
    /**
     * Set once the user crops or removes a photo, so a Glide load that finishes later cannot
     * overwrite that choice.
     */
    public boolean photoChosen;



    /**
     * Filled from R.array.lang_array in onCreate; LanguageTagClickListener refers to entries by
     * their index in this array.
     */
    public String languageOptions[];
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 is the chooser result and 203 is the crop result; 201 is accepted and ignored.
        switch(requestCode) {
            case 201:
                break;
            case 202:
                if(resultCode == RESULT_OK){
                    // A gallery pick returns a content Uri, while a camera capture returns no Uri
                    // and only a thumbnail bitmap in the "data" extra, which the branch below
                    // handles.
                    Uri uri = data.getData();
                    if (uri == null) {
                        Bundle extras = data.getExtras();
                        Bitmap bitmap = (Bitmap) extras.get("data");
                        if (bitmap != null) {
                            Context inContext = getApplicationContext();
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                            // The camera thumbnail is inserted into MediaStore so that the crop
                            // activity always receives a Uri, just as it does for a gallery pick.
                            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), bitmap, "Title", null);
                            uri = Uri.parse(path);
                        }
                    }
                    if(uri != null) {
                        // The Uri is passed as a string together with act="edit", and the crop
                        // outcome comes back to this method as request 203.
                        Intent intent= new Intent(EditProfileActivity.this,Activity_Crop_image.class);
                        intent.putExtra("uri", uri + "");
                        intent.putExtra("act", "edit");
                        startActivityForResult(intent, 203);

                    }
                }
                break;
            case 203 :
                if(resultCode == RESULT_OK){
                    // The cropped bitmap is not returned in the Intent but through the static
                    // ApiClient.cachedBitmap, which is cleared at once so that a later crop cannot
                    // pick up this one.
                    profileBitmap = ApiClient.cachedBitmap;
                    ApiClient.cachedBitmap=null;
                    if(profileBitmap!=null) {
                        photoChosen = true;
                        profileImage.setImageBitmap(profileBitmap);
                    }
                }
                break;
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        languageOptions = getResources().getStringArray(R.array.lang_array);


        profileImage = (CircularImageView) findViewById(R.id.iv_profile);
        cameraIcon= (CircularImageView) findViewById(R.id.iv_camera);
        backButton = findViewById(R.id.iv_back);
        genderIcon = (CircularImageView) findViewById(R.id.iv_gender);
        mobileIcon = (CircularImageView) findViewById(R.id.iv_mobile);
        languageIcon = (CircularImageView) findViewById(R.id.iv_lang);
        nameIcon = (CircularImageView) findViewById(R.id.iv_name);
        nameInput = findViewById(R.id.et_name);
        languageText = findViewById(R.id.tv_lang1);
        saveButton = findViewById(R.id.tv_editprofile);
        mobileInput = findViewById(R.id.tv_mobile1);
        genderText = findViewById(R.id.tv_gender1);
        progressDialog =  new ProgressDialog(EditProfileActivity.this);
        progressDialog.setMessage(getString(R.string.update_profile));


        prefs = getApplicationContext().getSharedPreferences("myPref",Context.MODE_PRIVATE);

        // image_data holds a Base64 JPEG written by UpdateResponseListener after a successful
        // save; an empty string means no cached photo, and the default image stays.
        String imgData=prefs.getString("image_data", "");
        if (!imgData.equalsIgnoreCase("")) {
            byte[] imageByteArray = Base64.decode(imgData, Base64.DEFAULT);
            profileBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);

            profileImage.setImageBitmap(profileBitmap);
        }


        // When a photo URL is known, the remote image replaces the cached one once Glide delivers
        // it, unless the user has cropped or removed a photo by then. It also becomes
        // profileBitmap, which is the image that gets re-cached on save.
        if(ProfileFragment.photoUrl!=null && !ProfileFragment.photoUrl.equals(""))
            Glide.with(this)
                    .asBitmap()
                    .load(ProfileFragment.photoUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (photoChosen) return;
                            profileBitmap = resource;

                            profileImage.setImageBitmap(profileBitmap);
                        }

                    });

        // Each key defaults to "" when it is missing, so these fields are never null here; gender
        // in particular is compared later without a null check.
        userId = prefs.getString("user_id",""); userName = prefs.getString("name",""); gender = prefs.getString("gender","");
        mobile = prefs.getString("mobile",""); languages = prefs.getString("lang1","");
        // The name stays read-only until the name icon is tapped (NameEditClickListener).
        nameInput.setText(userName); nameInput.setEnabled(false); genderText.setText(gender); mobileInput.setText(mobile);

        // The literal text "null" is treated like an empty value, and languages is normalised to
        // "" because the picker's empty-string checks depend on it.
        if(languages==null ||languages.equals("null")||languages.equals("")){
            languages="";
            languageText.setText(getString(R.string.choose_lang));
        }
        else
            languageText.setText(languages);

        backButton.setOnClickListener(new BackClickListener());
        cameraIcon.setOnClickListener(new PhotoClickListener());
        saveButton.setOnClickListener(new SaveProfileClickListener());
        mobileIcon.setOnClickListener(new NoOpClickListener());
        genderIcon.setOnClickListener(new GenderPickerListener());
        languageIcon.setOnClickListener(new LanguagePickerListener());
        nameIcon.setOnClickListener(new NameEditClickListener());

    }

    /**
     * The gallery pick intent is always the first entry, so it becomes the chooser's main intent.
     * Camera capture is added as an extra initial intent only when CAMERA is already granted;
     * otherwise a toast is shown and the chooser offers only the gallery. The extras array
     * therefore holds zero or one intents.
     */
    public Intent createImageChooserIntent() {
        List<Intent> allIntents = new ArrayList<>();

        Intent galleryIntent = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        allIntents.add(galleryIntent);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            allIntents.add(captureIntent);
        }
        else {

            Toast.makeText(this, getString(R.string.camera_permission), Toast.LENGTH_SHORT).show();//camera_permission
        }
        Intent mainIntent = allIntents.get(0);
        allIntents.remove(0);
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooserIntent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 205 comes from PhotoMenuListener; only the first result (READ_EXTERNAL_STORAGE)
        // is checked, because createImageChooserIntent tests CAMERA itself. Any other request
        // code, an empty result or a denial shows the settings toast.
        if (requestCode == 205 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(createImageChooserIntent(), 202);
        }
        else {
            Toast.makeText(this, getString(R.string.go_to_settings_and_provide_storage_permission), Toast.LENGTH_SHORT).show();
        }
    }

    public class NameEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            nameInput.setEnabled(true);
            // The cursor is placed after the existing text so the user edits at the end of the
            // name.
            nameInput.setSelection(nameInput.getText().length());
        }
    }



    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    public class PhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The remove/choose menu is anchored to the camera icon.
            PopupMenu popup = new PopupMenu(EditProfileActivity.this, cameraIcon);
            //Inflating the Popup using xml file
            popup.getMenuInflater()
                    .inflate(R.menu.remove_menu, popup.getMenu());

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PhotoMenuListener());
            popup.show();

        }
    }

    public class PhotoMenuListener implements PopupMenu.OnMenuItemClickListener{
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Removing sets profileBitmap to null and marks photoChosen. A later save then sends
            // an empty photo and caches an empty image_data, and a pending Glide load is ignored.
            if (menuItem.getItemId() == R.id.remove_pic) {
                profileBitmap=null;
                photoChosen = true;
                profileImage.setImageResource(R.drawable.profile_icon);
                return true;
            }
            else if (menuItem.getItemId() == R.id.choose_pic) {
                // The chooser opens directly only when both storage and camera are granted;
                // otherwise both permissions are requested under code 205, and
                // onRequestPermissionsResult opens the chooser.
                if (ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(createImageChooserIntent(), 202);
                }
                else{
                    ActivityCompat.requestPermissions(EditProfileActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                            205);
                }
                return true;
            }
            // Other menu items are not consumed.
            return false;
        }
    }

    /**
     * Attached to the mobile icon, which therefore does nothing when tapped; the mobile field
     * itself is a normal EditText.
     */
    public class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

        }
    }

    public class GenderPickerListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final String[] genderOptions = { "Female", "Male"};
            int checkedItem=0;

            // The preselection follows the stored gender, not a choice made earlier in this
            // screen. Any value other than "female" (case ignored), including "", preselects index
            // 1 ("Male").
            if(!gender.equalsIgnoreCase("female"))
                checkedItem=1;

            AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
            builder.setTitle("Select Gender");
            builder.setSingleChoiceItems(genderOptions, checkedItem, new GenderSelectListener(genderOptions));

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public class GenderSelectListener implements DialogInterface.OnClickListener{

        public final String[] genderOptions ;
        public GenderSelectListener(String[] genderOptions){
            this.genderOptions  =  genderOptions;
        }
        @Override
        public void onClick(DialogInterface dialog, int item) {
            // Only the displayed text changes; the gender field is left as it is, and the save
            // reads genderText.
            genderText.setText(genderOptions[item].trim());
            dialog.dismiss();
        }
    }

    public  class SaveProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            progressDialog.show();

            // Every value sent is read from the views at tap time, so the request reflects what is
            // on screen, including the language label.
            String name = nameInput.getText().toString().trim();  String gender = genderText.getText().toString().trim();
            String userMobile = mobileInput.getText().toString().trim(); String  lang = languageText.getText().toString().trim();
            Log.d(TAG, "m10405r: C2958c.f8158J " + ApiClient.editUserInfoUrl);
            UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest(Request.Method.POST, ApiClient.editUserInfoUrl,
                    new UpdateResponseListener(),new UpdateErrorListener(),name,gender,userMobile,lang);
            // An 8000 ms timeout with 0 retries and backoff 1.0 means one single attempt. The
            // progress dialog shown above is dismissed by whichever listener Volley calls.
            updateProfileRequest.setRetryPolicy(new DefaultRetryPolicy(8000,
                    0, 1.0F));
            RequestQueueProvider.getInstance(EditProfileActivity.this).getRequestQueue().add(updateProfileRequest);

        }
    }

    public class UpdateErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // NetworkError (no connection) gets the connection message; timeouts, server errors
            // and other failures get the generic retry message.
            if (error instanceof NetworkError) {
                Toast.makeText(EditProfileActivity.this, getString(R.string.connection_check), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(EditProfileActivity.this, getString(R.string.retry), Toast.LENGTH_SHORT).show();

            }
            progressDialog.dismiss();


        }
    }


    public class UpdateResponseListener implements Response.Listener<NetworkResponse> {
        @Override
        public void onResponse(NetworkResponse result) {
            progressDialog.dismiss();
            try {
                // The body is decoded with the charset from the response headers before it is
                // parsed as JSON.
                String response = new String(result.data,
                        HttpHeaderParser.parseCharset(result.headers));

                JSONObject jsonObject = new JSONObject(response);
                // Only status 1 counts as success; any other status leaves the screen open with a
                // retry toast.
                if(jsonObject.getInt("status")==1){
                    JSONObject object = jsonObject.getJSONObject("data");
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putString("name",object.getString("name"));
                    editor.putString("gender",object.getString("gender"));
                    editor.putString("mobile",object.getString("mobile"));
                    // The server's "languges" value is stored under "lang1", the key that onCreate
                    // reads back.
                    editor.putString("lang1",object.getString("languges"));

                    String photo=object.getString("photo");
                    // The photo URL used by ProfileFragment and by onCreate's Glide load is
                    // replaced only when the reply carries a non-empty one.
                    if(photo!=null && !photo.equals("")){
                        ProfileFragment.photoUrl=photo;
                    }
                    String imageData="";
                    // The local photo is cached as a Base64 JPEG at quality 100, so the next
                    // onCreate can show it before any download. A null bitmap stores "", which
                    // onCreate treats as no photo.
                    if(profileBitmap!=null){
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        profileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] b = baos.toByteArray();
                        imageData = Base64.encodeToString(b, Base64.DEFAULT);
                    }
                    editor.putString("image_data", imageData);
                    // commit writes synchronously, so the new values are stored before finish
                    // returns control to the profile screen that checks profileChanged.
                    editor.commit();
                    ProfileFragment.profileChanged = true;
                    finish();
                }
                else {
                    Toast.makeText(EditProfileActivity.this, getString(R.string.retry), Toast.LENGTH_SHORT).show();

                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Carries the edited values as form parameters for the POST; the rest of the request setup
     * comes from ObjectRequest.
     */
    public class UpdateProfileRequest extends ObjectRequest {
        public final String userName;
        public final String gender;
        public final String mobile;
        public final String languages;

        public UpdateProfileRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                    Response.ErrorListener errorListener, String userName,String gender,String mobile,String languages) {
            super(method, url, listener, errorListener);
            this.userName=userName;
            this.gender=gender;
            this.mobile=mobile;
            this.languages=languages;
        }
        @Override
        public Map<String, String> getParams() {

            Map<String, String> params = new HashMap<String, String>();
            // user_id comes from the activity field loaded from preferences, not from a
            // constructor argument.
            params.put("user_id", userId);
            params.put("name", userName);
            params.put("keyword", ApiClient.signatureHash);
            params.put("gender",gender);
            params.put("mobile",mobile);
            params.put("languges",languages);
            // An empty photo is sent only when there is no bitmap; when a bitmap exists, this map
            // carries no photo entry.
            if(profileBitmap==null){
                params.put("photo", "");
            }
            return params;

        }
    }


    public class LanguagePickerListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // languageBuffer is emptied and refilled from savedLanguages on every open.
            if (languageBuffer.length() > 0) {
                languageBuffer.replace(0, languageBuffer.length(), "");  //clear the previous contents of stringbuilder
            }

            languageBuffer.append(savedLanguages);

            // The split is done only when a comma is present. For example, "Hindi,Tamil" becomes
            // ["Hindi","Tamil"], which is matched exactly below, while a single value like "hindi"
            // is matched against the options ignoring case.
            String[] selectedLang = new String[0];
            if(languages.contains(","))
                selectedLang=languages.split(",");

            previousLanguages = languages;

            AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
            LayoutInflater layoutInflater = LayoutInflater.from(EditProfileActivity.this);

            View v = layoutInflater.inflate(R.layout.linear_layout, null);

            LinearLayout linear = (LinearLayout) v.findViewById(R.id.ll_add);
            LinearLayout ll = null;
            // Tags are laid out three per row: at each i divisible by 3 the previous row is added
            // and a new one started. With 7 options, rows 0–2 and 3–5 are added inside the loop
            // and row 6 after it.
            for (int i = 0; i < languageOptions.length; i++) {

                if (i % 3 == 0) {
                    if (i != 0) {
                        linear.addView(ll);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ll = new LinearLayout(EditProfileActivity.this);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setLayoutParams(params);
                }
                View tagLayout = layoutInflater.inflate(R.layout.tag1_layout, null);

                TextView textView = (TextView) tagLayout.findViewById(R.id.tv_tag);
                textView.setText(languageOptions[i]);

                if (selectedLang.length==0 && !languages.equals("")) {
                    if (languages.equalsIgnoreCase(languageOptions[i])) {
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.followbutton);
                    }
                }
                else if(selectedLang.length>0){
                    if(Arrays.asList(selectedLang).contains(languageOptions[i])) {
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.followbutton);
                    }
                }
                // Each tag gets its option index and its TextView, so a tap can both restyle
                // itself and edit languages.
                tagLayout.setOnClickListener(new LanguageTagClickListener(i, textView));

                ll.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
                ll.addView(tagLayout);
            }
            // the last row is only complete here, after the loop
            if (ll != null) {
                linear.addView(ll);
            }
            // The dialog is rebuilt on every open, so tag colours never outlive it; only the
            // languages string carries the state.
            builder.setPositiveButton("OK", new LanguageOkListener());

            builder.setNegativeButton("CANCEL", new LanguageCancelListener());

            builder.setView(v);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public class LanguageTagClickListener implements View.OnClickListener {
        public final int position;
        public final TextView tagView;
        public LanguageTagClickListener(int position, TextView tagView){
            this.position=position; this.tagView=tagView;
        }
        @Override
        public void onClick(View v) {
            // A tag is toggled off when its name occurs in languages. Removal tries "X," first,
            // then ",X", then bare X, so that the commas stay consistent. For example, tapping
            // Tamil in "Hindi,Tamil,Urdu" gives "Hindi,Urdu", and tapping Urdu gives
            // "Hindi,Tamil".
            if (languages.contains(languageOptions[position])) {
                tagView.setTextColor(getResources().getColor(R.color.black));
                tagView.setBackgroundResource(R.drawable.tag_background);
                if (languages.contains(languageOptions[position]+",")) {
                    languages = languages.replace(languageOptions[position] + ",", "");
                }
                else if(languages.contains(","+languageOptions[position])) {
                    languages = languages.replace(","+languageOptions[position], "");
                }
                else {
                    languages = languages.replace(languageOptions[position], "");
                }

            }
            else {
                tagView.setTextColor(getResources().getColor(R.color.white));
                tagView.setBackgroundResource(R.drawable.followbutton);
                // A comma is added only when the list is non-empty and does not already end in
                // one: "" plus Hindi gives "Hindi", and "Hindi" plus Tamil gives "Hindi,Tamil".
                if(languages.equals("")||languages.trim().endsWith(","))
                    languages = languages + languageOptions[position];
                else
                    languages = languages + "," + languageOptions[position];

            }

        }
    }

    public class LanguageOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int i) {
            // An empty selection shows a fixed English prompt here, while onCreate uses the
            // choose_lang string resource.
            if (languages.equals("")) {
                languageText.setText("Choose Language");
            } else {
                languageText.setText(languages);
            }
            dialog.dismiss();
        }
    }

    public class LanguageCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Restores the snapshot taken when the dialog opened, discarding every toggle made in
            // it.
            languages =previousLanguages;
            dialogInterface.dismiss();
        }
    }

}
