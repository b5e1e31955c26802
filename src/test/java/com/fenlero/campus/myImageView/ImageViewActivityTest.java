/*
 * Checks the full-screen picture viewer. Swiping to a page and saving from its long-press menu
 * writes that page's picture to DCIM/XiaoYiX, and a save that cannot be written reports failure
 * and closes its dialog. NATIVE graphics mode makes the saved file a real image, so ImageIO can
 * read a pixel back.
 */
package com.fenlero.campus.myImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewActivityTest extends AppTest {

  private static final String IMG = "http://img.campusmall.example/mall/";

  /** The page whose counter reads the given text. */
  private static View page(ViewPager pager, String count) {
    // Pages are matched by their counter text, such as "2-3" for the second of three, not by child
    // index.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View v = pager.getChildAt(i);
      if (count.equals(((TextView) v.findViewById(R.id.textView_count)).getText().toString())) return v;
    }
    // No attached page shows that counter.
    throw new AssertionError("no page " + count);
  }

  /** Long-presses the page and chooses save in its menu. */
  private static void save(View page) {
    page.findViewById(R.id.imageView).performLongClick();
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.btn_pick_photo).performClick();
  }

  /** The colour the server draws for an image path, as the saved RGB_565 file keeps it (top bits). */
  private static int expected(String path) {
    // Masking with 0x7f7f7f clears the top bit of each channel and OR-ing 0x404040 sets the next
    // bit, so each channel lands between 0x40 and 0x7f before the 565 mask is applied.
    return ((path.hashCode() & 0x7f7f7f) | 0x404040) & 0xf8fcf8;
  }

  @Test
  public void swipeThenSaveKeepsThePictureShown() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
        .putExtra("data", new String[] {IMG + "p101-a.png", IMG + "p104-a.png", IMG + "p108-a.png"});
    ImageViewActivity a = start(intent, ImageViewActivity.class);
    ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    // Idling the main looper lets the pager settle on page 1 before its page is looked up.
    pager.setCurrentItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, pager.getCurrentItem());

    save(page(pager, "2-3"));
    waitUntil(() -> "图片已经保存在/DCIM/XiaoYiX/".equals(ShadowToast.getTextOfLatestToast()));
    File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/XiaoYiX").listFiles();
    // Exactly one file is written, and its first pixel matches the colour for the second path, so
    // the save used the picture swiped to and not the first one.
    assertEquals(1, saved.length);
    assertEquals(expected("/mall/p104-a.png"), ImageIO.read(saved[0]).getRGB(0, 0) & 0xf8fcf8);
  }

  @Test
  public void aSaveThatCannotBeWrittenSaysSoAndClosesItsDialog() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/XiaoYiX");
    dir.getParentFile().mkdirs();
    dir.createNewFile(); // a file where the folder goes: the picture can't be written
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
        .putExtra("data", new String[] {IMG + "p101-a.png"});
    ImageViewActivity a = start(intent, ImageViewActivity.class);
    save(page((ViewPager) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0), "1-1"));
    waitUntil(() -> "图片保存失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
    // The latest dialog must be closed once the failure is reported.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }
}
