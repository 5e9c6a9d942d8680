/*
 * Stand-in for the app's content server (feed, ads, category products, update check, feedback,
 * click reports, icons, pages, search), serving the files of its data folder.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 应用内容服务器的替身：首页数据、广告、分类产品、版本检查、意见反馈、点击上报、图标、网页和站内搜索，
 * 全部取自数据目录（info.xml、ad.xml、products.xml、version.properties、icons/、pages/）。
 * 反馈和上报只记在内存里，每个请求在标准输出打一行日志。
 */
public class ContentServer {
	private final HttpServer server;
	private final File dataDir;
	private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<String> reports = new CopyOnWriteArrayList<String>();

	private ContentServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static ContentServer start(int port, File dataDir) {
		try {
			ContentServer cs = new ContentServer(port, dataDir);
			cs.server.start();
			System.out.println("content server on http://127.0.0.1:" + port + "/ data " + dataDir.getAbsolutePath());
			return cs;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	/** 收到的意见反馈（content 为空的不记），每条是请求参数 **/
	public List<Map<String, String>> feedbacks() {
		return feedbacks;
	}

	/** 收到的点击上报，每条是上报的查询串 **/
	public List<String> reports() {
		return reports;
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		start(port, dir);
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		int code;
		try {
			if (path.equals("/info.xml")) {
				code = file(ex, new File(dataDir, "info.xml"));
			} else if (path.startsWith("/ad/") && path.endsWith(".do")) {
				code = file(ex, new File(dataDir, "ad.xml"));
			} else if (path.equals("/category.do")) {
				code = send(ex, 200, "text/xml; charset=UTF-8", products(q));
			} else if (path.equals("/update.do")) {
				Properties p = new Properties();
				try (InputStream in = new FileInputStream(new File(dataDir, "version.properties"))) {
					p.load(in);
				}
				String v = q.getOrDefault("v", "");
				code = send(ex, 200, "text/plain; charset=UTF-8", compare(v, p.getProperty("version")) < 0 ? p.getProperty("url") : "0");
			} else if (path.startsWith("/suggestion/") && path.endsWith(".do")) {
				String content = q.get("content");
				boolean ok = content != null && !content.trim().isEmpty();
				if (ok) {
					feedbacks.add(q);
				}
				code = send(ex, 200, "text/plain; charset=UTF-8", ok ? "success" : "fail");
			} else if (path.equals("/report.do")) {
				String rq = ex.getRequestURI().getQuery();
				reports.add(rq == null ? "" : rq);
				code = send(ex, 200, "text/plain; charset=UTF-8", "ok");
			} else if (path.startsWith("/icons/")) {
				code = file(ex, inside(new File(dataDir, "icons"), path.substring(7)));
			} else if (path.startsWith("/pages/")) {
				code = file(ex, inside(new File(dataDir, "pages"), path.substring(7)));
			} else if (path.equals("/search")) {
				code = send(ex, 200, "text/html; charset=UTF-8", search(q.getOrDefault("q", "")));
			} else {
				code = send(ex, 404, "text/plain; charset=UTF-8", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = send(ex, 500, "text/plain; charset=UTF-8", "error");
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + code);
	}

	/** 只返回 categoryid 那一组产品，未知分类给空的 products **/
	private String products(Map<String, String> q) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(dataDir, "products.xml")).getDocumentElement();
		String cid = q.getOrDefault("categoryid", "");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<products");
		attr(sb, "id", q.getOrDefault("id", ""));
		attr(sb, "size", q.getOrDefault("size", ""));
		attr(sb, "categoryId", cid);
		for (String a : new String[] { "retype", "report", "iconurl" }) {
			attr(sb, a, root.getAttribute(a));
		}
		sb.append(">\n");
		NodeList cats = root.getElementsByTagName("category");
		for (int i = 0; i < cats.getLength(); i++) {
			Element cat = (Element) cats.item(i);
			if (!cid.equals(cat.getAttribute("id"))) {
				continue;
			}
			NodeList ps = cat.getElementsByTagName("product");
			for (int j = 0; j < ps.getLength(); j++) {
				Element p = (Element) ps.item(j);
				sb.append("\t<product");
				for (String a : new String[] { "id", "name", "image", "url", "desc" }) {
					attr(sb, a, p.getAttribute(a));
				}
				sb.append(" />\n");
			}
		}
		return sb.append("</products>\n").toString();
	}

	/** 列出 pages 下文字里含 q 的网页 **/
	private String search(String q) throws IOException {
		Path pages = new File(dataDir, "pages").toPath();
		List<Path> found = new ArrayList<Path>();
		try (Stream<Path> s = Files.walk(pages)) {
			for (Path p : (Iterable<Path>) s.sorted()::iterator) {
				String n = p.toString();
				if (Files.isRegularFile(p) && (n.endsWith(".html") || n.endsWith(".htm") || n.endsWith(".txt"))
						&& Files.readString(p, StandardCharsets.UTF_8).contains(q)) {
					found.add(p);
				}
			}
		}
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>搜索 ")
				.append(esc(q)).append("</title></head><body>\n<h1>搜索：").append(esc(q)).append("</h1>\n<p>找到 ")
				.append(found.size()).append(" 个网页</p>\n<ul>\n");
		for (Path p : found) {
			String rel = pages.relativize(p).toString().replace(File.separatorChar, '/');
			String text = Files.readString(p, StandardCharsets.UTF_8);
			int a = text.indexOf("<title>"), b = text.indexOf("</title>");
			String title = a >= 0 && b > a ? text.substring(a + 7, b) : rel;
			sb.append("<li><a href=\"/pages/").append(esc(rel)).append("\">").append(esc(title)).append("</a></li>\n");
		}
		return sb.append("</ul>\n</body></html>\n").toString();
	}

	/** 逐段按数字比较版本号，"1.0" < "1.1" < "1.10" **/
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(num(i < x.length ? x[i] : ""), num(i < y.length ? y[i] : ""));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String s) {
		String d = s.trim().replaceAll("\\D.*", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** dir 里的文件，路径跑出 dir 时给 null **/
	private static File inside(File dir, String rel) throws IOException {
		File base = dir.getCanonicalFile(), f = new File(base, rel).getCanonicalFile();
		return f.toPath().startsWith(base.toPath()) ? f : null;
	}

	private static int file(HttpExchange ex, File f) throws IOException {
		if (f == null || !f.isFile()) {
			return send(ex, 404, "text/plain; charset=UTF-8", "not found");
		}
		String n = f.getName().toLowerCase();
		String ext = n.substring(n.lastIndexOf('.') + 1);
		String type = switch (ext) {
		case "html", "htm" -> "text/html; charset=UTF-8";
		case "xml" -> "text/xml; charset=UTF-8";
		case "txt" -> "text/plain; charset=UTF-8";
		case "css" -> "text/css; charset=UTF-8";
		case "js" -> "application/javascript; charset=UTF-8";
		case "png" -> "image/png";
		case "jpg", "jpeg" -> "image/jpeg";
		case "gif" -> "image/gif";
		default -> "application/octet-stream";
		};
		return send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static int send(HttpExchange ex, int code, String type, String body) throws IOException {
		return send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static int send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		return code;
	}

	private static void attr(StringBuilder sb, String name, String value) {
		sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
