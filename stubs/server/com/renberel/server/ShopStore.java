// Stands in for the shop's backend logic and database (index.php?m=..&f=.. on the shop's hosts): accounts and
// tokens, image captcha, SMS codes (the SMS gateway is stood in for by printing the code on the console),
// communities, addresses, catalogue, cart pricing, coupons, order rules, orders, comments, FAQ, messages, feedback,
// customer support and app version. Everything lives in memory, loaded from stubs/server/seed.json.
// The answers use the field names the app's entity classes (com.renberel.entity) read.
package com.renberel.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renberel.server.ShopServer.Req;
import com.renberel.server.ShopServer.Resp;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.List;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class ShopStore {
	// ---------------------------------------------------------------- records (public for the tests' assertions)
	public static class Settings { public String customerSupportPhone; public Map<String, String> appVersion, statusNames; }
	public static class Shop { public String id, name, phone, address, fee, freeFeeAmount; public List<String> timeSlots; }
	public static class Community { public String id, name, address, shopId; public double latitude, longitude; }
	public static class Category { public String categoryId, categoryName; public String[] imageUrls; public int sort; }
	public static class Product {
		public String productId, groupId, categoryId, productName, scale, unit, price, actualPrice, ruleId, ruleName, status;
		public int count, volume, hot, sort;
		public String[] imageUrls, largeImageUrls;
	}
	public static class LimitRule { public String ruleId, productId, ruleName, startTime, endTime; public int limitTime, limitNumber; }
	public static class Advert { public String type, url, productId; public String[] imagesUrls; }
	public static class Page { public String title, content; }
	public static class CouponTemplate { public String id, name, cash, amount, startTime, endTime, description; }
	public static class Coupon { public String id, templateId, userId, getTime, usedOrderId, usedOrderCode; }
	public static class Campaign {
		public String id, name, description;
		public String[] thumbImageUrl;
		public boolean active;
	}
	public static class OrderRule { public String ruleId, ruleType, ruleName, threshold, reduce, rate, gift, startTime, endTime; }
	public static class User { public String id, mobile, password, communityId, createTime; public List<String> openids = new ArrayList<>(); }
	public static class Address { public String id, userId, name, gender, mobile, communityId, building, unit, room, isDefault; }
	public static class Line { public String productId, productName, scale, unit, price, actualPrice, ruleId, ruleName; public int count; public String[] imageUrls; }
	public static class Order {
		public String orderId, orderCode, userId, status, orderTime, sendType, sendTime, payType, addressId, address, accepterName,
				accepterMobile, communityId, shopId, shopName, shopPhone, amount, fee, discount, actualAmount, couponId, couponName,
				ruleId, ruleName, gift, receivedCode, isCommented, cancelReason, remark;
		public List<Line> items = new ArrayList<>();
	}
	public static class Comment { public String id, orderId, productId, userId, content, commentTime; public int score; }
	public static class Help { public String title, content; }
	public static class Message { public String title, content, userId, createTime; }
	public static class Advice { public String id, userId, contact, content, createTime; }
	public static class Code { public String code; public long expireAt; Code(String c, long ms) { code = c; expireAt = System.currentTimeMillis() + ms; } }

	public Settings settings;
	public List<Shop> shops = new ArrayList<>();
	public List<Community> communities = new ArrayList<>();
	public List<Category> categories = new ArrayList<>();
	public List<Product> products = new ArrayList<>();
	public List<LimitRule> limitRules = new ArrayList<>();
	public List<List<Advert>> adverts = new ArrayList<>();
	public Map<String, Page> pages = new HashMap<>();
	public List<CouponTemplate> couponTemplates = new ArrayList<>();
	public List<Coupon> coupons = new ArrayList<>();
	public List<Campaign> campaigns = new ArrayList<>();
	public List<OrderRule> orderRules = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Address> addresses = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<Help> helps = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();
	public List<Advice> advices = new ArrayList<>();
	/** token -> user id; mobile -> SMS code; captcha uid -> text. */
	public transient Map<String, String> tokens = new HashMap<>();
	public transient Map<String, Code> smsCodes = new HashMap<>();
	public transient Map<String, Code> captchas = new HashMap<>();
	private transient int seq = 10000;
	private final transient Random rnd = new Random();

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Gson GSON = new Gson();

	public static ShopStore load(Reader r) {
		System.setProperty("java.awt.headless", "true");
		ShopStore s = GSON.fromJson(r, ShopStore.class);
		for (Order o : s.orders) { // seed orders give only their lines' product ids and counts: snapshot and price them
			List<Line> lines = new ArrayList<>();
			for (Line l : o.items) lines.add(s.line(s.product(l.productId), l.count));
			Deal d = new Deal();
			Coupon c = find(s.coupons, x -> x.id.equals(o.couponId));
			OrderRule rule = find(s.orderRules, x -> x.ruleId.equals(o.ruleId));
			BigDecimal amount = s.sum(lines);
			if (c != null) { d.coupon = c; d.off = bd(s.template(c).cash).min(amount); }
			if (rule != null) { d.rule = rule; d.off = s.ruleOff(rule, amount); }
			s.settle(o, lines, d);
			if (o.orderCode == null) o.orderCode = o.orderTime.replaceAll("\\D", "") + String.format("%04d", Integer.parseInt(o.orderId) % 10000);
			if (o.receivedCode == null) o.receivedCode = String.format("%06d", Integer.parseInt(o.orderId) * 7919L % 1000000);
			if (c != null) { c.usedOrderId = o.orderId; c.usedOrderCode = o.orderCode; }
		}
		return s;
	}

	// ---------------------------------------------------------------- dispatch

	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	static void need(boolean ok, int code, String msg) {
		if (!ok) throw new Fail(code, msg);
	}

	public synchronized Resp handle(Req r) {
		String path = r.path;
		if (path.endsWith(".png")) return new Resp(200, "image/png", picture(path.substring(path.lastIndexOf('/') + 1, path.length() - 4)));
		if (path.contains("/page/")) return html(page(path.substring(path.lastIndexOf('/') + 1).replace(".html", "")));
		String m = String.valueOf(r.p("m")), f = String.valueOf(r.p("f"));
		Object answer;
		try {
			answer = call(m + "&" + f, r);
		} catch (Fail e) {
			answer = res(e.code, e.getMessage(), null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = res(500, "服务器内部错误", null);
		}
		if (answer instanceof Resp) return (Resp) answer;
		return new Resp(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private Object call(String mf, Req r) {
		switch (mf) {
			case "user&loginByPwd": return loginByPwd(r);
			case "user&getUserInfo": return ok(null, userInfo(auth(r)));
			case "user&loginByOpenId": return loginByOpenId(r);
			case "user&requestCode": return requestCode(r);
			case "user&validateCode": checkSms(r.p("mobile"), r.p("code")); return ok("验证成功", null);
			case "user&signUp": return signUp(r);
			case "user&updatePwd": return updatePwd(r);
			case "user&selectCommunity": return selectCommunity(r);
			case "user&bindOpenId": return bindOpenId(r);
			case "tool&createCode": return new Resp(200, "image/png", captcha(r.p("uid")));
			case "community&getCommunityList": return communityList(r);
			case "community&getCommunityListByPosition": return communityNear(r);
			case "address&getAddressList": return addressList(r);
			case "address&addAddress": return saveAddress(r, true);
			case "address&updateAddress": return saveAddress(r, false);
			case "address&removeAddress": return removeAddress(r);
			case "advertisement&getAdvertisementList": return adverts();
			case "productCategory&getProductCategoryList": return categoryList();
			case "product&getHotProductList": return hotList();
			case "product&getProductList": return productList(r, false);
			case "product&getProductListByVolume": return productList(r, true);
			case "product&getProductListByKeyword": return search(r);
			case "product&getProductDetail": return detail(r);
			case "comment&getProductComment": return productComments(r);
			case "comment&addComment": return addComment(r);
			case "comment&getOrderComment": return orderComments(r);
			case "coupon&getCouponList": return couponList(r);
			case "coupon&getCouponCount": return ok(null, map("couponCount", String.valueOf(myCoupons(auth(r), "0").size())));
			case "coupon&getCouponById": return couponById(r);
			case "coupon&getWebchatCoupon": return webchatCoupon(r);
			case "orderRule&getOrderRuleList": return ruleList(r);
			case "order&getOrderAmount": return orderAmount(r);
			case "order&parseOrder": return parseOrder(r);
			case "order&addOrder": return addOrder(r);
			case "order&getOrderListForUser": return orderList(r);
			case "order&getOrderById": return ok(null, orderJson(myOrder(auth(r), r.p("order", "orderId")), true));
			case "order&saveOrderStatus": return saveOrderStatus(r);
			case "help&getHelpList": return ok(null, helps.stream().map(h -> map("title", h.title, "content", h.content)).collect(Collectors.toList()));
			case "message&getMessageList": return messageList(r);
			case "advice&addAdvice": return addAdvice(r);
			case "system&getCustomerSupport": return ok(null, map("phone", settings.customerSupportPhone));
			case "systemVersion&getSystemVersion": return ok(null, map("version", settings.appVersion.get("version"), "downloadUrl", settings.appVersion.get("downloadUrl")));
			default: throw new Fail(404, "接口不存在");
		}
	}

	// ---------------------------------------------------------------- accounts

	private Object loginByPwd(Req r) {
		User u = login(r.p("mobile"), r.p("password"));
		if (notEmpty(r.p("openid"))) link(u, r.p("openid"));
		return withToken("登录成功", u);
	}

	private User login(String mobile, String password) {
		need(isMobile(mobile), 400, "请输入正确的手机号");
		User u = byMobile(mobile);
		need(u != null, 400, "该手机号未注册");
		need(u.password.equals(password), 400, "手机号或密码错误");
		return u;
	}

	private Object loginByOpenId(Req r) {
		String openid = r.p("openid");
		need(notEmpty(openid), 401, "微信授权失败，请重新登录");
		User u = find(users, x -> x.openids.contains(openid));
		need(u != null, 400, "该微信尚未绑定账号");
		return withToken("登录成功", u);
	}

	private Object requestCode(Req r) {
		String mobile = r.p("mobile"), uid = r.p("uid"), text = r.p("code");
		need(isMobile(mobile), 400, "请输入正确的手机号");
		Code c = uid == null ? null : captchas.get(uid);
		need(c != null && c.expireAt > System.currentTimeMillis(), 400, "图片验证码已过期，请刷新");
		need(c.code.equalsIgnoreCase(String.valueOf(text).trim()), 400, "图片验证码错误");
		captchas.remove(uid);
		String code = String.format("%04d", rnd.nextInt(10000)); // the app's code fields take 4 digits
		smsCodes.put(mobile, new Code(code, 10 * 60 * 1000));
		System.out.println("SMS to " + mobile + ": " + code);
		return res(200, "验证码已发送", null);
	}

	private void checkSms(String mobile, String code) {
		Code c = mobile == null ? null : smsCodes.get(mobile);
		need(c != null, 400, "请先获取验证码");
		need(c.code.equals(code), 400, "验证码错误");
		need(c.expireAt > System.currentTimeMillis(), 400, "验证码已过期，请重新获取");
	}

	private Object signUp(Req r) {
		String mobile = r.p("mobile"), password = String.valueOf(r.p("password"));
		need(isMobile(mobile), 400, "请输入正确的手机号");
		need(byMobile(mobile) == null, 400, "该手机号已注册");
		need(password.length() >= 6 && password.length() <= 16, 400, "密码长度为6-16位");
		checkSms(mobile, r.p("code"));
		smsCodes.remove(mobile);
		User u = new User();
		u.id = next();
		u.mobile = mobile;
		u.password = password;
		u.createTime = now();
		users.add(u);
		if (notEmpty(r.p("openid"))) link(u, r.p("openid"));
		return withToken("注册成功", u);
	}

	private Object updatePwd(Req r) {
		String mobile = r.p("mobile"), password = String.valueOf(r.p("password"));
		User u = byMobile(mobile);
		need(u != null, 400, "该手机号未注册");
		need(password.length() >= 6 && password.length() <= 16, 400, "密码长度为6-16位");
		checkSms(mobile, r.p("code"));
		smsCodes.remove(mobile);
		u.password = password;
		return res(200, "修改成功", null);
	}

	private Object selectCommunity(Req r) {
		User u = auth(r);
		Community c = community(r.p("communityId"));
		need(c != null, 400, "小区不存在");
		u.communityId = c.id;
		return res(200, "选择成功", null);
	}

	private Object bindOpenId(Req r) {
		String openid = r.p("openid");
		need(notEmpty(openid), 400, "缺少微信标识");
		User u = tokenUser(r);
		if (u == null) {
			need(r.p("mobile") != null || r.p("password") != null, 401, "请先登录");
			u = login(r.p("mobile"), r.p("password"));
		}
		link(u, openid);
		return withToken("绑定成功", u);
	}

	/** One openid belongs to one user: linking moves it from any earlier user. */
	private void link(User u, String openid) {
		for (User x : users) x.openids.remove(openid);
		u.openids.add(openid);
	}

	private Map<String, Object> withToken(String msg, User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.id);
		Map<String, Object> m = res(200, msg, null);
		m.put("token", t);
		return m;
	}

	private User tokenUser(Req r) {
		String id = tokens.get(String.valueOf(r.token()));
		return id == null ? null : find(users, u -> u.id.equals(id));
	}

	private User auth(Req r) {
		User u = tokenUser(r);
		need(u != null, 401, "请先登录");
		return u;
	}

	private Map<String, Object> userInfo(User u) {
		Address a = find(addresses, x -> x.userId.equals(u.id) && "1".equals(x.isDefault));
		Community c = community(u.communityId != null ? u.communityId : a == null ? null : a.communityId);
		Map<String, Object> m = map("id", u.id, "mobile", u.mobile);
		if (c != null) m.putAll(map("communityId", c.id, "communityName", c.name));
		if (a != null) m.putAll(map("addressId", a.id, "address", fullAddress(a), "accepterName", a.name, "accepterMobile", a.mobile));
		return m;
	}

	// ---------------------------------------------------------------- captcha and pictures

	/** The captcha text for uid, drawn now if no image was asked for it yet. */
	public synchronized String captchaText(String uid) {
		Code c = captchas.get(uid);
		if (c == null || c.expireAt < System.currentTimeMillis()) captcha(uid);
		return captchas.get(uid).code;
	}

	private byte[] captcha(String uid) {
		String abc = "ABCDEFGHJKLMNPQRSTUVWXY3456789";
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < 4; i++) t.append(abc.charAt(rnd.nextInt(abc.length())));
		captchas.put(String.valueOf(uid), new Code(t.toString(), 5 * 60 * 1000));
		System.out.println("Captcha " + uid + ": " + t);
		return png(t.toString(), 120, 40, new Color(0xEEF3E8), rnd);
	}

	/** Placeholder pictures of the catalogue: a coloured tile with its name (tall for "_long", wide for "ad"). */
	private byte[] picture(String name) {
		int w = name.startsWith("ad") ? 720 : 300, h = name.endsWith("_long") ? 1600 : 300;
		return png(name, w, h, Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.95f), null);
	}

	static byte[] png(String text, int w, int h, Color bg, Random noise) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int size = Math.min(h * 2 / 3, w * 3 / 2 / Math.max(text.length(), 1));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
		for (int i = 0; noise != null && i < 6; i++) {
			g.setColor(new Color(noise.nextInt(200), noise.nextInt(200), noise.nextInt(200)));
			g.drawLine(noise.nextInt(w), noise.nextInt(h), noise.nextInt(w), noise.nextInt(h));
		}
		g.setColor(new Color(0x335533));
		FontMetrics fm = g.getFontMetrics();
		g.drawString(text, (w - fm.stringWidth(text)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", b);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}

	private String page(String name) {
		Page p = pages.get(name);
		return p == null ? "<h3>页面不存在</h3>" : "<h3>" + esc(p.title) + "</h3><p>" + esc(p.content) + "</p>";
	}

	private static Resp html(String body) {
		String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
		return new Resp(200, "text/html; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- communities and addresses

	private Object communityList(Req r) {
		String kw = String.valueOf(r.p("keyword", "keyWord")).trim().toLowerCase(Locale.ROOT);
		List<Object> list = communities.stream()
				.filter(c -> c.name.toLowerCase(Locale.ROOT).contains(kw) || String.valueOf(c.address).toLowerCase(Locale.ROOT).contains(kw))
				.map(c -> map("id", c.id, "name", c.name)).collect(Collectors.toList());
		return ok(null, map("total", String.valueOf(list.size()), "communities", list));
	}

	private Object communityNear(Req r) {
		double lat, lng;
		try {
			lat = Double.parseDouble(r.p("latitude"));
			lng = Double.parseDouble(r.p("longtitude", "longitude"));
		} catch (RuntimeException e) {
			throw new Fail(400, "定位信息有误");
		}
		List<Object> list = new ArrayList<>();
		communities.stream().map(c -> new Object[]{c, km(lat, lng, c.latitude, c.longitude)})
				.filter(x -> (double) x[1] <= 5).sorted(Comparator.comparingDouble(x -> (double) x[1])).limit(20)
				.forEach(x -> list.add(map("id", ((Community) x[0]).id, "name", ((Community) x[0]).name, "distance", String.format(Locale.US, "%.2f", (double) x[1]))));
		return ok(null, map("total", String.valueOf(list.size()), "communities", list));
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private Object addressList(Req r) {
		User u = auth(r);
		return ok(null, addresses.stream().filter(a -> a.userId.equals(u.id))
				.sorted(Comparator.comparing(a -> !"1".equals(a.isDefault))).map(this::addressJson).collect(Collectors.toList()));
	}

	private Map<String, Object> addressJson(Address a) {
		Community c = community(a.communityId);
		return map("id", a.id, "name", a.name, "gender", a.gender, "mobile", a.mobile, "communityId", a.communityId,
				"communityName", c == null ? "" : c.name, "building", a.building, "unit", a.unit, "room", a.room,
				"isDefault", a.isDefault, "address", fullAddress(a));
	}

	String fullAddress(Address a) {
		Community c = community(a.communityId);
		String unit = a.unit == null || a.unit.isEmpty() || a.unit.equals("null") || a.unit.equals("0") ? "" : a.unit + "单元";
		return (c == null ? "" : c.name) + a.building + "楼" + unit + a.room + "室";
	}

	private Object saveAddress(Req r, boolean add) {
		User u = auth(r);
		Address a;
		if (add) {
			a = new Address();
			a.userId = u.id;
			a.gender = "0";
			a.unit = "";
		} else {
			String id = r.p("addressId", "id");
			a = find(addresses, x -> x.id.equals(id) && x.userId.equals(u.id));
			need(a != null, 404, "地址不存在");
		}
		String name = or(r.p("name"), a.name), mobile = or(r.p("mobile"), a.mobile), building = or(r.p("building"), a.building),
				room = or(r.p("room"), a.room), communityId = or(r.p("communityId"), a.communityId);
		need(has(name), 400, "请输入姓名");
		need(isMobile(mobile), 400, "请输入正确的手机号");
		need(has(building), 400, "楼不能为空");
		need(has(room), 400, "房室不能为空");
		need(community(communityId) != null, 400, "请选择小区");
		a.name = name.trim();
		a.mobile = mobile;
		a.building = building;
		a.room = room;
		a.communityId = communityId;
		a.gender = or(r.p("gender"), a.gender);
		a.unit = or(r.p("unit"), a.unit);
		boolean first = addresses.stream().noneMatch(x -> x.userId.equals(u.id) && x != a);
		if (add) {
			a.id = next();
			a.isDefault = "0";
			addresses.add(a);
		}
		if ("1".equals(r.p("isDefault")) || first) {
			for (Address x : addresses) if (x.userId.equals(u.id)) x.isDefault = x == a ? "1" : "0";
			u.communityId = a.communityId;
		}
		Map<String, Object> m = res(200, add ? "添加成功" : "修改成功", null);
		m.put("addressId", a.id);
		return m;
	}

	private Object removeAddress(Req r) {
		User u = auth(r);
		String id = r.p("addressId", "id");
		Address a = find(addresses, x -> x.id.equals(id) && x.userId.equals(u.id));
		need(a != null, 404, "地址不存在");
		need(!"1".equals(a.isDefault), 400, "常用地址，暂不可删除");
		addresses.remove(a);
		return res(200, "删除成功", null);
	}

	// ---------------------------------------------------------------- catalogue

	private Object adverts() {
		List<Object> groups = new ArrayList<>();
		for (List<Advert> g : adverts)
			groups.add(g.stream().filter(a -> !"1".equals(a.type) || product(a.productId) != null)
					.map(a -> map("type", a.type, "url", a.url, "productId", a.productId, "imagesUrls", a.imagesUrls)).collect(Collectors.toList()));
		return ok(null, groups);
	}

	private Object categoryList() {
		return ok(null, categories.stream().sorted(Comparator.comparingInt(c -> c.sort))
				.map(c -> map("categoryId", c.categoryId, "categoryName", c.categoryName, "imageUrls", c.imageUrls)).collect(Collectors.toList()));
	}

	private Object hotList() {
		return ok(null, products.stream().filter(p -> p.hot > 0).sorted(Comparator.comparingInt(p -> p.hot)).map(this::productJson).collect(Collectors.toList()));
	}

	/** Sections by category; one entry per spec family (multiScale = its size); optional categoryId and start/lenth paging. */
	private Object productList(Req r, boolean byVolume) {
		String only = r.p("categoryId");
		int start = num(r.p("start"), 0), len = num(r.p("lenth", "length"), Integer.MAX_VALUE);
		List<Object> sections = new ArrayList<>();
		for (Category c : categories.stream().sorted(Comparator.comparingInt(c -> c.sort)).collect(Collectors.toList())) {
			if (only != null && !only.equals(c.categoryId)) continue;
			Map<String, List<Product>> families = new LinkedHashMap<>();
			products.stream().filter(p -> c.categoryId.equals(p.categoryId)).sorted(Comparator.comparingInt(p -> p.sort))
					.forEach(p -> families.computeIfAbsent(family(p), k -> new ArrayList<>()).add(p));
			List<List<Product>> list = new ArrayList<>(families.values());
			if (byVolume) {
				Comparator<List<Product>> cmp = Comparator.comparingInt(f -> f.stream().mapToInt(p -> p.volume).sum());
				list.sort("0".equals(r.p("order")) ? cmp : cmp.reversed());
			}
			List<Object> items = list.stream().skip(start).limit(len)
					.map(f -> productJson(f.stream().filter(p -> "0".equals(status(p))).findFirst().orElse(f.get(0)))).collect(Collectors.toList());
			if (!items.isEmpty()) sections.add(map("categoryId", c.categoryId, "categoryName", c.categoryName, "data", items));
		}
		return ok(null, sections);
	}

	private Object search(Req r) {
		String kw = String.valueOf(r.p("keyWord", "keyword")).trim().toLowerCase(Locale.ROOT);
		return ok(null, products.stream().filter(p -> p.productName.toLowerCase(Locale.ROOT).contains(kw)
						|| categories.stream().anyMatch(c -> c.categoryId.equals(p.categoryId) && c.categoryName.contains(kw)))
				.sorted(Comparator.comparingInt(p -> p.sort)).map(this::productJson).collect(Collectors.toList()));
	}

	private Object detail(Req r) {
		Product p = product(r.p("productId"));
		need(p != null, 404, "商品不存在");
		Map<String, Object> m = productJson(p);
		List<Comment> cs = comments.stream().filter(c -> c.productId.equals(p.productId)).collect(Collectors.toList());
		long good = cs.stream().filter(c -> c.score >= 4).count();
		m.put("volume", String.valueOf(p.volume));
		m.put("feedbackCount", String.valueOf(cs.size()));
		m.put("feedbackRate", (cs.isEmpty() ? 0 : Math.round(100.0 * good / cs.size())) + "%");
		m.put("largeImageUrls", p.largeImageUrls == null ? new String[0] : p.largeImageUrls);
		m.put("scales", products.stream().filter(x -> family(x).equals(family(p))).map(x -> map("productId", x.productId, "scale", x.scale, "unit", x.unit)).collect(Collectors.toList()));
		m.put("limitRule", limits(p).stream().map(l -> map("productId", p.productId, "ruleName", l.ruleName, "limitTime", String.valueOf(l.limitTime),
				"limitNumber", String.valueOf(l.limitNumber), "startTime", l.startTime, "endTime", l.endTime)).collect(Collectors.toList()));
		return ok(null, m);
	}

	private Map<String, Object> productJson(Product p) {
		return map("productId", p.productId, "productName", p.productName, "categoryId", p.categoryId, "scale", p.scale, "unit", p.unit,
				"price", p.price, "actualPrice", p.actualPrice, "ruleId", or(p.ruleId, "0"), "ruleName", notEmpty(p.ruleName) ? p.ruleName : null,
				"status", status(p), "count", String.valueOf(Math.max(p.count, 0)), "hasLimitRule", limits(p).isEmpty() ? "0" : "1",
				"multiScale", String.valueOf(products.stream().filter(x -> family(x).equals(family(p))).count()),
				"imageUrls", p.imageUrls == null ? new String[0] : p.imageUrls);
	}

	/** "0" on sale, "1" sold out (marked so, or no stock left). */
	String status(Product p) {
		return "1".equals(p.status) || p.count <= 0 ? "1" : "0";
	}

	private static String family(Product p) {
		return p.groupId == null ? p.productId : p.groupId;
	}

	/** The limit rules in force now for the product (or its spec family). */
	List<LimitRule> limits(Product p) {
		String now = now();
		return limitRules.stream().filter(l -> (l.productId.equals(p.productId) || l.productId.equals(p.groupId))
				&& l.startTime.compareTo(now) <= 0 && l.endTime.compareTo(now) >= 0).collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- comments

	private Object productComments(Req r) {
		String pid = String.valueOf(r.p("productId"));
		return ok(null, comments.stream().filter(c -> c.productId.equals(pid)).sorted(Comparator.comparing((Comment c) -> c.commentTime).reversed())
				.map(c -> map("userName", userMobile(c.userId), "commentTime", c.commentTime, "content", c.content, "score", String.valueOf(c.score)))
				.collect(Collectors.toList()));
	}

	private Object addComment(Req r) {
		User u = auth(r);
		JsonArray items = r.arr("comments", "details");
		need(items.size() > 0, 400, "请评价商品");
		List<Comment> made = new ArrayList<>();
		Set<Order> done = new HashSet<>();
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			Order order = myOrder(u, str(o, "orderId"));
			need("11".equals(order.status) || "13".equals(order.status), 400, "订单未完成，暂不能评价");
			need(!"1".equals(order.isCommented), 400, "该订单已评价");
			String pid = str(o, "productId");
			need(order.items.stream().anyMatch(l -> l.productId.equals(pid)), 400, "该商品不在订单中");
			int score;
			try {
				score = Math.round(Float.parseFloat(str(o, "score")));
			} catch (RuntimeException x) {
				score = 0;
			}
			need(score >= 1 && score <= 5, 400, "请为商品评分");
			Comment c = new Comment();
			c.id = next();
			c.orderId = order.orderId;
			c.productId = pid;
			c.userId = u.id;
			c.score = score;
			c.content = or(str(o, "content"), "");
			c.commentTime = now();
			made.add(c);
			done.add(order);
		}
		comments.addAll(made);
		for (Order o : done) o.isCommented = "1";
		return res(200, "评价成功", null);
	}

	private Object orderComments(Req r) {
		Order o = myOrder(auth(r), r.p("orderId", "order"));
		List<Object> list = new ArrayList<>();
		for (Comment c : comments) {
			if (!c.orderId.equals(o.orderId)) continue;
			Line l = find(o.items, x -> x.productId.equals(c.productId));
			list.add(map("productId", c.productId, "productName", l.productName, "scale", l.scale + or(l.unit, ""), "price", l.price,
					"actualPrice", l.actualPrice, "number", String.valueOf(l.count), "score", String.valueOf(c.score),
					"content", c.content, "commentTime", c.commentTime, "imageUrls", l.imageUrls));
		}
		return ok(null, list);
	}

	// ---------------------------------------------------------------- coupons and rules

	/** "0" unused and not expired, "1" used, "2" unused and expired. */
	String couponStatus(Coupon c) {
		return c.usedOrderId != null ? "1" : template(c).endTime.compareTo(now()) < 0 ? "2" : "0";
	}

	private List<Coupon> myCoupons(User u, String status) {
		return coupons.stream().filter(c -> c.userId.equals(u.id) && couponStatus(c).equals(status)).collect(Collectors.toList());
	}

	private Map<String, Object> couponJson(Coupon c) {
		CouponTemplate t = template(c);
		return map("id", c.id, "name", t.name, "cash", t.cash, "amount", t.amount, "startTime", t.startTime, "endTime", t.endTime,
				"description", t.description, "status", couponStatus(c));
	}

	private Object couponList(Req r) {
		return ok(null, myCoupons(auth(r), or(r.p("status"), "0")).stream().map(this::couponJson).collect(Collectors.toList()));
	}

	private Object couponById(Req r) {
		User u = auth(r);
		String id = r.p("id", "couponId");
		Coupon c = find(coupons, x -> x.id.equals(id) && x.userId.equals(u.id));
		need(c != null, 404, "优惠券不存在");
		Map<String, Object> m = couponJson(c);
		m.put("usedOrderId", c.usedOrderId);
		m.put("usedOrderCode", c.usedOrderCode);
		return ok(null, m);
	}

	private Object webchatCoupon(Req r) {
		auth(r);
		Campaign c = find(campaigns, x -> x.active);
		need(c != null, 401, "暂无可分享的红包");
		return ok(null, map("id", c.id, "name", c.name, "description", c.description, "thumbImageUrl", c.thumbImageUrl));
	}

	/** Whether the order rule is in force now. */
	private boolean active(OrderRule o) {
		String now = now();
		return o.startTime.compareTo(now) <= 0 && o.endTime.compareTo(now) >= 0;
	}

	private Object ruleList(Req r) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.p("amount"));
		} catch (RuntimeException e) {
			amount = null;
		}
		BigDecimal a = amount;
		return ok(null, orderRules.stream().filter(o -> active(o) && (a == null || bd(o.threshold).compareTo(a) <= 0))
				.map(o -> map("ruleId", o.ruleId, "ruleType", o.ruleType, "ruleName", o.ruleName)).collect(Collectors.toList()));
	}

	BigDecimal ruleOff(OrderRule o, BigDecimal amount) {
		switch (o.ruleType) {
			case "1": return bd(o.reduce).min(amount);
			case "2": return amount.subtract(amount.multiply(bd(o.rate)).setScale(2, RoundingMode.HALF_UP));
			default: return BigDecimal.ZERO; // 3: a gift, recorded on the order
		}
	}

	static class Deal { BigDecimal off = BigDecimal.ZERO; Coupon coupon; OrderRule rule; }

	/** Checks the chosen coupon (of user u, if known) or order rule against the goods amount and gives its discount. */
	private Deal deal(User u, String couponId, String ruleId, BigDecimal amount) {
		Deal d = new Deal();
		need(!(notEmpty(couponId) && notEmpty(ruleId)), 400, "优惠券与优惠活动不能同时使用");
		if (notEmpty(couponId)) {
			Coupon c = find(coupons, x -> x.id.equals(couponId) && (u == null || x.userId.equals(u.id)));
			need(c != null, 404, "优惠券不存在");
			String st = couponStatus(c);
			need(!st.equals("1"), 400, "优惠券已使用");
			need(!st.equals("2"), 400, "优惠券已过期");
			need(template(c).startTime.compareTo(now()) <= 0, 400, "优惠券未到使用时间");
			need(amount.compareTo(bd(template(c).amount)) >= 0, 400, "不满足使用条件");
			d.coupon = c;
			d.off = bd(template(c).cash).min(amount);
		} else if (notEmpty(ruleId)) {
			OrderRule o = find(orderRules, x -> x.ruleId.equals(ruleId) && active(x));
			need(o != null, 404, "优惠活动不存在");
			need(amount.compareTo(bd(o.threshold)) >= 0, 400, "不满足使用条件");
			d.rule = o;
			d.off = ruleOff(o, amount);
		}
		return d;
	}

	private Object orderAmount(Req r) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.p("amount"));
		} catch (RuntimeException e) {
			throw new Fail(400, "金额有误");
		}
		String couponId = r.p("couponInstanceId", "couponId"), ruleId = r.p("ruleId");
		need(notEmpty(couponId) || notEmpty(ruleId), 400, "请选择优惠");
		Deal d = deal(tokenUser(r), couponId, ruleId, amount);
		return ok(null, map("amount", money(amount.subtract(d.off))));
	}

	// ---------------------------------------------------------------- cart and orders

	/** Checks the cart lines (status, stock, limit rules of user u) and snapshots them. */
	private List<Line> checkCart(User u, JsonArray arr) {
		Map<String, Integer> want = new LinkedHashMap<>();
		for (JsonElement e : arr) {
			JsonObject o = e.getAsJsonObject();
			int n;
			try {
				n = Integer.parseInt(str(o, "count").trim());
			} catch (RuntimeException x) {
				throw new Fail(400, "商品数量有误");
			}
			want.merge(String.valueOf(str(o, "productId")), n, Integer::sum);
		}
		need(!want.isEmpty(), 400, "您还没有选择商品");
		List<Line> lines = new ArrayList<>();
		for (Map.Entry<String, Integer> w : want.entrySet()) {
			Product p = product(w.getKey());
			int n = w.getValue();
			need(p != null, 404, "商品不存在或已下架");
			need("0".equals(status(p)), 400, p.productName + "已售罄");
			need(n >= 1, 400, "商品数量有误");
			need(n <= p.count, 400, p.productName + "库存不足");
			for (LimitRule l : limits(p)) {
				List<Order> within = orders.stream().filter(o -> o.userId.equals(u.id) && !"12".equals(o.status)
						&& o.orderTime.compareTo(l.startTime) >= 0 && o.orderTime.compareTo(l.endTime) <= 0
						&& o.items.stream().anyMatch(x -> x.productId.equals(p.productId))).collect(Collectors.toList());
				int bought = within.stream().flatMap(o -> o.items.stream()).filter(x -> x.productId.equals(p.productId)).mapToInt(x -> x.count).sum();
				need(l.limitNumber == 0 || bought + n <= l.limitNumber, 400,
						p.productName + "活动期间每个账户限购" + l.limitNumber + "件" + (bought > 0 ? "，您已购买" + bought + "件" : ""));
				need(l.limitTime == 0 || within.size() + 1 <= l.limitTime, 400, p.productName + "活动期间每个账户限购" + l.limitTime + "单");
			}
			lines.add(line(p, n));
		}
		return lines;
	}

	private Line line(Product p, int count) {
		Line l = new Line();
		l.productId = p.productId;
		l.productName = p.productName;
		l.scale = p.scale;
		l.unit = p.unit;
		l.price = p.price;
		l.actualPrice = p.actualPrice;
		l.ruleId = notEmpty(p.ruleName) ? or(p.ruleId, "0") : "0";
		l.ruleName = notEmpty(p.ruleName) ? p.ruleName : null;
		l.count = count;
		l.imageUrls = p.imageUrls;
		return l;
	}

	BigDecimal sum(List<Line> lines) {
		return lines.stream().map(l -> bd(l.actualPrice).multiply(BigDecimal.valueOf(l.count))).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	/** Delivery fee: none for pickup ("0"); the shop's fee unless the goods amount reaches its free-delivery amount. */
	BigDecimal fee(Shop s, String sendType, BigDecimal amount) {
		if ("0".equals(sendType) || s == null || amount.compareTo(bd(s.freeFeeAmount)) >= 0) return BigDecimal.ZERO;
		return bd(s.fee);
	}

	private Shop shopOf(String communityId) {
		Community c = community(communityId);
		return c == null ? null : find(shops, s -> s.id.equals(c.shopId));
	}

	private String communityOf(User u) {
		Address a = find(addresses, x -> x.userId.equals(u.id) && "1".equals(x.isDefault));
		return u.communityId != null ? u.communityId : a == null ? null : a.communityId;
	}

	private Object parseOrder(Req r) {
		User u = auth(r);
		List<Line> lines = checkCart(u, r.arr("products", "details"));
		BigDecimal amount = sum(lines);
		Address a = find(addresses, x -> x.userId.equals(u.id) && "1".equals(x.isDefault));
		String cid = communityOf(u);
		Community c = community(cid);
		Shop s = shopOf(cid);
		BigDecimal fee = fee(s, "1", amount);
		Map<String, Object> m = map("amount", money(amount), "fee", money(fee), "actualAmount", money(amount.add(fee)),
				"totalCount", String.valueOf(lines.stream().mapToInt(l -> l.count).sum()),
				"details", lines.stream().map(l -> {
					Map<String, Object> j = lineJson(l);
					j.put("hasLimitRule", limits(product(l.productId)).isEmpty() ? "0" : "1");
					return j;
				}).collect(Collectors.toList()),
				"sendTimes", sendTimes(s));
		if (a != null) m.putAll(map("addressId", a.id, "address", fullAddress(a), "accepterName", a.name, "accepterMobile", a.mobile));
		if (c != null) m.putAll(map("communityId", c.id, "communityName", c.name));
		if (s != null) m.putAll(map("shopId", s.id, "shopName", s.name, "shopPhone", s.phone, "shopAddress", s.address, "freeFeeAmount", s.freeFeeAmount, "shopFee", s.fee));
		return res(200, "ok", m);
	}

	/** "尽快送达", the shop's windows still ahead today, then tomorrow's. */
	private List<String> sendTimes(Shop s) {
		List<String> t = new ArrayList<>();
		t.add("尽快送达");
		if (s == null || s.timeSlots == null) return t;
		String hm = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
		for (String slot : s.timeSlots) if (slot.compareTo(hm) > 0) t.add("今天 " + slot);
		for (String slot : s.timeSlots) t.add("明天 " + slot);
		return t;
	}

	private Object addOrder(Req r) {
		User u = auth(r);
		List<Line> lines = checkCart(u, r.arr("products", "details", "goods", "items"));
		String sendType = or(r.p("sendType"), "1"), payType = or(r.p("payType", "payWay"), "0");
		need(sendType.equals("0") || sendType.equals("1"), 400, "请选择配送方式");
		need(payType.matches("[012]"), 400, "请选择支付方式");
		String sendTime = r.p("sendTime", "period", "time");
		need(notEmpty(sendTime), 400, "请选择送达时间");
		Order o = new Order();
		o.userId = u.id;
		o.sendType = sendType;
		o.payType = payType;
		o.sendTime = sendTime;
		o.remark = or(r.p("remark"), "");
		String aid = r.p("addressId");
		Address a = find(addresses, x -> x.userId.equals(u.id) && (has(aid) ? x.id.equals(aid) : "1".equals(x.isDefault)));
		need(sendType.equals("0") || a != null, 400, "请选择收货地址");
		if (a != null) o.addressId = a.id;
		o.communityId = notEmpty(r.p("communityId")) ? r.p("communityId") : sendType.equals("1") ? a.communityId : communityOf(u);
		need(shopOf(o.communityId) != null, 400, "请选择小区");
		String couponId = r.p("couponInstanceId", "couponId");
		need(!notEmpty(couponId) || !payType.equals("0"), 400, "优惠券仅在线支付可用");
		Deal d = deal(u, couponId, r.p("ruleId"), sum(lines));
		o.orderId = next();
		o.status = "3";
		o.isCommented = "0";
		o.orderTime = now();
		o.orderCode = o.orderTime.replaceAll("\\D", "") + String.format("%04d", rnd.nextInt(10000));
		o.receivedCode = String.format("%06d", rnd.nextInt(1000000));
		settle(o, lines, d);
		for (Line l : lines) {
			Product p = product(l.productId);
			p.count -= l.count;
			p.volume += l.count;
		}
		if (d.coupon != null) {
			d.coupon.usedOrderId = o.orderId;
			d.coupon.usedOrderCode = o.orderCode;
		}
		orders.add(o);
		Map<String, Object> m = orderJson(o, false);
		Shop s = shopOf(o.communityId);
		m.put("shopAddress", s.address);
		return res(200, "下单成功", m);
	}

	/** Snapshots of the address and shop, and the amounts: goods - discount + delivery fee. */
	private void settle(Order o, List<Line> lines, Deal d) {
		o.items = lines;
		Address a = find(addresses, x -> x.id.equals(o.addressId));
		if (a != null) {
			o.address = fullAddress(a);
			o.accepterName = a.name;
			o.accepterMobile = a.mobile;
			if (o.communityId == null) o.communityId = a.communityId;
		}
		Shop s = shopOf(o.communityId);
		if (s != null) {
			o.shopId = s.id;
			o.shopName = s.name;
			o.shopPhone = s.phone;
		}
		BigDecimal amount = sum(lines), fee = fee(s, o.sendType, amount);
		o.amount = money(amount);
		o.fee = money(fee);
		o.discount = money(d.off);
		o.actualAmount = money(amount.subtract(d.off).add(fee));
		if (d.coupon != null) {
			o.couponId = d.coupon.id;
			o.couponName = template(d.coupon).name;
		}
		if (d.rule != null) {
			o.ruleId = d.rule.ruleId;
			o.ruleName = d.rule.ruleName;
			o.gift = d.rule.gift;
		}
	}

	private Map<String, Object> lineJson(Line l) {
		return map("productId", l.productId, "productName", l.productName, "scale", l.scale + or(l.unit, ""), "unit", l.unit,
				"price", l.price, "actualPrice", l.actualPrice, "count", String.valueOf(l.count), "ruleId", or(l.ruleId, "0"),
				"ruleName", l.ruleName, "imageUrls", l.imageUrls);
	}

	private Map<String, Object> orderJson(Order o, boolean details) {
		Map<String, Object> m = map("orderId", o.orderId, "orderCode", o.orderCode, "receivedCode", o.receivedCode, "orderTime", o.orderTime,
				"period", o.sendTime, "sendTime", o.sendTime, "address", o.address, "accepterName", o.accepterName, "accepterMobile", o.accepterMobile,
				"amount", o.amount, "fee", o.fee, "discount", o.discount, "actualAmount", o.actualAmount, "couponId", o.couponId,
				"couponName", o.couponName, "ruleId", o.ruleId, "ruleName", o.ruleName, "gift", o.gift, "sendType", o.sendType,
				"payType", o.payType, "status", o.status, "statusName", settings.statusNames.get(o.status),
				"shopName", "0".equals(o.sendType) ? o.shopName : null, "shopPhone", or(o.shopPhone, ""),
				"isCommented", or(o.isCommented, "0"), "cancelReason", o.cancelReason, "remark", o.remark);
		if (details) m.put("details", o.items.stream().map(this::lineJson).collect(Collectors.toList()));
		return m;
	}

	private Order myOrder(User u, String id) {
		Order o = find(orders, x -> x.orderId.equals(id) && x.userId.equals(u.id));
		need(o != null, 404, "订单不存在");
		return o;
	}

	/** status "2": in progress (1..10); "3": history (11..13); other: all. Newest first, start/lenth paging. */
	private Object orderList(Req r) {
		User u = auth(r);
		String group = or(r.p("status"), ""), aid = or(r.p("addressId"), "-1");
		List<Order> mine = orders.stream().filter(o -> o.userId.equals(u.id)
						&& (group.equals("2") ? Integer.parseInt(o.status) <= 10 : !group.equals("3") || Integer.parseInt(o.status) >= 11)
						&& (aid.equals("-1") || aid.isEmpty() || aid.equals(o.addressId)))
				.sorted(Comparator.comparing((Order o) -> o.orderTime).thenComparing(o -> Integer.parseInt(o.orderId)).reversed())
				.collect(Collectors.toList());
		int start = Math.max(num(r.p("start"), 0), 0), len = Math.max(num(r.p("lenth", "length"), 10), 0);
		List<Object> page = mine.stream().skip(start).limit(len).map(o -> orderJson(o, false)).collect(Collectors.toList());
		return ok(null, map("total", String.valueOf(mine.size()), "orders", page));
	}

	/** The user's only moves: cancel 3 -> 12 (stock and coupon given back) and confirm receipt 10 -> 13. */
	private Object saveOrderStatus(Req r) {
		Order o = myOrder(auth(r), r.p("orderId", "order"));
		String to = r.p("status");
		if ("3".equals(o.status) && "12".equals(to)) {
			for (Line l : o.items) {
				Product p = product(l.productId);
				if (p == null) continue;
				p.count += l.count;
				p.volume = Math.max(0, p.volume - l.count);
			}
			Coupon c = find(coupons, x -> x.id.equals(o.couponId));
			if (c != null) c.usedOrderId = c.usedOrderCode = null;
			o.cancelReason = or(r.p("reason"), "");
		} else {
			need("10".equals(o.status) && "13".equals(to), 400, "当前订单状态不可操作");
		}
		o.status = to;
		return res(200, "操作成功", null);
	}

	// ---------------------------------------------------------------- messages, feedback

	private Object messageList(Req r) {
		User u = tokenUser(r);
		return ok(null, messages.stream().filter(m -> m.userId == null || (u != null && u.id.equals(m.userId)))
				.sorted(Comparator.comparing((Message m) -> m.createTime).reversed())
				.map(m -> map("title", m.title, "content", m.content, "createTime", m.createTime)).collect(Collectors.toList()));
	}

	private Object addAdvice(Req r) {
		User u = auth(r);
		String content = or(r.p("content"), "").trim();
		need(!content.isEmpty() && content.length() <= 300, 400, "请输入1-300字");
		Advice a = new Advice();
		a.id = next();
		a.userId = u.id;
		a.contact = or(r.p("contact"), u.mobile);
		a.content = content;
		a.createTime = now();
		advices.add(a);
		return res(200, "提交成功", null);
	}

	// ---------------------------------------------------------------- small helpers

	public Product product(String id) {
		return find(products, p -> p.productId.equals(id));
	}

	public Community community(String id) {
		return find(communities, c -> c.id.equals(id));
	}

	public User byMobile(String mobile) {
		return find(users, u -> u.mobile.equals(mobile));
	}

	public Order order(String id) {
		return find(orders, o -> o.orderId.equals(id));
	}

	public Coupon coupon(String id) {
		return find(coupons, c -> c.id.equals(id));
	}

	CouponTemplate template(Coupon c) {
		return find(couponTemplates, t -> t.id.equals(c.templateId));
	}

	private String userMobile(String userId) {
		User u = find(users, x -> x.id.equals(userId));
		return u == null ? "" : u.mobile;
	}

	static <T> T find(List<T> list, java.util.function.Predicate<T> p) {
		for (T t : list) if (p.test(t)) return t;
		return null;
	}

	private String next() {
		return String.valueOf(++seq);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static boolean isMobile(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	static boolean has(String s) {
		return s != null && !s.trim().isEmpty() && !s.equals("null");
	}

	/** An id or choice that is given (not empty, "null" or "0"). */
	static boolean notEmpty(String s) {
		return s != null && !s.isEmpty() && !s.equals("null") && !s.equals("0");
	}

	static String or(String s, String def) {
		return s == null || s.equals("null") ? def : s;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	static BigDecimal bd(String s) {
		return new BigDecimal(s == null || s.isEmpty() ? "0" : s);
	}

	static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> res(int code, String msg, Object data) {
		return map("code", code, "msg", msg, "data", data);
	}

	static Map<String, Object> ok(String msg, Object data) {
		return res(200, msg == null ? "成功" : msg, data);
	}
}
