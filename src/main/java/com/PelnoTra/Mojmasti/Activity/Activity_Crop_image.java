/*
 * Decodes the image named by the "uri" extra and shows it. On the crop button it cuts the largest
 * centred square and leaves it in ApiClient.cachedBitmap, then finishes with RESULT_OK. The result
 * intent carries no data, so the caller must read the static field.
 */
package com.PelnoTra.Mojmasti.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient;

import com.PelnoTra.Mojmasti.R;

import java.io.InputStream;

/**
 * Shows the picked image ("uri") and, on Crop, hands its centred square back in
 * ApiClient.cachedBitmap with RESULT_OK.
 */
public class Activity_Crop_image extends AppCompatActivity {
    public Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        try {
            InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("uri")));
            // decodeStream returns null for data it cannot decode, and any exception above also
            // leaves bitmap null; both end at the check below.
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An image that cannot be read returns nothing.
        if (bitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(bitmap);
        findViewById(R.id.btn_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // For a 1200x800 image, size is 800, x starts at 200 and y at 0, which keeps the
                // middle 800x800.
                ApiClient.cachedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
