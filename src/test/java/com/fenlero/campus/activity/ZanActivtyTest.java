/*
 * Checks the likers screen. A topic's like set is filled directly in the store, and opening the
 * screen with type 1 lists those accounts under the like title. A row opens that account's page,
 * and type 0 shows the dislike title.
 */
package com.fenlero.campus.activity;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.AppTest;
import com.fenlero.campus.R;

import stubserver.TopicRoutes;

public class ZanActivtyTest extends AppTest {

  @Test
  public void likersAreListedAndOpenTheirPages() throws Exception {
    Map<String, Object> me = loggedIn("13520000501", "看赞人");
    Map<String, Object> fan = server.store.addAccount("13520000502", "secret1", "点赞的人", "1");
    Map<String, Object> t = TopicRoutes.addTopic(server, (String) me.get("account_id"), "title", "被赞帖", "", 0, 0);
    // set returns the topic's entry in the likes collection, so adding the account id makes that
    // account a liker without any request through the app.
    server.store.set(server.store.likes, (String) t.get("topic_id")).add((String) fan.get("account_id"));
    ZanActivty a = start(new Intent().putExtra("topicid", (String) t.get("topic_id")).putExtra("type", 1), ZanActivty.class);
    assertEquals("点赞列表", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
    ListView list = (ListView) a.findViewById(R.id.listView_zan);
    waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    assertEquals("点赞的人",
        ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
    // Clicking a row passes its account id to CenterUserPageActivity2 as "accountId".
    list.performItemClick(list, 0, 0);
    Intent page = waitForStarted();
    assertEquals(CenterUserPageActivity2.class.getName(), page.getComponent().getClassName());
    assertEquals(fan.get("account_id"), page.getStringExtra("accountId"));
    ZanActivty dislikes = start(new Intent().putExtra("topicid", (String) t.get("topic_id")).putExtra("type", 0), ZanActivty.class);
    assertEquals("点衰列表", ((TextView) dislikes.findViewById(R.id.textView1)).getText().toString());
  }
}
