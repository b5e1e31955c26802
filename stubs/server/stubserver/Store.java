// Part of the replacement backend (see CampusServer): the in-memory store that the routes share.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

public class Store {

  private final CampusServer server;

  /** Accounts, as the app's UserAccount reads them, plus "openid" for third-party ones and "accountcategory". */
  public final List<Map<String, Object>> accounts = new CopyOnWriteArrayList<Map<String, Object>>();
  /** Phone number -> the last SMS code sent to it (there is no SMS gateway: it is logged). */
  public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
  /** Stored uploads, by file name, served back as images. */
  public final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
  /** Account id -> ids of the accounts it follows / has blocked. */
  public final Map<String, Set<String>> follows = new ConcurrentHashMap<String, Set<String>>();
  public final Map<String, Set<String>> blocks = new ConcurrentHashMap<String, Set<String>>();
  /** Topics and their comments, as the app's Topic and TopicComment read them. */
  public final List<Map<String, Object>> topics = new CopyOnWriteArrayList<Map<String, Object>>();
  public final List<Map<String, Object>> comments = new CopyOnWriteArrayList<Map<String, Object>>();
  /** Topic id -> ids of the accounts that liked it. */
  public final Map<String, Set<String>> likes = new ConcurrentHashMap<String, Set<String>>();
  /** The messages each account has received, newest last. */
  public final List<Map<String, Object>> messages = new CopyOnWriteArrayList<Map<String, Object>>();
  /** Campus-coin records: account_id, status ("1" spent, "2" earned), amount, description, pay_time. */
  public final List<Map<String, Object>> coins = new CopyOnWriteArrayList<Map<String, Object>>();
  /** Account id -> what its message poll (/msg/waitMsg) is to be told next. */
  private final Map<String, BlockingQueue<Map<String, Object>>> mailboxes =
      new ConcurrentHashMap<String, BlockingQueue<Map<String, Object>>>();

  Store(CampusServer server) {
    this.server = server;
    for (com.google.gson.JsonElement e : server.seed.getAsJsonArray("accounts")) {
      com.google.gson.JsonObject a = e.getAsJsonObject();
      addAccount(a.get("tel").getAsString(), a.get("pwd").getAsString(), a.get("name").getAsString(),
          a.get("gender").getAsString()).put("accountcategory", a.get("accountcategory").getAsInt());
    }
  }

  public Map<String, Object> account(String id) {
    for (Map<String, Object> a : accounts) {
      if (String.valueOf(a.get("account_id")).equals(id)) return a;
    }
    return null;
  }

  public Map<String, Object> accountByTel(String tel) {
    for (Map<String, Object> a : accounts) {
      if (tel != null && tel.equals(a.get("tel"))) return a;
    }
    return null;
  }

  public Map<String, Object> addAccount(String tel, String pwd, String name, String gender) {
    Map<String, Object> a = new LinkedHashMap<String, Object>();
    a.put("account_id", String.valueOf(server.nextId()));
    a.put("name", name);
    a.put("pwd", pwd);
    a.put("tel", tel);
    a.put("gender", gender);
    a.put("balance", 100.0);
    a.put("level", 1);
    a.put("levelName", "新生");
    a.put("portrait", "");
    a.put("relation_id", "");
    a.put("accountcategory", 0); // 1: an official account
    accounts.add(a);
    return a;
  }

  public Set<String> set(Map<String, Set<String>> map, String key) {
    Set<String> s = map.get(key);
    if (s == null) {
      s = new CopyOnWriteArraySet<String>();
      Set<String> old = ((ConcurrentHashMap<String, Set<String>>) map).putIfAbsent(key, s);
      if (old != null) s = old;
    }
    return s;
  }

  public BlockingQueue<Map<String, Object>> mailbox(String accountId) {
    BlockingQueue<Map<String, Object>> q = mailboxes.get(accountId);
    if (q == null) {
      q = new LinkedBlockingQueue<Map<String, Object>>();
      BlockingQueue<Map<String, Object>> old =
          ((ConcurrentHashMap<String, BlockingQueue<Map<String, Object>>>) mailboxes).putIfAbsent(accountId, q);
      if (old != null) q = old;
    }
    return q;
  }

  /**
   * Gives an account a notice for its "我的消息" list (category "1", json = topic id, content, and
   * account_id, name, portrait of who did it) and tells its message poll "topicId:infor_id".
   */
  public void notify(String toAccountId, Map<String, Object> message) {
    Map<String, Object> m = new LinkedHashMap<String, Object>(message);
    m.put("infor_id", String.valueOf(server.nextId()));
    m.put("to", toAccountId);
    m.put("create_time", minute());
    messages.add(m);
    Map<String, Object> poll = new LinkedHashMap<String, Object>();
    poll.put("category", m.get("category"));
    poll.put("data", m.get("content"));
    poll.put("json", m.get("json") + ":" + m.get("infor_id"));
    mailbox(toAccountId).offer(poll);
  }

  /** Changes an account's campus coins and keeps the record the history lists (status 1 spent, 2 earned). */
  public void pay(Map<String, Object> account, double amount, String description) {
    account.put("balance", ((Number) account.get("balance")).doubleValue() + amount);
    if (amount == 0) return;
    Map<String, Object> c = new LinkedHashMap<String, Object>();
    c.put("account_id", account.get("account_id"));
    c.put("status", amount < 0 ? "1" : "2");
    c.put("amount", new java.math.BigDecimal(Math.abs(amount)).stripTrailingZeros().toPlainString());
    c.put("description", description);
    c.put("pay_time", minute());
    coins.add(c);
  }

  /** Stores an image and returns the URL the app fetches it back from. */
  public String saveImage(byte[] data) {
    String name = server.nextId() + ".png";
    images.put(name, data);
    return "http://www.campus.example/upload/" + name;
  }

  public static <T> List<T> page(List<T> all, int page, int size) {
    int from = Math.max(0, (page - 1) * size);
    return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
  }

  /** The time now to the minute, as messages, coin records and notes carry it. */
  static String minute() {
    return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
  }
}
