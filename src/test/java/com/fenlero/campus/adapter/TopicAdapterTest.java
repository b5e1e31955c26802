/*
 * Checks that TopicAdapter resets the account-category badge when a row view is reused for a topic
 * of another category.
 */
package com.fenlero.campus.adapter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ListView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.utils.JsonUtils;

import stubserver.TopicRoutes;

public class TopicAdapterTest extends AppTest {

  /** A topic by a new account of this category, as the feed gets it. */
  private static Topic topic(String tel, int category) {
    // The category is put on the account map after the account is created, so the topic view built
    // below carries it.
    Map<String, Object> author = server.store.addAccount(tel, "secret1", "作者" + category, "1");
    author.put("accountcategory", category);
    Map<String, Object> t = TopicRoutes.addTopic(server, (String) author.get("account_id"), "title", "帖" + category, "", 0, 0);
    // The view for viewer "" goes through Gson and JsonUtils, giving the same Topic the feed would
    // parse.
    return JsonUtils.getObject(server.gson.toJson(TopicRoutes.view(server.store, t, "")), Topic.class);
  }

  @Test
  public void aRecycledRowShowsOnlyItsOwnBadge() throws Exception {
    List<Topic> topics = new ArrayList<Topic>();
    topics.add(topic("13520000401", 3));
    topics.add(topic("13520000402", 1));
    TopicAdapter adapter = new TopicAdapter(RuntimeEnvironment.getApplication(), topics);
    ListView parent = new ListView(RuntimeEnvironment.getApplication());
    View row = adapter.getView(0, null, parent);
    assertNotNull(row.findViewById(R.id.tv_flag).getBackground());

    // Reusing the category 3 row for a category 1 topic must clear the badge background instead of
    // keeping the earlier one.
    adapter.getView(1, row, parent);
    assertNull(row.findViewById(R.id.tv_flag).getBackground());
  }
}
