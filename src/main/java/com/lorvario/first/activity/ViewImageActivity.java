/*
 * Decodes the image file named in the intent down to at most 1024×1024 pixels, shows it, and
 * closes on a tap.
 */
package com.lorvario.first.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.R;
import com.lorvario.first.Utils.SimpleImageUtil;

/**
 * Shows a chat picture full screen; a tap closes it.
 */
public class ViewImageActivity extends BaseActivity {
	public static final String PARAM_IMAGE_FILE = "param.image.file";
	private static final int MAX_PIXELS = 1024 * 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);
		ImageView image = (ImageView) findViewById(R.id.imageViewPicture);
		// -1 leaves the shorter side unbounded; a file that can't be decoded gives null, which
		// leaves the ImageView empty.
		image.setImageBitmap(SimpleImageUtil.tryGetBitmap(getIntent().getStringExtra(PARAM_IMAGE_FILE), -1, MAX_PIXELS));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
