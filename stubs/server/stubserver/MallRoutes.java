// Part of the replacement backend (see CampusServer): the mall's shops, goods, reviews, carts and orders.
package stubserver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import stubserver.CampusServer.Raw;

public class MallRoutes {

  static final int PAGE = 6;

  static void register(final CampusServer s) {
    JsonObject mall = s.seed.getAsJsonObject("mall");
    Type rows = new TypeToken<List<Map<String, Object>>>() {}.getType();
    final List<String> categories = s.gson.fromJson(mall.get("categories"), new TypeToken<List<String>>() {}.getType());
    final List<Map<String, Object>> shops = s.gson.fromJson(mall.get("shops"), rows);
    final List<Map<String, Object>> products = s.gson.fromJson(mall.get("products"), rows);
    final List<Map<String, Object>> reviews =
        new CopyOnWriteArrayList<Map<String, Object>>((List<Map<String, Object>>) s.gson.fromJson(mall.get("reviews"), rows));
    // Account id -> its cart rows / its orders, newest first.
    final Map<String, List<Map<String, Object>>> carts = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    final Map<String, List<Map<String, Object>>> orders = new ConcurrentHashMap<String, List<Map<String, Object>>>();

    s.route("/campus/BusinessEvent/getAllBusiness", r -> {
      final String[] a = r.md5("md5GetAllBusiness");
      List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> shop : inCategory(shops, categories, a[2])) {
        Map<String, Object> row = new LinkedHashMap<String, Object>(shop);
        row.put("distance", a[0].isEmpty() || a[1].isEmpty() ? null : distance(a[0], a[1], shop));
        list.add(row);
      }
      if (!a[0].isEmpty() && !a[1].isEmpty()) {
        list.sort(Comparator.comparingLong(m -> (Long) m.get("distance")));
      }
      return shopPage(list, a[3]);
    });
    s.route("/campus/BusinessEvent/getRecommendList", r -> {
      String[] a = r.md5("md5RecommendList");
      List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> shop : inCategory(shops, categories, a[0])) {
        if (Boolean.TRUE.equals(shop.get("recommend"))) list.add(shop);
      }
      return shopPage(list, a[1]);
    });
    s.route("/campus/BusinessEvent/getBestBusiness", r -> {
      String[] a = r.md5("md5BestBusiness");
      List<Map<String, Object>> list = inCategory(shops, categories, a[0]);
      list.sort(Comparator.comparingDouble(m -> -(Double) m.get("score")));
      return shopPage(list, a[1]);
    });
    s.route("/campus/BusinessEvent/getBiggestDiscount", r -> {
      String[] a = r.md5("md5BiggestDiscount");
      List<Map<String, Object>> list = inCategory(shops, categories, a[0]);
      list.sort(Comparator.comparingDouble(m -> (Double) m.get("discount")));
      return shopPage(list, a[1]);
    });
    s.route("/campus/BusinessEvent/getBusinessDetail", r -> {
      Map<String, Object> shop = find(shops, "business_id", r.md5("md5GetBusinessDetail")[0]);
      return shop == null ? CampusServer.fail("商家不存在") : CampusServer.ok(Collections.singletonList(shop));
    });
    s.route("/campus/BusinessEvent/getBusinessProduct", r -> {
      String id = r.md5("md5GetBusinessProduct")[0];
      List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> p : products) {
        if (id.equals(p.get("business_id"))) list.add(p);
      }
      return CampusServer.ok(list);
    });
    s.route("/campus/BusinessEvent/getRecommendHome", r -> {
      List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> p : products) {
        if (Boolean.TRUE.equals(p.get("recommend"))) list.add(p);
      }
      List<Map<String, Object>> page = Store.page(list, Integer.parseInt(r.md5("md5RecommendHome")[0]), PAGE);
      return page.isEmpty() ? CampusServer.fail("无数据") : CampusServer.ok(page);
    });
    s.route("/campus/BusinessEvent/getProductDetail", r -> {
      Map<String, Object> p = find(products, "product_id", r.md5("md5GetProductDetail")[0]);
      return p == null ? CampusServer.fail("商品不存在") : CampusServer.ok(Collections.singletonList(p));
    });
    s.route("/campus/BusinessEvent/getBusinessComment", r -> {
      String[] a = r.md5("md5GetBusinessComment");
      List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
      for (Map<String, Object> c : reviews) {
        if (a[0].equals(c.get("product_id"))) list.add(c);
      }
      return list.isEmpty() ? CampusServer.fail("暂无评论") : CampusServer.ok(Store.page(list, Integer.parseInt(a[1]), PAGE));
    });
    s.route("/campus/BusinessEvent/saveBusinessComment", r -> {
      String[] a = r.md5("md5Comment");
      Map<String, Object> account = s.store.account(a[0]);
      if (account == null || find(products, "product_id", a[1]) == null) return CampusServer.fail("评论失败");
      Map<String, Object> c = new LinkedHashMap<String, Object>();
      c.put("product_id", a[1]);
      c.put("name", account.get("name"));
      c.put("portrait", account.get("portrait"));
      c.put("create_time", TopicRoutes.now());
      c.put("content", r.param("content"));
      c.put("images", r.param("images"));
      c.put("serve", r.param("serve"));
      c.put("taste", r.param("taste"));
      c.put("environment", r.param("environment"));
      reviews.add(0, c);
      return CampusServer.ok(null, "评论成功");
    });

    s.route("/campus/BusinessEvent/joinShopping", r -> {
      String[] a = r.md5("md5GetShppping");
      Map<String, Object> p = find(products, "product_id", a[1]);
      if (s.store.account(a[0]) == null || p == null) return CampusServer.fail("加入购物车失败");
      Map<String, Object> row = new LinkedHashMap<String, Object>(p);
      row.put("op_id", String.valueOf(s.nextId()));
      list(carts, a[0]).add(0, row);
      return CampusServer.ok(null, "加入购物车成功");
    });
    s.route("/campus/BusinessEvent/getShoppingList", r -> {
      String[] a = r.md5("md5GetShoppingList");
      return CampusServer.ok(Store.page(list(carts, a[0]), Integer.parseInt(a[1]), PAGE));
    });
    s.route("/campus/BusinessEvent/delOrderProduct", r -> {
      String op = r.md5("md5OrderProduct")[0];
      for (List<Map<String, Object>> cart : carts.values()) {
        if (cart.remove(find(cart, "op_id", op))) return CampusServer.ok(null, "删除成功");
      }
      return CampusServer.fail("删除失败");
    });
    s.route("/campus/BusinessEvent/saveOrder", r -> {
      String[] a = r.md5("md5SaveOrder");
      Map<String, Object> account = s.store.account(a[0]);
      Map<String, Object> p = find(products, "product_id", a[1]);
      if (account == null || p == null) return CampusServer.fail("预定失败");
      double coins = Double.parseDouble(a[2]);
      if (coins > (Double) account.get("balance")) return CampusServer.fail("校园币不足");
      s.store.pay(account, -coins, "购买商品");
      list(orders, a[0]).add(0, order(s, shops, p, 1, coins, r.param("tel"), account));
      return CampusServer.ok(null, "预定成功");
    });
    s.route("/campus/BusinessEvent/saveShoppingOrder", r -> {
      String id = r.md5("md5SaveShoppingOrder")[0];
      Map<String, Object> account = s.store.account(id);
      if (account == null || r.param("msg") == null) return CampusServer.fail("提交失败");
      List<Map<String, Object>> cart = list(carts, id);
      List<Map<String, Object>> rowsIn = new ArrayList<Map<String, Object>>();
      double coins = 0;
      for (String item : r.param("msg").split(";")) {
        String[] f = item.split(",");
        Map<String, Object> row = find(cart, "op_id", f[0]);
        if (row == null) return CampusServer.fail("购物车中没有该商品");
        rowsIn.add(row);
        coins += Double.parseDouble(f[3]);
      }
      if (coins > (Double) account.get("balance")) return CampusServer.fail("校园币不足");
      s.store.pay(account, -coins, "购买商品");
      String[] items = r.param("msg").split(";");
      for (int i = 0; i < items.length; i++) {
        String[] f = items[i].split(",");
        list(orders, id).add(0, order(s, shops, rowsIn.get(i), Integer.parseInt(f[2]), Double.parseDouble(f[3]), r.param("tel"), account));
        cart.remove(rowsIn.get(i));
      }
      return CampusServer.ok(null, "订单提交成功");
    });
    s.route("/campus/BusinessEvent/getOrderList", r -> {
      String[] a = r.md5("md5OrderList");
      List<Map<String, Object>> page = Store.page(list(orders, a[0]), Integer.parseInt(a[1]), PAGE);
      return page.isEmpty() ? CampusServer.fail("无数据") : CampusServer.ok(page);
    });
    s.route("/campus/BusinessEvent/deleteOrder", r -> {
      String id = r.md5("md5Order")[0];
      for (List<Map<String, Object>> list : orders.values()) {
        if (list.remove(find(list, "order_id", id))) return CampusServer.ok(null, "删除成功");
      }
      return CampusServer.fail("删除失败");
    });
    // The shops' and goods' pictures: plain placeholders.
    s.route("/mall/", r -> new Raw("image/png", AccountRoutes.placeholder(r.path)));
    // The shop's map page (shop details -> address): the place and its coordinates as asked.
    s.route("/ditu.html", r -> new Raw("text/html; charset=utf-8", ("<html><body><h3>" + r.param("posName") + "</h3><p>"
        + r.param("x") + ", " + r.param("y") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
  }

  /**
   * An order for a product or cart row; the stand-in has no shop to confirm it, so it is done at once (status 1).
   * The buyer's "saved" grows by a tenth of the coins paid: the cart's rule, every 10 coins save 1 元.
   */
  private static Map<String, Object> order(CampusServer s, List<Map<String, Object>> shops, Map<String, Object> p,
      int num, double coins, String tel, Map<String, Object> buyer) {
    synchronized (buyer) {
      buyer.put("saved", CentreRoutes.num(buyer.get("saved")) + coins / 10);
    }
    Map<String, Object> o = new LinkedHashMap<String, Object>();
    o.put("order_id", String.valueOf(s.nextId()));
    o.put("product_id", p.get("product_id"));
    o.put("business_id", p.get("business_id"));
    o.put("business_name", find(shops, "business_id", (String) p.get("business_id")).get("name"));
    o.put("name", p.get("name"));
    o.put("amount", number(Double.parseDouble((String) p.get("price")) * num));
    o.put("campus_currency", number(coins));
    o.put("num", String.valueOf(num));
    o.put("status", "1");
    o.put("thumbnail", p.get("thumbnail"));
    o.put("descriptions", p.get("descriptions"));
    o.put("tel", tel);
    o.put("create_time", TopicRoutes.now());
    return o;
  }

  private static List<Map<String, Object>> inCategory(List<Map<String, Object>> shops, List<String> categories, String index) {
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    int i = Integer.parseInt(index);
    for (Map<String, Object> shop : shops) {
      if (i >= 0 && i < categories.size() && categories.get(i).equals(shop.get("category"))) list.add(shop);
    }
    return list;
  }

  /** A page of shops; past the last one the app expects the message "无数据". */
  private static Map<String, Object> shopPage(List<Map<String, Object>> list, String page) {
    List<Map<String, Object>> rows = Store.page(list, Integer.parseInt(page), PAGE);
    return rows.isEmpty() ? CampusServer.fail("无数据") : CampusServer.ok(rows);
  }

  /** Metres from the user's position (x = longitude, y = latitude) to the shop. */
  private static long distance(String x, String y, Map<String, Object> shop) {
    double lat1 = Math.toRadians(Double.parseDouble(y)), lat2 = Math.toRadians(Double.parseDouble((String) shop.get("y")));
    double dLon = Math.toRadians(Double.parseDouble((String) shop.get("x")) - Double.parseDouble(x));
    double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
    return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
  }

  private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
    for (Map<String, Object> m : list) {
      if (String.valueOf(m.get(key)).equals(value)) return m;
    }
    return null;
  }

  private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> map, String accountId) {
    return map.computeIfAbsent(accountId, k -> new CopyOnWriteArrayList<Map<String, Object>>());
  }

  private static String number(double d) {
    return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
  }
}
