/*
 * Stands in for the kindergarten's school server: the login page (jk/login_s.aspx), the "app/" pages
 * of the login reply's weburl, the token page of weburl1, the "jk/" pages of the notice, articles and
 * about roots, and the pictures under files/. The app reaches it through the JVM proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=port()), so requests arrive with absolute URIs for the
 * app's fixed hosts and are dispatched on the path alone. Data comes from stubs/server/seed.json (read
 * from the working directory) and is kept in memory while it runs; every reply is computed from it and
 * from what the app sends. A row with "_new":"1" is unread until the list or post holding it is opened.
 */
package school;

import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's HTTP requests from an in-memory copy of a JSON seed, replying with a JSON map,
 * an HTML page, plain text or a stored picture. handle reads the query and any multipart body,
 * serves files/ paths directly, and otherwise calls dispatch under the instance lock, so every
 * data change and log entry happens one request at a time. dispatch finds the student by xsid or
 * xjid and builds replies through small map and list helpers; student() and list() create missing
 * entries, so even reads can add to the data. What the app submits is appended to per-kind logs
 * that callers read back through recorded().
 */
public final class SchoolServer {
    /**
     * Base of every URL handed to the app (weburl, weburl1, v_url and saved picture links); the
     * server itself never contacts it, since requests arrive through the proxy and are routed on
     * the path.
     */
    static final String HOST = "http://www.school-app.example:8000/";
    /**
     * Rows per page in page(); a client asks for the next page by sending the id of the last row
     * it already has.
     */
    private static final int PAGE = 10;

    /**
     * One file field of a multipart body: the form field name, the client's file name (used only
     * for its extension in save) and the raw bytes.
     */
    private record Part(String name, String file, byte[] data) {
    }

    /**
     * The parsed seed, changed in place by requests; the casts in map() and list() assume nested
     * objects are Maps and arrays are Lists.
     */
    private final Map<String, Object> db;
    /**
     * Submissions by kind in arrival order; besides recorded(), stu_13_1 reads it to spot a
     * repeated pickup and prizes() reads it to count entries.
     */
    private final Map<String, List<Map<String, Object>>> log = new HashMap<>();
    private final Path uploads;
    private final ExecutorService pool;
    private final HttpServer http;
    /**
     * Shared counter for new row ids and upload names; id() pre-increments, so the first value
     * handed out is 10001.
     */
    private int nextId = 10000;

    private SchoolServer(int port) throws IOException {
        // Read relative to the working directory, so the server must run from the project root;
        // each instance parses its own copy and nothing is written back to the seed.
        db = CommonJSONParser.parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8));
        // Each instance gets a fresh temporary folder for uploads; /files/ requests look here
        // before the seed's stubs/server/files.
        uploads = Files.createTempDirectory("school-uploads");
        // Daemon threads do not keep the JVM alive once the tests or the host finish.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        // Bound to the loopback address only; port 0 lets the system pick a free port, which
        // port() then reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context catches every path; all routing happens in handle and dispatch.
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the port (0: any free port) with a fresh copy of the seed. */
    public static SchoolServer start(int port) {
        try {
            return new SchoolServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // Stops at once with no grace delay, then interrupts the pool's threads.
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * What the app sent, oldest first: "token" (token.aspx queries), "pickup" (stu_13_1),
     * "entry" (stu_10_1 award entries), "password" (modpwd changes), "watch" (stu_8_1 monitor checks).
     */
    public synchronized List<Map<String, Object>> recorded(String kind) {
        // A copy of the list, so callers can iterate while requests keep appending; the maps
        // inside are the logged ones, not copies.
        return new ArrayList<>(log.getOrDefault(kind, List.of()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            // For multipart requests, form fields parsed below overwrite query values of the same
            // name.
            Map<String, String> q = query(uri.getRawQuery());
            List<Part> files = new ArrayList<>();
            // The body is read before any reply, even for GETs and picture requests.
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) multipart(body, type, q, files);
            // Pictures are served without the lock; only the last path segment counts, so
            // files/a/x.jpg and files/x.jpg give the same file, and an upload wins over a seed
            // file of the same name.
            if (path.startsWith("/files/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Path f = uploads.resolve(name);
                if (!Files.isRegularFile(f)) f = Paths.get("stubs/server/files", name);
                // A path ending in / or a missing file gives an empty 404; any name not ending in
                // .png is sent as JPEG.
                if (name.isEmpty() || !Files.isRegularFile(f)) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f));
                return;
            }
            Object reply;
            // One lock guards all data: dispatch reads and changes db, log and nextId, and
            // recorded() synchronizes on the same object.
            synchronized (this) {
                reply = dispatch(path, q, files);
            }
            // A null reply means an unknown path or web page; a Map becomes JSON, and anything
            // else is text, labelled HTML when it starts with '<'.
            if (reply == null) send(ex, 404, "text/plain", new byte[0]);
            else if (reply instanceof Map) send(ex, 200, "application/json; charset=utf-8", new JSONObject((Map<?, ?>) reply).toString().getBytes(UTF_8));
            else send(ex, 200, (reply.toString().startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8", reply.toString().getBytes(UTF_8));
        } catch (RuntimeException e) {
            // Runtime failures in parsing or dispatch are printed and answered with an empty 500;
            // an IOException is not caught here.
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpServer a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private Object dispatch(String path, Map<String, String> q, List<Part> files) throws IOException {
        // With neither id the key is empty, yet student() still returns a stored (new) map, so the
        // cases below never get null from it.
        String xs = q.getOrDefault("xsid", q.getOrDefault("xjid", ""));
        Map<String, Object> st = student(xs);
        List<Map<String, Object>> rows;
        switch (path) {
            case "/jk/login_s.aspx":
                return login(q);
            case "/jk/galdeto_gg.aspx":
                return obj("List", obj("info", obj("a_1", str(st, "gg"))));
            case "/login_s/app/token.aspx":
                // The account is looked up by its xsid sent as artid; the query is logged and
                // Result 1 returned whether or not an account matched.
                if (account(q.get("artid")) != null) account(q.get("artid")).put("token", q.getOrDefault("token", ""));
                record("token", new LinkedHashMap<>(q));
                return obj("Result", "1");
            case "/app/rednum.aspx":
                return rednum(xs);
            case "/app/rednum_1.aspx":
                // flag 9 gives the two badges of function 9; any other flag gives the growth
                // categories 1, 3, 4 and 7 under info00, info02, info03 and info05.
                if ("9".equals(q.get("flag"))) return obj("List", obj("info00", badge(list(st, "xygg")), "info01", badge(list(st, "mjsk"))));
                return obj("List", obj("info00", badge(growth(st, "1")), "info02", badge(growth(st, "3")),
                        "info03", badge(growth(st, "4")), "info05", badge(growth(st, "7"))));
            case "/app/stu_1.aspx":
                // Opening a category marks every row of it read, even when only its dates are
                // returned.
                rows = growth(st, q.get("flag"));
                read(rows);
                // Category 4 comes back as rows; the others come back as one row per distinct
                // date, newest first as the date strings sort, so three rows on two days give two
                // date rows.
                if ("4".equals(q.get("flag"))) return listed(rows);
                TreeSet<String> dates = new TreeSet<>(Comparator.reverseOrder());
                for (Map<String, Object> r : rows) dates.add(str(r, "date"));
                rows = new ArrayList<>();
                for (String d : dates) rows.add(obj("date", d));
                return listed(rows);
            case "/app/stu_1_1.aspx":
                rows = growth(st, q.get("flag"));
                // Keeps rows whose date equals the query's exactly; without a date parameter
                // nothing matches and the list is empty.
                rows.removeIf(r -> !str(r, "date").equals(q.get("date")));
                return listed(rows);
            case "/app/stu_1_2.aspx":
                // modflag 3 deletes by artid from any student's growth; anything else adds to this
                // student's.
                return "3".equals(q.get("modflag")) ? deleteGrowth(q.get("artid")) : addGrowth(st, q, files);
            case "/app/stu_2_1.aspx":
                // Class notices are chosen by the classid in the query, not by the student's own
                // class.
                rows = list(cls(q.get("classid")), "jrsx");
                read(rows);
                return listed(rows);
            case "/app/stu_3.aspx":
                // Every class is listed; only the account's own class gets addflag 1.
                return classes(str(account(xs), "classid"));
            case "/app/new/stu_3_1.aspx":
                // Posts of the class, paged after the post whose id is artid.
                return obj("data", postRows(page(posts(q.get("classid")), q.get("artid"))));
            case "/app/new/stu_3_2.aspx":
                Map<String, Object> post = find(list(db, "posts"), "id", q.get("artid"));
                // Opening a post clears its unread mark; its replies are then paged by disid.
                if (post != null) post.remove("_new");
                rows = replies(q.get("artid"));
                java.util.Collections.reverse(rows); // newest first, like the posts
                return obj("data", postRows(page(rows, q.get("disid"))));
            case "/app/stu_3_3.aspx":
                return publish(account(xs), q, files);
            case "/app/stu_4.aspx":
                // Only the returned page is marked read, so unread rows on later pages keep their
                // badge.
                rows = page(list(st, "zybx"), q.get("id"));
                read(rows);
                return listed(rows);
            case "/app/stu_5.aspx":
            case "/app/stu_7_1.aspx":
            case "/app/stu_9.aspx":
            case "/app/stu_9_1.aspx":
            case "/app/stu_11.aspx":
                // stu_11 answers only the families whose menu shows 在园视频 (function 12); the others get an error reply without "List".
                if (path.equals("/app/stu_11.aspx") && (account(xs) == null || !shown(account(xs), obj("funid", "12")))) return obj("Result", "0");
                // Each path reads one list of the student, returned whole without paging and
                // marked read.
                rows = list(st, Map.of("/app/stu_5.aspx", "jzzt", "/app/stu_7_1.aspx", "jzjy", "/app/stu_9.aspx", "xygg",
                        "/app/stu_9_1.aspx", "mjsk", "/app/stu_11.aspx", "zysp").get(path));
                read(rows);
                return listed(rows);
            case "/app/stu_5_1.aspx":
            case "/app/stu_7.aspx":
                String text = q.getOrDefault("content", "").trim();
                // Blank content is refused; both outcomes are plain text, not JSON.
                if (text.isEmpty()) return "保存失败：内容为空";
                // stu_7 rows are appended at the end; stu_5 rows go first with empty yddate and
                // memo.
                if (path.equals("/app/stu_7.aspx")) list(st, "jzjy").add(obj("id", id(), "content", text, "date", today(), "flag", "0"));
                else list(st, "jzzt").add(0, obj("id", id(), "content", text, "date", today(), "yddate", "", "memo", ""));
                return "保存成功";
            case "/app/stu_6.aspx":
                // The day is looked up by dateflag in the seed's menu; an unknown key gives an
                // empty day, so an empty List and flag 0.
                Map<String, Object> day = map(map(db.get("menu")).getOrDefault(q.get("dateflag"), obj()));
                Map<String, Object> menu = obj("List", keyed(list(day, "List")), "flag", day.containsKey("Info") ? "1" : "0");
                if (day.containsKey("Info")) menu.put("Info", day.get("Info"));
                return menu;
            case "/app/stu_8.aspx":
                Map<String, Object> z = map(st.getOrDefault("zyjk", obj()));
                // Amounts go through money() and get the currency suffix.
                Map<String, Object> item = obj("flag", str(z, "flag"), "xs1", str(z, "xs1"), "xs2", str(z, "xs2"),
                        "xs3", money(z, "balance") + "元", "xs4", money(z, "hourly") + "元");
                for (int k = 1; k <= 4; k++) item.put("spnum" + k, str(z, "spnum" + k));
                return obj("item", item);
            case "/app/stu_8_1.aspx":
                // min 1 charges one minute before answering; any other min only checks. Every
                // check is logged under watch.
                String allowed = watch(map(st.get("zyjk")), "1".equals(q.get("min"))) ? "1" : "0";
                record("watch", obj("xsid", xs, "min", q.getOrDefault("min", ""), "Result", allowed));
                return obj("Result", allowed);
            case "/app/stu_10.aspx":
                // Without access the List is present but empty.
                return obj("List", awards(xs) ? obj("info00", obj("memo", str(map(db.get("yjhd")), "memo"))) : obj());
            case "/app/stu_10_1.aspx":
                return obj("Result", enter(xs, q.getOrDefault("str", "")) ? "1" : "0");
            case "/app/stu_10_2.aspx":
                return obj("List", keyed(prizes()));
            case "/app/stu_13.aspx":
                Map<String, Object> a = account(xs), p = map(st.getOrDefault("pickup", obj()));
                // No account or no pickup data gives an empty List; cwinfo is sent in both cases.
                return obj("List", a == null || p.isEmpty() ? List.of() : List.of(obj("imgurl", str(a, "img"), "xsname", str(a, "name"),
                        "classname", str(cls(str(a, "classid")), "classname"), "timestr", str(p, "timestr"))), "cwinfo", list(p, "cwinfo"));
            case "/app/stu_13_1.aspx":
                // The chosen person must be one of this student's cwinfo rows, matched by cwid.
                Map<String, Object> who = find(list(map(st.getOrDefault("pickup", obj())), "cwinfo"), "cwid", q.get("cwid"));
                if (who == null) return obj("Result", "0", "message", "请先选择接送人");
                Map<String, Object> last = null;
                // Only this student's latest logged pickup counts, so person A, then B, then A
                // again on one day is accepted the third time.
                for (Map<String, Object> r : log.getOrDefault("pickup", List.of())) if (xs.equals(r.get("xsid"))) last = r;
                // The same person again on the same day is a repeat of the notice the school already has.
                if (last != null && last.get("cwid").equals(who.get("cwid")) && str(last, "time").startsWith(today()))
                    return obj("Result", "0", "message", "园方已收到由" + who.get("name") + "接送的通知，请勿重复发送");
                record("pickup", obj("xsid", xs, "cwid", who.get("cwid"), "name", who.get("name"), "relation", who.get("relation"), "time", now()));
                return obj("Result", "1", "message", "提交成功");
            case "/app/stu_14.aspx":
                // nowdate is normalized by day(), so a date sent with other separators or no
                // padding still finds the check stored under its yyyy-MM-dd key; no check that day
                // gives Result 0.
                Map<String, Object> check = map(map(st.getOrDefault("checks", obj())).get(day(q.getOrDefault("nowdate", ""))));
                return check == null ? obj("Result", "0") : obj("Result", "1", "tw", check.get("tw"), "imgurls", check.get("imgurls"), "blnames", check.get("blnames"));
            case "/app/modpwd.aspx":
                Map<String, Object> acc = account(xs);
                String pwd = q.getOrDefault("newpwd", "");
                // The old password must match and the new one be non-empty; the change lives only
                // in memory and is logged.
                boolean ok = acc != null && acc.get("pwd").equals(q.get("oldpwd")) && !pwd.isEmpty();
                if (ok) {
                    acc.put("pwd", pwd);
                    record("password", obj("xsid", xs, "pwd", pwd));
                }
                return obj("Result", ok ? "1" : "0");
            case "/jk/galdeto_info.aspx":
                // The seed's js and videos lists, paged by id like the student lists.
                return listed(page(list(db, "js"), q.get("id")));
            case "/jk/galdeto_view.aspx":
                return listed(page(list(db, "videos"), q.get("id")));
            case "/jk/galdeto_web.aspx":
                // flag picks a page from the seed's web map; an unknown flag yields null and so a
                // 404.
                Map<String, Object> web = map(map(db.get("web")).get(q.get("flag")));
                return web == null ? null : html(web);
            case "/jk/galdeto_jj.aspx":
                return obj("List", obj("info00", obj("content", db.get("about"))));
            default:
                return null;
        }
    }

    private Object login(Map<String, String> q) {
        // Exact username match; a missing username parameter finds nothing.
        Map<String, Object> a = find(list(db, "accounts"), "username", q.get("username"));
        if (a == null || !a.get("pwd").equals(q.get("pwd"))) return obj("List", obj());
        // A wrong user and a wrong password both give the same empty List; on success the token
        // sent now replaces the stored one.
        a.put("token", q.getOrDefault("token", ""));
        Map<String, Object> info = obj("xsid", a.get("xsid"), "name", a.get("name"), "sex", a.get("sex"), "img", a.get("img"),
                "classid", a.get("classid"), "token", a.get("token"), "weburl", HOST + "app/", "weburl1", HOST, "v_url", HOST + "new/stu_3_3_sp.aspx");
        // MainActivity shows a notice for any dialog extra that is not null, so the key is left out when there is none.
        if (!str(a, "dialog").isEmpty()) info.put("dialog", a.get("dialog"));
        List<Object> funcs = new ArrayList<>();
        // Every seed function is listed; hidden ones come back with flag 0 rather than being left
        // out.
        for (Map<String, Object> f : list(db, "funcs")) funcs.add(obj("funid", f.get("funid"), "funname", f.get("funname"), "flag", shown(a, f) ? "1" : "0"));
        return obj("android", db.get("android"), "List", obj("info", info, "func", funcs));
    }

    private static boolean shown(Map<String, Object> a, Map<String, Object> f) {
        // An account hides functions by listing their funid under hide; an account without hide
        // shows all of them.
        return !((List<?>) a.getOrDefault("hide", List.of())).contains(f.get("funid"));
    }

    /** One badge per shown function, keyed info00, info01, ... by its place among the shown ones, so the keys sort in menu order. */
    private Object rednum(String xs) {
        Map<String, Object> a = account(xs), m = obj();
        if (a == null) return obj("List", m);
        Map<String, Object> st = student(xs);
        for (Map<String, Object> f : list(db, "funcs")) {
            if (!shown(a, f)) continue;
            String id = str(f, "funid");
            // Unread count per shown function; function 9 adds two lists, and ids not listed count
            // 0.
            int n = switch (id) {
                case "1" -> unread(list(st, "growth"));
                case "2" -> unread(posts(str(a, "classid")));
                case "3" -> unread(list(cls(str(a, "classid")), "jrsx"));
                case "4" -> unread(list(st, "zybx"));
                case "5" -> unread(list(st, "jzzt"));
                case "7" -> unread(list(st, "jzjy"));
                case "9" -> unread(list(st, "xygg")) + unread(list(st, "mjsk"));
                case "12" -> unread(list(st, "zysp"));
                default -> 0;
            };
            // The key comes from the number of badges so far, so the third shown function gets
            // info02 even when hidden ones came before it.
            m.put(String.format("info%02d", m.size()), obj("rednum", String.valueOf(n)));
        }
        return obj("List", m);
    }

    private String deleteGrowth(String id) {
        for (Object s : map(db.get("students")).values()) {
            // removeIf reports whether anything was removed, so the first student holding the id
            // ends the search.
            if (list(map(s), "growth").removeIf(r -> str(r, "id").equals(id))) return "删除成功";
        }
        return "删除失败";
    }

    private String addGrowth(Map<String, Object> st, Map<String, String> q, List<Part> files) throws IOException {
        String flag = q.getOrDefault("flag", ""), content = q.getOrDefault("content", "").trim();
        List<Map<String, Object>> g = list(st, "growth");
        // Category 4 is text only; the others need at least one picture and keep the text as memo.
        if (flag.equals("4")) {
            if (content.isEmpty()) return "添加失败：内容为空";
            g.add(0, obj("id", id(), "flag", flag, "content", content, "date", today()));
            return "添加成功";
        }
        if (files.isEmpty()) return "添加失败：没有图片";
        // Saved last to first, each inserted at the front, so files A, B end up at the top as A,
        // B.
        for (int k = files.size() - 1; k >= 0; k--) {
            String url = save(files.get(k));
            g.add(0, obj("id", id(), "flag", flag, "date", today(), "img", url, "s_img", url, "memo", content));
        }
        return "添加成功";
    }

    private Object classes(String mine) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : list(db, "classes")) {
            List<Map<String, Object>> ps = posts(str(c, "classid"));
            List<String> imgs = new ArrayList<>();
            int replies = 0;
            for (Map<String, Object> p : ps) {
                // replycount sums replies over all the class's posts; img1 to img5 take the first
                // picture of the first five posts that have one.
                replies += replies(str(p, "id")).size();
                if (!str(p, "imgurl1").isEmpty()) imgs.add(str(p, "imgurl1"));
            }
            Map<String, Object> r = out(c);
            r.put("rednum", String.valueOf(unread(ps)));
            r.put("peoplecount", String.valueOf(ps.size()));
            r.put("replycount", String.valueOf(replies));
            for (int k = 1; k <= 5; k++) r.put("img" + k, k <= imgs.size() ? imgs.get(k - 1) : "");
            r.put("addflag", str(c, "classid").equals(mine) ? "1" : "0");
            rows.add(r);
        }
        return listed(rows);
    }

    private List<Map<String, Object>> postRows(List<Map<String, Object>> rows) {
        List<Map<String, Object>> res = new ArrayList<>();
        for (Map<String, Object> p : rows) {
            Map<String, Object> r = out(p);
            // Fills the fields the app expects on every post: missing picture slots become empty
            // and the others get fixed defaults; existing values stay.
            for (int k = 1; k <= 9; k++) r.putIfAbsent("imgurl" + k, "");
            for (String[] d : new String[][]{{"title", ""}, {"typeflag", "1"}, {"iscream", "0"}, {"movtype", "A"}}) r.putIfAbsent(d[0], d[1]);
            // isimg follows the first picture slot alone.
            r.put("isimg", str(r, "imgurl1").isEmpty() ? "N" : "Y");
            r.put("plnum", String.valueOf(replies(str(p, "id")).size()));
            // isnew is read from the stored row p, because out() drops keys starting with "_".
            r.put("isnew", "1".equals(p.get("_new")) ? "1" : "0");
            res.add(r);
        }
        return res;
    }

    /** stu_3_3: starflag "3" replies to post artid, anything else posts to classid; photos come as img1..imgN. */
    private String publish(Map<String, Object> a, Map<String, String> q, List<Part> files) throws IOException {
        String content = q.getOrDefault("content", "").trim();
        boolean reply = "3".equals(q.get("starflag"));
        // A post needs text or at least one picture, and a reply must name an existing post.
        if (content.isEmpty() && files.isEmpty()) return "发表失败：内容为空";
        if (reply && find(list(db, "posts"), "id", q.get("artid")) == null) return "发表失败：帖子不存在";
        // t_name is the account name plus a fixed suffix; with no account, str() makes name and
        // image empty.
        Map<String, Object> r = obj("id", id(), "t_name", str(a, "name") + "家长", "t_img", str(a, "img"), "date", now(),
                "content", content, "typeflag", "1", "iscream", "0", "movtype", "A");
        // At most nine pictures are saved; further files are ignored.
        for (int k = 0; k < files.size() && k < 9; k++) r.put("imgurl" + (k + 1), save(files.get(k)));
        if (reply) {
            r.put("artid", q.get("artid"));
            list(db, "replies").add(r);
        } else {
            r.put("classid", q.get("classid"));
            // The title is the content cut to 15 characters plus an ellipsis, so a 20-character
            // text keeps its first 15; picture-only posts get a fixed title.
            r.put("title", content.isEmpty() ? "图片分享" : content.length() > 15 ? content.substring(0, 15) + "…" : content);
            // Posts go first and replies last, which stu_3_2 reverses so both read newest first.
            list(db, "posts").add(0, r);
        }
        return "发表成功";
    }

    /** Monitoring: flag "1" allows the time window xs1..xs2, otherwise the balance pays hourly/60 per watched minute. */
    private static boolean watch(Map<String, Object> z, boolean minute) {
        if (z == null) return false;
        if ("1".equals(z.get("flag"))) {
            // HH:mm strings compare in time order, so a window of 08:00 to 17:30 allows 12:15,
            // both ends included.
            String t = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            return t.compareTo(str(z, "xs1")) >= 0 && t.compareTo(str(z, "xs2")) <= 0;
        }
        BigDecimal balance = new BigDecimal(str(z, "balance"));
        // The per-minute cost is hourly/60 to four places: hourly 3 gives 0.0500; without minute
        // the cost is zero and only a positive balance is needed.
        BigDecimal cost = minute ? new BigDecimal(str(z, "hourly")).divide(BigDecimal.valueOf(60), 4, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        // A balance of zero or less, or below the cost, refuses without charging.
        if (balance.signum() <= 0 || balance.compareTo(cost) < 0) return false;
        // Stored back as plain text so the next check can parse it again.
        z.put("balance", balance.subtract(cost).toPlainString());
        return true;
    }

    private static String money(Map<String, Object> z, String key) {
        // A missing value counts as 0, and 12.345 shows as 12.35 (half up).
        return new BigDecimal(str(z, key).isEmpty() ? "0" : str(z, key)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The award activity is open to families whose menu shows it (function 11). */
    private boolean awards(String xs) {
        Map<String, Object> a = account(xs);
        // Needs an account, an activity in the seed and function 11 not hidden.
        return a != null && db.get("yjhd") != null && shown(a, obj("funid", "11"));
    }

    /** stu_10_1: str is name$year-month-day$address$contact$phone$. */
    private boolean enter(String xs, String str) {
        // split drops trailing empty fields, so the final $ does no harm; fewer than five fields
        // or any blank one is refused.
        String[] f = str.split("\\$");
        if (!awards(xs) || f.length < 5) return false;
        for (int k = 0; k < 5; k++) if (f[k].trim().isEmpty()) return false;
        record("entry", obj("xsid", xs, "name", f[0], "birthday", f[1], "address", f[2], "contact", f[3], "phone", f[4], "date", today()));
        return true;
    }

    /** stu_10_2: per prize (highest first), the referrals it needs, the families whose entries reach it, and the money. */
    private List<Map<String, Object>> prizes() {
        Map<Object, Integer> entries = new HashMap<>();
        // Entries are counted per xsid, so one family entering twice counts 2.
        for (Map<String, Object> e : log.getOrDefault("entry", List.of())) entries.merge(e.get("xsid"), 1, Integer::sum);
        List<Map<String, Object>> tiers = list(map(db.getOrDefault("yjhd", obj())), "prizes"), rows = new ArrayList<>();
        int[] won = new int[tiers.size()];
        for (int n : entries.values()) {
            // Each family counts toward the first tier it reaches in seed order: with needs 10 and
            // 5, a family with 7 entries counts for the second.
            for (int k = 0; k < tiers.size(); k++) {
                if (n >= Integer.parseInt(str(tiers.get(k), "need"))) {
                    won[k]++;
                    break;
                }
            }
        }
        // num is the number of families counted for the tier, allnum its need.
        for (int k = 0; k < tiers.size(); k++) {
            rows.add(obj("name", tiers.get(k).get("name"), "allnum", tiers.get(k).get("need"), "num", String.valueOf(won[k]), "money", tiers.get(k).get("money")));
        }
        return rows;
    }

    private static String html(Map<String, Object> web) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(str(web, "title")))
                .append("</title></head><body><h2>").append(esc(str(web, "title"))).append("</h2>");
        for (Map<String, Object> item : list(web, "items")) {
            b.append("<h3>").append(esc(str(item, "title"))).append("</h3><p>").append(esc(str(item, "content"))).append("</p>");
        }
        return b.append("</body></html>").toString();
    }

    private static String esc(String s) {
        // & is replaced first so the entities added after it are not escaped twice.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String save(Part part) throws IOException {
        // Keeps an extension of one to five letters or digits after the last dot: photo.png gives
        // .png, a.tar.gz gives .gz, and a name without one gets .jpg.
        String ext = part.file().replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        // Only the extension comes from the client; the stored name is built from a new id.
        String name = "u" + id() + (ext.isEmpty() ? ".jpg" : ext);
        Files.write(uploads.resolve(name), part.data());
        return HOST + "files/" + name;
    }

    // ---- data helpers

    private Map<String, Object> student(String xs) {
        // An unknown id gets an empty record stored under it, and later list() calls add lists to
        // that record.
        return map(map(db.get("students")).computeIfAbsent(xs, k -> obj()));
    }

    private Map<String, Object> account(String xs) {
        return find(list(db, "accounts"), "xsid", xs);
    }

    private Map<String, Object> cls(String classid) {
        Map<String, Object> c = find(list(db, "classes"), "classid", classid);
        // An unknown class gives a new map not held in db, so writes to it are not kept.
        return c == null ? obj() : c;
    }

    private List<Map<String, Object>> posts(String classid) {
        return where(list(db, "posts"), "classid", classid);
    }

    private List<Map<String, Object>> replies(String artid) {
        return where(list(db, "replies"), "artid", artid);
    }

    private static List<Map<String, Object>> growth(Map<String, Object> st, String flag) {
        return where(list(st, "growth"), "flag", flag);
    }

    private static List<Map<String, Object>> where(List<Map<String, Object>> rows, String key, String value) {
        List<Map<String, Object>> res = new ArrayList<>();
        // Compares through str(), so seed numbers match their text form and a null value matches
        // nothing.
        for (Map<String, Object> r : rows) if (str(r, key).equals(value)) res.add(r);
        return res;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        List<Map<String, Object>> res = where(rows, key, value);
        // The first match, or null for a null value or no match.
        return value == null || res.isEmpty() ? null : res.get(0);
    }

    /** The page after the row with this id (from the start for "0" or none). */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String id) {
        // An id that is not found starts past the end and gives an empty page; with 25 rows, the
        // 10th row's id gives the 11th to 20th.
        int from = 0;
        if (id != null && !id.isEmpty() && !id.equals("0")) {
            from = rows.size();
            for (int k = 0; k < rows.size(); k++) if (str(rows.get(k), "id").equals(id)) from = k + 1;
        }
        // A copy, so reversing it leaves the stored list alone; the row maps are still shared.
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    private static int unread(List<Map<String, Object>> rows) {
        int n = 0;
        // Only the text value "1" counts as unread.
        for (Map<String, Object> r : rows) if ("1".equals(r.get("_new"))) n++;
        return n;
    }

    private static Map<String, Object> badge(List<Map<String, Object>> rows) {
        return obj("rednum", String.valueOf(unread(rows)));
    }

    private static void read(List<Map<String, Object>> rows) {
        // Changes the stored rows themselves, since lists from where() and page() hold the same
        // maps.
        for (Map<String, Object> r : rows) r.remove("_new");
    }

    /** {"List": rows keyed info00, info01, ... so that sorting the keys keeps the order}. */
    private static Map<String, Object> listed(List<Map<String, Object>> rows) {
        return obj("List", keyed(rows));
    }

    private static Map<String, Object> keyed(List<Map<String, Object>> rows) {
        Map<String, Object> m = obj();
        // Key width grows with the count so the keys sort as text: 101 rows use info000 to
        // info100.
        String format = "info%0" + Math.max(2, String.valueOf(rows.size() - 1).length()) + "d";
        for (int k = 0; k < rows.size(); k++) m.put(String.format(format, k), out(rows.get(k)));
        return m;
    }

    /** A row as the app sees it: its text values, without the server's own "_" keys. */
    private static Map<String, Object> out(Map<String, Object> row) {
        Map<String, Object> r = obj();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            // Numbers, maps and lists are dropped too, so only string fields reach the app.
            if (e.getValue() instanceof String && !e.getKey().startsWith("_")) r.put(e.getKey(), e.getValue());
        }
        return r;
    }

    private void record(String kind, Map<String, Object> what) {
        log.computeIfAbsent(kind, k -> new ArrayList<>()).add(what);
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String now() {
        // Minute precision; stu_13_1 compares its date part with today().
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** A date as yyyy-MM-dd, whatever separators and padding it came with. */
    private static String day(String s) {
        // Splits on runs of non-digits; three parts with a numeric first one are zero-padded into
        // yyyy-MM-dd, and anything else is returned unchanged.
        String[] p = s.split("\\D+");
        return p.length == 3 && !p[0].isEmpty() ? String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) : s;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Alternating key and value; keys must be Strings, and an odd count throws.
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        // A missing key gets a new stored list, so a read can add keys to the data.
        return (List<Map<String, Object>>) m.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static String str(Map<String, Object> m, String key) {
        // A null map or value reads as empty text.
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : v.toString();
    }

    // ---- request parsing

    /** Query values as UTF-8, leniently: the app leaves all but spaces unencoded. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            // A pair without = gets an empty value; a repeated key keeps its last value.
            int e = kv.indexOf('=');
            q.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data: string fields go into q (over the query's), file fields into files. */
    private static void multipart(byte[] body, String type, Map<String, String> q, List<Part> files) {
        // The boundary is taken from the Content-Type, quoted or not.
        String boundary = type.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1");
        byte[] delim = ("--" + boundary).getBytes(ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            // Skips the delimiter and the CRLF after it.
            int start = at + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            // The closing delimiter has no next delimiter after it, which ends the loop.
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            // The data ends at the CRLF before the next delimiter.
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            // A part without filename is a text field and overrides any query value of that name.
            if (file == null) q.put(name, new String(data, UTF_8));
            else files.add(new Part(name, file, data));
            at = next;
        }
    }

    private static String attr(String head, String key) {
        // The [; ] before the key keeps name= from matching inside filename=.
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
