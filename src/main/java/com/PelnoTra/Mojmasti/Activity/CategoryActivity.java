/*
 * Parses each entry of the "string_array" extra into a JSONObject and lists the results vertically
 * through CategoryAdapter.
 */
package com.PelnoTra.Mojmasti.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.CategoryAdapter;

import com.PelnoTra.Mojmasti.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every category of the feed's strip ("string_array": one JSON text per category), each with its
 * thumbnails, through CategoryAdapter.
 */
public class CategoryActivity extends AppCompatActivity {
    public ArrayList<JSONObject> categories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setTitle(R.string.categories);
        for (String category : getIntent().getStringArrayListExtra("string_array")) {
            try {
                // Entries are parsed one by one. One that is not valid JSON is skipped, so the
                // list can be shorter than the extra.
                categories.add(new JSONObject(category));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets this same list object, which is why it is filled completely before the
        // adapter is built.
        recyclerView.setAdapter(new CategoryAdapter(this, categories));
    }
}
