// Stand-in for the company backend's approvals (approve/* and the 11 kinds' apply, detail and config calls).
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

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

/**
 * A submission keeps its kind (the approval type 1..11 of approveTypes), the form's parameters, its approvers in
 * order (state 0 waiting, 1 their turn, 99 done; result "1" agreed, "9" refused, "0" withdrawn), the people it is
 * copied to and its notes. Its status: 1 in progress, 99 passed, -99 refused, -98 withdrawn. All kinds share one
 * id sequence, so a business id alone names a submission.
 */
final class ApproveApi {
    /** kind, apply path, detail path, detail id parameter, parameters the form always sends. */
    private static final String[][] KINDS = {
            {"1", "leave/applyLeave", "leave/leaveDetail", "leaveId", "leaveTypeId,startTime,endTime,reason"},
            {"2", "reimbursement/applyReimbursement", "reimbursement/reimbursementDetail", "reimbursementId", "reimbursementTypeId,amount,reimbursementExpenseItems"},
            {"3", "businessTrip/applyBusinessTrip", "businessTrip/businessTripDetail", "businessTripId", "startTime,endTime,reason,address"},
            {"4", "overtime/applyOvertime", "overtime/overtimeDetail", "overtimeId", "startTime,endTime,reason"},
            {"5", "seal/applySeal", "seal/sealDetail", "sealId", "sealTypeId,userSealTime,useSealFileName,fileCount,reason"},
            {"6", "car/applyBusinessCar", "car/businessCarDetail", "carId", "startTime,endTime,duration,place,reason"},
            {"7", "purchase/applyPurchase", "purchase/purchaseDetail", "purchaseId", "reason,expectDeliveryTime,purchaseItem"},
            {"8", "outwork/applyOutwork", "outwork/outworkDetail", "outworkId", "startTime,address,longitude,latitude"},
            {"9", "activity/applyActivityFunds", "activity/activityFundsDetail", "activityFundsId", "activityName,description,budget"},
            {"10", "makeup/applyMakeup", "makeup/makeupDetail", "makeupId", "makeupTime,recordStatus"},
            {"11", "expense/applyExpense", "expense/expenseDetail", "expenseId", "expenseTypeId,amount,usedTime,reason"},
    };
    private static final String[] MAKEUP_STATUS = {"", "上班缺卡", "下班缺卡", "迟到", "早退"};

    private ApproveApi() {
    }

    static void register(ReplacementServer s) {
        s.route("stateful/V1/approve/openList", c -> {
            // A company may turn kinds off (disabledApproveTypes in the data file): they are listed as not enabled.
            JsonArray out = new JsonArray(), off = c.company().has("disabledApproveTypes") ? c.company().getAsJsonArray("disabledApproveTypes") : new JsonArray();
            for (JsonElement e : c.store.list("approveTypes")) {
                JsonObject t = e.getAsJsonObject();
                out.add(o("category", s(t, "category"), "id", String.valueOf(n(t, "itemType")), "isEnable", off.contains(t.get("itemType")) ? "0" : "1",
                        "itemType", n(t, "itemType"), "name", s(t, "name")));
            }
            return out;
        });
        s.route("stateful/V1/approve/userApproveConfig", c -> {
            if (Store.find(c.store.list("approveTypes"), t -> s(t, "category").equals(c.p("category"))) == null) {
                throw new ApiError("审批类型不存在");
            }
            return config(c);
        });
        s.route("stateful/V1/leave/userLeaveConfig", c -> withTypes(c, "leaveTypes", "leaveTypes"));
        s.route("stateful/V1/expense/userExpenseConfig", c -> withTypes(c, "appExpenseTypes", "expenseTypes"));
        s.route("stateful/V1/car/userCarConfig", c -> withTypes(c, "appCarTypes", "carTypes"));
        s.route("stateful/V1/seal/userSealConfig", c -> withTypes(c, "appSealTypes", "sealTypes"));
        s.route("stateful/V1/reimbursement/userReimbursementConfig", c -> {
            JsonObject config = withTypes(c, "appReimbursementTypes", "reimbursementTypes");
            config.add("reimbursementExpenseTypes", c.store.list("reimbursementExpenseTypes"));
            return config;
        });
        for (String[] kind : KINDS) {
            int k = Integer.parseInt(kind[0]);
            s.route("stateful/V1/" + kind[1], c -> apply(c, k, kind[4]));
            s.route("stateful/V1/" + kind[2], c -> {
                JsonObject x = submission(c, c.num(kind[3]));
                if (n(x, "kind") != k) throw new ApiError("审批不存在");
                return detail(c.store, x);
            });
        }
        s.route("stateful/V1/approve/stateList", c -> rows(c, ""));
        s.route("stateful/V1/approve/stateSearch", c -> rows(c, c.p("key").trim()));
        s.route("stateful/V1/approve/action", ApproveApi::action);
        s.route("stateful/V1/approve/addNote", ApproveApi::addNote);
        s.route("stateful/V1/approve/delNote", ApproveApi::deleteNote);
    }

    // ---- configuration ----

    private static JsonArray people(Call c, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement uid : c.company().getAsJsonArray(key)) {
            if (uid.getAsLong() != c.uid()) out.add(c.store.person(uid.getAsLong()));
        }
        return out;
    }

    /** ApproveConfigBean: the company's approvers and copied people, the applicant left out. */
    private static JsonObject config(Call c) {
        return o("approvers", people(c, "approvers"), "copyTos", people(c, "copyTos"));
    }

    private static JsonObject withTypes(Call c, String key, String dataKey) {
        JsonObject config = config(c);
        config.add(key, c.store.list(dataKey));
        return config;
    }

    // ---- submissions ----

    private static JsonObject submission(Call c, long id) {
        JsonObject x = Store.find(c.store.approvals, y -> n(y, "id") == id && n(y, "companyId") == c.session.companyId);
        if (x == null) throw new ApiError("审批不存在");
        return x;
    }

    private static JsonElement apply(Call c, int kind, String required) {
        for (String key : required.split(",")) c.p(key);
        JsonObject config = config(c);
        JsonArray approvers = new JsonArray(), copyTos = new JsonArray();
        for (JsonElement p : config.getAsJsonArray("approvers")) {
            approvers.add(o("id", n(p.getAsJsonObject(), "id"), "state", approvers.size() == 0 ? 1 : 0, "result", "", "approveTime", null, "note", null));
        }
        for (JsonElement p : config.getAsJsonArray("copyTos")) copyTos.add(n(p.getAsJsonObject(), "id"));
        long id = c.store.nextId();
        JsonObject x = o("id", id, "kind", kind, "companyId", c.session.companyId, "uid", c.uid(), "createTime", System.currentTimeMillis(),
                "params", c.params.deepCopy(), "approvers", approvers, "copyTos", copyTos, "notes", new JsonArray(),
                "status", approvers.size() == 0 ? 99 : 1);
        c.store.approvals.add(x);
        if ((kind == 4 || kind == 8) && c.params.has("recordId")) {
            // An overtime or field-work request made from a punch is linked to that punch.
            long recordId = c.num("recordId");
            JsonObject record = Store.find(c.store.punches, r -> n(r, "id") == recordId && n(r, "userId") == c.uid());
            if (record != null) record.addProperty("examineId", id);
        }
        if (approvers.size() == 0) passed(c.store, x);
        else toApprover(c, x);
        c.message = "提交成功";
        return detail(c.store, x);
    }

    private static void passed(Store store, JsonObject x) {
        if (n(x, "kind") == 10) {
            JsonObject p = x.getAsJsonObject("params");
            long status = n(p, "recordStatus");
            AttendanceApi.madeUp(store, n(x, "companyId"), n(x, "uid"), n(p, "makeupTime"), status == 1 || status == 3);
        }
    }

    /** agree ("1") or refuse ("9") by the approver whose turn it is, or withdraw ("0") by the applicant. */
    private static JsonElement action(Call c) {
        JsonObject x = submission(c, c.num("businessId"));
        if (!String.valueOf(n(x, "kind")).equals(c.p("approveType").trim())) throw new ApiError("审批类型不符");
        if (n(x, "status") != 1) throw new ApiError("该审批已结束");
        JsonObject current = Store.find(x.getAsJsonArray("approvers"), a -> n(a, "state") == 1);
        String action = c.p("action");
        if (action.equals("0")) {
            if (n(x, "uid") != c.uid()) throw new ApiError("只有申请人可以撤销");
            finish(current, "0", "");
            x.addProperty("status", -98);
            c.message = "已撤销";
        } else if (action.equals("1") || action.equals("9")) {
            if (current == null || n(current, "id") != c.uid()) throw new ApiError("当前不需要您审批");
            finish(current, action, c.opt("note", ""));
            JsonObject next = Store.find(x.getAsJsonArray("approvers"), a -> n(a, "state") == 0);
            if (action.equals("9")) {
                x.addProperty("status", -99);
                c.message = "已拒绝";
            } else if (next != null) {
                next.addProperty("state", 1);
                toApprover(c, x);
                c.message = "已同意";
            } else {
                x.addProperty("status", 99);
                passed(c.store, x);
                c.message = "已同意，审批通过";
            }
        } else {
            throw new ApiError("参数错误action");
        }
        return new JsonObject();
    }

    /** The approver whose turn it is gets the submission's card in the approvals channel, with agree and refuse. */
    private static void toApprover(Call c, JsonObject x) {
        JsonObject current = Store.find(x.getAsJsonArray("approvers"), a -> n(a, "state") == 1);
        JsonObject row = row(c.store, x);
        JsonObject card = new JsonObject();
        for (String key : new String[]{"applyUserId", "applyUserName", "approveName", "businessId", "content1", "content2", "content3"}) {
            card.add(key, row.get(key));
        }
        card.addProperty("approveType", n(x, "kind"));
        card.addProperty("approveState", 1);
        card.addProperty("curApproveUserId", n(current, "id"));
        JsonObject attributes = new JsonObject();
        attributes.addProperty("approve", card.toString());
        ChatPush.card(c, "sysa_approve", n(current, "id"), s(row, "applyUserName") + "的" + s(row, "approveName") + "待你审批", attributes);
    }

    private static void finish(JsonObject approver, String result, String note) {
        approver.addProperty("state", 99);
        approver.addProperty("result", result);
        approver.addProperty("approveTime", System.currentTimeMillis());
        approver.addProperty("note", note);
    }

    private static JsonElement addNote(Call c) {
        JsonObject x = submission(c, c.num("businessId"));
        String note = c.p("note").trim();
        if (note.isEmpty()) throw new ApiError("备注不能为空");
        x.getAsJsonArray("notes").add(o("id", c.store.nextId(), "uid", c.uid(), "note", note, "createTime", System.currentTimeMillis()));
        c.message = "备注已添加";
        return new JsonObject();
    }

    private static JsonElement deleteNote(Call c) {
        JsonObject x = submission(c, c.num("businessId"));
        long noteId = c.num("noteId");
        JsonObject note = Store.find(x.getAsJsonArray("notes"), y -> n(y, "id") == noteId);
        if (note == null) throw new ApiError("备注不存在");
        if (n(note, "uid") != c.uid()) throw new ApiError("只能删除自己的备注");
        x.getAsJsonArray("notes").remove(note);
        c.message = "备注已删除";
        return new JsonObject();
    }

    /** The id of the day's make-up request for the on- or off-duty punch that is in progress or passed, else -1. */
    static long makeupFor(Call c, LocalDate day, boolean onDuty) {
        long found = -1;
        for (JsonObject x : Store.filter(c.store.approvals, y -> n(y, "kind") == 10 && n(y, "uid") == c.uid()
                && n(y, "companyId") == c.session.companyId && (n(y, "status") == 1 || n(y, "status") == 99))) {
            JsonObject p = x.getAsJsonObject("params");
            long status = n(p, "recordStatus");
            if (Instant.ofEpochMilli(n(p, "makeupTime")).atZone(ZoneId.systemDefault()).toLocalDate().equals(day)
                    && (status == 1 || status == 3) == onDuty) {
                found = n(x, "id");
            }
        }
        return found;
    }

    // ---- lists ----

    /** approveTabType "1": mine; "2": those that reached me as an approver; "3": those copied to me. */
    private static JsonElement rows(Call c, String key) {
        String tab = c.p("approveTabType");
        List<JsonObject> found = Store.filter(c.store.approvals, x -> {
            if (n(x, "companyId") != c.session.companyId) return false;
            switch (tab) {
                case "1":
                    return n(x, "uid") == c.uid();
                case "2":
                    return Store.find(x.getAsJsonArray("approvers"), a -> n(a, "id") == c.uid() && n(a, "state") != 0) != null;
                case "3":
                    for (JsonElement u : x.getAsJsonArray("copyTos")) if (u.getAsLong() == c.uid()) return true;
                    return false;
                default:
                    throw new ApiError("参数错误approveTabType");
            }
        });
        found.sort((a, b) -> Long.compare(n(b, "id"), n(a, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject x : found) {
            JsonObject row = row(c.store, x);
            String text = s(row, "approveName") + s(row, "applyUserName") + s(row, "content1") + s(row, "content2") + s(row, "content3");
            if (text.contains(key)) out.add(row);
        }
        return out;
    }

    private static String typeName(Store store, long kind) {
        return s(Store.find(store.list("approveTypes"), t -> n(t, "itemType") == kind), "name");
    }

    private static String named(Store store, String list, String nameKey, JsonObject params, String idKey) {
        return s(Store.find(store.list(list), t -> String.valueOf(n(t, "id")).equals(s(params, idKey))), nameKey);
    }

    private static String rowTime(JsonObject p, String key) {
        return s(p, key).isEmpty() ? "" : Store.rowTime(n(p, key));
    }

    /** ApproveStateBean: what content1..3 hold depends on the kind, as ApproveStateAdapter labels them. */
    private static JsonObject row(Store store, JsonObject x) {
        JsonObject p = x.getAsJsonObject("params");
        long kind = n(x, "kind");
        String[] content;
        switch ((int) kind) {
            case 2:
                content = new String[]{named(store, "reimbursementTypes", "reimbursementName", p, "reimbursementTypeId"), s(p, "reason"), s(p, "amount")};
                break;
            case 5:
                content = new String[]{s(p, "reason"), named(store, "sealTypes", "sealName", p, "sealTypeId"), s(p, "useSealFileName")};
                break;
            case 7: {
                JsonArray items = array(p, "purchaseItem");
                content = new String[]{s(p, "reason"), rowTime(p, "expectDeliveryTime"), items.size() > 0 ? s(items.get(0).getAsJsonObject(), "itemName") : ""};
                break;
            }
            case 8:
                content = new String[]{s(p, "reason"), rowTime(p, "startTime"), s(p, "address")};
                break;
            case 9:
                content = new String[]{s(p, "activityName"), s(p, "description"), rowTime(p, "startTime")};
                break;
            case 10:
                content = new String[]{MAKEUP_STATUS[(int) Math.max(0, Math.min(4, n(p, "recordStatus")))], rowTime(p, "makeupTime"), s(p, "reason")};
                break;
            case 11:
                content = new String[]{named(store, "expenseTypes", "expenseName", p, "expenseTypeId"), s(p, "reason"), rowTime(p, "usedTime")};
                break;
            default:
                content = new String[]{s(p, "reason"), rowTime(p, "startTime"), rowTime(p, "endTime")};
        }
        return o("id", n(x, "id"), "applyUserId", n(x, "uid"), "applyUserName", s(store.user(n(x, "uid")), "name"), "approveId", kind,
                "approveName", typeName(store, kind), "approveStatus", n(x, "status"), "approveType", String.valueOf(kind),
                "approveUserIds", ids(x.getAsJsonArray("approvers"), true), "businessId", n(x, "id"),
                "content1", content[0], "content2", content[1], "content3", content[2],
                "copyUserIds", ids(x.getAsJsonArray("copyTos"), false), "createTime", Store.time(n(x, "createTime")));
    }

    private static String ids(JsonArray items, boolean objects) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : items) {
            sb.append(sb.length() > 0 ? "," : "").append(objects ? n(e.getAsJsonObject(), "id") : e.getAsLong());
        }
        return sb.toString();
    }

    // ---- details ----

    /** A parameter that holds a JSON list (attachments, line items), or an empty list. */
    private static JsonArray array(JsonObject p, String key) {
        String text = s(p, key).trim();
        return text.isEmpty() ? new JsonArray() : new JsonParser().parse(text).getAsJsonArray();
    }

    private static String time(JsonObject p, String key) {
        return s(p, key).isEmpty() ? "" : Store.time(n(p, key));
    }

    private static double amount(JsonObject p, String key) {
        try {
            return s(p, key).isEmpty() ? 0 : Double.parseDouble(s(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The kind's detail bean: BaseApproveDetailBean's fields and the kind's own. */
    static JsonObject detail(Store store, JsonObject x) {
        JsonObject p = x.getAsJsonObject("params");
        JsonObject company = store.company(n(x, "companyId"));
        long uid = n(x, "uid");
        JsonArray approvers = new JsonArray(), copyTos = new JsonArray(), notes = new JsonArray();
        for (JsonElement e : x.getAsJsonArray("approvers")) {
            JsonObject a = e.getAsJsonObject(), bean = store.person(n(a, "id"));
            for (String key : new String[]{"approveTime", "state", "note", "result"}) bean.add(key, a.get(key));
            approvers.add(bean);
        }
        for (JsonElement e : x.getAsJsonArray("copyTos")) copyTos.add(store.person(e.getAsLong()));
        for (JsonElement e : x.getAsJsonArray("notes")) {
            JsonObject note = e.getAsJsonObject(), who = store.user(n(note, "uid"));
            notes.add(o("id", n(note, "id"), "uid", n(note, "uid"), "name", s(who, "name"), "img", s(who, "img"), "note", s(note, "note"),
                    "createTime", Store.time(n(note, "createTime")), "bizId", n(x, "id"), "noteFiles", new JsonArray()));
        }
        JsonObject d = o("id", n(x, "id"), "uid", uid, "approveNo", "SP" + Store.time(n(x, "createTime")).substring(0, 10).replace("-", "") + n(x, "id"),
                "name", s(store.user(uid), "name"), "img", s(store.user(uid), "img"), "belongDept", store.departmentNames(company, uid),
                "approvers", approvers, "copyTos", copyTos, "appApprovalNoteVos", notes);
        JsonArray files = array(p, "readmeFiles");
        switch ((int) n(x, "kind")) {
            case 1:
                add(d, "leaveName", named(store, "leaveTypes", "leaveName", p, "leaveTypeId"), "startTime", time(p, "startTime"),
                        "endTime", time(p, "endTime"), "duration", (double) (n(p, "endTime") - n(p, "startTime")), "reason", s(p, "reason"),
                        "readmeFiles", files);
                break;
            case 2: {
                JsonArray items = new JsonArray();
                for (JsonElement e : array(p, "reimbursementExpenseItems")) {
                    JsonObject i = e.getAsJsonObject();
                    items.add(o("id", items.size() + 1, "reimbursementExpenseName", named(store, "reimbursementExpenseTypes",
                            "reimbursementExpenseName", i, "reimbursementExpenseTypeId"), "usedTime", time(i, "usedTime"),
                            "amount", amount(i, "expenseAmount"), "reason", s(i, "note"), "readmeFiles", i.has("readmeFiles") ? i.get("readmeFiles") : new JsonArray()));
                }
                add(d, "reimbursementName", named(store, "reimbursementTypes", "reimbursementName", p, "reimbursementTypeId"),
                        "amount", amount(p, "amount"), "reason", s(p, "reason"), "reimbursementItems", items);
                break;
            }
            case 3:
                add(d, "startTime", time(p, "startTime"), "endTime", time(p, "endTime"), "reason", s(p, "reason"), "address", s(p, "address"),
                        "readmeFiles", files);
                break;
            case 4:
                add(d, "startTime", time(p, "startTime"), "endTime", time(p, "endTime"), "reason", s(p, "reason"),
                        "duration", (double) (n(p, "endTime") - n(p, "startTime")));
                break;
            case 5:
                add(d, "useSealFileName", s(p, "useSealFileName"), "fileCount", n(p, "fileCount"), "useSealDate", time(p, "userSealTime"),
                        "sealName", named(store, "sealTypes", "sealName", p, "sealTypeId"), "reason", s(p, "reason"), "readmeFiles", files);
                break;
            case 6:
                add(d, "carName", named(store, "carTypes", "carName", p, "carTypeId"), "duration", s(p, "duration"), "place", s(p, "place"),
                        "startDate", time(p, "startTime"), "endDate", time(p, "endTime"), "reason", s(p, "reason"));
                break;
            case 7:
                add(d, "reason", s(p, "reason"), "expectDeliveryDate", time(p, "expectDeliveryTime"), "purchaseItems", array(p, "purchaseItem"),
                        "readmeFiles", files);
                break;
            case 8:
                add(d, "startTime", time(p, "startTime"), "endTime", "", "reason", s(p, "reason"), "address", s(p, "address"),
                        "readmeFiles", files, "duration", 0.0);
                break;
            case 9:
                add(d, "activityName", s(p, "activityName"), "description", s(p, "description"), "startTime", time(p, "startTime"),
                        "endTime", time(p, "endTime"), "budget", amount(p, "budget"), "budgetDetails", array(p, "activityFundsItem"));
                break;
            case 10:
                add(d, "recordStatus", n(p, "recordStatus"), "readmeFiles", files, "reason", s(p, "reason"), "makeupTime", time(p, "makeupTime"));
                break;
            default:
                add(d, "expenseName", named(store, "expenseTypes", "expenseName", p, "expenseTypeId"), "usedDate", time(p, "usedTime"),
                        "amount", s(p, "amount"), "reason", s(p, "reason"), "note", s(p, "note"), "readmeFiles", files);
        }
        return d;
    }

    private static void add(JsonObject d, Object... kv) {
        JsonObject fields = o(kv);
        for (String key : fields.keySet()) d.add(key, fields.get(key));
    }
}
