// Stand-in for the company backend's database: the in-memory store of the replacement server, seeded from data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** Users, companies, departments, groups and every record the endpoints add, as Gson trees. */
final class Store {
    /**
     * Every change the endpoints make lives only in these in-memory trees and is never written
     * back to data.json, so a restart returns to the seed data, unlike a backend whose database
     * keeps records across restarts.
     */
    final JsonObject data;
    /** Chat groups of every company: {id, imId, name, content, img, adminUid, createUid, companyId, type, users}. */
    final JsonArray groups = new JsonArray();
    /** Cloud storage: folders and files of every company. */
    final JsonArray folders = new JsonArray();
    final JsonArray files = new JsonArray();
    final JsonArray notices = new JsonArray();
    final JsonArray punches = new JsonArray();
    /** Approval submissions of every kind, sharing one id sequence. */
    final JsonArray approvals = new JsonArray();
    private long lastId = 1000;

    Store(Path dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray members = new JsonArray();
            for (JsonElement m : c.getAsJsonArray("employees")) members.add(m.getAsJsonObject().get("uid"));
            // The whole company's group chat (type 2: its name and notice are not edited by members).
            groups.add(o("id", n(c, "id") * 100, "imId", s(c, "imId"), "name", s(c, "name"), "content", "",
                    "img", s(c, "img"), "adminUid", n(c, "createUid"), "createUid", n(c, "createUid"),
                    "companyId", n(c, "id"), "type", 2, "users", members));
            for (JsonElement r : c.getAsJsonArray("storage")) {
                JsonObject root = r.getAsJsonObject();
                folders.add(o("id", n(root, "id"), "companyId", n(c, "id"), "folderName", s(root, "name"), "parentId", 0L,
                        "totalSize", root.get("totalSize").getAsDouble(), "createBy", n(c, "createUid"),
                        "createTime", System.currentTimeMillis(), "dataStatus", 1, "deleteTime", 0L));
            }
        }
    }

    synchronized long nextId() {
        return ++lastId;
    }

    // ---- lookups ----

    JsonArray list(String key) {
        return data.getAsJsonArray(key);
    }

    JsonObject user(long uid) {
        return find(list("users"), u -> n(u, "uid") == uid);
    }

    JsonObject userByPhone(String phone) {
        return find(list("users"), u -> s(u, "phone").equals(phone));
    }

    JsonObject company(long id) {
        return find(list("companies"), c -> n(c, "id") == id);
    }

    JsonObject employee(JsonObject company, long uid) {
        return find(company.getAsJsonArray("employees"), m -> n(m, "uid") == uid);
    }

    List<JsonObject> companiesOf(long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : list("companies")) if (employee(c.getAsJsonObject(), uid) != null) out.add(c.getAsJsonObject());
        return out;
    }

    JsonObject department(JsonObject company, long id) {
        return find(company.getAsJsonArray("departments"), d -> n(d, "id") == id);
    }

    String departmentNames(JsonObject company, long uid) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement d : employee(company, uid).getAsJsonArray("departs")) {
            JsonObject dept = department(company, d.getAsLong());
            if (dept != null) sb.append(sb.length() > 0 ? "," : "").append(s(dept, "name"));
        }
        return sb.toString();
    }

    // ---- beans as the app reads them ----

    /** UserConfigBean: the company host is this server, the user id is the employee's uid. */
    JsonObject config(JsonObject user, JsonObject company, String domain) {
        return o("companyPath", company == null ? "" : s(company, "path"),
                "curSelectedCompanyId", company == null ? 0L : n(company, "id"),
                "curSelectedCompanyName", company == null ? "" : s(company, "name"),
                "domain", domain, "easeMobAccount", s(user, "imAccount"), "easeMobPassword", s(user, "imPassword"),
                "phoneNum", s(user, "phone"), "userId", n(user, "uid"));
    }

    /** UserInfoBean of one employee of a company. */
    JsonObject userInfo(JsonObject company, long uid) {
        JsonObject u = user(uid), m = employee(company, uid);
        return o("companyId", n(company, "id"), "sex", n(u, "sex"), "access", n(m, "access"), "title", s(m, "title"),
                "imAccount", s(u, "imAccount"), "easemobPassword", s(u, "imPassword"), "phoneNum", s(u, "phone"),
                "noteName", s(m, "noteName"), "email", s(u, "email"), "img", s(u, "img"), "uid", uid, "name", s(u, "name"));
    }

    /** CompanyStructureBean.EmployeesBean. */
    JsonObject employeeBean(JsonObject company, long uid) {
        JsonObject u = user(uid), m = employee(company, uid);
        return o("imAccount", s(u, "imAccount"), "img", s(u, "img"), "name", s(u, "name"), "noteName", s(m, "noteName"),
                "phoneNum", s(u, "phone"), "title", s(m, "title"), "uid", uid);
    }

    /** CompanyStructureBean.DepartmentsBean. */
    JsonObject departmentBean(JsonObject company, JsonObject d) {
        String path = String.valueOf(n(d, "id"));
        for (JsonObject p = department(company, n(d, "supId")); p != null; p = department(company, n(p, "supId"))) {
            path = n(p, "id") + "/" + path;
        }
        return o("companyId", n(company, "id"), "id", n(d, "id"), "name", s(d, "name"), "supId", n(d, "supId"), "path", path);
    }

    /** CompanyStructureBean.DepartUsersBean rows of the departments that pass the filter. */
    JsonArray departUsers(JsonObject company, Predicate<Long> departFilter) {
        JsonArray out = new JsonArray();
        for (JsonElement e : company.getAsJsonArray("employees")) {
            JsonObject m = e.getAsJsonObject();
            for (JsonElement d : m.getAsJsonArray("departs")) {
                JsonObject dept = department(company, d.getAsLong());
                if (dept == null || !departFilter.test(d.getAsLong())) continue;
                out.add(o("companyId", n(company, "id"), "departId", d.getAsLong(), "departName", s(dept, "name"),
                        "name", s(user(n(m, "uid")), "name"), "noteName", s(m, "noteName"), "uid", n(m, "uid")));
            }
        }
        return out;
    }

    /** ApprovePersonBean. */
    JsonObject person(long uid) {
        JsonObject u = user(uid);
        return o("id", uid, "name", s(u, "name"), "img", s(u, "img"));
    }

    // ---- Gson tree helpers ----

    static JsonObject find(JsonArray array, Predicate<JsonObject> test) {
        for (JsonElement e : array) if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    static List<JsonObject> filter(JsonArray array, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) out.add(e);
        return out;
    }

    /** A JSON object from key, value pairs; values are strings, numbers, booleans, trees or null. */
    static JsonObject o(Object... kv) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) out.add((String) kv[i], tree(kv[i + 1]));
        return out;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long n(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    /** Date text as the app's TimeUtils reads it back. */
    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** Date text of the approval list rows ("yyyy/MM/dd HH:mm", parsed so by ApproveStateAdapter). */
    static String rowTime(long ms) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(ms));
    }
}
