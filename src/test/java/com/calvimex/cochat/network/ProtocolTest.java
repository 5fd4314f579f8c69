/*
 * Runs a loopback HTTP server that records each request's timestamp and token headers and its sign
 * form field, and answers with a reply encrypted by the same AES setup the test decrypts with. The
 * tests call the real user service and check that the sign field decrypts to the parameters plus
 * the timestamp, that replies are decoded, that a token received is sent back on the next request,
 * and that failures become their exceptions.
 */
package com.calvimex.cochat.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvimex.appbase.IApplication;
import com.calvimex.appbase.network.CommonWithCodeException;
import com.calvimex.appbase.network.HttpExceptions;
import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.cochat.bean.UserConfigBean;
import com.calvimex.cochat.model.UserModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartcloud.cochat.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire protocol as ParamInterceptor and GsonResponseBodyConverter speak it, checked against an
 * independent AES of the asset's key and IV: the sign field, the headers, the token, the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Shared between the server's handler thread and the test; the test sets status, reply and
     * replyToken before each call, and status stays 200 until changed.
     */
    private HttpServer server;
    private final Map<String, String> headers = new HashMap<>();
    private String sign;
    private int status = 200;
    private String reply;
    private String replyToken;

    @Before
    public void start() throws IOException {
        // Port 0 takes any free port, and the server binds to loopback only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        // Points the user service at this server, keeping the /user/ path.
        System.setProperty("cochat.user.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/user/");
        // An empty saved token, so the first request sends an empty token header.
        IPreferences.getInstance(IApplication.application).saveStringData("token", "");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        headers.put("timestamp", exchange.getRequestHeaders().getFirst("timestamp"));
        headers.put("token", exchange.getRequestHeaders().getFirst("token"));
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The form body is sign=<url-encoded>; a body not starting with it, as for getMyApps,
        // records null.
        sign = form.startsWith("sign=") ? URLDecoder.decode(form.substring(5), "UTF-8") : null;
        if (replyToken != null) exchange.getResponseHeaders().add("token", replyToken);
        // Every body is encrypted, error replies too, since the client decrypts each reply before
        // reading it.
        byte[] body = aes(Cipher.ENCRYPT_MODE, reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String aes(int mode, String text) {
        try {
            // The key is the UTF-8 bytes of the asset's first 32 characters and the IV those of
            // the next 16; the relative path needs the module directory as the working directory.
            String a = new String(Files.readAllBytes(Paths.get("src/main/assets/a")), StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(a.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(a.substring(32, 48).getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any crypto or file failure stops the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    private static ServerResponse<UserConfigBean> login() {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", "13800000009");
        params.put("password", "secret");
        // blockingFirst waits for the reply on this thread and throws the stream's error, which
        // the catches below rely on.
        return RequestService.getUserService().login(new UserModel().flatParameters(params)).blockingFirst();
    }

    @Test
    public void requestIsSignedAndReplyDecodedAndTokenKept() {
        reply = "{\"type\":1,\"code\":0,\"message\":\"ok\",\"data\":{\"userId\":7,\"domain\":\"http://host/\",\"companyPath\":\"c1\"}}";
        replyToken = "token-1";

        ServerResponse<UserConfigBean> response = login();

        // The sign field decrypts to a JSON object holding the parameters and the same timestamp
        // as the header.
        JsonObject signed = new JsonParser().parse(aes(Cipher.DECRYPT_MODE, sign)).getAsJsonObject();
        assertEquals("13800000009", signed.get("phoneNum").getAsString());
        assertEquals("secret", signed.get("password").getAsString());
        assertEquals(headers.get("timestamp"), signed.get("timestamp").getAsString());
        // The timestamp is in seconds and within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(headers.get("timestamp"))) < 60);
        assertEquals("", headers.get("token"));
        assertEquals(1, response.type);
        assertEquals(7L, response.data.getId());
        assertEquals("http://host/c1/", response.data.getStatefulUrl());

        // With no new token in the reply, the next request sends back token-1 from the first reply
        // and carries no sign field.
        replyToken = null;
        reply = "{\"type\":1,\"code\":0,\"message\":\"ok\",\"data\":[]}";
        RequestService.getUserService().getMyApps().blockingFirst();
        assertEquals("token-1", headers.get("token"));
        assertEquals(null, sign);
    }

    @Test
    public void expiredTokenAndServerErrorsBecomeTheirExceptions() {
        // A refused reply with code -9999 becomes a 401 with the server's message, as StateFilter
        // maps it.
        reply = "{\"type\":0,\"code\":-9999,\"message\":\"login expired\",\"data\":null}";
        try {
            login();
            fail();
        } catch (CommonWithCodeException e) {
            assertEquals(401, e.getCode());
            assertEquals("login expired", e.getMsg());
        }

        // An HTTP 500 body is still decrypted and parsed, its code and message landing in
        // HttpExceptions.
        status = 500;
        reply = "{\"code\":3,\"message\":\"server broke\"}";
        try {
            login();
            fail();
        } catch (HttpExceptions e) {
            assertEquals(3, e.exceptionsBean.code);
            assertEquals("server broke", e.exceptionsBean.message);
        }

        // An HTTP 401 ignores the body and carries the app's own token-invalid text.
        status = 401;
        try {
            login();
            fail();
        } catch (CommonWithCodeException e) {
            assertEquals(401, e.getCode());
            assertEquals(IApplication.application.getString(R.string.err_token_invalid), e.getMsg());
        }
    }
}
