// Part of the replacement backend (see CampusServer): topics, their comments, likes and dislikes,
// follows and blocks from the feeds, pinning coins and their ranking, topic picture uploads, reports.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TopicRoutes {

  static final int PAGE_SIZE = 10;

  static void register(final CampusServer s) {
    final Store st = s.store;
    final Map<String, Set<String>> dislikes = new ConcurrentHashMap<String, Set<String>>();
    final List<Map<String, Object>> reports = new CopyOnWriteArrayList<Map<String, Object>>();

    s.route("/campus/TopicEvent/getAllTopic", r -> {
      String[] p = r.md5("md5GetTopic");
      List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> t : sorted(st)) {
        if (inCategory(t, p[2]) && matches(st, t, r.param("name")) && !st.set(st.blocks, p[0]).contains(t.get("account_id"))) {
          found.add(t);
        }
      }
      return page(s, st, found, p[0], Integer.parseInt(p[1]));
    });

    s.route("/campus/TopicEvent/getFrientTopic", r -> {
      String[] p = r.md5("md5GetFrientTopic");
      List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> t : sorted(st)) {
        String author = (String) t.get("account_id");
        boolean friend = "2".equals(p[3]) ? st.set(st.follows, author).contains(p[0])
            : st.set(st.follows, p[0]).contains(author);
        if (friend && inCategory(t, p[2]) && matches(st, t, r.param("name"))) found.add(t);
      }
      return page(s, st, found, p[0], Integer.parseInt(p[1]));
    });

    s.route("/campus/TopicEvent/getTopicComment", r -> {
      String[] p = r.md5("md5Comment");
      Map<String, Object> t = find(st.topics, p[1]);
      if (t == null) return CampusServer.fail("帖子已删除");
      Map<String, Object> v = view(st, t, p[0]);
      v.put("topiclist", comments(st, p[1]));
      return CampusServer.ok(v);
    });

    s.route("/campus/TopicEvent/saveComment", r -> {
      String[] p = r.md5("md5CommentTopic");
      Map<String, Object> a = st.account(p[0]);
      if (a == null) return CampusServer.fail("请先登录");
      if (find(st.topics, p[1]) == null) return CampusServer.fail("帖子已删除");
      String content = r.param("content");
      if (content == null || content.isEmpty()) return CampusServer.fail("请输入内容");
      addComment(s, p[1], p[0], content, r.param("at_account_id") == null ? "0" : r.param("at_account_id"));
      String author = String.valueOf(find(st.topics, p[1]).get("account_id"));
      tell(st, author, a, p[1], a.get("name") + "评论了你的帖子：" + content);
      if (!author.equals(r.param("at_account_id"))) {
        tell(st, r.param("at_account_id"), a, p[1], a.get("name") + "回复了你：" + content);
      }
      return CampusServer.ok(comments(st, p[1]), "评论成功");
    });

    s.route("/campus/TopicEvent/deleteTopic", r -> {
      String id = r.md5("md5Topic")[0];
      Map<String, Object> t = find(st.topics, id);
      Map<String, Object> c = find(st.comments, id);
      if (t == null && c == null) return CampusServer.fail("已删除");
      if (t != null) {
        st.topics.remove(t);
        for (Map<String, Object> x : st.comments) {
          if (id.equals(x.get("parent_id"))) st.comments.remove(x);
        }
      } else {
        st.comments.remove(c);
      }
      return CampusServer.ok(null, "删除成功");
    });

    s.route("/campus/TopicEvent/saveClick", r -> {
      String[] p = r.md5("md5Click");
      Map<String, Object> a = st.account(p[0]);
      Map<String, Object> t = find(st.topics, p[1]);
      if (t == null) t = find(st.comments, p[1]);
      if (a == null || t == null) return CampusServer.fail("帖子已删除");
      boolean good = "1".equals(p[2]);
      if (!st.set(good ? st.likes : dislikes, p[1]).add(p[0])) return CampusServer.fail("你已经评价过了");
      String key = good ? "goodNum" : "badNum";
      t.put(key, ((Number) t.get(key)).intValue() + 1);
      st.pay(a, 0.5, good ? "点赞" : "踩");
      if (good && find(st.topics, p[1]) != null) {
        tell(st, String.valueOf(t.get("account_id")), a, p[1], a.get("name") + "赞了你的帖子");
      }
      return CampusServer.ok("0.5", "操作成功");
    });

    s.route("/campus/TopicEvent/getTopicGoodList", r -> {
      String[] p = r.md5("md5getTopicGoodList");
      List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
      for (String id : st.set("0".equals(p.length > 1 ? p[1] : "1") ? dislikes : st.likes, p[0])) {
        Map<String, Object> a = st.account(id);
        if (a == null) continue;
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        u.put("account_id", id);
        u.put("name", a.get("name"));
        u.put("portrait", a.get("portrait"));
        users.add(u);
      }
      return CampusServer.ok(users);
    });

    s.route("/campus/TopicEvent/saveAttentionOrBlack", r -> {
      String[] p = r.md5("md5Attention");
      if (st.account(p[0]) == null || st.account(p[1]) == null) return CampusServer.fail("用户不存在");
      if (p[0].equals(p[1])) return CampusServer.fail("不能关注自己");
      boolean follow = "1".equals(p[2]);
      Set<String> set = st.set(follow ? st.follows : st.blocks, p[0]);
      boolean added = set.add(p[1]);
      if (!added) set.remove(p[1]);
      return CampusServer.ok(null,
          follow ? (added ? "关注成功" : "取消成功") : (added ? "拉黑成功" : "取消拉黑"));
    });

    s.route("/campus/TopicEvent/saveTopic", r -> {
      String[] p = r.md5("md5AddTopic");
      Map<String, Object> a = st.account(p[0]);
      if (a == null) return CampusServer.fail("请先登录");
      String content = r.param("content");
      if (content == null || content.isEmpty()) return CampusServer.fail("请输入内容");
      int coins = p[1].matches("\\d+") ? Integer.parseInt(p[1]) : 0;
      double balance = ((Number) a.get("balance")).doubleValue();
      if (coins > balance) return CampusServer.fail("校园币不足");
      st.pay(a, -coins, "帖子置顶");
      Map<String, Object> t = addTopic(s, p[0], r.param("title"), content, r.param("imgs") == null ? "" : r.param("imgs"),
          p[2].matches("\\d+") ? Integer.parseInt(p[2]) : 0, coins);
      return CampusServer.ok(t.get("topic_id"), "发表成功");
    });

    s.route("/campus/TopicEvent/getTopicRankingByPostion", r -> CampusServer.ok(ranking(st)));

    s.route("/campus/TopicEvent/getMyRanking", r -> {
      String me = r.md5("md5getMyRanking")[0];
      List<Map<String, Object>> all = ranking(st);
      int rank = all.size() + 1;
      for (int i = 0; i < all.size(); i++) {
        if (me.equals(all.get(i).get("account_id"))) rank = i + 1;
      }
      return CampusServer.ok(String.valueOf(rank));
    });

    s.route("/rs/uploadTopicImg", r -> {
      byte[] data = r.files.get("file");
      if (data == null || data.length == 0) return CampusServer.fail("没有收到图片");
      return CampusServer.ok(st.saveImage(data), "OK");
    });

    s.route("/campus/AccountEvent/saveDenounceInfo", r -> {
      String[] p = r.md5("md5DenounceInfo");
      if (p.length < 3 || st.account(p[1]) == null || p[2].isEmpty()) return CampusServer.fail("举报信息不完整");
      Map<String, Object> d = new LinkedHashMap<String, Object>();
      d.put("account_id", p[0]);
      d.put("target", p[1]);
      d.put("reason", p[2]);
      reports.add(d);
      s.log("report: " + d);
      return CampusServer.ok(null, "举报成功");
    });
  }

  /** Stores a new topic; imgs are its picture URLs joined by ';', coins what its author spent pinning it. */
  public static Map<String, Object> addTopic(CampusServer s, String accountId, String title, String content, String imgs,
      int category, int coins) {
    Map<String, Object> t = new LinkedHashMap<String, Object>();
    t.put("topic_id", String.valueOf(s.nextId()));
    t.put("account_id", accountId);
    t.put("title", title);
    t.put("content", content);
    t.put("imgs", imgs);
    t.put("category", category);
    t.put("position", coins);
    t.put("createDate", now());
    t.put("goodNum", 0);
    t.put("badNum", 0);
    s.store.topics.add(t);
    return t;
  }

  /** Stores a comment; its own id is its "topic_id", the topic it belongs to its "parent_id". */
  public static Map<String, Object> addComment(CampusServer s, String topicId, String accountId, String content,
      String atAccountId) {
    Map<String, Object> c = new LinkedHashMap<String, Object>();
    c.put("topic_id", String.valueOf(s.nextId()));
    c.put("parent_id", topicId);
    c.put("account_id", accountId);
    c.put("content", content);
    c.put("create_time", now());
    c.put("at_account_id", atAccountId);
    c.put("goodNum", 0);
    c.put("badNum", 0);
    s.store.comments.add(c);
    return c;
  }

  static String now() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }

  static Map<String, Object> find(List<Map<String, Object>> list, String id) {
    for (Map<String, Object> x : list) {
      if (x.get("topic_id").equals(id)) return x;
    }
    return null;
  }

  /** Pinned topics first (most coins first), then the newest. */
  static List<Map<String, Object>> sorted(Store st) {
    List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(st.topics);
    all.sort((a, b) -> {
      int c = Integer.compare(((Number) b.get("position")).intValue(), ((Number) a.get("position")).intValue());
      return c != 0 ? c : Integer.compare(Integer.parseInt((String) b.get("topic_id")),
          Integer.parseInt((String) a.get("topic_id")));
    });
    return all;
  }

  /** Category 0 is every topic. */
  static boolean inCategory(Map<String, Object> t, String category) {
    return "0".equals(category) || String.valueOf(t.get("category")).equals(category);
  }

  /** A keyword matches the content or the author's name. */
  static boolean matches(Store st, Map<String, Object> t, String key) {
    if (key == null || key.isEmpty()) return true;
    Map<String, Object> a = st.account((String) t.get("account_id"));
    return ((String) t.get("content")).contains(key) || (a != null && String.valueOf(a.get("name")).contains(key));
  }

  static Object page(CampusServer s, Store st, List<Map<String, Object>> found, String viewer, int page) {
    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    for (Map<String, Object> t : Store.page(found, page, PAGE_SIZE)) rows.add(view(st, t, viewer));
    if (rows.isEmpty()) return CampusServer.fail(page > 1 ? "没有更多帖子了" : "暂无帖子");
    return CampusServer.ok(rows);
  }

  /** A topic as the app's Topic reads it, for the given viewer. */
  public static Map<String, Object> view(Store st, Map<String, Object> t, String viewer) {
    Map<String, Object> a = st.account((String) t.get("account_id"));
    Map<String, Object> v = new LinkedHashMap<String, Object>();
    List<String> images = new ArrayList<String>();
    for (String img : ((String) t.get("imgs")).split(";")) {
      if (!img.isEmpty()) images.add(img);
    }
    v.put("topic_id", t.get("topic_id"));
    v.put("account_id", t.get("account_id"));
    v.put("name", a == null ? "" : a.get("name"));
    v.put("portrait", a == null ? "" : a.get("portrait"));
    v.put("level", a == null ? 0 : a.get("level"));
    v.put("titlename", a == null ? "" : a.get("levelName"));
    v.put("accountcategory", a == null ? 0 : a.get("accountcategory"));
    v.put("title", t.get("title"));
    v.put("content", t.get("content"));
    v.put("createDate", t.get("createDate"));
    v.put("imageArray", images);
    v.put("bigimgs", images);
    v.put("goodNum", t.get("goodNum"));
    v.put("badNum", t.get("badNum"));
    int count = 0;
    for (Map<String, Object> c : st.comments) {
      if (t.get("topic_id").equals(c.get("parent_id"))) count++;
    }
    v.put("commentNum", count);
    v.put("isok", st.set(st.follows, viewer).contains(t.get("account_id")) ? "1" : "0");
    return v;
  }

  /** The comments of a topic, oldest first, as the app's TopicComment reads them. */
  static List<Map<String, Object>> comments(Store st, String topicId) {
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    for (Map<String, Object> c : st.comments) {
      if (!topicId.equals(c.get("parent_id"))) continue;
      Map<String, Object> a = st.account((String) c.get("account_id"));
      Map<String, Object> at = st.account((String) c.get("at_account_id"));
      Map<String, Object> v = new LinkedHashMap<String, Object>();
      v.put("topic_id", c.get("topic_id"));
      v.put("account_id", c.get("account_id"));
      v.put("name", a == null ? "" : a.get("name"));
      v.put("portrait", a == null ? "" : a.get("portrait"));
      v.put("content", c.get("content"));
      v.put("create_time", c.get("create_time"));
      v.put("at_account_id", c.get("at_account_id"));
      v.put("at_name", at == null ? "" : at.get("name"));
      v.put("goodNum", String.valueOf(c.get("goodNum")));
      v.put("badNum", String.valueOf(c.get("badNum")));
      v.put("type", at == null ? "1" : "2");
      list.add(v);
    }
    return list;
  }

  /** Accounts by the coins they spent pinning topics, most first. */
  static List<Map<String, Object>> ranking(Store st) {
    Map<String, Integer> spent = new LinkedHashMap<String, Integer>();
    for (Map<String, Object> t : st.topics) {
      int coins = ((Number) t.get("position")).intValue();
      if (coins > 0) spent.merge((String) t.get("account_id"), coins, Integer::sum);
    }
    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    for (Map.Entry<String, Integer> e : spent.entrySet()) {
      Map<String, Object> a = st.account(e.getKey());
      if (a == null) continue;
      Map<String, Object> v = new LinkedHashMap<String, Object>();
      v.put("account_id", e.getKey());
      v.put("name", a.get("name"));
      v.put("portrait", a.get("portrait"));
      v.put("position", String.valueOf(e.getValue()));
      v.put("level", a.get("level"));
      rows.add(v);
    }
    rows.sort((x, y) -> Integer.compare(Integer.parseInt((String) y.get("position")),
        Integer.parseInt((String) x.get("position"))));
    return rows;
  }

  /** Tells an account what another one did to its topic: its messages list and its message poll. */
  private static void tell(Store st, String to, Map<String, Object> from, String topicId, String content) {
    if (st.account(to) == null || to.equals(from.get("account_id"))) return;
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    m.put("category", "1");
    m.put("json", topicId);
    m.put("account_id", from.get("account_id"));
    m.put("name", from.get("name"));
    m.put("portrait", from.get("portrait"));
    m.put("content", content);
    st.notify(to, m);
  }
}
