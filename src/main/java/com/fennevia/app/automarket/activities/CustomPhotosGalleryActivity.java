package com.fennevia.app.automarket.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.utils.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images for older devices; the ticked ones (at most
 * Globals.MAX_SELECTED_PHOTOS) are returned as paths in the Globals.IMAGE_URLS extra.
 */
public class CustomPhotosGalleryActivity extends AppCompatActivity {

    private ListView listView;
    private List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (ListView) findViewById(R.id.list);
        Button valideButton = (Button) findViewById(R.id.valider);
        setSupportActionBar(toolbar);

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > Globals.MAX_SELECTED_PHOTOS) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(getApplicationContext(), "Vous ne pouvez choisir que " + Globals.MAX_SELECTED_PHOTOS + " photos", Toast.LENGTH_LONG).show();
                }
            }
        });

        valideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> selected = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(paths.get(i));
                    }
                }
                Intent data = new Intent();
                data.putExtra(Globals.IMAGE_URLS, selected.toArray(new String[selected.size()]));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
