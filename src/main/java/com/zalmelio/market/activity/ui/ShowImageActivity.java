package com.zalmelio.market.activity.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/** One screenshot, full size: extra "uri" is the list, "position" the one shown. A tap closes it. */
public class ShowImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> uris = (List<String>) getIntent().getSerializableExtra("uri");
        SimpleDraweeView image = new SimpleDraweeView(this);
        image.setImageURI(Uri.parse(uris.get(getIntent().getIntExtra("position", 0))));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
    }
}
