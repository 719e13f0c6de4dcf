// Stand-in for the payment gateway: an HTTP server on 127.0.0.1 that answers "/record/info" and "/pay"
// for the orders of a JSON file, decrypting each request as RequestEncryptor encrypts it.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PayGateway {
    /* matches RequestEncryptor's public key (PKCS#8, Base64) */
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDiBae1GzCoGhg/zlUCI1xT3c7DEnOHuVFohWfbwpb4ZQDJa+yO7+Pbkia+CnHg0hjKZppIw1OtSgydQQLk5D4iCZ9aVbIP9p16Q3LjsoeiQEanebRGlAfUxHf+perNHe2LcKlCdfT3Me5xqgVvNTrXqr9HlbiYGqhhul8cZ2KPIaE97psSeIWRsKMERAjumSa3qruipXwMQWOtfwGkvOIMCT00ptcZsm5VcqWAvsfjghPQWsHFXqs4PJ7d8hVzUX9HbLIqUBUj0nOU7UFQEq7pi27hYl6ntHw1nuFDs80p0uyUXwq71Trk2djgfWEpjnWGRv5wPsm2YO2gr5xNOwDVAgMBAAECggEABvDOhBi4J0lZ2ke/Q4gLc0XZ7hKYep/9uHx0QoLYuPr9CbJnOsJyGFGGIArZEWLSQRDihv58iNM/zOpsqNO7drcd7hu4kpXroxAELKrUUG6x3L23g/1Suj1oQ+kbaz4Sh9gnUnOl2Jtva40hipczXeEP66ZU21LiPdIHzqr8E1IRxu7QjL7BDqOO6zAnfdh3ve/Iu4J+Zzf5SZZAMROQmKlzkZELl8gaRR9vUvtthPOKtupQe0Tw+2q9opXDNIqQbCNsvVrZzwWnpm8ZH59Zk+7nS+oytmeii1xNfNQxu5jpvhHNn4n5i+7O1+PDzuS1w/Gka9d0Yh8i/nUVdL6jBwKBgQD2WSlVQ5g/cO4qMjGZj3GhoBvmBhzrPGJi/AAc8azNft8glukPjGsZbcNSdEjRiqvHbY7VGijj7AIlleqiE+1B1jQwqLgMi3KFwFyflEsxQIA3zvdKhcmWBt+JA82kpJ5pqWDLse4tK4x7P/nTNH1AksMmkNV6mBXWs9AAXXyZrwKBgQDq4J/ws0wrPNt13RDivyK9Ewnyg2G3M2y1URHHl208Zr4V3zzF+9vF9ikAsasBrwK8RKU0JbfgkOQIBwpW51bjWvqzJOnegaxbeD8FwI2GBRQ3qt/F42ptuFbNMqWHwn/WTZI5hnzDUhgIHsBFDHh6IZMwSD552XkPN6j8UOqiuwKBgAklPDyXGtLYHW9hl6fMxHosmHyMo4w0HK7yDgsFCdZDLINoNtTF8L/r7EFmYcGttTzdG11b8EKt41KD40cLGFbGXf+kc9i7YJAImSeveK8mZtwridCxcM9qB+htRLglCGCB0j8dpur0X+2/bUXi//diu232GIbJmJ305PbugY6vAoGBAJmKgcO90fsp62UfQJyZykHDomsQi95RFa1p86+AQ/6KQ5TUvEvImyDMDH3RpzKQj783OK/gQFXjIc5Fm/K3hEtX/C8D4IZ+Sof5EWnXOCz2QQMrBuG8CqTzLnsxspgPA7a6Ou60BfdBQUh9ob8Bqfhc3nVfpMfO7J6QCj33P4tlAoGAQEKqYF/IOLcqxJBv/h4dQwnqFgQotOXjjSn1XiWEGabQpOP5Tf+v9nfYMBcVsPlsdc8d8QXVTs43vg/WpLCQsiPZHl3s7q25E+iLnFAfZ9EXwAm7ifbeb0iZk2TyzBSWRTe5ITIXPFZcAKBpcXUrnxemAF/SxxE/2X9lnjX874I=";

    private final Map<String, JSONObject> orders = new HashMap<>();
    private final HttpServer server;

    /* Each order: tokenId, funcCodeList, and prepayData by funcCode. Port 0 takes a free port. */
    public PayGateway(File ordersFile, int port) throws Exception {
        JSONArray list = new JSONArray(new String(Files.readAllBytes(ordersFile.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            orders.put(list.getJSONObject(i).getString("tokenId"), list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /* what PayTypeSdk takes as -Dpaytypesdk.baseUrl */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway/trade";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(exchange.getRequestURI().getPath(), decrypt(new JSONObject(request)));
        } catch (Exception e) {
            answer = fail("P00003", "请求数据无法解密");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject params) throws Exception {
        JSONObject order = orders.get(params.getString("tokenId"));
        if (order == null) {
            return fail("P00001", "订单不存在");
        }
        JSONObject data = new JSONObject();
        if (path.endsWith("/record/info")) {
            data.put("funcCodeList", order.getJSONArray("funcCodeList"));
        } else if (path.endsWith("/pay")) {
            String funcCode = params.getString("funcCode");
            JSONArray offered = order.getJSONArray("funcCodeList");
            boolean found = false;
            for (int i = 0; i < offered.length(); i++) {
                found |= funcCode.equals(offered.getString(i));
            }
            if (!found) {
                return fail("P00002", "订单不支持该支付方式");
            }
            data.put("prepayData", order.getJSONObject("prepayData").getString(funcCode));
        } else {
            return fail("P00004", "接口不存在");
        }
        return new JSONObject().put("code", "P00000").put("msg", "成功").put("data", data);
    }

    private static JSONObject decrypt(JSONObject request) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(request.getString("key")));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        byte[] params = aes.doFinal(Base64.getDecoder().decode(request.getString("data")));
        return new JSONObject(new String(params, StandardCharsets.UTF_8));
    }

    private static JSONObject fail(String code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
