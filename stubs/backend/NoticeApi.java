// Stand-in for the company backend's notices (notice/*): each company's notices, newest first.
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

import java.util.List;

final class NoticeApi {
    private NoticeApi() {
    }

    static void register(ReplacementServer s) {
        s.route("stateful/V1/notice/list", c -> {
            List<JsonObject> mine = Store.filter(c.store.notices, x -> n(x, "companyId") == c.session.companyId);
            mine.sort((a, b) -> Long.compare(n(b, "id"), n(a, "id")));
            JsonArray out = new JsonArray();
            for (JsonObject x : mine) out.add(bean(x));
            return out;
        });
        s.route("stateful/V1/notice/get", c -> bean(notice(c)));
        s.route("stateful/V1/notice/add", NoticeApi::add);
        s.route("stateful/V1/notice/del", c -> {
            JsonObject x = notice(c);
            c.store.notices.remove(x);
            c.message = "公告已删除";
            return bean(x);
        });
    }

    private static JsonObject notice(Call c) {
        long id = c.num("id");
        JsonObject x = Store.find(c.store.notices, y -> n(y, "id") == id && n(y, "companyId") == c.session.companyId);
        if (x == null) throw new ApiError("公告不存在");
        return x;
    }

    /** NoticeBean: the cover is the first picture. */
    private static JsonObject bean(JsonObject x) {
        JsonArray pics = x.getAsJsonArray("pics");
        String cover = pics.size() > 0 ? s(pics.get(0).getAsJsonObject(), "url") : "";
        return o("id", n(x, "id"), "title", s(x, "title"), "createTime", n(x, "createTime"), "content", s(x, "content"),
                "author", s(x, "author"), "cover", cover, "pics", pics, "files", x.get("files"));
    }

    /** A "pics" or "files" parameter: a JSON list of UploadAttachmentBean {name, ossId, url, size}. */
    private static JsonArray attachments(Call c, String key) {
        JsonArray out = new JsonArray();
        if (!c.params.has(key)) return out;
        for (JsonElement e : new JsonParser().parse(c.p(key)).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            out.add(o("name", s(a, "name"), "ossId", s(a, "ossId"), "url", s(a, "url"), "size", n(a, "size")));
        }
        return out;
    }

    /** Publishes a notice; its attachments are also filed in the company's notice folder of the cloud storage. */
    private static JsonElement add(Call c) {
        String title = c.p("title").trim(), content = c.p("content").trim();
        if (title.isEmpty()) throw new ApiError("请输入公告标题");
        if (content.isEmpty()) throw new ApiError("请输入公告内容");
        JsonArray files = attachments(c, "files");
        c.store.notices.add(o("id", c.store.nextId(), "companyId", c.session.companyId, "uid", c.uid(), "title", title,
                "content", content, "author", c.opt("author", "").trim(), "createTime", System.currentTimeMillis(),
                "pics", attachments(c, "pics"), "files", files));
        JsonObject folder = Store.find(c.store.folders, f -> n(f, "companyId") == c.session.companyId && n(f, "parentId") == 0
                && s(f, "folderName").equals(FileCloudApi.NOTICE_FOLDER));
        if (folder != null) {
            for (JsonElement e : files) {
                JsonObject a = e.getAsJsonObject();
                FileCloudApi.addFile(c.store, c.session.companyId, n(folder, "id"), c.uid(), s(a, "name"), s(a, "url"), s(a, "ossId"), n(a, "size"));
            }
        }
        // everyone else in the company gets the notice in the notices channel
        JsonObject published = c.store.notices.get(c.store.notices.size() - 1).getAsJsonObject();
        JsonObject card = new JsonObject();
        card.addProperty("noticeId", n(published, "id"));
        card.addProperty("title", title);
        card.addProperty("content", content);
        JsonArray pics = published.getAsJsonArray("pics");
        card.addProperty("cover", pics.size() > 0 ? s(pics.get(0).getAsJsonObject(), "url") : "");
        for (JsonElement e : c.company().getAsJsonArray("employees")) {
            long uid = n(e.getAsJsonObject(), "uid");
            JsonObject attributes = new JsonObject();
            attributes.addProperty("appNotice", card.toString());
            if (uid != c.uid()) ChatPush.card(c, "sysa_notice", uid, title, attributes);
        }
        c.message = "公告发布成功";
        return new JsonObject();
    }
}
