// Part of the replacement backend (see CampusServer): the user centre: profiles, follows and blocks,
// rankings, campus-coin records, messages between users, notices, and the message poll.
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class CentreRoutes {

  private static final String[] PROFILE = { "name", "signature", "real_name", "birthday", "homeaddress",
      "lovestatus", "trends", "like", "degrees", "school", "dpment", "schoolyear", "classname", "mdschool",
      "dormitory", "gender" };

  static void register(final CampusServer s) {
    final Store st = s.store;
    final Map<String, String> remarks = new ConcurrentHashMap<String, String>(); // "me:other" -> remark name
    final List<Map<String, Object>> notes = new CopyOnWriteArrayList<Map<String, Object>>(); // messages left

    s.route("/campus/AccountEvent/getMessageNum", r -> {
      String me = r.md5("md5MessageNum")[0];
      Map<String, Object> a = st.account(me);
      if (a == null) return CampusServer.fail("账号不存在");
      int all = 0, unread = 0;
      for (Map<String, Object> n : notes) {
        if (me.equals(n.get("to"))) {
          all++;
          if (Integer.valueOf(0).equals(n.get("status"))) unread++;
        }
      }
      Map<String, Object> m = new LinkedHashMap<String, Object>();
      m.put("unreadNum", String.valueOf(unread));
      m.put("allNum", String.valueOf(all));
      m.put("balance", a.get("balance"));
      return CampusServer.ok(m);
    });

    s.route("/campus/AccountEvent/editAccountImg", r -> {
      Map<String, Object> a = st.account(r.md5("md5AccountImg")[0]);
      if (a == null || r.param("portrait") == null) return CampusServer.fail("头像修改失败");
      a.put("portrait", r.param("portrait"));
      return CampusServer.ok(null, "头像修改成功");
    });

    s.route("/campus/AccountEvent/getAccountById", r -> {
      String[] p = r.md5("md5AccountId");
      Map<String, Object> a = st.account(p[1]);
      if (a == null) return CampusServer.fail("用户不存在");
      Map<String, Object> m = new LinkedHashMap<String, Object>();
      m.put("background", str(a.get("background")));
      m.put("attention", st.set(st.follows, p[0]).contains(p[1]) ? "1" : "0");
      m.put("gender", str(a.get("gender")));
      m.put("address", str(a.get("homeaddress")));
      m.put("remarkname", str(remarks.get(p[0] + ":" + p[1])));
      m.put("signature", str(a.get("signature")));
      m.put("level", str(a.get("level")));
      m.put("portrait", str(a.get("portrait")));
      return CampusServer.ok(m);
    });

    // type "1" follows or unfollows, "0" blocks or unblocks: the app sends no on/off flag.
    // A relation id is "type:owner:other" (type as saveAttentionOrBlack's).
    s.route("/campus/TopicEvent/cancelAttentionOrBlack", r -> {
      String[] p = r.md5("md5RelationId")[0].split(":");
      if (p.length != 3 || !st.set("0".equals(p[0]) ? st.blocks : st.follows, p[1]).remove(p[2])) {
        return CampusServer.fail("关系不存在");
      }
      return CampusServer.ok(null, "取消成功");
    });

    s.route("/campus/AccountEvent/saveRemarkName", r -> {
      String[] p = r.md5("md5Remarkname");
      if (st.account(p[1]) == null) return CampusServer.fail("用户不存在");
      remarks.put(p[0] + ":" + p[1], str(r.param("remarkname")));
      return CampusServer.ok(null, "备注修改成功");
    });

    s.route("/campus/AccountEvent/getPersonDetail", r -> {
      Map<String, Object> a = st.account(r.md5("md5PersonDetail")[0]);
      if (a == null) return CampusServer.fail("用户不存在");
      Map<String, Object> m = new LinkedHashMap<String, Object>();
      for (String k : PROFILE) m.put(k, str(a.get(k)));
      return CampusServer.ok(m);
    });

    s.route("/campus/AccountEvent/editAccount", r -> {
      Map<String, Object> a = st.account(r.md5("mdAccount")[0]);
      if (a == null) return CampusServer.fail("账号不存在");
      for (String k : PROFILE) {
        if (r.param(k) != null) a.put(k, r.param(k));
      }
      return CampusServer.ok(null, "资料修改成功");
    });

    s.route("/campus/AccountEvent/getLevelRanking", r -> {
      String me = r.md5("md5LevelRanking")[0];
      if (st.account(me) == null) return CampusServer.fail("账号不存在");
      List<Map<String, Object>> friends = ranked(friendsOf(st, me), "level");
      Map<String, Object> m = new LinkedHashMap<String, Object>();
      m.put("friendranknum", String.valueOf(rank(friends, me)));
      m.put("friendnum", String.valueOf(friends.size()));
      m.put("allranknum", String.valueOf(rank(ranked(st.accounts, "level"), me)));
      return CampusServer.ok(m);
    });

    s.route("/campus/AccountEvent/getMyfriendRanking", r -> {
      String[] p = r.md5("md5Randking");
      List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> a : ranked(accounts(st, st.set(st.follows, p[0])), "level")) {
        Map<String, Object> m = person(a, "account_id", "name", "balance", "level", "levelName", "portrait");
        m.put("relation_id", "1:" + p[0] + ":" + a.get("account_id"));
        rows.add(m);
      }
      return page(rows, p[1]);
    });

    s.route("/campus/AccountEvent/getBlackPerson", r -> {
      String[] p = r.md5("md5BlackPerson");
      List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> a : accounts(st, st.set(st.blocks, p[0]))) {
        Map<String, Object> m = person(a, "name", "level", "portrait");
        m.put("relation_id", "0:" + p[0] + ":" + a.get("account_id"));
        m.put("balance", money(a.get("balance")));
        rows.add(m);
      }
      return page(rows, p[1]);
    });

    // Campus coins (balance) and money saved in the mall (an account's "saved", which orders add to).
    for (final String[] k : new String[][] { { "getBalanceRanking", "md5BalanceRanking", "balance" },
        { "getSavemoneyRanking", "md5SavemoneyRanking", "saved" } }) {
      s.route("/campus/AccountEvent/" + k[0], r -> {
        String[] p = r.md5(k[1]);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : ranked("1".equals(p[2]) ? friendsOf(st, p[0]) : st.accounts, k[2])) {
          Map<String, Object> m = person(a, "account_id", "name", "level", "portrait");
          m.put("balance", money(a.get(k[2])));
          rows.add(m);
        }
        return page(rows, p[1]);
      });
    }

    s.route("/campus/AccountEvent/getCampusCurrencyList", r -> {
      String[] p = r.md5("md5CampusCurrency");
      List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> c : st.coins) {
        if (p[0].equals(c.get("account_id")) && p[1].equals(c.get("status"))) {
          rows.add(0, person(c, "description", "amount", "pay_time"));
        }
      }
      return page(rows, p[2]);
    });

    s.route("/campus/TopicEvent/getPersonTopic", r -> {
      String[] p = r.md5("md5GetPersonTopic");
      Map<String, Object> a = st.account(p[0]);
      List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> t : st.topics) {
        if (a != null && p[0].equals(str(t.get("account_id")))) rows.add(0, personTopic(st, a, t));
      }
      return page(rows, p[1]);
    });

    s.route("/campus/AccountEvent/saveMessage", r -> {
      String[] p = r.md5("md5SaveMessage");
      if (st.account(p[1]) == null) return CampusServer.fail("用户不存在");
      if (str(r.param("content")).isEmpty()) return CampusServer.fail("请输入内容");
      Map<String, Object> n = new LinkedHashMap<String, Object>();
      n.put("message_id", s.nextId());
      n.put("from", p[0]);
      n.put("to", p[1]);
      n.put("content", r.param("content"));
      n.put("create_time", Store.minute());
      n.put("status", 0);
      notes.add(n);
      return CampusServer.ok(null, "留言成功");
    });

    // type 2: messages left for me (status 0 = unread); type 1: messages I left.
    s.route("/campus/AccountEvent/getAllMessage", r -> {
      String[] p = r.md5("md5GetAllMessage");
      boolean received = "2".equals(p[2]);
      List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> n : notes) {
        if (!p[0].equals(n.get(received ? "to" : "from"))) continue;
        Map<String, Object> other = st.account((String) n.get(received ? "from" : "to"));
        Map<String, Object> m = person(n, "message_id", "content", "create_time", "status");
        m.put("account_id", other.get("account_id"));
        m.put("name", other.get("name"));
        m.put("portrait", str(other.get("portrait")));
        rows.add(0, m);
      }
      return page(rows, p[1]);
    });

    s.route("/campus/AccountEvent/editMessageStatus", r -> {
      String[] p = r.md5("md5MessageStatus");
      Map<String, Object> n = note(notes, p[1]);
      if (n == null) return CampusServer.fail("消息不存在");
      if (p[0].equals(n.get("to"))) n.put("status", 1);
      return CampusServer.ok(null);
    });

    s.route("/campus/AccountEvent/deletMessage", r -> {
      Map<String, Object> n = note(notes, r.md5("md5deletMessage")[0]);
      if (n == null || !notes.remove(n)) return CampusServer.fail("消息不存在");
      return CampusServer.ok(null, "删除成功");
    });

    s.route("/campus/TopicEvent/getUserInformationList", r -> {
      String me = r.md5("md5getUserInformationList")[0];
      List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> m : st.messages) {
        if (me.equals(m.get("to"))) {
          rows.add(0, person(m, "infor_id", "category", "json", "account_id", "name", "portrait", "content",
              "create_time"));
        }
      }
      return CampusServer.ok(rows);
    });

    s.route("/campus/TopicEvent/deleteInformation", r -> {
      String id = r.md5("md5deleteInformation")[0];
      for (Map<String, Object> m : st.messages) {
        if (id.equals(m.get("infor_id"))) {
          st.messages.remove(m);
          return CampusServer.ok(null);
        }
      }
      return CampusServer.fail("通知不存在");
    });

    // The message poll: held up to 20 s for the account's next message; a login of the same account
    // meanwhile (AccountRoutes renews its "session") tells the waiting poll "CANCEL".
    s.route("/msg/waitMsg", r -> {
      String id = str(r.param("userId")).replaceFirst("^x", "");
      Map<String, Object> a = st.account(id);
      Object session = a == null ? null : a.get("session");
      s.log("waitMsg waiting for " + id);
      long end = System.currentTimeMillis() + 20000;
      while (System.currentTimeMillis() < end) {
        Map<String, Object> m = st.mailbox(id).poll(200, TimeUnit.MILLISECONDS);
        if (m != null) return m;
        if (a != null && !Objects.equals(session, a.get("session"))) return poll("CANCEL");
      }
      return poll("0");
    });
  }

  private static Map<String, Object> poll(String category) {
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    m.put("category", category);
    if (!category.equals("CANCEL")) {
      m.put("data", "");
      m.put("json", "");
    }
    return m;
  }

  private static Map<String, Object> note(List<Map<String, Object>> notes, String id) {
    for (Map<String, Object> n : notes) {
      if (String.valueOf(n.get("message_id")).equals(id)) return n;
    }
    return null;
  }

  private static Map<String, Object> personTopic(Store st, Map<String, Object> a, Map<String, Object> t) {
    Map<String, Object> m = person(t, "topic_id", "account_id", "title", "content", "imgs");
    String id = str(t.get("topic_id"));
    m.put("name", a.get("name"));
    m.put("portrait", str(a.get("portrait")));
    List<String> images = new ArrayList<String>();
    if (t.get("imageArray") instanceof List) {
      for (Object o : (List<?>) t.get("imageArray")) images.add(String.valueOf(o));
    } else {
      for (String i : str(t.get("imgs")).split(";")) {
        if (!i.isEmpty()) images.add(i);
      }
    }
    m.put("imageArray", images);
    Date when = new Date();
    try {
      when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(t.get("createDate")));
    } catch (java.text.ParseException e) {
      // a topic without a time shows as today's
    }
    m.put("createDate", t.get("createDate"));
    m.put("day", new SimpleDateFormat("dd").format(when));
    m.put("month", new SimpleDateFormat("M月").format(when));
    m.put("level", str(a.get("level")));
    int comments = 0;
    for (Map<String, Object> c : st.comments) {
      if (id.equals(str(c.get("parent_id")))) comments++;
    }
    m.put("goodNum", String.valueOf(st.set(st.likes, id).size()));
    m.put("badNum", t.get("badNum") == null ? "0" : str(t.get("badNum")));
    m.put("commentNum", String.valueOf(comments));
    return m;
  }

  /** Me and the accounts I follow. */
  private static List<Map<String, Object>> friendsOf(Store st, String me) {
    List<Map<String, Object>> list = accounts(st, st.set(st.follows, me));
    if (st.account(me) != null) list.add(st.account(me));
    return list;
  }

  private static List<Map<String, Object>> accounts(Store st, java.util.Set<String> ids) {
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    for (String id : ids) {
      if (st.account(id) != null) list.add(st.account(id));
    }
    return list;
  }

  /** Highest first by the key, then by balance. */
  private static List<Map<String, Object>> ranked(List<Map<String, Object>> list, final String key) {
    List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(list);
    Collections.sort(sorted, new Comparator<Map<String, Object>>() {
      public int compare(Map<String, Object> a, Map<String, Object> b) {
        int c = Double.compare(num(b.get(key)), num(a.get(key)));
        return c != 0 ? c : Double.compare(num(b.get("balance")), num(a.get("balance")));
      }
    });
    return sorted;
  }

  private static int rank(List<Map<String, Object>> sorted, String id) {
    for (int i = 0; i < sorted.size(); i++) {
      if (id.equals(sorted.get(i).get("account_id"))) return i + 1;
    }
    return 0;
  }

  /** A page of 10; past the last row the reply is a refusal with its message. */
  static <T> Object page(List<T> rows, String page) {
    int n = Integer.parseInt(page);
    List<T> p = Store.page(rows, n, 10);
    if (p.isEmpty() && n > 1) return CampusServer.fail("没有更多了");
    return CampusServer.ok(p);
  }

  private static Map<String, Object> person(Map<String, Object> from, String... keys) {
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    for (String k : keys) m.put(k, from.get(k));
    return m;
  }

  static double num(Object o) {
    return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : Double.parseDouble(o.toString());
  }

  private static String money(Object o) {
    return BigDecimal.valueOf(num(o)).stripTrailingZeros().toPlainString();
  }

  private static String str(Object o) {
    return o == null ? "" : String.valueOf(o);
  }
}
