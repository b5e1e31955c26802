/*
 * Opens the picture viewer with an image URL through its own intent factory, waits for the image
 * view to get a drawable, and checks that the left button finishes the screen.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.widget.ImageView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;

public class ImageDisplayActivityTest extends AppTest {

  @Test
  public void showsThePictureAndGoesBack() throws Exception {
    ImageDisplayActivity a = start(ImageDisplayActivity.getExtraIntent(RuntimeEnvironment.getApplication(),
        "http://img.campusmall.example/mall/p101-a.png"), ImageDisplayActivity.class);
    ImageView image = a.findViewById(R.id.image);
    waitUntil(() -> image.getDrawable() != null);
    click(a, R.id.btn_left);
    assertTrue(a.isFinishing());
  }
}
