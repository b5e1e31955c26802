/*
 * Checks the user-topics screen opened for one account id: twelve topics are seeded through the
 * stub server, the first load shows ten rows, a pull-up appends the last two, and clicking rows
 * starts the topic detail screen with the matching topic. The ids list keeps creation order, so
 * ids.get(11) is the newest topic.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenlero.campus.R;
import com.fenlero.campus.entity.Topic;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.TopicRoutes;

public class CenterUserTopicActivityTest extends CentreTest {

  @Test
  public void pullUpAppendsTheNextPageAndEveryRowOpensItsTopic() throws Exception {
    Map<String, Object> me = loggedIn("13530000701", "阿明");
    List<String> ids = new ArrayList<String>();
    for (int i = 1; i <= 12; i++) {
      ids.add((String) TopicRoutes.addTopic(server, id(me), "帖子" + i, "内容" + i, "", 0, 0).get("topic_id"));
    }
    Intent i = new Intent(RuntimeEnvironment.getApplication(), CenterUserTopicActivity.class).putExtra("accountId", id(me));
    CenterUserTopicActivity a = start(i, CenterUserTopicActivity.class);
    PullToRefreshListView pull = a.findViewById(R.id.listView);
    ListView list = pull.getRefreshableView();
    waitUntil(() -> count(list) == 10);
    assertEquals(View.VISIBLE, a.findViewById(R.id.ly_add).getVisibility());

    a.onPullUpToRefresh(pull);
    waitUntil(() -> count(list) == 12);
    // Rows are newest first and the first data row sits at position 2, so position 2 is the
    // twelfth topic and position 13 the first.
    list.performItemClick(null, 2, 2);
    Intent detail = waitForStarted();
    assertEquals(ids.get(11), ((Topic) detail.getSerializableExtra("topic")).getTopic_id());
    start(detail, TopicDetailActivity.class);
    list.performItemClick(null, 13, 13);
    assertEquals(ids.get(0), ((Topic) waitForStarted().getSerializableExtra("topic")).getTopic_id());
  }
}
