/*
 * Shows the image whose URL arrives in the intent extra "url" in a ScaleView. When the extra is
 * absent, null is passed on.
 */
package com.fennenor.group;

import android.os.Bundle;

import com.jinlin.android.R;
import com.ixvator.android.BaseActivity;
import com.fennenor.view.ScaleView;

public class  DisplayImgAty extends BaseActivity {
    private ScaleView ming_display;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display);
        ming_display = (ScaleView)findViewById(R.id.display_img);
        ming_display.setImageUrl(getIntent().getStringExtra("url"));
    }
}
