/*
 * Reuses the app grid with the search bar shown, and runs a server query with the key word each
 * time the button is pressed.
 */
package com.zalmelio.market.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sjhlx2.vbj.R;

/** The apps whose name holds the typed word. */
public class SearchActivity extends AppListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.search_bar).setVisibility(View.VISIBLE);
        final EditText word = findViewById(R.id.et_word);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = word.getText().toString().trim();
                // The input is trimmed first, so text made only of whitespace counts as empty and
                // sends no request.
                if (text.isEmpty()) {
                    Toast.makeText(SearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    // Each press starts a new load, and its results replace the grid.
                    load("word", text);
                }
            }
        });
    }
}
