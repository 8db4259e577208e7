/*
 * Shows the about layout and opens a web page in a browser when the user lifts a finger on the
 * link image.
 */
package com.obvafen.AnimalFace;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class AboutActivity  extends BaseFragmentActivity implements View.OnTouchListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_easy_tiger);
        ImageView aboutImage = (ImageView) findViewById(R.id.about_link);
        aboutImage.setOnTouchListener(this);
	}

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Every touch is consumed, but only the finger-up event opens the page, so one tap starts one
    // browser intent.
    if (event.getAction() != MotionEvent.ACTION_UP)
      return true;
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse("http://studio.example/"));
    startActivity(i);
    return true;
  }

}
