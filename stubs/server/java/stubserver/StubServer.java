package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server (stubs/server), which cannot be had: an HTTPS server on
 * 127.0.0.1 that answers every URL of utils/http/HttpUrl.java from data it holds in memory
 * (seeded from seed.json), as notes/api.md describes. The app keeps its own URLs: a JVM hosts
 * file (-Djdk.net.hosts.file=stubs/server/hosts) sends their names here, and a trust store made
 * at start (-Djavax.net.ssl.trustStore=&lt;stub.tls.dir&gt;/trust.p12, password changeit) trusts
 * its self-signed certificate.
 *
 * System properties: stub.port (443), stub.dir (stubs/server: seed.json and hosts),
 * stub.tls.dir (target/stub-tls: server.p12 and trust.p12 are made there if missing).
 */
public final class StubServer {

	private static final String PASSWORD = "changeit";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static StubServer instance;

	private final Path dir;
	private final HttpsServer server;
	private Store store;
	private final List<String> calls = new ArrayList<>();
	private final Map<String, JsonObject> lastRequests = new LinkedHashMap<>();
	private volatile boolean down;

	/** Starts the server once (later calls return the same one); the TLS files exist on return. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (Exception e) {
				throw new IllegalStateException("The stub server could not start", e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start();
		System.out.println("Stub server listening on 127.0.0.1:" + s.port());
		new CountDownLatch(1).await();
	}

	private StubServer() throws Exception {
		dir = Paths.get(System.getProperty("stub.dir", "stubs/server"));
		Path tls = Paths.get(System.getProperty("stub.tls.dir", "target/stub-tls"));
		int port = Integer.getInteger("stub.port", 443);
		ensureTls(tls, dir.resolve("hosts"));
		store = new Store(readSeed());

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(tls.resolve("server.p12"))) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes the daemon flag of the thread that starts it, so the server
		// never keeps a test JVM alive.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	// ---------------------------------------------------------------- API for tests

	/** Reloads the seed: every upload, lock and file is forgotten. */
	public synchronized void reset() {
		try {
			store = new Store(readSeed());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		calls.clear();
		lastRequests.clear();
		down = false;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** A held support as support-getjson answers it, or null. */
	public synchronized JsonObject support(int id) {
		return store.support(id);
	}

	/** A held crit as crit-get answers it, or null. */
	public synchronized JsonObject crit(int id) {
		return store.crit(id);
	}

	/** Ids of the held supports of a project. */
	public synchronized List<Integer> supportsOfProjet(int projetId) {
		return store.supportsOfProjet(projetId);
	}

	/** Uploaded (and seeded) files by download path, e.g. "/upload/&lt;host&gt;/support/12/chambre_dessus.jpg". */
	public synchronized Map<String, byte[]> files() {
		return new LinkedHashMap<>(store.files);
	}

	/** {login, connected, locked_by, client_uniq_id} of a user. */
	public synchronized JsonObject user(String login) {
		return store.userState(login).deepCopy();
	}

	/** The app version the login answers with (seed's app_version until the next reset). */
	public synchronized void setAppVersion(int version) {
		store.appVersion = version;
	}

	/** Locks a user's account to another device, as administrateur-lock sent from that device does. */
	public synchronized void lock(String login, String device) {
		store.userState(login).addProperty("locked_by", device);
	}

	/** While down, every request gets 503 with no body, as when the server behind the proxy is gone. */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** Paths requested since the start or the last reset, in order. */
	public synchronized List<String> calls() {
		return new ArrayList<>(calls);
	}

	/** The last body posted to a path (e.g. "/application/projet-show"), or null. */
	public synchronized JsonObject lastRequest(String path) {
		JsonObject r = lastRequests.get(path);
		return r == null ? null : r.deepCopy();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) {
		try {
			if (down) {
				ex.sendResponseHeaders(503, -1);
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
			int code = 200;
			JsonElement out;
			byte[] file;
			synchronized (this) {
				calls.add(path);
				file = store.files.get(path);
			}
			if (file != null) { // an uploaded (or seeded) file, fetched as it is at its download path
				ex.sendResponseHeaders(200, file.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(file);
				}
				return;
			}
			synchronized (this) {
				JsonObject request = parse(body);
				lastRequests.put(path, request);
				if (path.startsWith("/geojson/") && path.endsWith(".json")) {
					out = store.geojson == null ? null
							: store.geojson.get(path.substring(9, path.length() - 5));
				} else if (path.equals("/json/Client-getlist")) {
					JsonObject o = envelope();
					JsonArray clients = new JsonArray();
					for (JsonElement c : store.clients)
						clients.add(Store.strip(c.getAsJsonObject()));
					o.add("clients", clients);
					out = o;
				} else if (path.startsWith("/application/")) {
					out = application(path.substring(13), request, host);
				} else {
					out = null;
				}
				if (out == null) {
					code = 404;
					JsonObject o = envelope();
					o.addProperty("status", 0);
					out = o;
				}
			}
			byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(code, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static JsonObject parse(byte[] body) {
		try {
			JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	private static JsonObject envelope() {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.addProperty("auth_error", 0);
		return o;
	}

	/** One /application/ endpoint; null for an unknown name (404). */
	private JsonObject application(String name, JsonObject req, String host) {
		JsonObject out = envelope();
		int auth = store.auth(req, host);
		JsonObject u = Store.obj(req, "user");
		JsonObject state = auth == 0 ? store.userState(Store.s(u, "login")) : null;
		if (auth != 0)
			out.addProperty("auth_error", auth);
		switch (name) {
			case "administrateur-deauth":
				if (state != null)
					state.addProperty("connected", false);
				return out;
			case "administrateur-lock":
				if (state != null)
					state.addProperty("locked_by", Store.s(u, "client_uniq_id"));
				return out;
			case "administrateur-unlock":
				if (state != null) {
					state.addProperty("locked_by", "");
					out.addProperty("success", 1);
				}
				return out;
			default:
				break;
		}
		if (auth != 0)
			return out;
		switch (name) {
			case "accueil-sync":
				return login(out, req, host, state);
			case "projet-show":
				return projetShow(out, req, host);
			case "projet-sync":
				return projetSync(out, req);
			case "support-show":
				return supportShow(out, req, host);
			case "support-getjson":
				return supportGet(out, req);
			case "reservation-edit":
				return reservationEdit(out, req);
			case "masque-lastupdate":
			case "aerien-lastupdate": {
				boolean aerien = name.startsWith("aerien");
				JsonObject best = store.lastUpdate(Store.i(req, "support"), aerien);
				if (best != null) {
					out.addProperty("support", Store.i(best, "_support"));
					out.addProperty(aerien ? "aerien" : "masque", Store.i(best, "id"));
				}
				return out;
			}
			case "masque-show": {
				JsonArray list = new JsonArray();
				for (int mid : Store.idList(store.supports.get(Store.i(req, "support")), "_masques"))
					list.add(store.masque(mid, false, false));
				out.add("masques", list);
				return out;
			}
			case "aerien-show": {
				JsonArray list = new JsonArray();
				for (int aid : Store.idList(store.supports.get(Store.i(req, "support")), "_aeriens"))
					list.add(store.aerien(aid, false, false));
				out.add("aeriens", list);
				return out;
			}
			case "alveole-show": {
				JsonArray list = new JsonArray();
				for (int aid : Store.idList(store.masques.get(Store.i(req, "masque")), "_alveoles"))
					list.add(store.alveole(aid, true));
				out.add("alveoles", list);
				return out;
			}
			case "nappe-show": {
				List<Integer> ids = Store.idList(store.aeriens.get(Store.i(req, "aerien")), "_nappes");
				ids.sort((a, b) -> Integer.compare(nappeNom(b), nappeNom(a)));
				JsonArray list = new JsonArray();
				for (int nid : ids)
					list.add(store.nappe(nid, true));
				out.add("nappes", list);
				return out;
			}
			case "file-upload":
				return fileUpload(out, req, host);
			case "file-download": {
				String url = Store.s(req, "url");
				byte[] file = store.files.get(url);
				if (file == null) {
					out.addProperty("status", 0);
					return out;
				}
				out.addProperty("file", Base64.getEncoder().encodeToString(file));
				byte[] draw = store.files.get(Store.drawPath(url));
				if (draw != null)
					out.addProperty("file_dessin", Base64.getEncoder().encodeToString(draw));
				return out;
			}
			case "support-sync": {
				JsonObject support = Store.obj(req, "support");
				if (support == null) {
					out.addProperty("status", 0);
					return out;
				}
				JsonObject r = store.syncSupport(support, Store.i(Store.obj(req, "projet"), "id"), false);
				out.add("cut_links", r.get("cut_links"));
				out.add("ids", r.get("ids"));
				return out;
			}
			case "crit-get": {
				JsonObject crit = store.crit(Store.i(req, "crit"));
				if (crit == null)
					out.addProperty("status", 2);
				else
					out.add("crit", crit);
				return out;
			}
			case "crit-sync": {
				JsonObject crit = Store.obj(req, "crit");
				if (crit == null) {
					out.addProperty("status", 0);
					return out;
				}
				JsonObject r = store.syncCrit(crit, Store.i(Store.obj(req, "projet"), "id"));
				out.add("ids", r.get("ids"));
				out.add("deleted", r.get("deleted"));
				return out;
			}
			case "support-reversegeocoding": {
				JsonObject address = store.nearestAddress(Store.d(req, "lat"), Store.d(req, "lng"));
				if (address == null)
					out.addProperty("status", 0);
				else
					out.add("address", address);
				return out;
			}
			default:
				return null;
		}
	}

	private int nappeNom(int nid) {
		JsonObject d = store.nappeDetails.get(Store.i(store.nappes.get(nid), "_detail"));
		return Store.i(d, "nappes_nom");
	}

	private JsonObject login(JsonObject out, JsonObject req, String host, JsonObject state) {
		JsonObject u = Store.obj(req, "user");
		JsonObject user = store.user(Store.s(u, "login"), store.customerByHost(host));
		state.addProperty("connected", true);
		state.addProperty("client_uniq_id", Store.s(u, "client_uniq_id"));
		out.addProperty("app_version", store.appVersion);
		JsonObject adm = new JsonObject();
		adm.addProperty("id", Store.i(user, "id"));
		for (String k : new String[] {"login", "nom", "prenom", "initiale"})
			adm.addProperty(k, Store.s(user, k));
		out.add("administrateur", adm);
		for (Map.Entry<String, JsonElement> e : store.references.entrySet())
			out.add(e.getKey(), e.getValue().deepCopy());
		return out;
	}

	/** Projects of the customer behind host; the criteria sent are strings, "" or absent = any. */
	private Set<Integer> customerProjets(String host) {
		String client = Store.s(store.customerByHost(host), "short_name");
		Set<Integer> out = new LinkedHashSet<>();
		for (JsonObject p : store.projets.values())
			if (Store.s(p, "client").isEmpty() || Store.s(p, "client").equals(client))
				out.add(Store.i(p, "id"));
		return out;
	}

	private JsonObject projetShow(JsonObject out, JsonObject req, String host) {
		String nom = Store.s(req, "projet-nom").trim().toLowerCase();
		String operateur = Store.s(req, "projet-operateur").trim();
		String ville = Store.s(req, "projet-ville").trim();
		String etat = Store.s(req, "projet-etat").trim();
		JsonArray list = new JsonArray();
		for (int pid : customerProjets(host)) {
			JsonObject p = store.projets.get(pid);
			if (!nom.isEmpty() && !Store.s(p, "nom").toLowerCase().contains(nom))
				continue;
			if (!operateur.isEmpty() && !String.valueOf(Store.i(p, "operateurs")).equals(operateur))
				continue;
			if (!etat.isEmpty() && !String.valueOf(Store.i(p, "projets_etats")).equals(etat))
				continue;
			// A ville id from the spinner, or the start of an INSEE code typed in.
			if (!ville.isEmpty() && Store.idList(p, "villes").stream().noneMatch(v -> String.valueOf(v).startsWith(ville)))
				continue;
			list.add(store.projet(pid));
		}
		out.add("projet", list);
		return out;
	}

	private JsonObject projetSync(JsonObject out, JsonObject req) {
		int pid = Store.i(req, "projet");
		JsonObject p = store.projets.get(pid);
		if (p == null) {
			out.addProperty("status", 0);
			return out;
		}
		JsonArray villes = new JsonArray();
		for (int v : Store.idList(p, "villes"))
			if (store.ville(v) != null)
				villes.add(store.ville(v).deepCopy());
		out.add("villes", villes);
		out.add("projets_cables", Store.arr(p, "projets_cables").deepCopy());
		JsonArray supports = new JsonArray();
		for (int sid : store.supportsOfProjet(pid))
			supports.add(store.supportLight(sid));
		out.add("supports", supports);
		JsonArray crits = new JsonArray();
		for (JsonObject c : store.crits.values())
			if (Store.i(c, "projets") == pid)
				crits.add(store.critLight(c));
		out.add("crits", crits);
		return out;
	}

	private JsonObject supportShow(JsonObject out, JsonObject req, String host) {
		String ville = Store.s(req, "ville").trim();
		String type = Store.s(req, "type").trim();
		String creer = Store.s(req, "creer").trim();
		String numero = Store.s(req, "numero").trim().toLowerCase();
		String voie = Store.plain(Store.s(req, "voie").trim());
		Set<Integer> mine = customerProjets(host);
		JsonArray list = new JsonArray();
		for (JsonObject s : store.supports.values()) {
			if (Store.idList(s, "projets").stream().noneMatch(mine::contains))
				continue;
			if (!ville.isEmpty() && !String.valueOf(Store.i(s, "villes")).equals(ville))
				continue;
			if (!type.isEmpty() && !String.valueOf(Store.i(s, "supports_type")).equals(type))
				continue;
			if (creer.equals("1") && Store.i(s, "a_creer") == 1 || creer.equals("2") && Store.i(s, "a_creer") != 1)
				continue;
			if (!numero.isEmpty() && !Store.s(s, "numero").toLowerCase().contains(numero))
				continue;
			if (!voie.isEmpty() && !Store.plain(Store.s(s, "voie")).contains(voie))
				continue;
			list.add(store.supportLight(Store.i(s, "id")));
		}
		out.add("supports", list);
		return out;
	}

	/** By id ("support"), or by ville and numero (new-support dialog); status 2 = not found. */
	private JsonObject supportGet(JsonObject out, JsonObject req) {
		Integer sid = req.has("support") ? Integer.valueOf(Store.i(req, "support"))
				: store.findSupport(Store.i(req, "ville"), Store.s(req, "numero").trim(), 0);
		JsonObject support = sid == null ? null : store.support(sid);
		if (support == null)
			out.addProperty("status", 2);
		else
			out.add("support", support);
		return out;
	}

	private JsonObject reservationEdit(JsonObject out, JsonObject req) {
		int cable = Store.i(req, "reservation_cable");
		Set<String> seen = new HashSet<>();
		JsonArray list = new JsonArray();
		for (int sid : store.supportsOfProjet(Store.i(req, "projet"))) {
			store.forEachReservation(sid, (res, label) -> {
				if (Store.i(res, "projets_cables") == cable && seen.add(Store.s(res, "id")))
					list.add(store.reservationRead(res, label));
			});
		}
		out.add("reservations", list);
		return out;
	}

	/** Stores one photo (and drawing) under its download path and sets that path on the object. */
	private JsonObject fileUpload(JsonObject out, JsonObject req, String host) {
		String cls = Store.s(req, "class");
		String field = Store.s(req, "field");
		int id = Store.i(req, "id");
		JsonObject owner = store.photoOwner(cls, id);
		String file = Store.photoFile(cls, field);
		if (owner == null || file == null) {
			out.addProperty("status", 0);
			return out;
		}
		JsonObject customer = store.customerByHost(host);
		String path = "/upload/" + (customer != null ? Store.s(customer, "url") : host) + "/"
				+ Store.photoDir(cls) + "/" + id + "/" + file;
		String photo = Store.s(req, "photo");
		String draw = Store.s(req, "draw");
		if (!photo.isEmpty()) {
			store.files.put(path, Base64.getMimeDecoder().decode(photo));
			owner.addProperty(field, path);
		}
		if (!draw.isEmpty())
			store.files.put(Store.drawPath(path), Base64.getMimeDecoder().decode(draw));
		return out;
	}

	// ---------------------------------------------------------------- files

	private JsonObject readSeed() throws Exception {
		return JsonParser.parseString(Files.readString(dir.resolve("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Host names of the hosts file ("127.0.0.1 name..." lines). */
	static List<String> hostNames(Path hostsFile) throws Exception {
		Set<String> names = new LinkedHashSet<>();
		for (String line : Files.readAllLines(hostsFile, StandardCharsets.UTF_8)) {
			String[] parts = line.replaceAll("#.*$", "").trim().split("\\s+");
			for (int k = 1; k < parts.length; k++)
				names.add(parts[k]);
		}
		return new ArrayList<>(names);
	}

	/**
	 * Makes server.p12 (self-signed, SAN = every host of the hosts file) and trust.p12 (that
	 * certificate as a trusted entry) with the JDK's keytool, unless they exist and are newer than
	 * the hosts file.
	 */
	static void ensureTls(Path tlsDir, Path hostsFile) throws Exception {
		Path server = tlsDir.resolve("server.p12");
		Path trust = tlsDir.resolve("trust.p12");
		if (Files.exists(server) && Files.exists(trust)
				&& Files.getLastModifiedTime(server).compareTo(Files.getLastModifiedTime(hostsFile)) >= 0)
			return;
		Files.createDirectories(tlsDir);
		Path cert = tlsDir.resolve("server.cer");
		Files.deleteIfExists(server);
		Files.deleteIfExists(trust);
		Files.deleteIfExists(cert);
		List<String> hosts = hostNames(hostsFile);
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String h : hosts)
			san.append(",dns:").append(h);
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + (hosts.isEmpty() ? "localhost" : hosts.get(0)), "-ext", san.toString(),
				"-keystore", server.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
		run(keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", server.toString(), "-storepass", PASSWORD,
				"-file", cert.toString());
		run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert.toString(), "-keystore",
				trust.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
	}

	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0)
			throw new IllegalStateException(String.join(" ", command) + " failed: " + output);
	}
}
