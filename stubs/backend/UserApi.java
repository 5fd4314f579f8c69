// Stand-in for the company backend's user service and its company, department, group and version endpoints.
package backend;

import static backend.Store.n;
import static backend.Store.o;
import static backend.Store.s;

import backend.ReplacementServer.ApiError;
import backend.ReplacementServer.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class UserApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserApi() {
    }

    static void register(ReplacementServer s) {
        s.route("stateless/v1/getVerifyCode", UserApi::verifyCode);
        s.route("stateless/v1/login", UserApi::login);
        s.route("stateless/v1/registerUser", UserApi::registerUser);
        s.route("stateless/v1/resetPassword", UserApi::resetPassword);
        s.route("stateless/v1/checknewversion", UserApi::version);
        s.route("stateful/V1/companies", UserApi::companies);
        s.route("stateful/V1/switchCompany", UserApi::switchCompany);
        s.route("stateful/V1/getMyApps", c -> {
            JsonArray apps = new JsonArray();
            for (JsonElement a : c.store.list("apps")) apps.add(app(a.getAsJsonObject()));
            return apps;
        });
        s.route("stateful/V1/getAppInfoByImAccount", c -> {
            JsonObject a = Store.find(c.store.list("apps"), x -> s(x, "appImAccount").equals(c.p("imAccount")));
            if (a == null) throw new ApiError("应用不存在");
            return app(a);
        });
        s.route("stateful/V1/company/employeeInfo", c -> c.store.userInfo(c.company(), c.uid()));
        s.route("stateful/V1/company/structure", UserApi::structure);
        s.route("stateful/V1/company/employeeDetail", UserApi::employeeDetail);
        s.route("stateful/V1/company/updateUserInfo", UserApi::updateUserInfo);
        s.route("stateful/V1/department/detail", UserApi::departmentDetail);
        s.route("stateful/V1/department/create", UserApi::createDepartment);
        s.route("stateful/V1/department/addEmployees", c -> moveEmployees(c, true));
        s.route("stateful/V1/department/removeEmployees", c -> moveEmployees(c, false));
        s.route("stateful/V1/group/list", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : Store.filter(c.store.groups, g -> n(g, "companyId") == c.session.companyId && isMember(g, c.uid()))) {
                out.add(groupBean(c.store, g));
            }
            return out;
        });
        s.route("stateful/V1/group/detail", c -> {
            JsonObject g = Store.find(c.store.groups, x -> n(x, "companyId") == c.session.companyId && s(x, "imId").equals(c.p("groupImAccount")));
            if (g == null) throw new ApiError("群聊不存在");
            return groupBean(c.store, g);
        });
        s.route("stateful/V1/group/create", UserApi::createGroup);
        s.route("stateful/V1/group/exit", UserApi::exitGroup);
        s.route("stateful/V1/group/updateInfo", UserApi::updateGroup);
        s.route("stateful/V1/group/addGroupUsers", UserApi::addGroupUsers);
        s.route("stateful/V1/group/removeUsers", UserApi::removeGroupUsers);
    }

    // ---- user service ----

    private static JsonElement verifyCode(Call c) {
        String phone = c.p("phone");
        // The code is only kept in smsCodes and printed in the server's "[backend]" log line, not
        // delivered to the phone as an SMS, so whoever tests registration or a password reset
        // reads it from that log.
        String code = String.format("%04d", RANDOM.nextInt(10000));
        c.server.smsCodes.put(phone, code);
        ReplacementServer.log("SMS to " + phone + ": 验证码 " + code);
        c.message = "验证码已发送";
        return new JsonObject();
    }

    private static void checkCode(Call c, String phone) {
        if (!c.p("verifyCode").equals(c.server.smsCodes.get(phone))) throw new ApiError("验证码错误");
        c.server.smsCodes.remove(phone);
    }

    private static JsonElement login(Call c) {
        String phone = c.opt("phoneNum", c.opt("phone", ""));
        JsonObject user = c.store.userByPhone(phone);
        if (user == null || s(user, "password").isEmpty() || !s(user, "password").equals(c.p("password"))) {
            throw new ApiError("手机号或密码错误");
        }
        List<JsonObject> companies = c.store.companiesOf(n(user, "uid"));
        if (companies.isEmpty()) throw new ApiError("该账号尚未加入任何企业");
        JsonObject company = companies.get(0);
        for (JsonObject co : companies) if (n(co, "id") == n(user, "lastCompany")) company = co;
        c.token = c.server.issueToken(n(user, "uid"), n(company, "id"));
        c.message = "登录成功";
        return c.store.config(user, company, c.server.url());
    }

    /** Registering sets the password of a phone that a company has listed as its employee. */
    private static JsonElement registerUser(Call c) {
        String phone = c.p("phoneNum");
        checkCode(c, phone);
        JsonObject user = c.store.userByPhone(phone);
        if (user == null || c.store.companiesOf(n(user, "uid")).isEmpty()) throw new ApiError("该手机号未被企业邀请，无法注册");
        if (!s(user, "password").isEmpty()) throw new ApiError("该手机号已注册，请直接登录");
        user.addProperty("password", c.p("password"));
        c.message = "注册成功，请登录";
        return new JsonObject();
    }

    private static JsonElement resetPassword(Call c) {
        String phone = c.p("phoneNum");
        checkCode(c, phone);
        JsonObject user = c.store.userByPhone(phone);
        if (user == null || s(user, "password").isEmpty()) throw new ApiError("该手机号尚未注册");
        user.addProperty("password", c.p("newPassword"));
        List<JsonObject> companies = c.store.companiesOf(n(user, "uid"));
        c.message = "密码已重置";
        return c.store.config(user, companies.isEmpty() ? null : companies.get(0), c.server.url());
    }

    private static JsonElement version(Call c) {
        JsonObject v = c.store.data.getAsJsonObject("version").deepCopy();
        String url = s(v, "downloadUrl");
        if (!url.startsWith("http")) v.addProperty("downloadUrl", c.server.url() + url);
        return v;
    }

    /** CompanyBean: the company host of each company is this server with the company's path. */
    private static JsonElement companies(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject co : c.store.companiesOf(c.uid())) {
            out.add(o("id", n(co, "id"), "name", s(co, "name"), "path", s(co, "path"), "domain", c.server.url(), "img", s(co, "img")));
        }
        return out;
    }

    private static JsonElement switchCompany(Call c) {
        JsonObject company = c.store.company(c.num("companyId"));
        if (company == null || c.store.employee(company, c.uid()) == null) throw new ApiError("您不是该企业的成员");
        c.session.companyId = n(company, "id");
        c.store.user(c.uid()).addProperty("lastCompany", n(company, "id"));
        c.message = "切换成功";
        return new JsonObject();
    }

    private static JsonObject app(JsonObject a) {
        return o("id", n(a, "id"), "appId", s(a, "appId"), "appName", s(a, "appName"), "appUrl", s(a, "appUrl"),
                "conversationLogo", s(a, "conversationLogo"), "appLogo", s(a, "appLogo"), "appType", n(a, "appType"),
                "linkType", n(a, "linkType"), "appImAccount", s(a, "appImAccount"),
                "isCommonApp", a.has("isCommonApp") && a.get("isCommonApp").getAsBoolean());
    }

    // ---- company and departments ----

    private static JsonElement structure(Call c) {
        JsonObject co = c.company();
        JsonObject info = o("id", n(co, "id"), "address", s(co, "address"), "createUid", n(co, "createUid"),
                "content", s(co, "content"), "enName", s(co, "enName"), "imId", s(co, "imId"), "img", s(co, "img"),
                "managerName", s(co, "managerName"), "managerPhone", s(co, "managerPhone"), "name", s(co, "name"),
                "scope", s(co, "scope"));
        JsonArray departments = new JsonArray(), employees = new JsonArray();
        for (JsonElement d : co.getAsJsonArray("departments")) departments.add(c.store.departmentBean(co, d.getAsJsonObject()));
        for (JsonElement m : co.getAsJsonArray("employees")) employees.add(c.store.employeeBean(co, n(m.getAsJsonObject(), "uid")));
        return o("company", info, "departments", departments, "employees", employees, "departUsers", c.store.departUsers(co, d -> true));
    }

    private static JsonElement employeeDetail(Call c) {
        JsonObject co = c.company();
        JsonObject m = Store.find(co.getAsJsonArray("employees"), x -> s(c.store.user(n(x, "uid")), "imAccount").equals(c.p("imAccount")));
        if (m == null) throw new ApiError("该员工不存在");
        long uid = n(m, "uid");
        JsonArray departs = new JsonArray();
        for (JsonElement row : c.store.departUsers(co, d -> true)) if (n(row.getAsJsonObject(), "uid") == uid) departs.add(row);
        return o("employee", c.store.employeeBean(co, uid), "departUsers", departs);
    }

    private static JsonElement updateUserInfo(Call c) {
        JsonObject user = c.store.user(c.uid());
        for (String key : new String[]{"img", "name", "email"}) {
            if (c.params.has(key)) user.addProperty(key, c.p(key));
        }
        if (c.params.has("sex")) user.addProperty("sex", c.num("sex"));
        c.message = "修改成功";
        return new JsonObject();
    }

    /** The department (0: the company's top level), its direct sub-departments and their members. */
    private static JsonElement departmentDetail(Call c) {
        JsonObject co = c.company();
        long id = c.num("departmentId");
        if (id != 0 && c.store.department(co, id) == null) throw new ApiError("部门不存在");
        Set<Long> ids = new HashSet<>();
        JsonArray departments = new JsonArray();
        for (JsonElement e : co.getAsJsonArray("departments")) {
            JsonObject d = e.getAsJsonObject();
            if (n(d, "id") == id || n(d, "supId") == id) {
                ids.add(n(d, "id"));
                departments.add(c.store.departmentBean(co, d));
            }
        }
        return o("departUsers", c.store.departUsers(co, ids::contains), "departments", departments);
    }

    private static void requireAdmin(Call c) {
        if (n(c.store.employee(c.company(), c.uid()), "access") != 99) throw new ApiError("只有管理员可以管理部门");
    }

    private static JsonElement createDepartment(Call c) {
        requireAdmin(c);
        JsonObject co = c.company();
        String name = c.p("depart_name").trim();
        long supId = c.num("sup_id");
        if (name.isEmpty()) throw new ApiError("部门名称不能为空");
        if (supId != 0 && c.store.department(co, supId) == null) throw new ApiError("上级部门不存在");
        String time = Store.time(System.currentTimeMillis());
        JsonObject d = o("id", c.store.nextId(), "name", name, "supId", supId, "createUid", c.uid(), "time", time);
        co.getAsJsonArray("departments").add(d);
        ChatPush.command(c, "DEPARTMENT_MODIFY");
        c.message = "部门已创建";
        return o("companyId", n(co, "id"), "createUid", c.uid(), "id", n(d, "id"), "name", name, "supId", supId, "time", time);
    }

    private static JsonElement moveEmployees(Call c, boolean add) {
        requireAdmin(c);
        JsonObject co = c.company();
        long id = c.num("departmentId");
        if (c.store.department(co, id) == null) throw new ApiError("部门不存在");
        List<JsonObject> members = new ArrayList<>();
        for (String uid : c.p("userIds").split(",")) {
            JsonObject m = uid.trim().isEmpty() ? null : c.store.employee(co, Long.parseLong(uid.trim()));
            if (m == null) throw new ApiError("员工不存在：" + uid);
            members.add(m);
        }
        for (JsonObject m : members) {
            JsonArray departs = m.getAsJsonArray("departs");
            JsonArray kept = new JsonArray();
            for (JsonElement d : departs) if (d.getAsLong() != id) kept.add(d);
            if (add) kept.add(id);
            m.add("departs", kept);
        }
        ChatPush.command(c, "DEPARTMENT_MODIFY");
        c.message = add ? "已添加部门成员" : "已移除部门成员";
        return new JsonObject();
    }

    // ---- chat groups ----

    static boolean isMember(JsonObject group, long uid) {
        for (JsonElement u : group.getAsJsonArray("users")) if (u.getAsLong() == uid) return true;
        return false;
    }

    private static JsonObject chatGroupUser(Store store, JsonObject group, long uid) {
        JsonObject co = store.company(n(group, "companyId"));
        JsonObject m = store.employee(co, uid);
        return o("access", n(group, "adminUid") == uid ? 99 : 1, "groupId", n(group, "id"), "name", s(store.user(uid), "name"),
                "noteName", s(m, "noteName"), "uid", uid);
    }

    /** CompanyGroupInfoBean2. */
    static JsonObject groupBean(Store store, JsonObject g) {
        JsonArray users = new JsonArray();
        for (JsonElement u : g.getAsJsonArray("users")) users.add(chatGroupUser(store, g, u.getAsLong()));
        return o("adminUid", n(g, "adminUid"), "chatGroupUsers", users, "companyId", n(g, "companyId"), "content", s(g, "content"),
                "createUid", n(g, "createUid"), "id", n(g, "id"), "imId", s(g, "imId"), "img", s(g, "img"), "name", s(g, "name"),
                "type", n(g, "type"));
    }

    private static JsonObject myGroup(Call c) {
        long id = c.num("group_id");
        JsonObject g = Store.find(c.store.groups, x -> n(x, "id") == id && n(x, "companyId") == c.session.companyId);
        if (g == null || !isMember(g, c.uid())) throw new ApiError("您不在该群聊中");
        return g;
    }

    /** The uids of a "users" parameter (a JSON array of ids), each an employee of the company. */
    private static List<Long> users(Call c) {
        List<Long> out = new ArrayList<>();
        for (JsonElement u : new JsonParser().parse(c.p("users")).getAsJsonArray()) {
            if (c.store.employee(c.company(), u.getAsLong()) == null) throw new ApiError("员工不存在：" + u.getAsString());
            if (!out.contains(u.getAsLong())) out.add(u.getAsLong());
        }
        return out;
    }

    private static JsonElement createGroup(Call c) {
        String name = c.p("group_name").trim();
        if (name.isEmpty()) throw new ApiError("群名称不能为空");
        List<Long> members = users(c);
        members.remove(c.uid());
        members.add(0, c.uid());
        JsonArray users = new JsonArray();
        for (long uid : members) users.add(uid);
        long id = c.store.nextId();
        JsonObject g = o("id", id, "imId", "g" + id, "name", name, "content", "", "img", "", "adminUid", c.uid(),
                "createUid", c.uid(), "companyId", c.session.companyId, "type", 1, "users", users);
        c.store.groups.add(g);
        c.message = "群聊已创建";
        return groupBean(c.store, g);
    }

    private static JsonElement exitGroup(Call c) {
        JsonObject g = myGroup(c);
        if (n(g, "type") == 2) throw new ApiError("不能退出公司群");
        JsonArray users = new JsonArray();
        for (JsonElement u : g.getAsJsonArray("users")) if (u.getAsLong() != c.uid()) users.add(u);
        g.add("users", users);
        if (users.size() == 0) c.store.groups.remove(g);
        else if (n(g, "adminUid") == c.uid()) g.addProperty("adminUid", users.get(0).getAsLong());
        c.message = "已退出群聊";
        return new JsonObject();
    }

    private static JsonElement updateGroup(Call c) {
        JsonObject g = myGroup(c);
        if (n(g, "type") == 2) throw new ApiError("公司群信息不能修改");
        if (c.params.has("name")) {
            if (c.p("name").trim().isEmpty()) throw new ApiError("群名称不能为空");
            g.addProperty("name", c.p("name").trim());
        }
        if (c.params.has("content")) g.addProperty("content", c.p("content"));
        c.message = "修改成功";
        return groupBean(c.store, g);
    }

    private static JsonObject adminGroup(Call c) {
        JsonObject g = myGroup(c);
        if (n(g, "type") == 2 || n(g, "adminUid") != c.uid()) throw new ApiError("只有群主可以管理群成员");
        return g;
    }

    /** Adds the users not yet in the group and answers with those added. */
    private static JsonElement addGroupUsers(Call c) {
        JsonObject g = adminGroup(c);
        JsonArray added = new JsonArray();
        for (long uid : users(c)) {
            if (isMember(g, uid)) continue;
            g.getAsJsonArray("users").add(uid);
            added.add(chatGroupUser(c.store, g, uid));
        }
        c.message = "已添加群成员";
        return added;
    }

    private static JsonElement removeGroupUsers(Call c) {
        JsonObject g = adminGroup(c);
        List<Long> removed = users(c);
        if (removed.contains(c.uid())) throw new ApiError("不能移除群主");
        JsonArray users = new JsonArray();
        for (JsonElement u : g.getAsJsonArray("users")) if (!removed.contains(u.getAsLong())) users.add(u);
        g.add("users", users);
        c.message = "已移除群成员";
        return new JsonObject();
    }
}
