package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account and payment endpoints of the API stand-in, kept in memory per server. E-mails are
 * matched trimmed and in lower case.
 * <ul>
 * <li>{@code getUserInfo.php} (email): {@code data:[{user_id,email}]}, an unknown e-mail gives
 *     status "error", code 106;</li>
 * <li>{@code act_login2.php} (email, pass): {@code {status:"ok",code:200,USERID}}, else code 101;
 *     {@code registerUser.php} (email, pass): {@code data:[{user_id}]}, a known e-mail gives 107;
 *     {@code act_forget.php} (email): {@code data:1}, or 106;</li>
 * <li>{@code getPaymentInfo.php}: card and SBP allowed; {@code common.php} (action=price): the
 *     three subscription prices, with status "empty";</li>
 * <li>{@code act_makeorder.php} (email, book, deviceId, okUrl, payment_type, key =
 *     md5(book+email+deviceId+payment_type+SALT)) and {@code act_subscribe.php} (days, email,
 *     deviceid, okUrl, payment_type, key = md5(days+email+deviceid+okUrl+payment_type+SALT)): a new
 *     unpaid order and its page {@code redirect_url}; a wrong key gives code 102;</li>
 * <li>{@code /order/pay.php?order=N}: the order's payment page, which shows the order unpaid and
 *     offers no way to pay: a billing stand-in answers unpaid. Only a test's own request
 *     {@code pay.php?order=N&paid=1} pays an order, and it answers with a redirect to the order's
 *     okUrl ({@code android://back}). Paying creates the payer's account if it is new, with the app's
 *     generated password md5(deviceId+SALT);</li>
 * <li>{@code getPayments.php} (email [, bookid]): {@code data:[{payments:[{bookid,price,payment_date}]}]},
 *     the paid library orders of the e-mail.</li>
 * </ul>
 * Errors of these endpoints come with HTTP 200, as {@code {"status":"error","code":N,"errors":[text]}}.
 */
final class Payments {

    static final String SALT = "PAYMENT_SALT_PLACEHOLDER";

    /** e-mail -> password */
    private final Map<String, String> users = new LinkedHashMap<>();
    /** order id -> {email, book or days, deviceId, okUrl, paid, date} */
    private final List<Map<String, Object>> orders = new ArrayList<>();

    synchronized void handle(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String email = q.get("email") == null ? null : q.get("email").trim().toLowerCase();
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "getUserInfo.php":
                if (!users.containsKey(email)) {
                    fail(ex, 106, "Пользователь не найден");
                } else {
                    ok(ex, "data", Collections.singletonList(ApiServer.object("user_id", userId(email), "email", email)));
                }
                break;
            case "act_login2.php":
                if (email == null || !String.valueOf(q.get("pass")).equals(users.get(email))) {
                    fail(ex, 101, "Неверный e-mail или пароль");
                } else {
                    ok(ex, "USERID", userId(email));
                }
                break;
            case "registerUser.php":
                if (email == null || users.containsKey(email)) {
                    fail(ex, 107, "Пользователь уже зарегистрирован");
                } else {
                    users.put(email, String.valueOf(q.get("pass")));
                    ok(ex, "data", Collections.singletonList(ApiServer.object("user_id", userId(email))));
                }
                break;
            case "act_forget.php":
                if (!users.containsKey(email)) {
                    fail(ex, 106, "Пользователь не найден");
                } else {
                    ok(ex, "data", 1);
                }
                break;
            case "getPaymentInfo.php":
                ok(ex, "canPayByKassa", true, "canPayByKassaAndroid", true);
                break;
            case "common.php":
                send(ex, ApiServer.object("status", "empty", "price", Arrays.asList(price(30, "1 месяц", 299),
                        price(90, "3 месяца", 749), price(365, "1 год", 2490))));
                break;
            case "act_makeorder.php":
                order(ex, q, email, "book", q.get("book") + q.get("email") + q.get("deviceId") + q.get("payment_type"), q.get("deviceId"));
                break;
            case "act_subscribe.php":
                order(ex, q, email, "days", q.get("days") + q.get("email") + q.get("deviceid") + q.get("okUrl") + q.get("payment_type"), q.get("deviceid"));
                break;
            case "pay.php":
                payPage(ex, q);
                break;
            default: // getPayments.php
                List<Object> payments = new ArrayList<>();
                for (Map<String, Object> order : orders) {
                    if (Boolean.TRUE.equals(order.get("paid")) && order.get("email").equals(email) && order.get("book") != null
                            && (q.get("bookid") == null || order.get("book").equals(ApiServer.toLong(q.get("bookid"))))) {
                        payments.add(ApiServer.object("bookid", order.get("book"), "price", "", "payment_date", order.get("date")));
                    }
                }
                ok(ex, "data", Collections.singletonList(ApiServer.object("payments", payments)));
        }
    }

    /** Makes an unpaid order when the key is md5(signed + SALT). */
    private void order(HttpExchange ex, Map<String, String> q, String email, String what, String signed, String deviceId) throws IOException {
        Long value = ApiServer.toLong(q.get(what));
        if (email == null || value == null || !ApiServer.md5hex(signed + SALT).equals(q.get("key"))) {
            fail(ex, 102, "Неверная подпись заказа");
            return;
        }
        orders.add(ApiServer.object("email", email, what, value, "deviceId", deviceId, "okUrl", q.get("okUrl"), "paid", false));
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/order/pay.php?order=" + orders.size();
        ok(ex, "message", "", "redirect_url", url);
    }

    private void payPage(HttpExchange ex, Map<String, String> q) throws IOException {
        Long id = ApiServer.toLong(q.get("order"));
        if (id == null || id < 1 || id > orders.size()) {
            ApiServer.error(ex, 404, "no order " + q.get("order"));
            return;
        }
        Map<String, Object> order = orders.get((int) (id - 1));
        if (q.containsKey("paid")) {
            order.put("paid", true);
            order.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            if (!users.containsKey(order.get("email"))) {
                users.put((String) order.get("email"), ApiServer.md5hex(order.get("deviceId") + SALT));
            }
            ex.getResponseHeaders().set("Location", String.valueOf(order.get("okUrl")));
            ApiServer.send(ex, 302, "text/plain", new byte[0]);
            return;
        }
        String what = order.get("book") != null ? "сборник " + order.get("book") : "подписка на " + order.get("days") + " дн.";
        String html = "<html><head><meta charset=\"utf-8\"></head><body><p>Заказ " + id + ": " + what + ", "
                + ApiServer.escape(String.valueOf(order.get("email"))) + "</p>"
                + (Boolean.TRUE.equals(order.get("paid")) ? "<p>Оплачено</p>" : "<p>Не оплачено</p>")
                + "<p><a href=\"" + ApiServer.escape(String.valueOf(order.get("okUrl"))) + "\">Вернуться в приложение</a></p></body></html>";
        ApiServer.send(ex, 200, "text/html; charset=utf-8", ApiServer.bytes(html));
    }

    private String userId(String email) {
        return String.valueOf(new ArrayList<>(users.keySet()).indexOf(email) + 1);
    }

    private static Map<String, Object> price(int days, String name, int value) {
        return ApiServer.object("days", days, "name", ApiServer.object("NAME", name, "VAL", value));
    }

    private static void ok(HttpExchange ex, Object... kv) throws IOException {
        Map<String, Object> reply = ApiServer.object("status", "ok", "code", 200);
        reply.putAll(ApiServer.object(kv));
        send(ex, reply);
    }

    private static void fail(HttpExchange ex, int code, String message) throws IOException {
        send(ex, ApiServer.object("status", "error", "code", code, "errors", Collections.singletonList(message)));
    }

    private static void send(HttpExchange ex, Map<String, Object> reply) throws IOException {
        ApiServer.send(ex, 200, ApiServer.JSON, ApiServer.bytes(ApiServer.GSON.toJson(reply)));
    }
}
