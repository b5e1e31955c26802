// Part of the replacement backend (see CampusServer): the school, its units, news, timetable and exam
// rows, teachers and unit members, teacher favours and the weather, all from the seed's "school".
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.CampusServer.Raw;

public class SchoolRoutes {

  static void register(final CampusServer s) {
    final JsonObject school = s.seed.getAsJsonObject("school");
    final List<JsonObject> rows = list(school.getAsJsonArray("rows"));
    final List<JsonObject> teachers = list(school.getAsJsonArray("teachers"));
    final List<JsonObject> members = list(school.getAsJsonArray("members"));
    final Map<String, Set<String>> favours = new ConcurrentHashMap<String, Set<String>>(); // teacher -> accounts
    for (JsonObject row : rows) row.add("descriptions", row.get("description")); // Syllabus reads this key

    s.route("/campus/SchoolEvent/getAllSchool", r -> CampusServer.ok(school.get("info")));

    // md5GetAllSchoolInfo = school, category (1 majors .. 7 exams), page; "name" searches title and text.
    s.route("/campus/SchoolEvent/getAllSchoolInfo", r -> {
      String[] p = r.md5("md5GetAllSchoolInfo");
      String name = r.param("name") == null ? "" : r.param("name");
      List<JsonObject> found = new ArrayList<JsonObject>();
      for (JsonObject row : rows) {
        if (row.get("category").getAsString().equals(p[1]) && (row.get("title").getAsString().contains(name)
            || row.get("description").getAsString().contains(name))) {
          found.add(row);
        }
      }
      return CentreRoutes.page(found, p[2]);
    });

    // md5GetTeachers = unit (0: every teacher of the school), page; "teaName" searches names.
    s.route("/campus/SchoolEvent/getTeachers", r -> {
      String[] p = r.md5("md5GetTeachers");
      String name = r.param("teaName") == null ? "" : r.param("teaName");
      List<JsonObject> found = new ArrayList<JsonObject>();
      for (JsonObject t : p[0].equals("0") ? teachers : both(teachers, members)) {
        if ((p[0].equals("0") || t.get("unit_id").getAsString().equals(p[0]))
            && t.get("name").getAsString().contains(name)) {
          found.add(t);
        }
      }
      return CentreRoutes.page(found, p[1]);
    });

    // md5TeacherFavour = account, teacher, "1": one favour per account and teacher.
    s.route("/campus/SchoolEvent/saveTeacherFavour", r -> {
      String[] p = r.md5("md5TeacherFavour");
      JsonObject teacher = null;
      for (JsonObject t : both(teachers, members)) {
        if (t.get("teacher_id").getAsString().equals(p[1])) teacher = t;
      }
      if (teacher == null || s.store.account(p[0]) == null) return CampusServer.fail("操作失败");
      synchronized (teacher) {
        if (!s.store.set(favours, p[1]).add(p[0])) return CampusServer.fail("您已经赞过了");
        String f = teacher.get("favourNum").getAsString();
        String n = String.valueOf((f.isEmpty() ? 0 : Integer.parseInt(f)) + 1);
        teacher.addProperty("favourNum", n);
        return CampusServer.ok(n, "操作成功");
      }
    });

    s.route("/campus/SchoolEvent/getWeather", r -> CampusServer.ok(school.get("weather")));

    // The seed's pictures (units, news, teachers): a plain square each.
    s.route("/school/img/", r -> new Raw("image/png", AccountRoutes.placeholder(r.path)));
  }

  private static List<JsonObject> list(JsonArray a) {
    List<JsonObject> l = new ArrayList<JsonObject>();
    for (JsonElement e : a) l.add(e.getAsJsonObject());
    return l;
  }

  private static List<JsonObject> both(List<JsonObject> a, List<JsonObject> b) {
    List<JsonObject> l = new ArrayList<JsonObject>(a);
    l.addAll(b);
    return l;
  }
}
