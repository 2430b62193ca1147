/*
 * Stand-in for the app's web server (and for the SMS gateway and WeChat's OAuth API that the app
 * calls): a JDK HttpServer on 127.0.0.1 answering every call the app makes from one
 * in-memory Store filled from stubs/server/data.json. Lists are paged 20 a page (lastid honoured),
 * votes change counts, logins create users, bookmarks, comments and messages are stored.
 * JSON is UTF-8 with the charset declared; images are solid-colour PNGs made here; pages are plain HTML.
 *
 * Use: StubServer s = StubServer.start(); s.baseUrl(); s.store...; s.stop();
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {
	public static final int PAGE = 20;
	public final Store store;
	private final HttpServer server;
	private final ExecutorService pool;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();

	private StubServer(Store store) throws IOException {
		this.store = store;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on a free loopback port with the seed data of stubs/server/data.json (relative to the working directory). */
	public static StubServer start() {
		try {
			return new StubServer(Store.load(Path.of("stubs/server/data.json")));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** "http://127.0.0.1:PORT/" */
	public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start();
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- plumbing

	private static class Answer {
		final int status; final String type; final byte[] body;
		Answer(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
	}

	private void handle(HttpExchange ex) throws IOException {
		Answer a;
		try {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST")) q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			String path = ex.getRequestURI().getPath().substring(1);
			synchronized (store) {
				a = route(path, q);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			a = new Answer(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", a.type);
		ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(a.body); }
	}

	/** Form or query text: %XX and '+' decoded as UTF-8; raw non-ASCII bytes (read as ISO-8859-1) taken as UTF-8 too. */
	static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		if (raw.chars().allMatch(c -> c < 0x100)) raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			m.put(dec(k), dec(v));
		}
		return m;
	}

	private static String dec(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	private static String p(Map<String, String> q, String k) { String v = q.get(k); return v == null ? "" : v.trim(); }

	private static int page(Map<String, String> q) {
		try { return Math.max(1, Integer.parseInt(p(q, "page"))); } catch (NumberFormatException e) { return 1; }
	}

	private static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; } }

	private static String inc(String s) { return String.valueOf(num(s) + 1); }

	/** A page of 20 from a list sorted newest first: items below lastid when lastid is a number, else by page. */
	private static <T> List<T> pageOf(List<T> list, Map<String, String> q, Function<T, String> id) {
		String last = p(q, "lastid");
		if (last.matches("\\d+")) {
			List<T> r = new ArrayList<>();
			for (T t : list) if (num(id.apply(t)) < Integer.parseInt(last) && r.size() < PAGE) r.add(t);
			return r;
		}
		int from = (page(q) - 1) * PAGE;
		return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
	}

	private static <T> List<T> newestFirst(List<T> list, Function<T, String> id) {
		List<T> r = new ArrayList<>(list);
		r.sort(Comparator.comparingInt((T t) -> num(id.apply(t))).reversed());
		return r;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	private Answer json(Object o) {
		String s = gson.toJson(o).replace("{base}", baseUrl());
		return new Answer(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Answer notFound() { return new Answer(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8)); }

	// ---------------------------------------------------------------- routes

	private Answer route(String path, Map<String, String> q) {
		switch (path) {
			case "index.php": return index(p(q, "m") + "/" + p(q, "c") + "/" + p(q, "a"), q);
			case "appapi/catlist60.php": {
				List<Object> r = new ArrayList<>();
				for (Store.Channel c : store.channels)
					r.add(map("catid", c.catid, "cname", c.cname, "ftype", c.ftype, "model", c.model, "qianglou", c.qianglou, "select", c.select));
				return json(r);
			}
			case "appapi/apk/versionCode.html": return json(map("vercode", store.vercode));
			case "appapi/apk/qbz.apk": {
				byte[] b = new byte[64 * 1024];
				for (int i = 0; i < b.length; i++) b[i] = (byte) i;
				return new Answer(200, "application/vnd.android.package-archive", b);
			}
			case "appapi/adv/app_ttpf.php": return json(store.badge);
			case "appapi/rodomcode.php":
				return json(map("url", "{base}appapi/sms.php?code=", "code", String.valueOf(1000 + random.nextInt(9000))));
			case "appapi/sms.php":
				store.smsCodes.put(p(q, "phone"), p(q, "code"));
				return json(map("succ", "1"));
			case "appapi/getsum.php": {
				String uid = p(q, "uid");
				return json(map("atsum", "0", "messagesum", String.valueOf(unreadMessages(uid)), "pltomesum", String.valueOf(pltome(uid).stream().filter(c -> c.readed.equals("0")).count())));
			}
			case "yonghufankui.php": {
				Store.Feedback f = new Store.Feedback();
				f.phone = p(q, "phone");
				f.content = p(q, "content");
				store.feedback.add(f);
				return json(map("succeed", "1"));
			}
			// Unlike WeChat's token endpoint, which checks appid, secret and code and answers a
			// bad code with an errcode/errmsg object, this stub ignores appid and secret and
			// accepts any code, even an empty one. It builds every token and the openid from the
			// code, so the same code always gives the same openid. It also sends expires_in as the
			// string "7200", where WeChat sends a number.
			case "sns/oauth2/access_token": {
				String code = p(q, "code");
				return json(map("access_token", "at_" + code, "expires_in", "7200", "refresh_token", "rt_" + code, "openid", "wx_" + code, "scope", "snsapi_userinfo"));
			}
			// WeChat checks access_token against openid and also returns fields such as province,
			// city, country, privilege and unionid. This stub ignores access_token, answers any
			// openid and returns only openid, nickname, sex and headimgurl. It sends sex as the
			// fixed string "1", where WeChat sends a number. The nickname is derived from the
			// openid: "wx_abc" gives 微信abc. The avatar URL ends in .jpg, so route answers it from
			// this server with a generated PNG.
			case "sns/userinfo": {
				String openid = p(q, "openid");
				String name = openid.startsWith("wx_") ? openid.substring(3) : openid;
				return json(map("openid", openid, "nickname", "微信" + name, "sex", "1", "headimgurl", "{base}wxhead/" + openid + ".jpg"));
			}
			case "userhead.php":
			case "userheadshow.php":
				return png(path + p(q, "userid"));
		}
		String lower = path.toLowerCase();
		if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) return png(path);
		if (lower.endsWith(".html") || lower.endsWith(".htm")) return html(path, "这是外部链接页面 " + path + "。");
		return notFound();
	}

	private Answer index(String mca, Map<String, String> q) {
		switch (mca) {
			case "content/index/lists": return lists(q);
			case "content/index/gettuji": {
				String id = p(q, "id");
				Store.Item it = store.item(id);
				List<Object> imgs = new ArrayList<>();
				if (it != null) for (Store.Img g : it.images) imgs.add(map("url", g.url, "alt", g.alt));
				return json(map("plsum", String.valueOf(commentCount(id)), "ding", it == null ? "0" : it.ding, "cai", it == null ? "0" : it.cai, "imgs", imgs));
			}
			case "content/index/show": return show(p(q, "id"));
			case "content/appcontent/dingcai": {
				String id = p(q, "id"), act = p(q, "action");
				Store.Item it = store.item(id);
				Store.Post po = store.post(id);
				if ((it == null && po == null) || !(act.equals("ding") || act.equals("cai"))) return json(map("succeed", "0"));
				if (it != null) { if (act.equals("ding")) it.ding = inc(it.ding); else it.cai = inc(it.cai); }
				else { if (act.equals("ding")) po.ding = inc(po.ding); else po.cai = inc(po.cai); }
				vote(act, id, "");
				return json(map("succeed", "1"));
			}
			case "content/appcontent/getmycell": {
				List<Object> r = new ArrayList<>();
				List<Store.Cell> mine = new ArrayList<>();
				for (Store.Cell c : store.cells) if (c.userid.equals(p(q, "uid"))) mine.add(0, c);
				for (Store.Cell c : pageOf(mine, Map.of("page", String.valueOf(page(q))), c -> "0"))
					r.add(map("newsid", c.newsid, "catid", c.catid, "catname", c.catname, "title", c.title, "thumb", c.thumb, "url", c.url, "atype", c.atype, "wytime", c.wytime));
				return json(r);
			}
			case "content/appcontent/getcellstatus":
				return json(map("cell", cell(p(q, "userid"), p(q, "newsid")) != null ? "1" : "0"));
			case "content/appcontent/addcell": {
				store.cells.remove(cell(p(q, "userid"), p(q, "newsid")));
				Store.Cell c = new Store.Cell();
				c.userid = p(q, "userid");
				c.newsid = p(q, "newsid");
				c.catid = p(q, "catid");
				c.catname = store.catnames.getOrDefault(c.catid, "");
				c.title = p(q, "title");
				c.thumb = p(q, "thumb");
				c.url = p(q, "url");
				c.atype = p(q, "atype").isEmpty() ? "news" : p(q, "atype");
				c.wytime = Store.now();
				store.cells.add(c);
				return json(map("succ", "ok"));
			}
			case "content/appcontent/cancelcell":
				store.cells.remove(cell(p(q, "userid"), p(q, "newsid")));
				return json(map("succ", "ok"));
			case "content/appcontent/fatie": {
				Store.Post po = new Store.Post();
				po.id = String.valueOf(store.nextId.getAndIncrement());
				po.catid = p(q, "catid");
				po.content = p(q, "content");
				po.title = po.content.length() > 20 ? po.content.substring(0, 20) : po.content;
				po.posterid = p(q, "posterid");
				po.postername = p(q, "postername");
				po.inputtime = Store.now();
				po.thumb = "";
				po.hot = "0";
				po.videourl = "";
				po.ding = "0";
				po.cai = "0";
				store.posts.add(po);
				return json(map("succeed", "1", "id", po.id));
			}
			case "member/index/exrlogin": {
				Store.User u = userBy(p(q, "from"), p(q, "key"));
				return u == null ? json(map("uid", "0", "username", "", "touxiang", "0")) : login(u);
			}
			case "member/index/exrusernametest": {
				String name = p(q, "username");
				for (Store.User x : store.users)
					if (x.username.equals(name)) return json(map("uid", "0", "username", name, "touxiang", "0"));
				if (name.isEmpty()) return json(map("uid", "0", "username", name, "touxiang", "0"));
				Store.User u = userBy(p(q, "from"), p(q, "key"));
				if (u == null) {
					u = new Store.User();
					u.uid = String.valueOf(store.nextUid.getAndIncrement());
					u.from = p(q, "from");
					u.key = p(q, "key");
					store.users.add(u);
				}
				u.username = name;
				u.userhead = p(q, "userhead");
				return login(u);
			}
			case "comment/index/getmycomment": {
				List<Store.Comment> mine = new ArrayList<>();
				for (Store.Comment c : store.comments) if (c.userid.equals(p(q, "uid"))) mine.add(c);
				return json(plRows(pageOf(newestFirst(mine, c -> c.id), Map.of("page", String.valueOf(page(q))), c -> c.id)));
			}
			case "comment/index/appzan": {
				Store.Comment c = store.comment(p(q, "id"));
				if (c == null) return json(map("succeed", "0"));
				c.zan = inc(c.zan);
				vote("zan", c.id, p(q, "zanposterid"));
				return json(map("succeed", "1"));
			}
			case "comment/index/getcomment": {
				String newsid = Store.newsidOf(p(q, "commentid"));
				List<Store.Comment> r = new ArrayList<>();
				for (Store.Comment c : store.comments) if (Store.newsidOf(c.commentid).equals(newsid)) r.add(c);
				List<Object> out = new ArrayList<>();
				for (Store.Comment c : pageOf(newestFirst(r, c -> c.id), Map.of("page", String.valueOf(page(q))), c -> c.id))
					out.add(map("id", c.id, "userid", c.userid, "username", c.username, "content", c.content, "creat_at", c.creat_at));
				return json(out);
			}
			case "comment/index/post": {
				Store.Comment c = new Store.Comment();
				c.id = String.valueOf(store.nextCommentId.getAndIncrement());
				c.commentid = p(q, "commentid");
				String newsid = Store.newsidOf(c.commentid);
				Store.Item it = store.item(newsid);
				Store.Post po = store.post(newsid);
				c.userid = p(q, "userid");
				c.username = p(q, "username");
				c.content = p(q, "content");
				c.title = !p(q, "title").isEmpty() ? p(q, "title") : it != null ? it.title : po != null ? po.title : "";
				c.thumb = !p(q, "thumb").isEmpty() ? p(q, "thumb") : it != null ? it.thumb : "";
				c.newstype = !p(q, "newstype").isEmpty() ? p(q, "newstype") : po != null ? "bbs" : "news";
				c.creat_at = Store.now();
				c.zan = "0";
				c.replysum = "0";
				c.replyid = p(q, "replyid").isEmpty() ? "0" : p(q, "replyid");
				c.readed = c.replyid.equals("0") ? "1" : "0";
				Store.Comment parent = store.comment(c.replyid);
				if (parent != null) parent.replysum = inc(parent.replysum);
				store.comments.add(c);
				return json(map("succeed", "1", "id", c.id));
			}
			case "comment/newscomment/getpltome":
				return json(plRows(pageOf(newestFirst(pltome(p(q, "uid")), c -> c.id), Map.of("page", String.valueOf(page(q))), c -> c.id)));
			case "comment/newscomment/setcommentstatus":
				for (String id : p(q, "plid").split(",")) { Store.Comment c = store.comment(id.trim()); if (c != null) c.readed = "1"; }
				return json(map("succeed", "1"));
			case "message/appmessage/mymessage": {
				String uid = p(q, "uid");
				Map<String, Store.Message> last = new LinkedHashMap<>();
				Map<String, Boolean> unread = new HashMap<>();
				for (Store.Message m : newestFirst(store.messages, m -> m.messageid)) {
					String other = m.send_from_uid.equals(uid) ? m.send_to_uid : m.send_to_uid.equals(uid) ? m.send_from_uid : null;
					if (other == null) continue;
					last.putIfAbsent(other, m);
					if (m.send_to_uid.equals(uid) && m.status.equals("1")) unread.put(other, true);
				}
				List<Object> r = new ArrayList<>();
				for (Map.Entry<String, Store.Message> e : pageOf(new ArrayList<>(last.entrySet()), Map.of("page", String.valueOf(page(q))), e -> "0")) {
					Store.Message m = e.getValue();
					r.add(msgRow(m, unread.containsKey(e.getKey()) ? "1" : "0", m.send_from_uid.equals(uid) ? "0" : "1"));
				}
				return json(r);
			}
			case "message/appmessage/ftmessage": {
				String from = p(q, "fromuid"), to = p(q, "touid");
				List<Store.Message> conv = new ArrayList<>();
				for (Store.Message m : store.messages)
					if ((m.send_from_uid.equals(from) && m.send_to_uid.equals(to)) || (m.send_from_uid.equals(to) && m.send_to_uid.equals(from))) conv.add(m);
				List<Store.Message> pg = pageOf(newestFirst(conv, m -> m.messageid), Map.of("page", String.valueOf(page(q))), m -> m.messageid);
				List<Object> r = new ArrayList<>();
				for (int i = pg.size() - 1; i >= 0; i--) {
					Store.Message m = pg.get(i);
					boolean in = m.send_to_uid.equals(from);
					r.add(msgRow(m, in ? m.status : "0", in ? "1" : "0"));
				}
				return json(r);
			}
			case "message/appmessage/appsend2": {
				Store.Message m = new Store.Message();
				m.messageid = String.valueOf(store.nextMessageId.getAndIncrement());
				m.send_from_uid = p(q, "send_from_uid");
				m.send_from_id = p(q, "send_from_uname");
				m.send_to_uid = p(q, "send_to_uid");
				m.send_to_id = p(q, "send_to_uname");
				m.content = p(q, "content");
				m.message_time = Store.now();
				m.status = "1";
				store.messages.add(m);
				return json(map("messageid", m.messageid));
			}
			case "message/appmessage/setmessagestatus":
				for (String id : p(q, "messageid").split(","))
					for (Store.Message m : store.messages) if (m.messageid.equals(id.trim())) m.status = "0";
				return json(map("succeed", "1"));
			case "search/index/appsearch2":
			case "search/index/appsearch": {
				String key = p(q, "q").toLowerCase();
				List<Map<String, Object>> hits = new ArrayList<>();
				for (Store.Item it : store.items)
					if (it.norb.equals("news") && !key.isEmpty() && it.title.toLowerCase().contains(key))
						hits.add(map("id", it.id, "catid", it.catid, "title", it.title, "thumb", it.thumb, "catname", store.catnames.getOrDefault(it.catid, ""), "wytime", it.wytime));
				for (Store.Post po : store.posts)
					if (!key.isEmpty() && po.title.toLowerCase().contains(key))
						hits.add(map("id", po.id, "catid", po.catid, "title", po.title, "thumb", po.thumb, "catname", store.catnames.getOrDefault(po.catid, ""), "wytime", po.inputtime));
				return json(pageOf(newestFirst(hits, h -> (String) h.get("id")), Map.of("page", String.valueOf(page(q))), h -> "0"));
			}
		}
		return notFound();
	}

	/** News lists answer [ {thumb:[...]}, {news:[...]} ]; forum channels (or jinghua=...) an array of Hd_List_Model. */
	private Answer lists(Map<String, String> q) {
		String catid = p(q, "catid");
		Store.Channel ch = store.channel(catid);
		if (q.containsKey("jinghua") || (ch != null && !ch.ftype.equals("news"))) {
			List<Store.Post> all = new ArrayList<>();
			for (Store.Post po : store.posts) if (po.catid.equals(catid)) all.add(po);
			List<Object> r = new ArrayList<>();
			for (Store.Post po : pageOf(newestFirst(all, x -> x.id), q, x -> x.id))
				r.add(map("id", po.id, "catid", po.catid, "title", po.title, "content", po.content, "posterid", po.posterid, "postername", po.postername,
						"inputtime", po.inputtime, "thumb", po.thumb, "hot", po.hot, "plsum", String.valueOf(commentCount(po.id)), "ding", po.ding, "cai", po.cai, "videourl", po.videourl));
			return json(r);
		}
		List<Store.Item> all = new ArrayList<>();
		for (Store.Item it : store.items) if (it.catid.equals(catid)) all.add(it);
		all = newestFirst(all, x -> x.id);
		List<Object> thumbs = new ArrayList<>();
		if (page(q) == 1 && !p(q, "lastid").matches("\\d+"))
			for (Store.Item it : all)
				if (it.carousel.equals("1"))
					thumbs.add(map("id", it.id, "title", it.title, "url", it.url, "wytime", it.wytime, "catid", it.catid, "thumb", it.thumb,
							"description", it.description, "norb", it.norb, "opentype", it.opentype));
		List<Object> news = new ArrayList<>();
		for (Store.Item it : pageOf(all, q, x -> x.id))
			news.add(map("id", it.id, "title", it.title, "processtime", it.processtime, "thumb", it.thumb, "description", it.description, "url", it.url,
					"newstype", it.newstype, "wytime", it.wytime, "newsclass", it.newsclass, "atti", it.atti, "catid", it.catid, "norb", it.norb,
					"opentype", it.opentype, "postername", it.postername, "imgs", it.imgs));
		return json(Arrays.asList(map("thumb", thumbs), map("news", news)));
	}

	private Answer show(String id) {
		Store.Item it = store.item(id);
		if (it != null) return html(it.title, it.wytime + "<br>" + esc(it.content));
		Store.Post po = store.post(id);
		if (po != null) return html(po.title, esc(po.postername) + " " + po.inputtime + "<br>" + esc(po.content));
		return notFound();
	}

	private Answer html(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1><p>" + body + "</p></body></html>";
		return new Answer(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	private final Map<Integer, byte[]> pngs = new HashMap<>();

	/** A small solid-colour PNG; the colour follows the path so different pictures differ. 64x48, or 100x100 when the path holds "100x100". */
	private Answer png(String key) {
		int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		boolean square = key.contains("100x100");
		byte[] b = pngs.computeIfAbsent(square ? rgb & 0xffffff : rgb, c -> {
			BufferedImage img = new BufferedImage(square ? 100 : 64, square ? 100 : 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(c));
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new RuntimeException(e); }
			return out.toByteArray();
		});
		return new Answer(200, "image/png", b);
	}

	// ---------------------------------------------------------------- store helpers

	private Store.User userBy(String from, String key) {
		for (Store.User u : store.users) if (u.from.equals(from) && u.key.equals(key)) return u;
		return null;
	}

	/** touxiang "0" keeps the avatar the app already has (a third-party one); "1" points it at uploadfile/avatar/UID.jpg. */
	private Answer login(Store.User u) { return json(map("uid", u.uid, "username", u.username, "touxiang", u.userhead.isEmpty() ? "1" : "0")); }

	private Store.Cell cell(String userid, String newsid) {
		for (Store.Cell c : store.cells) if (c.userid.equals(userid) && c.newsid.equals(newsid)) return c;
		return null;
	}

	private void vote(String action, String id, String userid) {
		Store.Vote v = new Store.Vote();
		v.action = action;
		v.id = id;
		v.userid = userid;
		store.votes.add(v);
	}

	private long commentCount(String newsid) { return store.comments.stream().filter(c -> Store.newsidOf(c.commentid).equals(newsid)).count(); }

	/** Replies to the comments of uid. */
	private List<Store.Comment> pltome(String uid) {
		List<Store.Comment> r = new ArrayList<>();
		for (Store.Comment c : store.comments) {
			Store.Comment parent = store.comment(c.replyid);
			if (parent != null && parent.userid.equals(uid)) r.add(c);
		}
		return r;
	}

	private long unreadMessages(String uid) { return store.messages.stream().filter(m -> m.send_to_uid.equals(uid) && m.status.equals("1")).count(); }

	private static List<Object> plRows(List<Store.Comment> list) {
		List<Object> r = new ArrayList<>();
		for (Store.Comment c : list)
			r.add(map("id", c.id, "commentid", c.commentid, "userid", c.userid, "username", c.username, "title", c.title, "newstype", c.newstype,
					"zan", c.zan, "content", c.content, "creat_at", c.creat_at, "replysum", c.replysum, "thumb", c.thumb, "readed", c.readed));
		return r;
	}

	private static Map<String, Object> msgRow(Store.Message m, String status, String iscom) {
		return map("messageid", m.messageid, "send_from_uid", m.send_from_uid, "send_from_id", m.send_from_id, "send_to_uid", m.send_to_uid,
				"send_to_id", m.send_to_id, "message_time", m.message_time, "content", m.content, "status", status, "iscom", iscom);
	}
}
