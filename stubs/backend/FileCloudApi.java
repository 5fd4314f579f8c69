// Stand-in for the company backend's cloud storage (filecloud/*): each company's folder tree, its files and a trash bin.
package backend;

import static backend.Store.n;
import static backend.Store.o;
import static backend.Store.s;

import backend.ReplacementServer.ApiError;
import backend.ReplacementServer.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Folders and files have dataStatus 1 (in use) or 0 (in the trash bin, since deleteTime). The company's root
 * folders (parentId 0) come from data.json and are neither moved nor deleted.
 */
final class FileCloudApi {
    /** Name of the root folder that notices file their attachments in (as CloudStorageTypeActivity looks it up). */
    static final String NOTICE_FOLDER = "\u516c\u544a\u6587\u4ef6";
    private static final long KEEP_DAYS = 30;
    private static final long DAY = 24 * 3600_000L;

    private FileCloudApi() {
    }

    static void register(ReplacementServer s) {
        s.route("stateful/V1/filecloud/list", FileCloudApi::list);
        s.route("stateful/V1/filecloud/addfolder", FileCloudApi::addFolder);
        s.route("stateful/V1/filecloud/addfiles", FileCloudApi::addFile);
        s.route("stateful/V1/filecloud/move", FileCloudApi::move);
        s.route("stateful/V1/filecloud/delete", FileCloudApi::delete);
        s.route("stateful/V1/filecloud/clear", FileCloudApi::clear);
    }

    private static JsonObject folder(Call c, long id) {
        return Store.find(c.store.folders, f -> n(f, "id") == id && n(f, "companyId") == c.session.companyId);
    }

    private static JsonObject liveFolder(Call c, long id) {
        JsonObject f = folder(c, id);
        if (f == null || n(f, "dataStatus") != 1) throw new ApiError("文件夹不存在");
        return f;
    }

    private static List<JsonObject> children(JsonArray items, long parentId, long companyId) {
        return Store.filter(items, x -> n(x, "parentId") == parentId && n(x, "companyId") == companyId);
    }

    private static JsonElement list(Call c) {
        long parentId = c.num("parent_id");
        boolean trash = "0".equals(c.opt("type", ""));
        String keywords = c.opt("keywords", "").trim();
        long company = c.session.companyId;
        JsonObject current = parentId == 0 ? null : folder(c, parentId);
        if (parentId != 0 && current == null) throw new ApiError("文件夹不存在");
        List<JsonObject> folders = new ArrayList<>(), files = new ArrayList<>();
        if (trash && parentId == 0) {
            // The trash bin's top level: what was deleted, unless it went with a deleted folder.
            for (JsonObject f : Store.filter(c.store.folders, x -> n(x, "companyId") == company && n(x, "dataStatus") == 0)) {
                if (!inTrash(c, n(f, "parentId"))) folders.add(f);
            }
            for (JsonObject f : Store.filter(c.store.files, x -> n(x, "companyId") == company && n(x, "dataStatus") == 0)) {
                if (!inTrash(c, n(f, "parentId"))) files.add(f);
            }
        } else if (!keywords.isEmpty()) {
            collect(c, parentId, keywords, folders, files);
        } else {
            for (JsonObject f : children(c.store.folders, parentId, company)) if (trash || n(f, "dataStatus") == 1) folders.add(f);
            for (JsonObject f : children(c.store.files, parentId, company)) if (trash || n(f, "dataStatus") == 1) files.add(f);
        }
        JsonArray folderBeans = new JsonArray(), fileBeans = new JsonArray();
        for (JsonObject f : folders) folderBeans.add(folderBean(c, f));
        for (JsonObject f : files) fileBeans.add(fileBean(c, f));
        JsonObject parent = current == null ? null : folder(c, n(current, "parentId"));
        JsonObject currentBean = o("companyId", company, "folderName", s(current, "folderName"), "id", parentId,
                "parentFolderName", s(parent, "folderName"), "parentId", n(current, "parentId"));
        return o("currentfolder", currentBean, "folderlist", folderBeans, "fileslist", fileBeans);
    }

    private static boolean inTrash(Call c, long folderId) {
        for (JsonObject f = folder(c, folderId); f != null; f = folder(c, n(f, "parentId"))) {
            if (n(f, "dataStatus") == 0) return true;
        }
        return false;
    }

    /** Search: the folders and files in use under a folder, at any depth, whose name holds the keywords. */
    private static void collect(Call c, long parentId, String keywords, List<JsonObject> folders, List<JsonObject> files) {
        for (JsonObject f : children(c.store.files, parentId, c.session.companyId)) {
            if (n(f, "dataStatus") == 1 && s(f, "fileName").contains(keywords)) files.add(f);
        }
        for (JsonObject f : children(c.store.folders, parentId, c.session.companyId)) {
            if (n(f, "dataStatus") != 1) continue;
            if (s(f, "folderName").contains(keywords)) folders.add(f);
            collect(c, n(f, "id"), keywords, folders, files);
        }
    }

    /** Bytes of the files kept under a folder, deleted ones included until the trash bin lets them go. */
    private static double usedSize(Call c, long folderId) {
        double size = 0;
        for (JsonObject f : children(c.store.files, folderId, c.session.companyId)) size += n(f, "fileSize");
        for (JsonObject f : children(c.store.folders, folderId, c.session.companyId)) size += usedSize(c, n(f, "id"));
        return size;
    }

    private static String folderPath(Call c, long folderId) {
        String path = "";
        for (JsonObject f = folder(c, folderId); f != null; f = folder(c, n(f, "parentId"))) path = "/" + s(f, "folderName") + path;
        return path;
    }

    private static String idPath(Call c, long folderId) {
        String path = "";
        for (JsonObject f = folder(c, folderId); f != null; f = folder(c, n(f, "parentId"))) {
            path = n(f, "id") + (path.isEmpty() ? "" : "/" + path);
        }
        return path;
    }

    private static String deleteDays(JsonObject item) {
        if (n(item, "dataStatus") != 0) return "";
        long left = KEEP_DAYS - (System.currentTimeMillis() - n(item, "deleteTime")) / DAY;
        return String.valueOf(Math.max(left, 0));
    }

    /** CloudDirBean. */
    private static JsonObject folderBean(Call c, JsonObject f) {
        long parentId = n(f, "parentId");
        return o("companyId", n(f, "companyId"), "createBy", String.valueOf(n(f, "createBy")), "createTime", String.valueOf(n(f, "createTime")),
                "dataStatus", n(f, "dataStatus"), "folderName", s(f, "folderName"), "folderPath", folderPath(c, n(f, "id")),
                "parentId", String.valueOf(parentId), "parentFolderName", s(folder(c, parentId), "folderName"), "icon", "",
                "id", n(f, "id"), "path", idPath(c, n(f, "id")), "sort", 0, "totalSize", f.get("totalSize"),
                "updateBy", String.valueOf(n(f, "createBy")), "updateTime", String.valueOf(n(f, "createTime")),
                "deleteTime", String.valueOf(n(f, "deleteTime")), "usedSize", usedSize(c, n(f, "id")), "deleteDays", deleteDays(f));
    }

    /** CloudFileBean. */
    private static JsonObject fileBean(Call c, JsonObject f) {
        long parentId = n(f, "parentId");
        String name = s(f, "fileName");
        return o("category", "file", "companyId", n(f, "companyId"), "createBy", String.valueOf(n(f, "createBy")),
                "createTime", String.valueOf(n(f, "createTime")), "dataStatus", n(f, "dataStatus"), "fileName", name,
                "filePath", folderPath(c, parentId) + "/" + name, "fileSize", n(f, "fileSize"),
                "fileType", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "", "fileUrl", s(f, "fileUrl"),
                "folderPath", folderPath(c, parentId), "parentId", String.valueOf(parentId),
                "parentFolderName", s(folder(c, parentId), "folderName"), "id", n(f, "id"), "ossId", s(f, "ossId"),
                "updateBy", String.valueOf(n(f, "createBy")), "updateTime", String.valueOf(n(f, "createTime")),
                "deleteTime", String.valueOf(n(f, "deleteTime")), "deleteDays", deleteDays(f));
    }

    private static JsonElement addFolder(Call c) {
        String name = c.p("folder_name").trim();
        long parentId = c.num("parent_id");
        if (name.isEmpty()) throw new ApiError("文件夹名称不能为空");
        liveFolder(c, parentId);
        for (JsonObject f : children(c.store.folders, parentId, c.session.companyId)) {
            if (n(f, "dataStatus") == 1 && s(f, "folderName").equals(name)) throw new ApiError("已存在同名文件夹");
        }
        c.store.folders.add(o("id", c.store.nextId(), "companyId", c.session.companyId, "folderName", name, "parentId", parentId,
                "totalSize", null, "createBy", c.uid(), "createTime", System.currentTimeMillis(), "dataStatus", 1, "deleteTime", 0L));
        c.message = "文件夹已创建";
        return new JsonObject();
    }

    private static JsonElement addFile(Call c) {
        long parentId = c.num("parent_id");
        liveFolder(c, parentId);
        if (c.p("file_name").trim().isEmpty()) throw new ApiError("文件名不能为空");
        addFile(c.store, c.session.companyId, parentId, c.uid(), c.p("file_name").trim(), c.p("file_url"), c.p("oss_id"), c.num("size"));
        c.message = "上传成功";
        return new JsonObject();
    }

    static void addFile(Store store, long companyId, long parentId, long uid, String name, String url, String ossId, long size) {
        store.files.add(o("id", store.nextId(), "companyId", companyId, "fileName", name, "parentId", parentId, "fileUrl", url,
                "ossId", ossId, "fileSize", size, "createBy", uid, "createTime", System.currentTimeMillis(), "dataStatus", 1, "deleteTime", 0L));
    }

    /** The folder or file named by the "id" and "type" ("folder" or "file") parameters. */
    private static JsonObject item(Call c) {
        long id = c.num("id");
        boolean isFolder = c.p("type").equals("folder");
        JsonObject item = Store.find(isFolder ? c.store.folders : c.store.files, x -> n(x, "id") == id && n(x, "companyId") == c.session.companyId);
        if (item == null) throw new ApiError(isFolder ? "文件夹不存在" : "文件不存在");
        if (isFolder && n(item, "parentId") == 0) throw new ApiError("根目录不能移动或删除");
        return item;
    }

    private static JsonElement move(Call c) {
        JsonObject item = item(c);
        long target = c.num("folder_id");
        liveFolder(c, target);
        if (c.p("type").equals("folder")) {
            for (JsonObject f = folder(c, target); f != null; f = folder(c, n(f, "parentId"))) {
                if (n(f, "id") == n(item, "id")) throw new ApiError("不能移动到自身或其子文件夹中");
            }
        }
        item.addProperty("parentId", target);
        c.message = "移动成功";
        return new JsonObject();
    }

    /** action 0: into the trash bin; 1: restored from it; 2: deleted for good. */
    private static JsonElement delete(Call c) {
        JsonObject item = item(c);
        switch (c.p("action")) {
            case "0":
                item.addProperty("dataStatus", 0);
                item.addProperty("deleteTime", System.currentTimeMillis());
                c.message = "已移入回收站";
                break;
            case "1":
                item.addProperty("dataStatus", 1);
                item.addProperty("deleteTime", 0L);
                c.message = "已还原";
                break;
            case "2":
                remove(c, item, c.p("type").equals("folder"));
                c.message = "已彻底删除";
                break;
            default:
                throw new ApiError("参数错误action");
        }
        return new JsonObject();
    }

    private static JsonElement clear(Call c) {
        for (JsonObject f : Store.filter(c.store.folders, x -> n(x, "companyId") == c.session.companyId && n(x, "dataStatus") == 0)) {
            remove(c, f, true);
        }
        for (JsonObject f : Store.filter(c.store.files, x -> n(x, "companyId") == c.session.companyId && n(x, "dataStatus") == 0)) {
            remove(c, f, false);
        }
        c.message = "回收站已清空";
        return new JsonObject();
    }

    /** Removes a file (and its object) or a folder with everything under it. */
    private static void remove(Call c, JsonObject item, boolean isFolder) {
        if (!isFolder) {
            c.store.files.remove(item);
            c.server.objects.delete(s(item, "ossId"));
            return;
        }
        for (JsonObject f : children(c.store.files, n(item, "id"), c.session.companyId)) remove(c, f, false);
        for (JsonObject f : children(c.store.folders, n(item, "id"), c.session.companyId)) remove(c, f, true);
        c.store.folders.remove(item);
    }
}
