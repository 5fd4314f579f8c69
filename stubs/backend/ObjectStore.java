// Stand-in for the STS credential service and the Aliyun OSS bucket the app uploads to: the calls that the OSS
// Android SDK makes for the app's uploads and deletes, and plain downloads of the kept objects.
package backend;

import static backend.Store.o;

import backend.ReplacementServer.Request;
import backend.ReplacementServer.Response;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Objects of bucket "chattb" by key, kept in memory; multipart uploads in progress by upload id. */
final class ObjectStore {
    static final String BUCKET = "chattb";
    private static final Pattern PART = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>");

    private final ReplacementServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Set<String> securityTokens = ConcurrentHashMap.newKeySet();

    private static final class Upload {
        final String key;
        final Map<Integer, byte[]> parts = new TreeMap<>();

        Upload(String key) {
            this.key = key;
        }
    }

    ObjectStore(ReplacementServer server) {
        this.server = server;
    }

    /** The public URL of an object: a GET on it downloads the object. */
    String url(String key) {
        return server.url() + BUCKET + "/" + key;
    }

    void delete(String key) {
        objects.remove(key);
    }

    /**
     * GET sts/auth: temporary credentials for one hour, encrypted like every reply of the company backend (the
     * app's UploadCredentialDecoder decrypts them before the SDK reads StatusCode, AccessKeyId, AccessKeySecret,
     * SecurityToken and Expiration).
     */
    Response credentials() {
        String token = UUID.randomUUID().toString();
        securityTokens.add(token);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String body = o("StatusCode", 200, "AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""),
                "AccessKeySecret", UUID.randomUUID().toString().replace("-", ""), "SecurityToken", token,
                "Expiration", utc.format(new Date(System.currentTimeMillis() + 3600_000L))).toString();
        ReplacementServer.log("GET /sts/auth -> credentials issued");
        return new Response(200, "text/plain; charset=utf-8", server.encrypt(body).getBytes(StandardCharsets.UTF_8));
    }

    Response handle(Request rq, String key) {
        boolean read = rq.method.equals("GET") || rq.method.equals("HEAD");
        // Only the x-oss-security-token header is checked here, and an issued token never expires;
        // OSS also verifies the request signature made with the AccessKeySecret and rejects STS
        // credentials past their Expiration.
        if (!(read && !rq.query.containsKey("uploadId")) && !securityTokens.contains(rq.headers.getOrDefault("x-oss-security-token", ""))) {
            return error(403, "AccessDenied", "The security token is not valid.");
        }
        ReplacementServer.log(rq.method + " /" + BUCKET + "/" + key + (rq.query.isEmpty() ? "" : " " + rq.query.keySet()));
        String uploadId = rq.query.get("uploadId");
        switch (rq.method) {
            case "POST":
                if (rq.query.containsKey("uploads")) {
                    String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    uploads.put(id, new Upload(key));
                    return xml("<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + esc(key)
                            + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                }
                if (uploadId != null) return complete(key, uploadId, new String(rq.body, StandardCharsets.UTF_8));
                break;
            case "PUT": {
                if (uploadId != null) {
                    Upload upload = uploads.get(uploadId);
                    if (upload == null || !upload.key.equals(key)) return noSuchUpload();
                    synchronized (upload) {
                        upload.parts.put(Integer.parseInt(rq.query.get("partNumber")), rq.body);
                    }
                    return etagged(new Response(200, "application/xml", new byte[0]), rq.body);
                }
                objects.put(key, rq.body);
                return etagged(new Response(200, "application/xml", new byte[0]), rq.body);
            }
            case "GET":
            case "HEAD":
                if (uploadId != null) return listParts(key, uploadId);
                byte[] object = objects.get(key);
                if (object == null) return error(404, "NoSuchKey", "The specified key does not exist.");
                String type = URLConnection.guessContentTypeFromName(key);
                return etagged(new Response(200, type == null ? "application/octet-stream" : type, object), object);
            case "DELETE":
                // Aborting an unknown upload id still answers 204 here, while OSS answers
                // NoSuchUpload.
                if (uploadId != null) uploads.remove(uploadId);
                else objects.remove(key);
                return new Response(204, "application/xml", new byte[0]);
            default:
        }
        return error(400, "InvalidRequest", "Unsupported request.");
    }

    private Response complete(String key, String uploadId, String body) {
        Upload upload = uploads.get(uploadId);
        if (upload == null || !upload.key.equals(key)) return noSuchUpload();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        synchronized (upload) {
            Matcher m = PART.matcher(body);
            // Only each part's PartNumber is read from the completion body, and parts are joined
            // in the order listed; OSS also checks each listed ETag against the uploaded part,
            // rejecting a mismatch with InvalidPart and parts out of ascending order with
            // InvalidPartOrder.
            while (m.find()) {
                byte[] part = upload.parts.get(Integer.parseInt(m.group(1)));
                if (part == null) return error(400, "InvalidPart", "Part " + m.group(1) + " was not uploaded.");
                // No minimum part size is enforced here, while OSS rejects completing an upload
                // whose parts, other than the last, are under 100 KB.
                content.writeBytes(part);
            }
        }
        uploads.remove(uploadId);
        byte[] object = content.toByteArray();
        objects.put(key, object);
        return xml("<CompleteMultipartUploadResult><Location>" + esc(url(key)) + "</Location><Bucket>" + BUCKET
                + "</Bucket><Key>" + esc(key) + "</Key><ETag>\"" + md5(object) + "\"</ETag></CompleteMultipartUploadResult>");
    }

    private Response listParts(String key, String uploadId) {
        Upload upload = uploads.get(uploadId);
        if (upload == null || !upload.key.equals(key)) return noSuchUpload();
        StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>" + BUCKET + "</Bucket><Key>" + esc(key) + "</Key><UploadId>"
                + uploadId + "</UploadId><IsTruncated>false</IsTruncated>");
        synchronized (upload) {
            for (Map.Entry<Integer, byte[]> p : upload.parts.entrySet()) {
                sb.append("<Part><PartNumber>").append(p.getKey()).append("</PartNumber><ETag>\"").append(md5(p.getValue()))
                        .append("\"</ETag><Size>").append(p.getValue().length).append("</Size></Part>");
            }
        }
        return xml(sb.append("</ListPartsResult>").toString());
    }

    private static Response etagged(Response r, byte[] content) {
        r.headers.put("ETag", "\"" + md5(content) + "\"");
        return r;
    }

    private static Response noSuchUpload() {
        return error(404, "NoSuchUpload", "The specified upload does not exist.");
    }

    private static Response error(int status, String code, String message) {
        Response r = xml("<Error><Code>" + code + "</Code><Message>" + message + "</Message><RequestId>"
                + UUID.randomUUID() + "</RequestId><HostId>127.0.0.1</HostId></Error>");
        r.status = status;
        return r;
    }

    private static Response xml(String body) {
        return new Response(200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
