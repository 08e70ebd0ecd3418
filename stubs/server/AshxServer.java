package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's ASP.NET server, for tests and the start command. It answers the
 * handlers of shared/protocol.md (userhandler, zoneHandler, projectHandler, trialItemHandler,
 * TrialDataHandler, sysUpdateHandler and the update download) from the data file beside it
 * (stubs/server/data.txt). Every reply is computed from that data and the request; registrations,
 * password changes and sessions live in memory only, and each start() reads the file again.
 */
public class AshxServer {

	public static final int PORT = 18765;

	private static final String BAD_LOGIN = "姓名或密码输入有误";
	/** act=switch without a known ASP.NET_SessionId cookie is an error (no fallback to all). */
	private static final String NO_SESSION = "请先登录";
	private static final int PAGE_SIZE = 5;
	private static final List<String> CODE_TYPES = List.of("reportcode", "delegatecode", "contractcode");

	private record Project(String id, String zone, String year, String code, String name) {
	}

	private record Item(String project, String table, String name) {
	}

	private record TrialRecord(String id, String project, String table, String[] codes, List<String[]> fields) {
	}

	private static final class User {
		volatile String password;
		final List<String> projects; // null: all projects

		User(String password, List<String> projects) {
			this.password = password;
			this.projects = projects;
		}
	}

	private final Map<String, String> zones = new LinkedHashMap<>();
	private final Map<String, Project> projects = new LinkedHashMap<>();
	private final List<Item> items = new ArrayList<>();
	private final List<TrialRecord> records = new ArrayList<>();
	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> user name
	private final SecureRandom random = new SecureRandom();
	private String version, downloadName;
	private Path folder;
	private HttpServer http;
	private ExecutorService pool;

	public static AshxServer start(int port, String dataFile) throws IOException {
		AshxServer s = new AshxServer();
		Path file = Paths.get(dataFile).toAbsolutePath();
		s.folder = file.getParent();
		s.load(file);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newFixedThreadPool(4);
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		String data = args.length > 1 ? args[1] : "stubs/server/data.txt";
		start(port, data);
		System.out.println("AshxServer listening on http://127.0.0.1:" + port + "/ with data " + data);
	}

	// ---- data file: tab-separated lines, type word first; '#' starts a comment line ----

	private void load(Path file) throws IOException {
		int n = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			n++;
			if (line.isBlank() || line.trim().startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			try {
				parseLine(f);
			} catch (RuntimeException e) {
				throw new IOException(file + ":" + n + ": " + e.getMessage(), e);
			}
		}
		if (version == null) {
			throw new IOException(file + ": no version line");
		}
	}

	private void parseLine(String[] f) {
		switch (f[0]) {
		case "zone" -> {
			need(f, 3);
			zones.put(f[1], f[2]);
		}
		case "project" -> {
			need(f, 6);
			check(zones.containsKey(f[2]), "unknown zone " + f[2]);
			projects.put(f[1], new Project(f[1], f[2], f[3], f[4], f[5]));
		}
		case "user" -> {
			need(f, 4);
			List<String> ids = f[3].equals("all") ? null : List.of(f[3].split(","));
			check(ids == null || projects.keySet().containsAll(ids), "unknown project in " + f[3]);
			users.put(f[1], new User(f[2], ids));
		}
		case "item" -> {
			need(f, 4);
			check(projects.containsKey(f[1]), "unknown project " + f[1]);
			items.add(new Item(f[1], f[2], f[3]));
		}
		case "record" -> {
			need(f, 7);
			Item item = items.stream().filter(i -> i.project.equals(f[2]) && i.table.equals(f[3]))
					.findFirst().orElseThrow(() -> new IllegalArgumentException("no item " + f[3] + " in project " + f[2]));
			List<String[]> fields = new ArrayList<>();
			fields.add(new String[] { "报告编号", f[4] });
			fields.add(new String[] { "委托编号", f[5] });
			fields.add(new String[] { "合同单号", f[6] });
			fields.add(new String[] { "工程名称", projects.get(f[2]).name });
			fields.add(new String[] { "试验项目", item.name });
			for (int i = 7; i < f.length; i++) {
				int eq = f[i].indexOf('=');
				check(eq > 0, "expected key=value: " + f[i]);
				fields.add(new String[] { f[i].substring(0, eq), f[i].substring(eq + 1) });
			}
			records.add(new TrialRecord(f[1], f[2], f[3], new String[] { f[4], f[5], f[6] }, fields));
		}
		case "version" -> {
			need(f, 3);
			version = f[1];
			downloadName = f[2];
		}
		default -> throw new IllegalArgumentException("unknown line type " + f[0]);
		}
	}

	private static void need(String[] f, int count) {
		check(f.length >= count, f[0] + " needs " + (count - 1) + " fields");
	}

	private static void check(boolean ok, String message) {
		if (!ok) {
			throw new IllegalArgumentException(message);
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
			Map<String, String> p = params(ex);
			String xml = switch (name) {
			case "userhandler.ashx" -> user(p, ex);
			case "zonehandler.ashx" -> zones(p, ex);
			case "projecthandler.ashx" -> projects(p, ex);
			case "trialitemhandler.ashx" -> trialItems(p);
			case "trialdatahandler.ashx" -> trialData(p);
			case "sysupdatehandler.ashx" -> okRow(version, downloadName);
			default -> null;
			};
			if (xml != null) {
				send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if (name.equalsIgnoreCase(downloadName) && Files.isRegularFile(folder.resolve(downloadName))) {
				send(ex, 200, "application/octet-stream", Files.readAllBytes(folder.resolve(downloadName)));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query string and x-www-form-urlencoded UTF-8 body, merged (the body wins on a clash). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), m);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), m);
		}
		return m;
	}

	private static void parseForm(String s, Map<String, String> m) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // a stray '%': keep the text as sent
		}
	}

	/** The user of the request's ASP.NET_SessionId cookie, or null. */
	private User sessionUser(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String c : header.split(";")) {
				c = c.trim();
				if (c.startsWith("ASP.NET_SessionId=")) {
					String name = sessions.get(c.substring("ASP.NET_SessionId=".length()));
					if (name != null && users.containsKey(name)) {
						return users.get(name);
					}
				}
			}
		}
		return null;
	}

	// ---- XML: root, status, then sections of rows of cells; no whitespace between elements ----

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String section(String tag, List<String[]> rows) {
		StringBuilder sb = new StringBuilder("<").append(tag).append('>');
		for (String[] row : rows) {
			sb.append("<r>");
			for (String cell : row) {
				sb.append("<c>").append(esc(cell)).append("</c>");
			}
			sb.append("</r>");
		}
		return sb.append("</").append(tag).append('>').toString();
	}

	private static String reply(String error, String... sections) {
		String status = error == null ? "<s/>" : "<s><e>" + esc(error) + "</e></s>";
		return "<data>" + status + String.join("", sections) + "</data>";
	}

	private static String ok(List<String[]> rows) {
		return reply(null, section("rows", rows));
	}

	private static List<String[]> oneRow(String... cells) {
		List<String[]> rows = new ArrayList<>();
		rows.add(cells);
		return rows;
	}

	private static String okRow(String... cells) {
		return ok(oneRow(cells));
	}

	private static String fail(String message) {
		return reply(message, "<rows/>");
	}

	// ---- handlers ----

	private String user(Map<String, String> p, HttpExchange ex) {
		String act = p.getOrDefault("act", ""), name = p.getOrDefault("name", "").trim();
		String password = p.getOrDefault("password", "");
		User u = users.get(name);
		boolean known = u != null && u.password.equals(password);
		switch (act) {
		case "l":
			if (!known) {
				return okRow(BAD_LOGIN, "", "");
			}
			byte[] bytes = new byte[12];
			random.nextBytes(bytes);
			StringBuilder sid = new StringBuilder();
			for (byte b : bytes) {
				sid.append(String.format("%02x", b));
			}
			sessions.put(sid.toString(), name);
			ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + sid + "; path=/");
			return u.projects == null ? okRow("true", "all", "")
					: okRow("true", String.join(",", u.projects), projects.get(u.projects.get(0)).name);
		case "m":
			String newpwd = p.getOrDefault("newpwd", "");
			if (!known) {
				return okRow(BAD_LOGIN);
			}
			if (newpwd.isEmpty()) {
				return okRow("新密码不能为空");
			}
			u.password = newpwd;
			return okRow("true");
		case "r":
			for (String key : List.of("name", "password", "zone", "projects", "mobilePhoneNO")) {
				if (p.getOrDefault(key, "").trim().isEmpty()) {
					return okRow("注册信息不完整，缺少" + key);
				}
			}
			List<String> ids = new ArrayList<>();
			for (String id : p.get("projects").split(",")) {
				if (!projects.containsKey(id.trim())) {
					return okRow("没有找到编号为" + id.trim() + "的工程");
				}
				ids.add(id.trim());
			}
			return users.putIfAbsent(name, new User(password, ids)) == null ? okRow("true") : okRow("用户名已存在");
		default:
			return fail("未知的操作：" + act);
		}
	}

	private String zones(Map<String, String> p, HttpExchange ex) {
		Set<String> keep = null; // null: all zones
		if ("switch".equals(p.get("act"))) {
			User u = sessionUser(ex);
			if (u == null) {
				return fail(NO_SESSION);
			}
			if (u.projects != null) {
				keep = new HashSet<>();
				for (String id : u.projects) {
					keep.add(projects.get(id).zone);
				}
			}
		}
		List<String[]> rows = new ArrayList<>();
		for (Map.Entry<String, String> z : zones.entrySet()) {
			if (keep == null || keep.contains(z.getKey())) {
				rows.add(new String[] { z.getKey(), z.getValue() });
			}
		}
		return ok(rows);
	}

	private String projects(Map<String, String> p, HttpExchange ex) {
		User u = null;
		if ("switch".equals(p.get("act"))) {
			u = sessionUser(ex);
			if (u == null) {
				return fail(NO_SESSION);
			}
		}
		String zone = p.getOrDefault("zone", "").trim();
		String key = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
		int page;
		try {
			page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1").trim()));
		} catch (NumberFormatException e) {
			page = 1;
		}
		List<Project> match = new ArrayList<>();
		for (Project pr : projects.values()) {
			if ((zone.isEmpty() || pr.zone.equals(zone)) && (u == null || u.projects == null || u.projects.contains(pr.id))
					&& (pr.name.toLowerCase(Locale.ROOT).contains(key) || pr.code.toLowerCase(Locale.ROOT).contains(key))) {
				match.add(pr);
			}
		}
		int from = (int) Math.min((page - 1L) * PAGE_SIZE, match.size()), to = Math.min(from + PAGE_SIZE, match.size());
		List<String[]> rows = new ArrayList<>();
		for (Project pr : match.subList(from, to)) {
			rows.add(new String[] { pr.year, pr.code, pr.id, pr.name });
		}
		String paging = "<page><c>" + PAGE_SIZE + "</c><c>" + page + "</c><c>" + match.size() + "</c><c>"
				+ (to < match.size() ? "1" : "0") + "</c></page>";
		return reply(null, section("rows", rows), paging);
	}

	private String trialItems(Map<String, String> p) {
		String act = p.getOrDefault("act", ""), id = p.getOrDefault("projectid", "").trim();
		if (!act.equals("allnumbers") && !act.equals("allitems")) {
			return fail("未知的操作：" + act);
		}
		Project pr = projects.get(id);
		if (pr == null) {
			return fail(id.isEmpty() ? "没有指定工程" : "没有找到编号为" + id + "的工程");
		}
		List<String[]> its = new ArrayList<>(), recs = new ArrayList<>();
		for (Item i : items) {
			if (i.project.equals(id)) {
				its.add(new String[] { i.table, i.project, i.name });
			}
		}
		if (act.equals("allitems")) {
			return ok(its);
		}
		for (TrialRecord r : records) {
			if (r.project.equals(id)) {
				recs.add(new String[] { r.table, r.project, r.id, r.codes[0] });
			}
		}
		return reply(null, section("projects", oneRow(pr.id, pr.name)),
				section("items", its), section("records", recs));
	}

	private String trialData(Map<String, String> p) {
		String code = p.getOrDefault("code", "").trim(), type = p.getOrDefault("codetype", "").trim();
		String table = p.getOrDefault("tablename", "").trim(), id = p.getOrDefault("projectid", "").trim();
		int kind = CODE_TYPES.indexOf(type);
		if (kind < 0) {
			return fail("未知的编号类型：" + type);
		}
		boolean anyProject = id.isEmpty() || id.equals("null");
		for (TrialRecord r : records) {
			if (!code.isEmpty() && r.codes[kind].equalsIgnoreCase(code) && (table.isEmpty() || r.table.equalsIgnoreCase(table))
					&& (anyProject || r.project.equals(id))) {
				return ok(r.fields);
			}
		}
		return fail("没有找到编号为" + code + "的试验数据");
	}
}
