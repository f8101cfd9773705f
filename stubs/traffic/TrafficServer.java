// Replacement server for the two outside traffic servers that the app reads and that can't be reached here:
// the expressway feeds (MainActivity.urlSection and urlSpeed) and the city-road text page (SectionList.ParseForRoad).
// It builds every answer on request from its own made-up data, traffic-data.txt beside this file.
// The app's URLs stay as written: the app's JVM reaches this server as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so each request carries the full URL; it is matched on the path.
// Start on its own, from the project's root:  java stubs/traffic/TrafficServer.java PORT [DATA_FILE]
package traffic;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficServer {
	public static final String DATA = "stubs/traffic/traffic-data.txt";

	static class Section {
		String start, end, info;
		double km;
		Integer speed1, speed2;	// 방향1(start => end), 방향2(end => start); null: 정보없음
	}

	static class Highway {
		int number;
		String name, direction1, direction2;
		List<Section> sections = new ArrayList<>();
	}

	final List<Highway> highways = new ArrayList<>();
	final Map<String, String[]> roads = new HashMap<>();	// adminLocal|roadName => 마디1, 하행/상행 속도, 마디2, ...

	public TrafficServer(Path data) throws IOException {
		Highway h = null;
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("H")) {
				h = new Highway();
				h.number = Integer.parseInt(f[1]);
				h.name = f[2];
				h.direction1 = f[3];
				h.direction2 = f[4];
				highways.add(h);
			} else if (f[0].equals("S")) {
				Section s = new Section();
				s.start = f[1];
				s.end = f[2];
				s.km = Double.parseDouble(f[3]);
				s.speed1 = speed(f[4]);
				s.speed2 = speed(f[5]);
				s.info = f[6];
				h.sections.add(s);
			} else if (f[0].equals("R")) {
				String[] nodes = new String[f.length - 3];
				System.arraycopy(f, 3, nodes, 0, nodes.length);
				roads.put(f[1] + "|" + f[2], nodes);
			}
		}
	}

	static Integer speed(String s) {
		return s.isEmpty() ? null : Integer.valueOf(s);
	}

	public int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/flash/data/mapA01staticNew.xml", ex -> send(ex, "text/xml", feed(false)));
		server.createContext("/flash/data/mapA01new.xml", ex -> send(ex, "text/xml", feed(true)));
		server.createContext("/text/traffic.do", ex -> send(ex, "text/html", roadPage(query(ex.getRequestURI().getRawQuery()))));
		server.start();
		return server.getAddress().getPort();
	}

	static void send(HttpExchange ex, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	// 고속도로 구간(static) 또는 속도(speeds) 피드. 속성 이름은 알파벳 순서가 곧 문서 순서다.
	String feed(boolean speeds) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<trafficData>\n");
		String updated = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		for (Highway h : highways) {
			String tag = String.format("H%02dE", h.number);
			x.append("\t<").append(tag).append(" name=\"").append(esc(h.name)).append("\">\n");
			for (int d = 1; d <= 2; d++) {
				x.append("\t\t<direction name=\"").append(esc(d == 1 ? h.direction1 : h.direction2)).append("\">\n");
				for (int k = 0; k < h.sections.size(); k++) {
					Section s = h.sections.get(d == 1 ? k : h.sections.size() - 1 - k);
					String from = d == 1 ? s.start : s.end, to = d == 1 ? s.end : s.start;
					Integer speed = d == 1 ? s.speed1 : s.speed2;
					x.append("\t\t\t<section");
					if (speeds) {
						attr(x, "from", from);
						attr(x, "jam", speed == null ? "" : speed >= 80 ? "G" : speed >= 40 ? "Y" : "R");
						attr(x, "speed", speed == null ? "" : speed.toString());
						attr(x, "time", speed == null ? "" : String.valueOf(Math.round(s.km / speed * 3600)));
						attr(x, "timeUnit", "s");
						attr(x, "to", to);
						attr(x, "unit", "km/h");
						attr(x, "updated", updated);
						attr(x, "warning", s.info);
					} else {
						attr(x, "id", String.valueOf(k + 1));
						attr(x, "section1", from);
						attr(x, "section2", to);
						attr(x, "sectionDirection", String.valueOf(d));
						attr(x, "sectionDistance", String.valueOf(s.km));
					}
					x.append("/>\n");
				}
				x.append("\t\t</direction>\n");
			}
			x.append("\t</").append(tag).append(">\n");
		}
		return x.append("</trafficData>\n").toString();
	}

	static void attr(StringBuilder x, String name, String value) {
		x.append(' ').append(name).append("=\"").append(esc(value)).append('"');
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// 도시도로 페이지: 하행(왼쪽), 상행(오른쪽) 두 열. 각 마디 뒤에 다음 마디까지의 속도와 화살표가 온다.
	// 속도가 "-"이면 그 마디 뒤에 속도와 화살표가 없다.
	String roadPage(Map<String, String> q) {
		String[] road = roads.get(q.get("adminLocal") + "|" + q.get("roadName"));
		StringBuilder p = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>\n");
		if (road == null)
			return p.append("<p>해당 도로의 교통정보가 없습니다.</p>\n</body></html>\n").toString();
		p.append("<table><tr>\n");
		for (int d = 0; d < 2; d++) {
			p.append("<td width=\"50%\" valign=\"top\"><dl>\n");
			for (int i = 0; i < road.length; i += 2) {
				p.append("<dt style=\"word-break:break-all;\"><a>").append(road[i]).append("</a></dt>");
				String speed = i + 1 < road.length ? road[i + 1].split("/", -1)[d] : "-";
				if (!speed.equals("-")) {
					String arrow = "ico_arrow_" + (speed.isEmpty() ? "" : Integer.parseInt(speed) >= 30 ? "g" : Integer.parseInt(speed) >= 15 ? "y" : "r") + (d == 0 ? "down" : "up") + ".gif";
					p.append("<dd title=\"km/h\">").append(speed.isEmpty() ? "정보없음" : speed + " km/h").append("</dd>");
					p.append("<dd><img src=\"/images/").append(arrow).append("\" alt=\"\"/></dd>");
				}
				p.append('\n');
			}
			p.append("</dl></td>\n");
		}
		return p.append("</tr></table>\n</body></html>\n").toString();
	}

	public static void main(String[] args) throws IOException {
		TrafficServer s = new TrafficServer(Paths.get(args.length > 1 ? args[1] : DATA));
		System.out.println("TrafficServer on 127.0.0.1:" + s.start(Integer.parseInt(args[0])) + " (point the app's http.proxyHost/http.proxyPort here)");
	}
}
