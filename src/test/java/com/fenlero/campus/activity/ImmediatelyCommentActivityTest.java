/*
 * Drives the order review screen against the stub campus server. Each test logs a fresh buyer in,
 * saves an order for product 105, fetches it back and opens the screen with that order as its
 * extra. A gallery pick is faked in four steps: a cursor is registered for a content Uri with the
 * resolver shadow, the chooser dialog is answered, and the pick result is fed back, after which
 * the screen uploads the file and reports by toast. The tests then check one of three things: the
 * review stored on the server, the picture grid's row count, or the failure toast when the upload
 * fails.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.MallMarkMan;
import com.fenlero.campus.secret.CampusEncoder;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import stubserver.CampusServer;

public class ImmediatelyCommentActivityTest extends AppTest {

  /** The gallery's answer for a picked picture: its file path. */
  private static class PickedPicture extends BaseCursor {
    /**
     * Returned whatever column is asked for; it is null for a document that has no file behind it.
     */
    private final String path;

    PickedPicture(String path) {
      this.path = path;
    }

    /**
     * Every column name maps to index 0, which is fine because getString ignores the index.
     */
    @Override
    public int getColumnIndex(String column) {
      return 0;
    }

    @Override
    public int getColumnIndexOrThrow(String column) {
      return 0;
    }

    @Override
    public boolean moveToFirst() {
      // Always reports a row, so a reader that checks moveToFirst goes on to read the path, even
      // when it is null.
      return true;
    }

    @Override
    public String getString(int column) {
      return path;
    }
  }

  /** The review screen for the buyer's order of 麻婆豆腐 (105). */
  private static ImmediatelyCommentActivity open(String tel) throws Exception {
    // The account id from the logged-in map signs the order requests below.
    String me = (String) loggedIn(tel, "食客").get("account_id");
    post(MALL + "saveOrder", "md5SaveOrder", CampusEncoder.encoder(me, "105", "0"));
    String orders = post(MALL + "getOrderList", "md5OrderList", CampusEncoder.encoder(me, "1"));
    // Element 0 of data is taken as the order, because a fresh buyer has only the order saved just
    // above.
    MallMarkMan order = new Gson().fromJson(
        JsonParser.parseString(orders).getAsJsonObject().getAsJsonArray("data").get(0), MallMarkMan.class);
    // The order goes in under the key MallMarkMan, the same key the order list screen uses when it
    // opens this screen.
    return start(new Intent(RuntimeEnvironment.getApplication(), ImmediatelyCommentActivity.class)
        .putExtra("MallMarkMan", order), ImmediatelyCommentActivity.class);
  }

  /** Picks from the gallery the picture the resolver answers this cursor for. */
  private static void pick(ImmediatelyCommentActivity a, BaseCursor picked) {
    // Any content Uri serves; the resolver shadow answers queries on it with the given cursor.
    Uri uri = Uri.parse("content://gallery.example/images/7");
    shadowOf(a.getContentResolver()).setCursor(uri, picked);
    click(a, R.id.btn_photo);
    // Item 0 of the photo dialog must start a gallery pick, as the ACTION_GET_CONTENT check
    // confirms.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
    // Returning the Uri as the result's data makes the screen query the resolver, which hands back
    // the cursor registered above.
    shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
  }

  @Test
  public void reviewWithTextStarsAndAPictureIsSaved() throws Exception {
    ImmediatelyCommentActivity a = open("13550000601");
    assertEquals("麻婆豆腐", ((TextView) a.findViewById(R.id.tv_commodity_name)).getText().toString());

    File picture = File.createTempFile("picked", ".png");
    // A real 8x8 PNG gives the upload a non-empty file; an empty file fails, as the last test
    // shows.
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
    pick(a, new PickedPicture(picture.getPath()));
    // The upload runs asynchronously, and its success toast is the only signal that it finished.
    waitUntil(() -> "1张图片上传成功".equals(ShadowToast.getTextOfLatestToast()));

    type(a, R.id.ed_input, "豆腐很嫩");
    ((RatingBar) a.findViewById(R.id.rb_environment)).setRating(4);
    ((RatingBar) a.findViewById(R.id.rb_taste)).setRating(5);
    ((RatingBar) a.findViewById(R.id.rb_serve)).setRating(5);
    // All three ratings and the text are set before sending.
    click(a, R.id.btn_send_publish);
    waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(a.isFinishing());
    // The review is read back from the server's comment list for product 105, proving that both
    // the text and an uploaded picture URL were stored.
    String reviews = post(MALL + "getBusinessComment", "md5GetBusinessComment", CampusEncoder.encoder("105", "1"));
    assertTrue(reviews.contains("豆腐很嫩"));
    assertTrue(reviews.contains("http://www.campus.example/upload/"));
  }

  @Test
  public void aPictureWithNoFilePathIsNotAdded() throws Exception {
    ImmediatelyCommentActivity a = open("13550000602");
    pick(a, new PickedPicture(null)); // a document the picker names but keeps no file for
    // The grid's adapter holds no entry, so the pick was dropped rather than added with a null
    // path.
    assertEquals(0, ((GridView) a.findViewById(R.id.gv_gridView)).getAdapter().getCount());
  }

  @Test
  public void anUploadAnsweredWithAPageOrARefusalFails() throws Exception {
    ImmediatelyCommentActivity a = open("13550000603");
    // The upload route is swapped for one that answers with an HTML page, and the old handler is
    // kept so finally can restore it for the second half and later tests.
    CampusServer.Route upload = server.route("/rs/uploadTopicImg", r -> "<html><body>请先登录校园网</body></html>");
    try {
      pick(a, new PickedPicture(File.createTempFile("picked", ".png").getPath()));
      waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      server.route("/rs/uploadTopicImg", upload);
    }
    // Clearing the toast makes the next wait need a new failure toast rather than match the first
    // one.
    ShadowToast.reset();
    pick(a, new PickedPicture(File.createTempFile("empty", ".png").getPath())); // the server takes no empty picture
    waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
  }
}
