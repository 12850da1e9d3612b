// Stand-in for every server the courier app calls, reached as its HTTP proxy and answering by Host and path:
// app.service.example/app5 (signed form API), api.shop.example, the avatar upload (upload.qiniu.com), the tracking
// query (express.service.example/query), the update download, images and web pages. State in memory, seeded from seed.json.
// The app's API, the shopping guide and the recommend page are HTTPS: a CONNECT proxy on a second port tunnels them to the
// same answers over TLS, with one certificate for those hosts made at start by the JDK's keytool.
package standin;

import com.brivenor.courier.common.Hasher;
import com.brivenor.courier.common.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.security.KeyStore;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer implements HttpHandler {
	private static final String[] COURIER = {"id", "nickName", "headImgUrl", "gender", "grade", "level", "signature", "totalOrderNum",
			"workState", "value", "isSupportTakeOrder", "isSupportErrand", "takeValue", "errandValue", "serviceTagList", "cellphone"};
	private static final Set<String> OPEN = new HashSet<>(Arrays.asList("login", "register", "getCellPhoneCheckCode",
			"checkCellPhoneCheckCode", "changePassword", "queryNearSber", "querySberInfo", "queryStaffInfo",
			"querySberComment", "queryServiceInfo", "getAddressNew", "getExpressCompanyList", "getNotices",
			"discovery", "updateVersion", "rechargeInfo", "getBrushTaobaoTaskRecord", "getMicroTaskRecord"));

	private interface Api {
		Object call(Req r) throws Exception;
	}

	private static class Fail extends Exception {
		final int code;

		Fail(int code, String info) {
			super(info);
			this.code = code;
		}
	}

	private static class Req {
		final Map<String, String> p;
		JSONObject user;
		int code;
		String info = "成功";

		Req(Map<String, String> p) {
			this.p = p;
		}

		String s(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		int i(String key) {
			try {
				return Integer.parseInt(s(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	private final Map<String, Api> api = new HashMap<>();
	private final Map<String, JSONObject> users = new HashMap<>(), sendOrders = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>(), gifts = new HashMap<>(), uptokens = new HashMap<>();
	private final Set<String> verified = new HashSet<>();
	private final Random random = new Random();
	private final JSONObject seed;
	private final int port;
	private HttpServer server;
	private HttpsServer tlsServer;
	private ServerSocket tunnel;
	private int seq;
	/** The TLS of the HTTPS hosts: the stand-in's key and certificate, which a client of the stand-in trusts. */
	public static final SSLContext TLS = tls("app.service.example", "api.shop.example", "server.example");
	private static File keyStore;

	public StandInServer(int port) {
		this.port = port;
		try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
			seed = new JSONObject(new String(in != null ? in.readAllBytes()
					: Files.readAllBytes(Paths.get("stubs/standin/seed.json")), StandardCharsets.UTF_8));
			seq = seed.getInt("seq");
			for (JSONObject u : list(seed.getJSONArray("users"))) {
				users.put(u.getString("phone"), u);
			}
			for (JSONObject o : list(seed.getJSONArray("orders"))) {
				fill(o);
			}
			for (JSONObject o : list(seed.getJSONArray("sendOrders"))) {
				sendOrders.put(o.getString("sendorderid"), o);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
		api.put("login", this::login);
		api.put("register", this::register);
		api.put("getCellPhoneCheckCode", this::getCellPhoneCheckCode);
		api.put("checkCellPhoneCheckCode", this::checkCellPhoneCheckCode);
		api.put("changePassword", this::changePassword);
		api.put("homePageInfo", this::homePageInfo);
		api.put("queryNearSber", this::queryNearSber);
		api.put("querySberInfo", this::courierInfo);
		api.put("queryStaffInfo", this::courierInfo);
		api.put("querySberComment", this::courierComments);
		api.put("getOrderTipsNum", r -> new JSONObject().put("orderTipsNum", tips(r.user)));
		api.put("getUserCredits", r -> new JSONObject().put("credits", r.user.getInt("credits")).put("chitNum", chits(r.user)));
		api.put("queryChitList", r -> {
			JSONArray unused = new JSONArray();
			for (JSONObject c : list(r.user.getJSONArray("chits"))) {
				if (!c.getBoolean("used")) {
					unused.put(c);
				}
			}
			return new JSONObject().put("chitList", unused);
		});
		api.put("queryServiceInfo", r -> seed.getJSONObject("service"));
		api.put("getSchoolInfo", this::getSchoolInfo);
		api.put("getErrandInfo", this::getErrandInfo);
		api.put("submitTakeOrder", r -> submit(r, false));
		api.put("submitErrandOrder", r -> submit(r, true));
		api.put("addGiveChit", this::addGiveChit);
		api.put("queryTakeOrderList", this::queryTakeOrderList);
		api.put("queryTakeOrderInfo", this::queryTakeOrderInfo);
		api.put("comfirmOrder", this::comfirmOrder);
		api.put("cancelOrder", this::cancelOrder);
		api.put("applyCancelOrder", this::applyCancelOrder);
		api.put("uploadOrderContentAndGrade", this::uploadOrderContentAndGrade);
		api.put("getExpressCompanyList", r -> new JSONObject().put("companyList", seed.getJSONArray("companies")));
		api.put("queryExpressNeedCredits", r -> new JSONObject().put("needCredits", needCredits(r.i("weight"))));
		api.put("submitsendorder", this::submitSendOrder);
		api.put("sendorderinfo", this::sendOrderInfo);
		api.put("querySendOrderList", this::querySendOrderList);
		api.put("signInRecord", this::signInRecord);
		api.put("signIn", this::signIn);
		api.put("discovery", r -> new JSONObject().put("applicationList", seed.getJSONArray("discovery")));
		api.put("queryIncomeBill", r -> new JSONObject().put("incomeBillList", page(r.user.getJSONArray("bills"), r.i("page"))));
		api.put("rechargeInfo", r -> new JSONObject().put("activity", seed.getString("rechargeActivity")));
		api.put("recharge", this::recharge);
		api.put("withdraw", this::withdraw);
		api.put("queryWithdrawRecord", r -> new JSONObject().put("errcode", 0).put("withdrawRecordList", r.user.getJSONArray("withdraws")));
		api.put("getBrushTaobaoTaskRecord", r -> tasks(r, "brushTaobaoTaskRecord"));
		api.put("getMicroTaskRecord", r -> tasks(r, "microTaskRecord"));
		api.put("getTaskList", this::getTaskList);
		api.put("submitTask", this::submitTask);
		api.put("getNotices", this::getNotices);
		api.put("changeUserInfo", this::changeUserInfo);
		api.put("getAddressNew", r -> seed.getJSONObject("schools"));
		api.put("updateSchoolAndApartment", this::updateSchoolAndApartment);
		api.put("getUptoken", this::getUptoken);
		api.put("getUserExpressList", r -> new JSONObject().put("recvExpressList", r.user.getJSONArray("parcels")));
		api.put("saveQueryRecord", this::saveQueryRecord);
		api.put("setExpressPushNotification", this::setExpressPushNotification);
		api.put("getTaobaoExpressInfoUrl", r -> new JSONObject().put("url", seed.getString("taobaoUrl")));
		api.put("updateVersion", this::updateVersion);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		s.start();
		System.out.println("[standin] listening on 127.0.0.1:" + s.getPort() + ", HTTPS (CONNECT) proxy on 127.0.0.1:"
				+ s.getTlsProxyPort() + ", certificate in " + keyStore + " (PKCS12, password standin)");
	}

	/**
	 * keytool's genkeypair makes a self-signed certificate, not one issued by a public authority
	 * as the real hosts' certificates are, so a client accepts these hosts only by trusting TLS,
	 * whose trust store holds this same certificate.
	 */
	private static SSLContext tls(String... hosts) {
		try {
			keyStore = File.createTempFile("standin", ".p12");
			keyStore.delete();
			keyStore.deleteOnExit();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=standin", "-validity", "3650",
					"-ext", "SAN=dns:" + String.join(",dns:", hosts), "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
					"-storepass", "standin").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				keys.load(in, "standin".toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, "standin".toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			return context;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tlsServer.setHttpsConfigurator(new HttpsConfigurator(TLS));
		tlsServer.createContext("/", this);
		tlsServer.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (!tunnel.isClosed()) {
				try {
					Socket client = tunnel.accept();
					daemon(() -> connect(client));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	/** A proxy's CONNECT: after the request head, the client's TLS bytes go both ways to the HTTPS server. */
	private void connect(Socket client) {
		// Unlike a standard CONNECT proxy, this one never reads the host and port in the request
		// line: every tunnel leads to this server's own HTTPS listener, whatever host the client
		// named, and the 200 answer is sent for any request head, not only a CONNECT.
		try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int last = 0; last != 0x0d0a0d0a; ) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				last = last << 8 | b;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			daemon(() -> {
				try {
					in.transferTo(target.getOutputStream());
					target.shutdownOutput();
				} catch (IOException e) {
					// the tunnel closed
				}
			});
			target.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// the tunnel closed
		}
	}

	public void stop() {
		server.stop(0);
		tlsServer.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getTlsProxyPort() {
		return tunnel.getLocalPort();
	}

	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
		boolean multipart = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/");
		// A multipart body is read byte for byte (ISO-8859-1), so that an uploaded file keeps its bytes.
		String path = uri.getPath(), body = new String(ex.getRequestBody().readAllBytes(), multipart ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		Map<String, String> p = new TreeMap<>();
		form(uri.getRawQuery(), p);
		if (!multipart) {
			form(body, p);
		}
		String name = path.startsWith("/app5/") ? path.substring(6) : "", type = "application/json; charset=utf-8";
		int status = 200;
		byte[] out;
		try {
			if (!(ex instanceof HttpsExchange) && (host.equals("api.shop.example") || host.equals("app.service.example") && api.containsKey(name))) {
				throw new Fail(403, "HTTPS only");
			} else if (host.equals("app.service.example") && api.containsKey(name)) {
				out = app(path, name, p);
			} else if (host.equals("express.service.example")) {
				out = track(p).toString().getBytes(StandardCharsets.UTF_8);
			} else if (host.equals("api.shop.example") && path.startsWith("/API/Get/")) {
				out = shop(path, p).toString().getBytes(StandardCharsets.UTF_8);
			} else if (host.equals("upload.qiniu.com") && multipart) {
				out = upload(body).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
				// Any host's .png or .jpg path answers either bytes kept from an upload or a
				// generated picture, so no real image is ever fetched, and the type sent is
				// image/png for both suffixes.
				out = files.containsKey(host + path) ? files.get(host + path) : picture(host + path);
				type = "image/png";
			} else if (path.endsWith(".apk")) {
				// A short text rather than an APK, which is a ZIP archive, so the downloaded
				// update cannot be installed.
				out = ("stand-in apk " + path).getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.android.package-archive";
			} else {
				out = page(host, path, p).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			}
		} catch (Fail f) {
			status = f.code;
			out = ("{\"error\":" + JSONObject.quote(f.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private byte[] app(String path, String name, Map<String, String> p) throws Exception {
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("sign")) {
				signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		Req r = new Req(p);
		JSONObject answer = new JSONObject();
		try {
			if (!new Hasher().hash(SignUtil.encode(signed + path)).equals(p.get("sign"))) {
				throw new Fail(5, "签名校验失败");
			}
			r.user = users.get(sessions.get(p.get("cookie")));
			if (r.user == null && !OPEN.contains(name)) {
				throw new Fail(2, "登录失效，请重新登录");
			}
			answer.put("data", api.get(name).call(r));
		} catch (Fail f) {
			r.code = f.code;
			r.info = f.getMessage();
		} catch (JSONException e) {
			r.code = 4;
			r.info = "参数错误";
		}
		return answer.put("errcode", r.code).put("info", r.info).toString().getBytes(StandardCharsets.UTF_8);
	}


	private Object login(Req r) throws Exception {
		JSONObject u = users.get(r.s("phone"));
		refuse(u == null, "该手机号未注册");
		refuse(!u.getString("password").equals(r.s("password")), "密码错误");
		String cookie = UUID.randomUUID().toString().replace("-", "");
		sessions.put(cookie, r.s("phone"));
		boolean incomplete = u.getString("school").isEmpty() || u.getString("apartment").isEmpty();
		return new JSONObject(u, new String[] {"headImgUrl", "mode", "userName", "school", "apartment", "roomNum", "phone", "cornetCellphone"})
				.put("cookie", cookie).put("isNeedCompleteSchoolAndApartment", incomplete ? 1 : 0);
	}

	private Object getCellPhoneCheckCode(Req r) throws Fail {
		String phone = r.s("phone");
		refuse(!phone.matches("1\\d{10}"), "手机号码格式不正确");
		refuse(users.containsKey(phone) && r.s("type").equals("1"), "该手机号已注册");
		refuse(!users.containsKey(phone) && r.s("type").equals("2"), "该手机号未注册");
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		verified.remove(phone);
		System.out.println("[standin] 短信验证码 " + phone + ": " + code);
		return new JSONObject();
	}

	private Object checkCellPhoneCheckCode(Req r) throws Fail {
		refuse(!r.s("checkCode").equals(codes.get(r.s("phone"))), "验证码错误");
		verified.add(r.s("phone"));
		return new JSONObject();
	}

	private Object register(Req r) throws Exception {
		String phone = r.s("phone");
		refuse(users.containsKey(phone), "该手机号已注册");
		refuse(!verified.remove(phone), "请先验证手机号");
		JSONObject u = new JSONObject(seed.getJSONObject("newUser").toString()).put("phone", phone).put("password", r.s("password"))
				.put("school", r.s("school")).put("apartment", r.s("apartment")).put("userName", "用户" + phone.substring(7));
		users.put(phone, u);
		addChit(u, "新用户代金券", seed.getInt("newUserChit"));
		return new JSONObject();
	}

	private Object changePassword(Req r) throws Exception {
		JSONObject u = users.get(r.s("phone"));
		refuse(u == null, "该手机号未注册");
		refuse(!verified.remove(r.s("phone")), "请先验证手机号");
		u.put("password", r.s("password"));
		return new JSONObject();
	}

	private Object homePageInfo(Req r) throws Exception {
		long newest = 0;
		for (JSONObject n : list(seed.getJSONArray("notices"))) {
			newest = Math.max(newest, n.getLong("publicTime"));
		}
		return new JSONObject(r.user, new String[] {"headImgUrl", "credits"}).put("orderTipsNum", tips(r.user))
				.put("hasNewNotice", newest > r.user.getLong("noticeSeen") ? 1 : 0).put("chitNum", chits(r.user))
				.put("activity", seed.getString("activity"));
	}

	private Object changeUserInfo(Req r) throws Exception {
		school(r.s("school"));
		r.user.put("userName", r.s("username")).put("school", r.s("school")).put("apartment", r.s("apartment"))
				.put("roomNum", r.s("roomnum")).put("cornetCellphone", r.s("cornetCellphone"));
		return new JSONObject();
	}

	private Object updateSchoolAndApartment(Req r) throws Exception {
		school(r.s("school"));
		r.user.put("school", r.s("school")).put("apartment", r.s("apartment"));
		return new JSONObject();
	}

	private Object getUptoken(Req r) throws Exception {
		String token = UUID.randomUUID().toString();
		uptokens.put(token, r.user.getString("phone"));
		return new JSONObject().put("uptoken", token).put("key", "avatar/" + r.user.getString("phone") + "_" + ++seq + ".jpg");
	}

	/**
	 * Unlike Qiniu, where an upload token serves until its deadline, a token here works once, as
	 * it is removed before the body is checked. The file also becomes the user's avatar at once,
	 * and the answer holds only the key, where Qiniu's default answer also gives the file's hash.
	 */
	private JSONObject upload(String body) throws Exception {
		String phone = uptokens.remove(field(body, "token")), key = field(body, "key");
		if (phone == null) {
			throw new Fail(401, "invalid token");
		}
		files.put("cdn.example/" + key, field(body, "file").getBytes(StandardCharsets.ISO_8859_1));
		users.get(phone).put("headImgUrl", "http://cdn.example/" + key);
		return new JSONObject().put("key", key);
	}


	private Object queryNearSber(Req r) throws Exception {
		String school = r.user == null ? "" : r.user.getString("school");
		JSONObject d = new JSONObject();
		JSONArray list = new JSONArray();
		for (JSONObject c : list(seed.getJSONArray("couriers"))) {
			if (!school.isEmpty() && !school.equals(c.getString("school"))) {
				continue;
			}
			if (c.getBoolean("staff") && !d.has("staff")) {
				d.put("staff", new JSONObject(c, COURIER));
			} else {
				list.put(new JSONObject(c, COURIER));
			}
		}
		return d.put("sberList", list);
	}

	private Object courierInfo(Req r) throws Exception {
		JSONObject c = courier(r.s(""));
		return new JSONObject().put("albumList", c.getJSONArray("albumList")).put("commentList", page(c.getJSONArray("comments"), 1));
	}

	private Object courierComments(Req r) throws Exception {
		return new JSONObject().put("commentList", page(courier(r.s("")).getJSONArray("comments"), r.i("page")));
	}


	private Object getSchoolInfo(Req r) throws Exception {
		JSONObject s = school(r.s("school"));
		return bestChit(r.user, new JSONObject().put("schoolTips", s.getString("schoolTips")).put("takeTimeList", s.getJSONArray("takeTimeList")));
	}

	private Object getErrandInfo(Req r) throws Exception {
		JSONObject c = courier(r.s("sberId"));
		return bestChit(r.user, new JSONObject().put("wishes", c.getString("wishes")).put("gold", c.getInt("errandValue"))
				.put("payTip", seed.getString("payTip")).put("cellphone", c.getString("cellphone")));
	}

	private Object submit(Req r, boolean errand) throws Exception {
		JSONObject u = r.user, c = courier(r.s(errand ? "sberId" : "id")), chit = null;
		refuse(c.getInt("workState") != 0, "小达休息中");
		refuse(c.getInt(errand ? "isSupportErrand" : "isSupportTakeOrder") != 1, "该小达暂不提供此服务");
		refuse(errand && r.s("demand").trim().isEmpty(), "请填写跑腿需求");
		for (JSONObject k : list(u.getJSONArray("chits"))) {
			if (k.getInt("id") == r.i("chitId") && !k.getBoolean("used")) {
				chit = k;
			}
		}
		// chitGold is what the voucher takes off (at most the price), the amount both the charge and the order's detail use.
		int gold = c.getInt(errand ? "errandValue" : "takeValue"), chitGold = chit == null ? 0 : Math.min(chit.getInt("gold"), gold);
		int fee = Math.max(r.i("fee"), 0), principal = errand && r.i("principalPayMethod") == 0 ? Math.max(r.i("principal"), 0) : 0;
		int cost = Math.max(gold - chitGold, 0) + fee + principal;
		refuse(cost > u.getInt("credits"), "余额不足，请先充值");
		if (chit != null) {
			chit.put("used", true);
		}
		JSONObject o = new JSONObject().put("id", ++seq).put("phone", u.getString("phone")).put("courierId", c.getString("id"))
				.put("orderType", errand ? 2 : c.getBoolean("staff") ? 0 : 1).put("orderTime", System.currentTimeMillis())
				.put("gold", gold).put("fee", fee).put("chitId", chit == null ? -1 : chit.getInt("id")).put("chitGold", chitGold).put("cost", cost).put("roomNum", r.s("roomnum"))
				.put("principalPayMethod", errand ? r.i("principalPayMethod") : 1).put("principal", principal)
				.put("expressCompany", errand ? "跑腿代办" : r.s("expresscompany")).put("takeTime", errand ? "尽快送达" : r.s("takeTime"));
		for (String k : new String[] {"name", "cellphone", "school", "apartment", "cornetCellphone", "remark", "demand"}) {
			o.put(k, r.s(k));
		}
		seed.getJSONArray("orders").put(fill(o));
		charge(u, -cost, errand ? "跑腿下单" : "代取下单");
		String give = "G" + o.getInt("id");
		gifts.put(give, u.getString("phone"));
		return new JSONObject().put("orderType", o.getInt("orderType")).put("orderId", o.getInt("id"))
				.put("buttonTip", seed.getString("buttonTip")).put("buttonUrl", seed.getString("buttonUrl"))
				.put("redPacketMeta", seed.getJSONObject("redPacketMeta")).put("giveChit", give);
	}

	private Object addGiveChit(Req r) throws Exception {
		refuse(!r.user.getString("phone").equals(gifts.get(r.s("giveChit"))), "红包已领取或不存在");
		gifts.remove(r.s("giveChit"));
		addChit(r.user, "分享红包", seed.getInt("shareChitGold"));
		return new JSONObject();
	}


	private Object queryTakeOrderList(Req r) throws Exception {
		JSONArray a = new JSONArray();
		String state = r.s("state");
		for (JSONObject o : list(seed.getJSONArray("orders"))) {
			if (!o.getString("phone").equals(r.user.getString("phone"))
					|| !(state.isEmpty() || state.equals("-1") || state.equals(o.getString("state")))) {
				continue;
			}
			JSONObject c = courier(o.getString("courierId"));
			a.put(new JSONObject(o, new String[] {"id", "orderTime", "expressCompany", "orderType", "state", "isNew", "confirmTime"})
					.put("nickName", c.get("nickName")).put("headImgUrl", c.get("headImgUrl")).put("gender", c.get("gender"))
					.put("cellphone", c.get("cellphone")));
		}
		return new JSONObject().put("takeOrderList", a);
	}

	private Object queryTakeOrderInfo(Req r) throws Exception {
		JSONObject o = order(r, "id").put("isNew", 0);
		return new JSONObject(seed.getJSONObject("service"), new String[] {"serviceTel", "serviceQQ"})
				.put("sberInfo", new JSONObject(courier(o.getString("courierId")), COURIER)).put("orderInfo", o);
	}

	private Object cancelOrder(Req r) throws Exception {
		JSONObject o = order(r, "id");
		refuse(o.getInt("state") != 0, o.getInt("state") == 4 ? "小达已接单，请申请取消订单" : "当前订单不能取消");
		o.put("state", 3).put("reason", "用户取消订单");
		if (o.getInt("cost") > 0) {
			charge(r.user, o.getInt("cost"), "取消订单退款");
		}
		for (JSONObject c : list(r.user.getJSONArray("chits"))) {
			if (c.getInt("id") == o.getInt("chitId")) {
				c.put("used", false);
			}
		}
		r.info = "订单已取消";
		return new JSONObject();
	}

	private Object applyCancelOrder(Req r) throws Exception {
		JSONObject o = order(r, "id");
		refuse(o.getInt("state") != 4 || o.getInt("applyCancelOrderState") != 0, "当前订单不能申请取消");
		o.put("applyCancelOrderState", 1).put("applyCancelReason", r.s("reason"));
		r.info = "已提交取消申请，请等待小达处理";
		return new JSONObject();
	}

	private Object comfirmOrder(Req r) throws Exception {
		JSONObject o = order(r, "id");
		refuse(o.getInt("state") != 5, "小达还未送达，不能确认");
		o.put("state", 2);
		JSONObject c = courier(o.getString("courierId"));
		c.put("totalOrderNum", c.getInt("totalOrderNum") + 1);
		r.info = "已确认收货";
		return new JSONObject();
	}

	private Object uploadOrderContentAndGrade(Req r) throws Exception {
		JSONObject o = order(r, "");
		refuse(o.getInt("state") != 2 || o.getBoolean("commented"), "该订单不能评价");
		refuse(r.i("grade") < 1 || r.i("grade") > 5, "请为小达打分");
		o.put("commented", true).put("grade", r.i("grade"));
		courier(o.getString("courierId")).getJSONArray("comments").put(new JSONObject().put("headImgUrl", r.user.getString("headImgUrl"))
				.put("userName", r.user.getString("userName")).put("content", r.s("content")).put("commentDate", System.currentTimeMillis()));
		r.info = "评价成功";
		return new JSONObject();
	}


	private int needCredits(int weight) throws JSONException {
		return seed.getInt("sendBase") + seed.getInt("sendPerKg") * (Math.max(weight, 1) - 1);
	}

	private Object submitSendOrder(Req r) throws Exception {
		refuse(r.s("receivername").isEmpty() || r.s("receiverphone").isEmpty() || r.s("receiveraddress").isEmpty(), "请填写完整的收件人信息");
		int need = needCredits(1);
		refuse(need > r.user.getInt("credits"), "金币不足，请先充值");
		JSONObject staff = null;
		for (JSONObject c : list(seed.getJSONArray("couriers"))) {
			if (c.getBoolean("staff") && (staff == null || c.getString("school").equals(r.s("school")))) {
				staff = c;
			}
		}
		charge(r.user, -need, "寄件");
		JSONObject o = new JSONObject().put("sendorderid", "S" + ++seq).put("phone", r.user.getString("phone")).put("state", 0)
				.put("ordertime", System.currentTimeMillis()).put("staffname", staff.getString("nickName")).put("staffphone", staff.getString("cellphone"));
		for (String k : new String[] {"tag", "expresscompany", "taketime", "name", "cellphone", "area", "school", "apartment", "roomnum",
				"receivername", "receiverphone", "receiveraddress"}) {
			o.put(k, r.s(k));
		}
		sendOrders.put(o.getString("sendorderid"), o);
		return new JSONObject(o, new String[] {"sendorderid", "tag"});
	}

	private Object querySendOrderList(Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : sendOrders.values()) {
			if (o.getString("phone").equals(r.user.getString("phone")) && o.getInt("state") == r.i("state")) {
				a.put(o);
			}
		}
		return new JSONObject().put("sendOrderList", a);
	}

	private Object sendOrderInfo(Req r) throws Exception {
		JSONObject o = sendOrders.get(r.s("sendorderid"));
		refuse(o == null || !o.getString("phone").equals(r.user.getString("phone")), "订单不存在");
		return o;
	}


	private Object signInRecord(Req r) throws Exception {
		int days = streak(r.user), signed = LocalDate.now().toString().equals(r.user.getString("lastSign")) ? 1 : 0;
		// The reward of the next sign-in: today's, or tomorrow's once the user has signed in today (days counts today then).
		int gold = seed.getInt("signInGold") * Math.min(days + 1, 7);
		return new JSONObject().put("lastDay", days).put("lastday", days).put("isTodaySignIn", signed).put("istodaysignin", signed)
				.put("todayGold", gold).put("todaygold", gold).put("gold", r.user.getInt("credits")).put("goldRule", seed.getString("goldRule"));
	}

	private Object signIn(Req r) throws Exception {
		if (LocalDate.now().toString().equals(r.user.getString("lastSign"))) {
			throw new Fail(3, "今天已经签到过了，明天再来吧");
		}
		int days = streak(r.user) + 1, gold = seed.getInt("signInGold") * Math.min(days, 7);
		r.user.put("signDays", days).put("lastSign", LocalDate.now().toString());
		charge(r.user, gold, "签到奖励");
		return new JSONObject().put("lastDay", days).put("todayGold", gold);
	}

	private int streak(JSONObject u) throws JSONException {
		String last = u.getString("lastSign");
		return last.equals(LocalDate.now().toString()) || last.equals(LocalDate.now().minusDays(1).toString()) ? u.getInt("signDays") : 0;
	}

	private Object recharge(Req r) throws Exception {
		refuse(r.i("money") <= 0, "充值金额不正确");
		charge(r.user, r.i("money") * 100, "充值");
		return new JSONObject().put("credits", r.user.getInt("credits"));
	}

	private Object withdraw(Req r) throws Exception {
		int money = r.i("money");
		refuse(r.s("account").length() < 8, "请输入正确的支付宝账号");
		refuse(money < 1 || money > r.user.getInt("credits"), "提现金币数不正确");
		charge(r.user, -money, "提现");
		r.user.getJSONArray("withdraws").put(new JSONObject().put("state", 0).put("money", String.valueOf(money)).put("account", r.s("account"))
				.put("dealTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("completeTime", ""));
		return new JSONObject().put("credits", r.user.getInt("credits"));
	}

	// The stand-in has no reviewer: a task the user submitted is answered as passed (taskState 1), others not at all.
	private Object tasks(Req r, String key) throws JSONException {
		JSONArray ids = new JSONObject(r.s("jsonData")).getJSONArray("taskIdList"), out = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			if (done(r.user, ids.getString(i))) {
				out.put(new JSONObject().put("taskId", ids.getString(i)).put("taskState", 1));
			}
		}
		return new JSONObject().put(key, out);
	}

	private Object submitTask(Req r) throws Exception {
		refuse(done(r.user, r.s("taskId")), "该任务已完成");
		JSONObject tasks = seed.getJSONObject("tasks");
		for (Iterator<String> it = tasks.keys(); it.hasNext(); ) {
			for (JSONObject t : list(tasks.getJSONArray(it.next()))) {
				if (t.getString("taskId").equals(r.s("taskId"))) {
					charge(r.user, t.getInt("credits"), "任务奖励");
					return new JSONObject().put("doneTasks", r.user.getJSONArray("doneTasks").put(r.s("taskId")));
				}
			}
		}
		throw new Fail(4, "任务不存在");
	}

	// user is null on the open record calls
	private static boolean done(JSONObject user, String taskId) throws JSONException {
		return user != null && user.getJSONArray("doneTasks").toString().contains("\"" + taskId + "\"");
	}

	private Object getTaskList(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject t : list(seed.getJSONObject("tasks").getJSONArray(r.s("taskType")))) {
			if (!done(r.user, t.getString("taskId"))) {
				out.put(t);
			}
		}
		return new JSONObject().put("taskList", out);
	}

	private void charge(JSONObject u, int gold, String type) throws JSONException {
		u.put("credits", u.getInt("credits") + gold);
		u.getJSONArray("bills").put(new JSONObject().put("billId", "B" + ++seq).put("type", type).put("goldNum", gold)
				.put("time", System.currentTimeMillis()));
	}

	private void addChit(JSONObject u, String title, int gold) throws JSONException {
		u.getJSONArray("chits").put(new JSONObject().put("id", ++seq).put("title", title).put("gold", gold).put("used", false));
	}

	private JSONObject bestChit(JSONObject u, JSONObject d) throws JSONException {
		JSONObject best = null;
		for (JSONObject c : list(u.getJSONArray("chits"))) {
			if (!c.getBoolean("used") && (best == null || c.getInt("gold") > best.getInt("gold"))) {
				best = c;
			}
		}
		return d.put("chitId", best == null ? -1 : best.getInt("id")).put("chitTitle", best == null ? "暂无可用代金券" : best.getString("title"))
				.put("chitGold", best == null ? 0 : best.getInt("gold"));
	}

	private int chits(JSONObject u) throws JSONException {
		int n = 0;
		for (JSONObject c : list(u.getJSONArray("chits"))) {
			n += c.getBoolean("used") ? 0 : 1;
		}
		return n;
	}


	private Object getNotices(Req r) throws Exception {
		if (r.user != null) {
			r.user.put("noticeSeen", System.currentTimeMillis());
		}
		return new JSONObject().put("noticesList", page(seed.getJSONArray("notices"), r.i("page")));
	}

	private Object saveQueryRecord(Req r) throws Exception {
		if (parcel(r.user, r.s("orderNumber")) == null) {
			r.user.getJSONArray("parcels").put(new JSONObject().put("com", r.s("comCode")).put("orderNumber", r.s("orderNumber"))
					.put("remark", "").put("state", 0));
		}
		return new JSONObject();
	}

	private Object setExpressPushNotification(Req r) throws Exception {
		JSONObject t = parcel(r.user, r.s("orderNumber"));
		refuse(t == null, "运单不存在");
		t.put("state", r.i("state"));
		return new JSONObject();
	}

	private JSONObject track(Map<String, String> p) throws JSONException {
		String com = p.containsKey("comCode") ? p.get("comCode") : "";
		for (JSONObject t : list(seed.getJSONArray("parcels"))) {
			if (t.getString("nu").equals(p.get("orderNumber")) && (com.isEmpty() || com.equals(t.getString("com")))) {
				return new JSONObject().put("status", "200").put("message", "ok").put("lastResult", t);
			}
		}
		return new JSONObject().put("status", "404").put("message", "查询无结果");
	}

	private Object updateVersion(Req r) throws Exception {
		JSONObject v = seed.getJSONObject("version");
		if (r.i("version") >= v.getInt("versionCode")) {
			r.info = "已是最新版本";
			return new JSONObject();
		}
		r.code = 1;
		r.info = "发现新版本";
		return v;
	}

	private JSONObject shop(String path, Map<String, String> p) throws JSONException {
		JSONObject shop = seed.getJSONObject("shop");
		if (path.endsWith("get_base_info")) {
			return new JSONObject().put("errcode", 0).put("data", shop.getJSONObject("base"));
		}
		String channel = p.containsKey("channel_id") ? p.get("channel_id") : "";
		JSONArray goods = new JSONArray();
		for (JSONObject g : list(shop.getJSONArray("goods"))) {
			if (channel.isEmpty() || channel.equals(g.getString("classId"))) {
				goods.put(g);
			}
		}
		return new JSONObject().put("errcode", 0).put("data", new JSONObject().put("goodsList", page(goods, new Req(p).i("page"))));
	}

	private String page(String host, String path, Map<String, String> p) throws Exception {
		JSONObject pages = seed.getJSONObject("pages");
		String html = pages.optString(host + path, pages.optString(host, null));
		if ((host + path).equals("app.service.example/app5/notice")) {
			for (JSONObject n : list(seed.getJSONArray("notices"))) {
				if (n.getString("id").equals(p.get("id"))) {
					html = "<h3>" + n.getString("title") + "</h3><p>" + n.getString("brief") + "</p>";
				}
			}
		}
		if (html == null) {
			throw new Fail(404, "not found");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
				+ html + "</body></html>";
	}


	private JSONObject courier(String id) throws Exception {
		for (JSONObject c : list(seed.getJSONArray("couriers"))) {
			if (c.getString("id").equals(id)) {
				return c;
			}
		}
		throw new Fail(4, "小达不存在");
	}

	private JSONObject school(String name) throws Exception {
		JSONObject s = seed.getJSONObject("schools").optJSONObject(name);
		refuse(s == null, "该学校暂未开通");
		return s;
	}

	private JSONObject order(Req r, String key) throws Exception {
		for (JSONObject o : list(seed.getJSONArray("orders"))) {
			if (o.getInt("id") == r.i(key) && o.getString("phone").equals(r.user.getString("phone"))) {
				return o;
			}
		}
		throw new Fail(4, "订单不存在");
	}

	private int tips(JSONObject u) throws JSONException {
		int n = 0;
		for (JSONObject o : list(seed.getJSONArray("orders"))) {
			n += o.getString("phone").equals(u.getString("phone")) && o.getInt("isNew") == 1 ? 1 : 0;
		}
		return n;
	}

	private JSONObject parcel(JSONObject u, String orderNumber) throws JSONException {
		for (JSONObject t : list(u.getJSONArray("parcels"))) {
			if (t.getString("orderNumber").equals(orderNumber)) {
				return t;
			}
		}
		return null;
	}

	private JSONObject fill(JSONObject o) throws JSONException {
		JSONObject d = seed.getJSONObject("orderDefaults");
		for (Iterator<String> it = d.keys(); it.hasNext(); ) {
			String k = it.next();
			if (!o.has(k)) {
				o.put(k, d.get(k));
			}
		}
		return o;
	}

	private static JSONArray page(JSONArray a, int page) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = a.length() - 1 - (Math.max(page, 1) - 1) * 10; i >= 0 && out.length() < 10; i--) {
			out.put(a.get(i));
		}
		return out;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static void refuse(boolean bad, String info) throws Fail {
		if (bad) {
			throw new Fail(4, info);
		}
	}

	private static String field(String body, String name) {
		int at = body.indexOf("; name=\"" + name + "\""), start = body.indexOf("\r\n\r\n", at) + 4;
		int end = body.indexOf("\r\n" + body.split("\r\n", 2)[0], start);
		return at < 0 || end < 0 ? "" : body.substring(start, end);
	}

	/** An opaque 64×64 PNG of one colour taken from the path's hash, so that two pictures differ. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int[] rgb = new int[64 * 64];
		Arrays.fill(rgb, path.hashCode());
		image.setRGB(0, 0, 64, 64, rgb, 0, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i >= 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}
}
