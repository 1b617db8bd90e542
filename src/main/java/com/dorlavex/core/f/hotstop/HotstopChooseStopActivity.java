/*
 * Shows tagged stops from a content provider in a list whose cursor is replaced each time the
 * filter text changes. onCreate sets up the toolbar, a two-line SimpleCursorAdapter and the filter
 * watcher, then runs the first, unfiltered query. Every later query comes from afterTextChanged.
 * The adapter holds the current cursor until onDestroy releases it, and a row click reads the tag
 * from that cursor and ends the activity.
 */
package com.dorlavex.core.f.hotstop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dorlavex.core.R;
import com.dorlavex.core.f._base.BaseActivity;
import com.dorlavex.core.utils.helpers.ContentUriHelper;

/**
 * Lets the user pick one stop of the bundled database, filtered by title, and returns its tag
 * under "stop tag" with RESULT_OK. Up or Back returns RESULT_CANCELED.
 */
public class HotstopChooseStopActivity extends BaseActivity {

    /**
     * Starts without a cursor. It gets its first one from the loadStops call at the end of
     * onCreate.
     */
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotstop_choose_stop);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.hotstop_choose_stop_title);
        }

        // Row columns: the stop title on the first line, its tag on the second.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"title", "tag"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);

        ListView listView = findViewById(R.id.listview_hotstop_stops);
        // Shown while the cursor is null or empty, for example when the filter matches no title.
        listView.setEmptyView(findViewById(R.id.hotstop_stops_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cursor adapter moves its cursor to this position and returns it, so the tag
                // read next belongs to the clicked row.
                Cursor cursor = (Cursor) adapter.getItem(position);
                // The "tag" column is found because loadStops always projects it.
                String stopTag = cursor.getString(cursor.getColumnIndex("tag"));
                Intent data = new Intent();
                // The key, including its space, must match the one the calling activity reads.
                data.putExtra("stop tag", stopTag);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        EditText editTextFilter = findViewById(R.id.editTextFilterHotstopStops);
        editTextFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke runs a new, synchronous query on the UI thread.
                loadStops(editable.toString());
            }
        });

        // An empty filter becomes the pattern "%%", which matches every title, so all tagged stops
        // are shown at first.
        loadStops("");
    }

    /**
     * Stops whose title contains the filter text, by title. Stops without a tag cannot become
     * geofences, so they are left out. changeCursor closes the previous cursor.
     */
    private void loadStops(String filter) {
        // The filter is passed as a bound argument, so quotes in it are not parsed as SQL, but %
        // and _ still act as LIKE wildcards. For example, " main " is trimmed to %main%. The
        // cursor adapter needs the _id column.
        Cursor cursor = getContentResolver().query(ContentUriHelper.getStopUri(this),
                new String[]{"_id", "tag", "title"},
                "tag <> '' AND title LIKE ?",
                new String[]{"%" + filter.trim() + "%"},
                "title ASC");
        adapter.changeCursor(cursor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns no data, so the caller receives no tag.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Passing null closes the last cursor before the activity is destroyed.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
