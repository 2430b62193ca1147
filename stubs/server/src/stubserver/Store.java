/*
 * Stand-in for the app's web server: the in-memory store behind StubServer, filled from
 * stubs/server/data.json. Fields are public so tests can read and change the state directly
 * (for example raise vercode, or read feedback, users, cells, comments, messages, votes, smsCodes).
 * Every text value is a String, as the app's beans read them. "{base}" in any value stands for the
 * server's base URL and is replaced when answering.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {
	public static class Channel { public String catid, cname, ftype, model, qianglou, select; }
	public static class Img { public String url, alt; }
	/** A news item (row of a News list). carousel "1" puts it in [0].thumb of its channel's first page. */
	public static class Item {
		public String id, catid, title, newstype, norb, opentype, thumb, imgs, url, description,
				newsclass, atti, postername, wytime, processtime, content, carousel, ding, cai;
		public List<Img> images;
	}
	/** A forum post (Hd_List_Model). */
	public static class Post {
		public String id, catid, title, content, posterid, postername, inputtime, thumb, hot, videourl, ding, cai;
	}
	public static class User { public String uid, username, from, key, userhead; }
	/** commentid is content_CATID-NEWSID-1; replyid "0" or the id of the comment replied to; readed "0" = unread reply. */
	public static class Comment {
		public String id, commentid, userid, username, title, newstype, thumb, content, creat_at, zan, replysum, replyid, readed;
	}
	/** status "1" = unread by the receiver. content is stored as received (\\u-escaped by the app). */
	public static class Message {
		public String messageid, send_from_uid, send_from_id, send_to_uid, send_to_id, content, message_time, status;
	}
	public static class Cell { public String userid, newsid, catid, catname, title, thumb, url, atype, wytime; }
	/** action "ding", "cai" or "zan"; id of the item, post or comment; userid when the call names one. */
	public static class Vote { public String action, id, userid; }
	public static class Feedback { public String phone, content; }
	/** Compact generator of numbered items: kind "news" or "post". */
	public static class Gen { public String kind, catid, title, cycle; public int first, count; public List<String> posters; }

	public volatile String vercode = "1";
	/** The channels of appapi/catlist60.php, in order. */
	public final List<Channel> channels = new CopyOnWriteArrayList<>();
	/** The topic (zhuanti) category; not in the channel list. */
	public Channel topic;
	/** catid -> name, for channels and the topic. */
	public final Map<String, String> catnames = new ConcurrentHashMap<>();
	/** The answer of appapi/adv/app_ttpf.php. */
	public Map<String, String> badge;
	public final List<Item> items = new CopyOnWriteArrayList<>();
	public final List<Post> posts = new CopyOnWriteArrayList<>();
	public final List<User> users = new CopyOnWriteArrayList<>();
	public final List<Comment> comments = new CopyOnWriteArrayList<>();
	public final List<Message> messages = new CopyOnWriteArrayList<>();
	public final List<Cell> cells = new CopyOnWriteArrayList<>();
	public final List<Vote> votes = new CopyOnWriteArrayList<>();
	public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
	/** phone -> last code sent through the SMS gateway (appapi/sms.php). */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	/** Next ids: content (items and posts share one id space, as dingcai takes a bare id), users, comments, messages. */
	public final AtomicInteger nextId = new AtomicInteger(1), nextUid = new AtomicInteger(1),
			nextCommentId = new AtomicInteger(1), nextMessageId = new AtomicInteger(1);

	private static class Seed {
		String vercode;
		List<Channel> channels;
		Channel topic;
		Map<String, String> badge;
		List<Item> news;
		List<Post> posts;
		List<Gen> gen;
		List<User> users;
		List<Comment> comments;
		List<Message> messages;
	}

	public static Store load(Path file) throws IOException {
		Seed s = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), Seed.class);
		Store st = new Store();
		if (s.vercode != null) st.vercode = s.vercode;
		st.channels.addAll(s.channels);
		st.topic = s.topic;
		st.badge = s.badge;
		for (Channel c : s.channels) st.catnames.put(c.catid, c.cname);
		if (s.topic != null) st.catnames.put(s.topic.catid, s.topic.cname);
		if (s.users != null) st.users.addAll(s.users);
		List<Item> items = new ArrayList<>(s.news == null ? List.of() : s.news);
		List<Post> posts = new ArrayList<>(s.posts == null ? List.of() : s.posts);
		if (s.gen != null) for (Gen g : s.gen) {
			for (int n = 1; n <= g.count; n++) {
				String id = String.valueOf(g.first + n - 1);
				if (g.kind.equals("post")) {
					Post p = new Post();
					p.id = id;
					p.catid = g.catid;
					p.title = String.format(g.title, n);
					p.content = p.title + "，大家怎么看？";
					p.posterid = g.posters.get(n % g.posters.size());
					p.thumb = n % 4 == 0 ? "{base}uploadfile/bbs/" + id + ".jpg" : "";
					p.hot = n % 5 == 0 ? "1" : "0";
					p.ding = String.valueOf(n % 7);
					p.cai = String.valueOf(n % 3);
					posts.add(p);
				} else {
					Item it = new Item();
					it.id = id;
					it.catid = g.catid;
					it.title = String.format(g.title, n);
					it.newstype = String.valueOf(g.cycle.charAt(n % g.cycle.length()));
					it.opentype = it.newstype.equals("2") ? "0" : "1";
					items.add(it);
				}
			}
		}
		int max = 0;
		for (Item it : items) { fill(it); max = Math.max(max, Integer.parseInt(it.id)); }
		for (Post p : posts) { fill(st, p); max = Math.max(max, Integer.parseInt(p.id)); }
		st.items.addAll(items);
		st.posts.addAll(posts);
		st.nextId.set(max + 1);
		int u = 0;
		for (User x : st.users) { if (x.userhead == null) x.userhead = ""; u = Math.max(u, Integer.parseInt(x.uid)); }
		st.nextUid.set(u + 1);
		int c = 0;
		if (s.comments != null) for (Comment x : s.comments) {
			if (x.zan == null) x.zan = "0";
			x.replysum = "0";
			if (x.replyid == null) x.replyid = "0";
			if (x.readed == null) x.readed = "1";
			if (x.newstype == null) x.newstype = "news";
			Item it = st.item(newsidOf(x.commentid));
			Post p = st.post(newsidOf(x.commentid));
			if (x.title == null) x.title = it != null ? it.title : p != null ? p.title : "";
			if (x.thumb == null) x.thumb = it != null ? it.thumb : p != null ? p.thumb : "";
			if (x.username == null) x.username = st.user(x.userid).username;
			st.comments.add(x);
			Comment parent = st.comment(x.replyid);
			if (parent != null) parent.replysum = String.valueOf(Integer.parseInt(parent.replysum) + 1);
			c = Math.max(c, Integer.parseInt(x.id));
		}
		st.nextCommentId.set(c + 1);
		int m = 0;
		if (s.messages != null) for (Message x : s.messages) {
			if (x.send_from_id == null) x.send_from_id = st.user(x.send_from_uid).username;
			if (x.send_to_id == null) x.send_to_id = st.user(x.send_to_uid).username;
			if (x.status == null) x.status = "1";
			st.messages.add(x);
			m = Math.max(m, Integer.parseInt(x.messageid));
		}
		st.nextMessageId.set(m + 1);
		return st;
	}

	private static String or(String v, String d) { return v == null ? d : v; }

	private static void fill(Item it) {
		String id = it.id;
		it.newstype = or(it.newstype, "1");
		it.norb = or(it.norb, "news");
		it.opentype = or(it.opentype, "1");
		it.thumb = or(it.thumb, "{base}uploadfile/thumb/" + id + ".jpg");
		it.imgs = or(it.imgs, it.newstype.equals("2") ? "{base}uploadfile/thumb/" + id + "_1.jpg|{base}uploadfile/thumb/"
				+ id + "_2.jpg|{base}uploadfile/thumb/" + id + "_3.jpg" : "");
		it.url = or(it.url, "{base}index.php?m=content&c=index&a=show&catid=" + it.catid + "&id=" + id);
		it.description = or(it.description, it.title + "的摘要");
		it.newsclass = or(it.newsclass, "");
		it.atti = or(it.atti, "0");
		it.postername = or(it.postername, "");
		it.wytime = or(it.wytime, time(id));
		it.processtime = or(it.processtime, it.wytime.substring(5));
		it.content = or(it.content, it.description + "。这是正文。");
		it.carousel = or(it.carousel, "0");
		it.ding = or(it.ding, "0");
		it.cai = or(it.cai, "0");
		if (it.images == null) {
			it.images = new ArrayList<>();
			if (it.norb.equals("news") && !it.opentype.equals("1")) {
				String[] urls = it.imgs.isEmpty() ? new String[] {it.thumb} : it.imgs.split("\\|");
				for (int i = 0; i < urls.length; i++) {
					Img g = new Img();
					g.url = urls[i];
					g.alt = it.title + " 图" + (i + 1);
					it.images.add(g);
				}
			}
		}
	}

	private static void fill(Store st, Post p) {
		p.content = or(p.content, "");
		p.title = or(p.title, p.content.length() > 20 ? p.content.substring(0, 20) : p.content);
		if (p.postername == null) { User u = st.user(p.posterid); p.postername = u == null ? "" : u.username; }
		p.inputtime = or(p.inputtime, time(p.id));
		p.thumb = or(p.thumb, "");
		p.hot = or(p.hot, "0");
		p.videourl = or(p.videourl, "");
		p.ding = or(p.ding, "0");
		p.cai = or(p.cai, "0");
	}

	private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** Seed times grow with the id. */
	static String time(String id) { return LocalDateTime.of(2024, 5, 1, 8, 0).plusMinutes(Long.parseLong(id) * 7).format(FMT); }

	public static String now() { return LocalDateTime.now().format(FMT); }

	/** "content_12-201-1" -> "201". */
	public static String newsidOf(String commentid) {
		String[] p = commentid.substring(commentid.indexOf('_') + 1).split("-");
		return p.length > 1 ? p[1] : "";
	}

	public Item item(String id) { for (Item x : items) if (x.id.equals(id)) return x; return null; }
	public Post post(String id) { for (Post x : posts) if (x.id.equals(id)) return x; return null; }
	public User user(String uid) { for (User x : users) if (x.uid.equals(uid)) return x; return null; }
	public Comment comment(String id) { for (Comment x : comments) if (x.id.equals(id)) return x; return null; }
	public Channel channel(String catid) { for (Channel x : channels) if (x.catid.equals(catid)) return x; return null; }
}
