package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenlero.campus.R;
import com.fenlero.campus.entity.Topic;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CenterUserTopicActivityTest extends CentreTest {

  @Test
  public void pullUpAppendsTheNextPageAndEveryRowOpensItsTopic() throws Exception {
    Map<String, Object> me = loggedIn("13530000701", "阿明");
    for (int i = 1; i <= 12; i++) {
      Map<String, Object> t = new LinkedHashMap<String, Object>();
      t.put("topic_id", "t" + id(me) + "-" + i);
      t.put("account_id", id(me));
      t.put("title", "帖子" + i);
      t.put("content", "内容" + i);
      t.put("create_time", String.valueOf(1433124000000L + i * 86400000L));
      server.store.topics.add(t);
    }
    Intent i = new Intent(RuntimeEnvironment.getApplication(), CenterUserTopicActivity.class).putExtra("accountId", id(me));
    CenterUserTopicActivity a = start(i, CenterUserTopicActivity.class);
    PullToRefreshListView pull = a.findViewById(R.id.listView);
    ListView list = pull.getRefreshableView();
    waitUntil(() -> count(list) == 10);
    assertEquals(View.VISIBLE, a.findViewById(R.id.ly_add).getVisibility());

    a.onPullUpToRefresh(pull);
    waitUntil(() -> count(list) == 12);
    list.performItemClick(null, 2, 2);
    assertEquals("t" + id(me) + "-12", ((Topic) waitForStarted().getSerializableExtra("topic")).getTopic_id());
    list.performItemClick(null, 13, 13);
    assertEquals("t" + id(me) + "-1", ((Topic) waitForStarted().getSerializableExtra("topic")).getTopic_id());
  }
}
