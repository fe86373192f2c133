package server;

import cn.com.norronix.qhcl.api.bean.Response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's server, which can't be had here: the five paths of AppService.Api, with
 * users and SMS codes held in memory. The verify path prints the code it makes, in place of an SMS
 * gateway. Replies are {success, message, data}; a failure carries its reason as message and no
 * data.
 */
public class AppServer {
    private static final String VERIFY = "/api/short/msg/verify/";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    /** Users by phone: the register fields name, cardNo, tel and pwd. */
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final HttpServer http;

    interface Job {
        Response<String> run(HttpExchange exchange) throws IOException;
    }

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route(VERIFY, exchange -> sendCode(exchange.getRequestURI().getPath().substring(VERIFY.length())));
        route("/api/comm/user/registry/disabled", exchange -> register(body(exchange)));
        route("/api/comm/user/login/pwd", exchange -> pwdLogin(body(exchange)));
        route("/api/comm/user/login/tel", exchange -> codeLogin(body(exchange)));
        route("/api/comm/user/findPwd", exchange -> findPwd(body(exchange)));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last code sent to this phone, as the SMS would show it. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    private void route(String path, Job job) {
        http.createContext(path, exchange -> {
            Response<String> reply;
            synchronized (this) {
                reply = job.run(exchange);
            }
            byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private Map<String, String> body(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
        }
    }

    private Response<String> sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return reply(true, "验证码已发送", "验证码已发送至" + phone);
    }

    /** A right code is used up. */
    private boolean useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private Response<String> register(Map<String, String> params) {
        String tel = params.get("tel");
        if (!useCode(tel, params.remove("telCode"))) {
            return failure("验证码错误");
        }
        if (users.containsKey(tel)) {
            return failure("该手机号已注册");
        }
        params.remove("registerWay");
        users.put(tel, params);
        return reply(true, "注册成功", null);
    }

    private Response<String> pwdLogin(Map<String, String> params) {
        Map<String, String> user = users.get(params.get("userName"));
        if (user == null) {
            return failure("该手机号未注册");
        }
        if (!user.get("pwd").equals(params.get("password"))) {
            return failure("密码错误");
        }
        return reply(true, "登录成功", UUID.randomUUID().toString());
    }

    private Response<String> codeLogin(Map<String, String> params) {
        String tel = params.get("tel");
        if (!users.containsKey(tel)) {
            return failure("该手机号未注册");
        }
        if (!useCode(tel, params.get("telCode"))) {
            return failure("验证码错误");
        }
        return reply(true, "登录成功", UUID.randomUUID().toString());
    }

    private Response<String> findPwd(Map<String, String> params) {
        Map<String, String> user = users.get(params.get("tel"));
        if (user == null) {
            return failure("该手机号未注册");
        }
        if (!useCode(params.get("tel"), params.get("telCode"))) {
            return failure("验证码错误");
        }
        user.put("pwd", params.get("pwd"));
        return reply(true, "密码已重置", null);
    }

    private static Response<String> failure(String reason) {
        return reply(false, reason, null);
    }

    private static Response<String> reply(boolean success, String message, String data) {
        Response<String> response = new Response<>();
        response.success = success;
        response.message = message;
        response.data = data;
        return response;
    }

    /** Starts the server on loopback, at the port given (8080 if none), until the process ends. */
    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Listening on http://127.0.0.1:" + server.port());
    }
}
