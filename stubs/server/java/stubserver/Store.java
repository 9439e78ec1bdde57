package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server data (stubs/server): what the real server keeps, held in memory
 * and seeded from seed.json. Supports are stored flat (support, masque, alveole, alveole detail,
 * aerien, nappe, nappe detail, equipement), linked by internal "_" keys, so that two supports
 * sharing an alveole or nappe detail are linked. Uploads come in the shape the app writes and are
 * read back in the shape the app reads (notes/api.md, sections 3 and 4).
 */
final class Store {

	static final String[] ID_CLASSES = {"Support", "Masque", "Alveole", "AlveoleDetail", "CableAlveole", "Tube",
			"CableTube", "Aerien", "Nappe", "NappeDetail", "CableNappe", "Equipement", "Crit"};

	// Keys the app reads, with the default used when the stored object lacks them:
	// s = "", r = "" (empty reference), i = 0, d = 0.0.
	static final String SUPPORT_LIGHT = "id:i numero:s supports_type:i supports_state:i num_voie:s compl_num_voie:r "
			+ "type_voie:i voie:s villes:i lat:d lng:d a_creer:i chambre_type:s poteau_modeles:r bal_type:s "
			+ "poteau_hauteur_mesuree:d";
	static final String SUPPORT = "creation:s createur:i numero_operateur:s annee_construction:i lambert_x:s "
			+ "lambert_y:s lambert_93_x:s lambert_93_y:s proprietaires:i observation_1:s observation_2:s "
			+ "chambre_profondeur:r chambre_situation:r chambre_etat:s chambre_photo_implantation:s "
			+ "chambre_photo_implantation_1:s chambre_photo_implantation_2:s chambre_photo_implantation_3:s "
			+ "chambre_photo_implantation_4:s chambre_photo_dessus:s chambre_photo_1:s chambre_photo_2:s "
			+ "chambre_photo_3:s chambre_photo_4:s chambre_photo_5:s chambre_photo_6:s poteau_reseaux:r poteau_ftth:i "
			+ "poteau_bandeau_vert:i poteau_gravure_illisible:i poteau_surimplantation:d poteau_calcule:i "
			+ "poteau_branchement_cuivre:i poteau_branchement_coax:i poteau_branchement_fibre:i "
			+ "poteau_liaison_souterraine:i poteau_liaison_souterraine_bt:i poteau_liaison_souterraine_terre:i "
			+ "poteau_rehausse:i poteau_creation_aero_souterrain:i poteau_installation_lovage:i "
			+ "poteau_nappe_bt_1_hauteur:d poteau_nappe_bt_2_hauteur:d poteau_nappe_bt_3_hauteur:d "
			+ "poteau_traverse_fibre_hauteur:d poteau_traverse_cuivre_hauteur:d poteau_traverse_coax_hauteur:d "
			+ "poteau_nappe_bt_1_ancrage:i poteau_nappe_bt_2_ancrage:i poteau_nappe_bt_3_ancrage:i "
			+ "poteau_traverse_fibre_a_poser:i poteau_traverse_cuivre_a_poser:i poteau_traverse_coax_a_poser:i "
			+ "poteau_nappe_bt_1_branchement:i poteau_nappe_bt_2_branchement:i poteau_nappe_bt_3_branchement:i "
			+ "poteau_traverse_fibre_branchement:i poteau_traverse_cuivre_branchement:i "
			+ "poteau_traverse_coax_branchement:i poteau_rt_etat:s poteau_rt_eclairage:i "
			+ "poteau_rt_eclairage_hauteur:d poteau_boitier_electrique:i poteau_boitier_cuivre:i "
			+ "poteau_boitier_coaxial:i poteau_boitier_optique:s poteau_rt_propriete_privee:i poteau_rt_surplomb:i "
			+ "poteau_rt_elagage:i poteau_rt_erdf:i poteau_rt_flambement:i poteau_rt_verticalite:i "
			+ "poteau_rt_etiquette:i poteau_rt_tete_appui:i poteau_rt_visuel:s poteau_rt_percussion:i "
			+ "poteau_rt_secousses:i poteau_rt_pointe_carree:i poteau_rt_tete_poteau:i poteau_rt_appui_utilisable:i "
			+ "poteau_rt_milieu_environnant:s poteau_rt_voisinage_electrique:s poteau_rt_appui_strategique:s "
			+ "poteau_rt_inaccessible_vehicule:s poteau_rt_remplacement_appui:i poteau_rt_renforcement_appui:i "
			+ "poteau_rt_recalage_appui:i poteau_rt_modeles:r poteau_rt_commentaires:s "
			+ "poteau_rt_forcer_cable_branchement:s poteau_rt_respect_regle:i poteau_orientation:s "
			+ "poteau_orientation_angle:i poteau_orientation_aeriens_1:r poteau_orientation_aeriens_2:r "
			+ "bal_logements_residenciels:i bal_logements_professionnels:i bal_zone_pb:s bal_zone_pbe:s bal_support:s "
			+ "poteau_photo_1:s poteau_photo_2:s poteau_photo_3:s poteau_photo_4:s poteau_photo_5:s poteau_photo_6:s "
			+ "poteau_photo_7:s poteau_photo_8:s poteau_photo_9:s poteau_photo_10:s poteau_photo_11:s "
			+ "poteau_photo_12:s poteau_photo_13:s";
	static final String MASQUE = "id:i fictif:i masques_noms:i bal_type:s blocx:i blocy:i position:i vue:s";
	static final String ALVEOLE = "id:i numero:i x:i y:i";
	static final String ALVEOLE_DETAIL = "id:i diametres:i aiguille:i mauvais:i enterre:i sature:i casse:i liaison:s "
			+ "longueur:d longueur_s:d occupation:d";
	static final String TUBE = "id:i numero:i diametres:i aiguille:i mauvais:i souple:i sature:i occupation:d";
	static final String AERIEN = "id:i numero:i bal_type:s angle:i angle_s:i";
	static final String NAPPE_DETAIL = "id:i nappes_nom:i liaison:s sature:i longueur:d longueur_s:d "
			+ "traversee_route:i releve_fleches:i photo_fleches:s";
	static final String RESERVATION = "id:s reservations_type:i annule:i pose:i projets_cables:i";
	static final String EQUIPEMENT = "id:i nom:s numero:s equipements_type:i releve:i sro_pm:s pa_pec:s "
			+ "test_continuite:i position_tete_sro_pm:s position_ligne_colonne_sro_pm:s commentaires:s "
			+ "label_photo_1:s label_photo_2:s label_photo_3:s label_photo_4:s label_photo_5:s label_photo_6:s "
			+ "label_photo_7:s label_photo_8:s label_photo_9:s label_photo_10:s photo_pb_ferme:s photo_pb_ouvert:s "
			+ "photo_1:s photo_2:s photo_3:s photo_4:s photo_5:s photo_6:s photo_7:s photo_8:s photo_9:s photo_10:s";
	static final String CRIT_LIGHT = "id:i type:s num_voie:s compl_num_voie:r type_voie:i voie:s lat:d lng:d villes:i";
	static final String CRIT = "lambert_x:d lambert_y:d lambert_93_x:d lambert_93_y:d chambre_src:i chambre_dst:i "
			+ "longueur_tranchee:d distance_chambre_src_median:d distance_chambre_dst_median:d map_latitude:d "
			+ "map_longitude:d map_zoom:i draw:s commentaires:s photo_1:s photo_2:s photo_3:s photo_4:s photo_5:s";
	static final String[] PROJET_KEYS = {"id", "nom", "nro", "operateurs", "projets_etats", "date_modif_etat",
			"numero_commande", "type_commande", "geojson_line", "geojson_polygon"};

	// Fields only the server sets (photo URIs, observation_1): an upload never carries them.
	static final Set<String> SUPPORT_SERVER_KEYS = new HashSet<>(List.of("observation_1",
			"chambre_photo_implantation", "chambre_photo_dessus", "chambre_photo_1", "chambre_photo_2",
			"chambre_photo_3", "chambre_photo_4", "chambre_photo_5", "chambre_photo_6", "poteau_photo_1",
			"poteau_photo_2", "poteau_photo_3", "poteau_photo_4", "poteau_photo_5", "poteau_photo_6", "poteau_photo_7",
			"poteau_photo_8", "poteau_photo_9", "poteau_photo_10", "poteau_photo_11", "poteau_photo_12",
			"poteau_photo_13"));
	static final String[] EQUIPEMENT_PHOTOS = {"photo_pb_ferme", "photo_pb_ouvert", "photo_1", "photo_2", "photo_3",
			"photo_4", "photo_5", "photo_6", "photo_7", "photo_8", "photo_9", "photo_10"};
	static final String[] CRIT_PHOTOS = {"photo_1", "photo_2", "photo_3", "photo_4", "photo_5"};

	final JsonArray clients;
	final JsonArray users;
	final JsonObject references;
	int appVersion;
	final JsonArray adresses;
	final JsonObject geojson;
	final Map<Integer, JsonObject> projets = new LinkedHashMap<>();
	final Map<Integer, JsonObject> supports = new LinkedHashMap<>();
	final Map<Integer, JsonObject> masques = new LinkedHashMap<>();
	final Map<Integer, JsonObject> alveoles = new LinkedHashMap<>();
	final Map<Integer, JsonObject> alveoleDetails = new LinkedHashMap<>();
	final Map<Integer, JsonObject> aeriens = new LinkedHashMap<>();
	final Map<Integer, JsonObject> nappes = new LinkedHashMap<>();
	final Map<Integer, JsonObject> nappeDetails = new LinkedHashMap<>();
	final Map<Integer, JsonObject> equipements = new LinkedHashMap<>();
	final Map<Integer, JsonObject> crits = new LinkedHashMap<>();
	final Map<String, byte[]> files = new LinkedHashMap<>();
	/** login → {login, connected, locked_by, client_uniq_id} */
	final Map<String, JsonObject> userStates = new LinkedHashMap<>();
	private final Map<String, Integer> nextIds = new HashMap<>();
	// Shared details as they were before the current upload overwrote them: a third alveole or
	// nappe cut from the link keeps this state.
	private final Map<Integer, JsonObject> alveoleDetailsBefore = new HashMap<>();
	private final Map<Integer, JsonObject> nappeDetailsBefore = new HashMap<>();

	Store(JsonObject seed) {
		clients = arr(seed, "clients");
		users = arr(seed, "users");
		references = obj(seed, "references");
		appVersion = i(seed, "app_version");
		adresses = arr(seed, "adresses");
		geojson = obj(seed, "geojson");
		for (JsonElement e : arr(seed, "projets"))
			projets.put(i(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		for (JsonElement e : arr(seed, "supports"))
			syncSupport(e.getAsJsonObject().deepCopy(), 0, true);
		for (JsonElement e : arr(seed, "crits"))
			syncCrit(e.getAsJsonObject().deepCopy(), 0);
		JsonObject seedFiles = obj(seed, "files");
		if (seedFiles != null)
			for (Map.Entry<String, JsonElement> e : seedFiles.entrySet())
				files.put(e.getKey(), Base64.getMimeDecoder().decode(e.getValue().getAsString()));
	}

	// ---------------------------------------------------------------- users and customers

	JsonObject customerByHost(String host) {
		for (JsonElement e : clients) {
			String url = s(e.getAsJsonObject(), "url");
			String h = url.replaceAll("[:/].*$", "");
			if (h.equalsIgnoreCase(host))
				return e.getAsJsonObject();
		}
		return null;
	}

	JsonObject user(String login, JsonObject customer) {
		if (customer == null)
			return null;
		for (JsonElement e : users) {
			JsonObject u = e.getAsJsonObject();
			if (s(u, "login").equalsIgnoreCase(login) && s(u, "client").equals(s(customer, "short_name")))
				return u;
		}
		return null;
	}

	JsonObject userState(String login) {
		return userStates.computeIfAbsent(login.toLowerCase(), k -> {
			JsonObject st = new JsonObject();
			st.addProperty("login", k);
			st.addProperty("connected", false);
			st.addProperty("locked_by", "");
			st.addProperty("client_uniq_id", "");
			return st;
		});
	}

	/**
	 * 0 when user.login / user.password match a user of the customer behind host (password =
	 * md5(login+"x"+md5(plain)+"x"+dd/MM/yyyy), Paris date, one day either side allowed), 1 when
	 * they do not, 2 when the account is locked to another device.
	 */
	int auth(JsonObject request, String host) {
		JsonObject u = obj(request, "user");
		if (u == null)
			return 1;
		String login = s(u, "login");
		JsonObject user = user(login, customerByHost(host));
		if (user == null || !passwordMatches(login, s(user, "password"), s(u, "password")))
			return 1;
		String lockedBy = s(userState(login), "locked_by");
		if (!lockedBy.isEmpty() && !lockedBy.equals(s(u, "client_uniq_id")))
			return 2;
		return 0;
	}

	static boolean passwordMatches(String login, String plain, String sent) {
		LocalDate today = LocalDate.now(ZoneId.of("Europe/Paris"));
		DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		for (int day = -1; day <= 1; day++) {
			if (md5(login + "x" + md5(plain) + "x" + today.plusDays(day).format(f)).equals(sent))
				return true;
		}
		return false;
	}

	static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte x : b)
				hex.append(String.format("%02x", x & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- ids

	int alloc(String cls) {
		int n = nextIds.getOrDefault(cls, 1);
		nextIds.put(cls, n + 1);
		return n;
	}

	void seen(String cls, int id) {
		if (id >= nextIds.getOrDefault(cls, 1))
			nextIds.put(cls, id + 1);
	}

	/** Ids given to the negative (temporary) ids of one upload, and the {old,new} pairs sent back. */
	final class Remap {
		final Map<String, Map<Integer, Integer>> map = new HashMap<>();
		final JsonObject ids = new JsonObject();

		Remap() {
			for (String c : ID_CLASSES)
				ids.add(c, new JsonArray());
		}

		int id(String cls, int old) {
			if (old > 0) {
				seen(cls, old);
				return old;
			}
			Map<Integer, Integer> m = map.computeIfAbsent(cls, k -> new HashMap<>());
			Integer n = m.get(old);
			if (n == null) {
				n = alloc(cls);
				m.put(old, n);
				pair(cls, old, n);
			}
			return n;
		}

		int get(String cls, int old) {
			Map<Integer, Integer> m = map.get(cls);
			return m != null && m.containsKey(old) ? m.get(old) : old;
		}

		void pair(String cls, int old, int n) {
			JsonObject p = new JsonObject();
			p.addProperty("old", old);
			p.addProperty("new", n);
			ids.getAsJsonArray(cls).add(p);
		}
	}

	// ---------------------------------------------------------------- support-sync

	/**
	 * Stores an uploaded support (Support.toJson) under its server id and answers {ids, cut_links}.
	 * A new support whose (ville, numero) exists is mapped onto that support; an existing support
	 * keeps its numero when the new one is taken by another support.
	 */
	JsonObject syncSupport(JsonObject up, int projetId, boolean seeding) {
		Remap r = new Remap();
		int oldId = i(up, "id");
		int sid;
		if (oldId > 0) {
			sid = oldId;
		} else {
			Integer same = findSupport(i(up, "villes"), s(up, "numero"), 0);
			sid = same != null ? same : alloc("Support");
		}
		seen("Support", sid);
		r.map.computeIfAbsent("Support", k -> new HashMap<>()).put(oldId, sid);
		r.pair("Support", oldId, sid);

		JsonObject old = supports.get(sid);
		JsonObject st = new JsonObject();
		if (old != null)
			for (String k : SUPPORT_SERVER_KEYS)
				if (old.has(k))
					st.add(k, old.get(k));
		copyScalars(up, st, "masques", "aeriens", "equipements", "projets");
		st.addProperty("id", sid);
		if (old != null && findSupport(i(st, "villes"), s(st, "numero"), sid) != null)
			st.addProperty("numero", s(old, "numero"));
		Set<Integer> pj = new LinkedHashSet<>();
		for (JsonElement e : arr(up, "projets"))
			pj.add(e.isJsonObject() ? i(e.getAsJsonObject(), "id") : e.getAsInt());
		if (projetId != 0)
			pj.add(projetId);
		st.add("projets", ints(pj));
		if (!seeding)
			st.addProperty("releve", 1);
		supports.put(sid, st);

		List<JsonObject> modifs = new ArrayList<>();
		List<int[]> alveoleLinks = new ArrayList<>();
		List<int[]> nappeLinks = new ArrayList<>();
		Set<Integer> oldAlveoles = new HashSet<>();
		Set<Integer> newAlveoles = new HashSet<>();
		Set<Integer> oldNappes = new HashSet<>();
		Set<Integer> newNappes = new HashSet<>();

		// Masques, alveoles and their (possibly shared) details
		List<Integer> oldMasques = idList(old, "_masques");
		for (int mid : oldMasques)
			oldAlveoles.addAll(idList(masques.get(mid), "_alveoles"));
		JsonArray masqueIds = new JsonArray();
		for (JsonElement me : arr(up, "masques")) {
			JsonObject m = me.getAsJsonObject();
			int mid = r.id("Masque", i(m, "id"));
			JsonObject om = masques.get(mid);
			JsonObject sm = new JsonObject();
			sm.addProperty("vue", om != null ? s(om, "vue") : "");
			copyScalars(m, sm, "alveoles", "supports_object");
			sm.addProperty("id", mid);
			sm.addProperty("_support", sid);
			JsonArray alveoleIds = new JsonArray();
			for (JsonElement ae : arr(m, "alveoles")) {
				JsonObject a = ae.getAsJsonObject();
				int aid = r.id("Alveole", i(a, "id"));
				JsonObject sa = new JsonObject();
				copyScalars(a, sa, "alveoles_details_object", "masques_object");
				sa.addProperty("id", aid);
				sa.addProperty("_masque", mid);
				JsonObject d = obj(a, "alveoles_details_object");
				if (d != null) {
					int did = r.id("AlveoleDetail", i(d, "id"));
					// A detail carrying only its id (seed data) refers to a stored one.
					if (d.has("diametres") || !alveoleDetails.containsKey(did))
						storeAlveoleDetail(d, did, r, modifs);
					sa.addProperty("_detail", did);
					JsonObject far = obj(d, "masques");
					if (far != null)
						alveoleLinks.add(new int[] {aid, did, r.get("Masque", i(far, "id"))});
				}
				alveoles.put(aid, sa);
				alveoleIds.add(aid);
				newAlveoles.add(aid);
			}
			sm.add("_alveoles", alveoleIds);
			masques.put(mid, sm);
			masqueIds.add(mid);
		}
		st.add("_masques", masqueIds);
		for (int mid : oldMasques)
			if (!idList(masqueIds).contains(mid))
				masques.remove(mid);
		for (int aid : oldAlveoles)
			if (!newAlveoles.contains(aid))
				alveoles.remove(aid);

		// Aeriens, nappes and their (possibly shared) details
		List<Integer> oldAeriens = idList(old, "_aeriens");
		for (int aid : oldAeriens)
			oldNappes.addAll(idList(aeriens.get(aid), "_nappes"));
		JsonArray aerienIds = new JsonArray();
		for (JsonElement ae : arr(up, "aeriens")) {
			JsonObject a = ae.getAsJsonObject();
			int aerid = r.id("Aerien", i(a, "id"));
			JsonObject sa = new JsonObject();
			copyScalars(a, sa, "nappes", "supports_object");
			sa.addProperty("id", aerid);
			sa.addProperty("_support", sid);
			JsonArray nappeIds = new JsonArray();
			for (JsonElement ne : arr(a, "nappes")) {
				JsonObject n = ne.getAsJsonObject();
				int nid = r.id("Nappe", i(n, "id"));
				JsonObject sn = new JsonObject();
				sn.addProperty("id", nid);
				sn.addProperty("armement", s(n, "armement"));
				sn.addProperty("_aerien", aerid);
				JsonObject d = obj(n, "nappes_details_object");
				if (d != null) {
					int ndid = r.id("NappeDetail", i(d, "id"));
					if (d.has("nappes_nom") || !nappeDetails.containsKey(ndid))
						storeNappeDetail(d, ndid, r, modifs);
					sn.addProperty("_detail", ndid);
					JsonObject far = obj(d, "nappes");
					if (far != null)
						nappeLinks.add(new int[] {nid, ndid, r.get("Nappe", i(far, "id"))});
				}
				nappes.put(nid, sn);
				nappeIds.add(nid);
				newNappes.add(nid);
			}
			sa.add("_nappes", nappeIds);
			aeriens.put(aerid, sa);
			aerienIds.add(aerid);
		}
		st.add("_aeriens", aerienIds);
		for (int aid : oldAeriens)
			if (!idList(aerienIds).contains(aid))
				aeriens.remove(aid);
		for (int nid : oldNappes)
			if (!newNappes.contains(nid))
				nappes.remove(nid);
		for (String k : new String[] {"poteau_orientation_aeriens_1", "poteau_orientation_aeriens_2"})
			if (i(st, k) != 0)
				st.addProperty(k, r.get("Aerien", i(st, k)));

		// Equipements
		List<Integer> oldEquipements = idList(old, "_equipements");
		JsonArray equipementIds = new JsonArray();
		for (JsonElement ee : arr(up, "equipements")) {
			JsonObject e = ee.getAsJsonObject();
			int eid = r.id("Equipement", i(e, "id"));
			JsonObject oe = equipements.get(eid);
			JsonObject se = new JsonObject();
			if (oe != null)
				for (String k : EQUIPEMENT_PHOTOS)
					if (oe.has(k))
						se.add(k, oe.get(k));
			copyScalars(e, se, "projets_object");
			se.addProperty("id", eid);
			se.addProperty("_support", sid);
			equipements.put(eid, se);
			equipementIds.add(eid);
		}
		st.add("_equipements", equipementIds);
		for (int eid : oldEquipements)
			if (!idList(equipementIds).contains(eid))
				equipements.remove(eid);

		// Links: a detail shared with a third alveole/nappe is split, and that old pair is cut.
		Set<String> cut = new LinkedHashSet<>();
		for (int[] l : alveoleLinks) {
			for (JsonObject other : new ArrayList<>(alveoles.values())) {
				int oid = i(other, "id");
				if (oid == l[0] || i(other, "_detail") != l[1] || i(other, "_masque") == l[2])
					continue;
				other.addProperty("_detail", copyAlveoleDetail(l[1]));
				cut.add(pairKey(supportOfMasque(i(other, "_masque")), supportOfMasque(l[2])));
			}
		}
		for (int[] l : nappeLinks) {
			for (JsonObject other : new ArrayList<>(nappes.values())) {
				int oid = i(other, "id");
				if (oid == l[0] || oid == l[2] || i(other, "_detail") != l[1])
					continue;
				other.addProperty("_detail", copyNappeDetail(l[1]));
				cut.add(pairKey(supportOfNappe(oid), supportOfNappe(l[2])));
			}
		}
		alveoleDetailsBefore.clear();
		nappeDetailsBefore.clear();
		for (JsonObject m : modifs)
			applyReservationModif(m);
		dropUnusedDetails();

		JsonArray cutLinks = new JsonArray();
		for (String k : cut) {
			JsonArray p = new JsonArray();
			for (String x : k.split(","))
				p.add(Integer.parseInt(x));
			cutLinks.add(p);
		}
		JsonObject out = new JsonObject();
		out.add("ids", r.ids);
		out.add("cut_links", cutLinks);
		return out;
	}

	Integer findSupport(int ville, String numero, int exceptId) {
		for (JsonObject s : supports.values())
			if (i(s, "id") != exceptId && i(s, "villes") == ville && s(s, "numero").equalsIgnoreCase(numero))
				return i(s, "id");
		return null;
	}

	private void storeAlveoleDetail(JsonObject d, int did, Remap r, List<JsonObject> modifs) {
		if (alveoleDetails.containsKey(did))
			alveoleDetailsBefore.putIfAbsent(did, alveoleDetails.get(did));
		JsonObject sd = new JsonObject();
		copyScalars(d, sd, "masques", "alveoles", "tubes", "cables_alveoles", "reservations");
		sd.addProperty("id", did);
		JsonArray tubes = new JsonArray();
		for (JsonElement te : arr(d, "tubes")) {
			JsonObject t = te.getAsJsonObject();
			JsonObject stt = new JsonObject();
			copyScalars(t, stt, "cables_tubes", "reservations");
			int tid = r.id("Tube", i(t, "id"));
			stt.addProperty("id", tid);
			stt.add("cables_tubes", cables(arr(t, "cables_tubes"), "CableTube", r));
			stt.add("reservations", reservations(arr(t, "reservations"), tid, modifs));
			tubes.add(stt);
		}
		sd.add("tubes", tubes);
		sd.add("cables_alveoles", cables(arr(d, "cables_alveoles"), "CableAlveole", r));
		sd.add("reservations", reservations(arr(d, "reservations"), did, modifs));
		alveoleDetails.put(did, sd);
	}

	private void storeNappeDetail(JsonObject d, int ndid, Remap r, List<JsonObject> modifs) {
		JsonObject old = nappeDetails.get(ndid);
		if (old != null)
			nappeDetailsBefore.putIfAbsent(ndid, old);
		JsonObject sd = new JsonObject();
		sd.addProperty("photo_fleches", old != null ? s(old, "photo_fleches") : "");
		copyScalars(d, sd, "nappes", "cables", "cables_nappes", "reservations");
		sd.addProperty("id", ndid);
		// The app uploads the cables as "cables" and reads them as "cables_nappes".
		JsonArray up = d.has("cables") ? arr(d, "cables") : arr(d, "cables_nappes");
		sd.add("cables_nappes", cables(up, "CableNappe", r));
		sd.add("reservations", reservations(arr(d, "reservations"), ndid, modifs));
		nappeDetails.put(ndid, sd);
	}

	private JsonArray cables(JsonArray in, String cls, Remap r) {
		JsonArray out = new JsonArray();
		for (JsonElement e : in) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("id", r.id(cls, i(c, "id")));
			out.add(c);
		}
		return out;
	}

	/**
	 * Reservations of one structure: new ones (id "") get the id "type x cable x structure",
	 * deleted ones are dropped, and the modifications they carry are applied afterwards.
	 */
	private JsonArray reservations(JsonArray in, int structureId, List<JsonObject> modifs) {
		JsonArray out = new JsonArray();
		for (JsonElement e : in) {
			JsonObject res = e.getAsJsonObject();
			for (JsonElement m : arr(res, "reservations_modifs"))
				modifs.add(m.getAsJsonObject());
			if (i(res, "delete") == 1)
				continue;
			String id = s(res, "id");
			if (id.isEmpty() || i(res, "nouveau") == 1)
				id = i(res, "reservations_type") + "x" + i(res, "projets_cables") + "x" + structureId;
			JsonObject sr = new JsonObject();
			sr.addProperty("id", id);
			for (String k : new String[] {"reservations_type", "projets_cables", "annule", "pose", "sature"})
				sr.addProperty(k, i(res, k));
			out.add(sr);
		}
		return out;
	}

	private void applyReservationModif(JsonObject m) {
		String id = s(m, "id");
		if (id.isEmpty())
			return;
		for (JsonArray list : allReservationLists()) {
			for (int k = list.size() - 1; k >= 0; k--) {
				JsonObject res = list.get(k).getAsJsonObject();
				if (!s(res, "id").equals(id))
					continue;
				if (i(m, "delete") == 1) {
					list.remove(k);
				} else {
					res.addProperty("annule", i(m, "annule"));
					res.addProperty("sature", i(m, "sature"));
				}
			}
		}
	}

	private List<JsonArray> allReservationLists() {
		List<JsonArray> lists = new ArrayList<>();
		for (JsonObject d : alveoleDetails.values()) {
			lists.add(arr(d, "reservations"));
			for (JsonElement t : arr(d, "tubes"))
				lists.add(arr(t.getAsJsonObject(), "reservations"));
		}
		for (JsonObject d : nappeDetails.values())
			lists.add(arr(d, "reservations"));
		return lists;
	}

	private int copyAlveoleDetail(int did) {
		JsonObject d = alveoleDetailsBefore.getOrDefault(did, alveoleDetails.get(did)).deepCopy();
		int nd = alloc("AlveoleDetail");
		d.addProperty("id", nd);
		for (JsonElement te : arr(d, "tubes")) {
			JsonObject t = te.getAsJsonObject();
			t.addProperty("id", alloc("Tube"));
			for (JsonElement c : arr(t, "cables_tubes"))
				c.getAsJsonObject().addProperty("id", alloc("CableTube"));
			renumberReservations(arr(t, "reservations"), i(t, "id"));
		}
		for (JsonElement c : arr(d, "cables_alveoles"))
			c.getAsJsonObject().addProperty("id", alloc("CableAlveole"));
		renumberReservations(arr(d, "reservations"), nd);
		alveoleDetails.put(nd, d);
		return nd;
	}

	private int copyNappeDetail(int ndid) {
		JsonObject d = nappeDetailsBefore.getOrDefault(ndid, nappeDetails.get(ndid)).deepCopy();
		int nd = alloc("NappeDetail");
		d.addProperty("id", nd);
		for (JsonElement c : arr(d, "cables_nappes"))
			c.getAsJsonObject().addProperty("id", alloc("CableNappe"));
		renumberReservations(arr(d, "reservations"), nd);
		nappeDetails.put(nd, d);
		return nd;
	}

	private void renumberReservations(JsonArray list, int structureId) {
		for (JsonElement e : list) {
			JsonObject res = e.getAsJsonObject();
			res.addProperty("id", i(res, "reservations_type") + "x" + i(res, "projets_cables") + "x" + structureId);
		}
	}

	private void dropUnusedDetails() {
		Set<Integer> used = new HashSet<>();
		for (JsonObject a : alveoles.values())
			used.add(i(a, "_detail"));
		alveoleDetails.keySet().retainAll(used);
		used.clear();
		for (JsonObject n : nappes.values())
			used.add(i(n, "_detail"));
		nappeDetails.keySet().retainAll(used);
	}

	private static String pairKey(int a, int b) {
		return Math.min(a, b) + "," + Math.max(a, b);
	}

	int supportOfMasque(int mid) {
		JsonObject m = masques.get(mid);
		return m == null ? 0 : i(m, "_support");
	}

	int supportOfNappe(int nid) {
		JsonObject n = nappes.get(nid);
		JsonObject a = n == null ? null : aeriens.get(i(n, "_aerien"));
		return a == null ? 0 : i(a, "_support");
	}

	// ---------------------------------------------------------------- crit-sync

	/** Stores (or, with is_deleted 1, deletes) an uploaded crit; answers {ids, deleted}. */
	JsonObject syncCrit(JsonObject up, int projetId) {
		Remap r = new Remap();
		int old = i(up, "id");
		int cid = r.id("Crit", old);
		if (old > 0)
			r.pair("Crit", old, cid);
		JsonArray deleted = new JsonArray();
		if (i(up, "is_deleted") == 1) {
			crits.remove(cid);
			deleted.add(old);
		} else {
			JsonObject oc = crits.get(cid);
			JsonObject sc = new JsonObject();
			if (oc != null)
				for (String k : CRIT_PHOTOS)
					if (oc.has(k))
						sc.add(k, oc.get(k));
			copyScalars(up, sc, "is_deleted");
			sc.addProperty("id", cid);
			if (i(sc, "projets") == 0 && projetId != 0)
				sc.addProperty("projets", projetId);
			crits.put(cid, sc);
		}
		JsonObject out = new JsonObject();
		out.add("ids", r.ids);
		out.add("deleted", deleted);
		return out;
	}

	// ---------------------------------------------------------------- file-upload / download

	/** The object a photo upload is for, or null. */
	JsonObject photoOwner(String cls, int id) {
		switch (cls) {
			case "Support": return supports.get(id);
			case "Masque": return masques.get(id);
			case "NappeDetail": return nappeDetails.get(id);
			case "Equipement": return equipements.get(id);
			case "Crit": return crits.get(id);
			default: return null;
		}
	}

	/** Download path segment and file name of a photo field, as the app builds them (ImgView). */
	static String photoDir(String cls) {
		return cls.toLowerCase();
	}

	static String photoFile(String cls, String field) {
		switch (cls) {
			case "Masque":
				return field.equals("vue") ? "vue.jpg" : null;
			case "NappeDetail":
				return field.equals("photo_fleches") ? "photo_fleches.jpg" : null;
			case "Equipement":
			case "Crit":
				return field.matches("photo_(pb_ferme|pb_ouvert|[0-9]+)") ? field + ".jpg" : null;
			case "Support":
				break;
			default:
				return null;
		}
		switch (field) {
			case "chambre_photo_dessus": return "chambre_dessus.jpg";
			case "chambre_photo_implantation": return "chambre_implantation.jpg";
			case "poteau_photo_1": return "poteau_vue_ensemble.jpg";
			case "poteau_photo_2": return "poteau_vue_tete.jpg";
			case "poteau_photo_9": return "poteau_vue_portee.jpg";
			case "poteau_photo_13": return "poteau_vue_etiquette.jpg";
			default:
				break;
		}
		if (field.matches("chambre_photo_[1-6]"))
			return "photo_complementaire_" + field.substring(14) + ".jpg";
		if (field.matches("poteau_photo_([3-8]|1[0-2])")) {
			int n = Integer.parseInt(field.substring(13));
			return "photo_complementaire_" + (n <= 8 ? n - 2 : n - 3) + ".jpg";
		}
		return null;
	}

	static String drawPath(String path) {
		return path.replaceAll("\\.jpg$", "-dessin.png");
	}

	// ---------------------------------------------------------------- reads

	JsonObject projet(int pid) {
		JsonObject p = projets.get(pid);
		if (p == null)
			return null;
		JsonObject o = new JsonObject();
		for (String k : PROJET_KEYS)
			o.add(k, p.has(k) ? p.get(k) : new JsonPrimitive(""));
		return o;
	}

	JsonObject projetCable(int id) {
		for (JsonObject p : projets.values())
			for (JsonElement c : arr(p, "projets_cables"))
				if (i(c.getAsJsonObject(), "id") == id)
					return c.getAsJsonObject();
		return null;
	}

	JsonObject ville(int id) {
		for (JsonElement v : arr(references, "ville"))
			if (i(v.getAsJsonObject(), "id") == id)
				return v.getAsJsonObject();
		return null;
	}

	List<Integer> supportsOfProjet(int pid) {
		List<Integer> out = new ArrayList<>();
		for (JsonObject s : supports.values())
			if (idList(s, "projets").contains(pid))
				out.add(i(s, "id"));
		return out;
	}

	JsonObject supportLight(int sid) {
		JsonObject st = supports.get(sid);
		JsonObject o = new JsonObject();
		for (String part : SUPPORT_LIGHT.split(" ")) {
			String k = part.substring(0, part.indexOf(':'));
			o.add(k, st.has(k) ? st.get(k) : def(part));
		}
		o.addProperty("releve", i(st, "releve"));
		o.add("supports_lies", ints(supportsLies(sid)));
		return o;
	}

	/** Supports linked to sid through a shared alveole or nappe detail. */
	Set<Integer> supportsLies(int sid) {
		Set<Integer> out = new LinkedHashSet<>();
		for (int mid : idList(supports.get(sid), "_masques"))
			for (int aid : idList(masques.get(mid), "_alveoles"))
				for (JsonObject other : sharing(alveoles, i(alveoles.get(aid), "_detail")))
					if (supportOfMasque(i(other, "_masque")) != sid)
						out.add(supportOfMasque(i(other, "_masque")));
		for (int aerid : idList(supports.get(sid), "_aeriens"))
			for (int nid : idList(aeriens.get(aerid), "_nappes"))
				for (JsonObject other : sharing(nappes, i(nappes.get(nid), "_detail")))
					if (supportOfNappe(i(other, "id")) != sid)
						out.add(supportOfNappe(i(other, "id")));
		out.remove(0);
		return out;
	}

	private static List<JsonObject> sharing(Map<Integer, JsonObject> items, int detailId) {
		List<JsonObject> out = new ArrayList<>();
		if (detailId == 0)
			return out;
		for (JsonObject x : items.values())
			if (i(x, "_detail") == detailId)
				out.add(x);
		return out;
	}

	/** A stored support in the shape Support.fromJson reads (notes/api.md 3.2 and 4.6). */
	JsonObject support(int sid) {
		JsonObject st = supports.get(sid);
		if (st == null)
			return null;
		JsonObject o = strip(st, "projets");
		fill(o, SUPPORT_LIGHT);
		fill(o, SUPPORT);
		for (String k : new String[] {"poteau_orientation_aeriens_1", "poteau_orientation_aeriens_2"})
			if (i(o, k) == 0)
				o.addProperty(k, "");
		o.addProperty("releve", i(st, "releve"));
		o.add("supports_lies", ints(supportsLies(sid)));
		JsonArray ms = new JsonArray();
		for (int mid : idList(st, "_masques"))
			ms.add(masque(mid, true, false));
		o.add("masques", ms);
		JsonArray as = new JsonArray();
		for (int aid : idList(st, "_aeriens"))
			as.add(aerien(aid, true, false));
		o.add("aeriens", as);
		JsonArray es = new JsonArray();
		for (int eid : idList(st, "_equipements"))
			es.add(equipement(eid, st));
		o.add("equipements", es);
		JsonArray ps = new JsonArray();
		for (int pid : idList(st, "projets"))
			if (projets.containsKey(pid))
				ps.add(projet(pid));
		o.add("projets", ps);
		o.add("reservations", reservationSummary(sid));
		return o;
	}

	/**
	 * withAlveoles: the support's own masque. withSupport: a far-end masque, with supports_object
	 * and no alveoles.
	 */
	JsonObject masque(int mid, boolean withAlveoles, boolean withSupport) {
		JsonObject m = masques.get(mid);
		JsonObject o = strip(m);
		fill(o, MASQUE);
		if (withAlveoles) {
			JsonArray al = new JsonArray();
			for (int aid : idList(m, "_alveoles"))
				al.add(alveole(aid, false));
			o.add("alveoles", al);
		}
		if (withSupport)
			o.add("supports_object", supportLight(i(m, "_support")));
		return o;
	}

	/**
	 * An alveole with its detail. In a support payload (show false) the detail lists only the far
	 * end; for alveole-show (show true) it lists [self, far end].
	 */
	JsonObject alveole(int aid, boolean show) {
		JsonObject a = alveoles.get(aid);
		JsonObject o = strip(a);
		fill(o, ALVEOLE);
		JsonObject d = alveoleDetails.get(i(a, "_detail"));
		if (d != null) {
			JsonObject od = strip(d, "tubes", "cables_alveoles", "reservations");
			fill(od, ALVEOLE_DETAIL);
			JsonArray links = new JsonArray();
			if (show)
				links.add(linkedAlveole(a));
			for (JsonObject other : sharing(alveoles, i(d, "id"))) {
				if (i(other, "id") == aid || !masques.containsKey(i(other, "_masque")))
					continue;
				links.add(linkedAlveole(other));
				break;
			}
			od.add("alveoles", links);
			JsonArray tubes = new JsonArray();
			for (JsonElement te : arr(d, "tubes")) {
				JsonObject t = strip(te.getAsJsonObject(), "reservations");
				fill(t, TUBE);
				t.add("reservations", reservationsRead(arr(te.getAsJsonObject(), "reservations")));
				tubes.add(t);
			}
			od.add("tubes", tubes);
			od.add("cables_alveoles", arr(d, "cables_alveoles").deepCopy());
			od.add("reservations", reservationsRead(arr(d, "reservations")));
			o.add("alveoles_details_object", od);
		}
		return o;
	}

	private JsonObject linkedAlveole(JsonObject a) {
		JsonObject o = strip(a);
		fill(o, ALVEOLE);
		o.add("masques_object", masque(i(a, "_masque"), false, true));
		return o;
	}

	/**
	 * withNappes: the support's own aerien. withSupport: a far-end aerien (aeriens_object), with
	 * supports_object and no nappes.
	 */
	JsonObject aerien(int aerid, boolean withNappes, boolean withSupport) {
		JsonObject a = aeriens.get(aerid);
		JsonObject o = strip(a);
		fill(o, AERIEN);
		if (withNappes) {
			JsonArray ns = new JsonArray();
			for (int nid : idList(a, "_nappes"))
				ns.add(nappe(nid, false));
			o.add("nappes", ns);
		}
		if (withSupport)
			o.add("supports_object", supportLight(i(a, "_support")));
		return o;
	}

	/** Like alveole(): show false lists the far end only, show true lists [self, far end]. */
	JsonObject nappe(int nid, boolean show) {
		JsonObject n = nappes.get(nid);
		JsonObject o = new JsonObject();
		o.addProperty("id", nid);
		o.addProperty("armement", s(n, "armement"));
		JsonObject d = nappeDetails.get(i(n, "_detail"));
		if (d != null) {
			JsonObject od = strip(d, "cables_nappes", "reservations");
			fill(od, NAPPE_DETAIL);
			JsonArray links = new JsonArray();
			if (show)
				links.add(linkedNappe(n));
			for (JsonObject other : sharing(nappes, i(d, "id"))) {
				if (i(other, "id") == nid || !aeriens.containsKey(i(other, "_aerien")))
					continue;
				links.add(linkedNappe(other));
				break;
			}
			od.add("nappes", links);
			od.add("cables_nappes", arr(d, "cables_nappes").deepCopy());
			od.add("reservations", reservationsRead(arr(d, "reservations")));
			o.add("nappes_details_object", od);
		}
		return o;
	}

	private JsonObject linkedNappe(JsonObject n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", i(n, "id"));
		o.addProperty("armement", s(n, "armement"));
		o.add("aeriens_object", aerien(i(n, "_aerien"), false, true));
		return o;
	}

	JsonObject equipement(int eid, JsonObject support) {
		JsonObject e = equipements.get(eid);
		JsonObject o = strip(e, "projets", "projets_cables");
		fill(o, EQUIPEMENT);
		int pid = i(e, "projets");
		if (!projets.containsKey(pid))
			for (int p : idList(support, "projets"))
				if (projets.containsKey(p)) {
					pid = p;
					break;
				}
		JsonObject p = projet(pid);
		if (p != null)
			o.add("projets_object", p);
		JsonArray cs = new JsonArray();
		for (int cid : idList(e, "projets_cables")) {
			JsonObject c = projetCable(cid);
			if (c != null)
				cs.add(c.deepCopy());
		}
		o.add("projets_cables", cs);
		return o;
	}

	JsonArray reservationsRead(JsonArray stored) {
		JsonArray out = new JsonArray();
		for (JsonElement e : stored)
			out.add(reservationRead(e.getAsJsonObject(), null));
		return out;
	}

	JsonObject reservationRead(JsonObject res, String description) {
		JsonObject o = res.deepCopy();
		fill(o, RESERVATION);
		if (description != null)
			o.addProperty("description", description);
		JsonObject c = projetCable(i(res, "projets_cables"));
		if (c != null)
			o.add("projets_cables_object", c.deepCopy());
		return o;
	}

	/** Calls back with every reservation held by the structures of a support, with a label. */
	interface ReservationVisitor {
		void visit(JsonObject reservation, String label);
	}

	void forEachReservation(int sid, ReservationVisitor v) {
		JsonObject st = supports.get(sid);
		String where = ville(i(st, "villes")) != null ? i(st, "villes") + "-" + s(st, "numero") : s(st, "numero");
		for (int mid : idList(st, "_masques")) {
			for (int aid : idList(masques.get(mid), "_alveoles")) {
				JsonObject a = alveoles.get(aid);
				JsonObject d = alveoleDetails.get(i(a, "_detail"));
				if (d == null)
					continue;
				String alv = where + " : Alvéole N°" + i(a, "numero");
				for (JsonElement r : arr(d, "reservations"))
					v.visit(r.getAsJsonObject(), alv);
				for (JsonElement t : arr(d, "tubes"))
					for (JsonElement r : arr(t.getAsJsonObject(), "reservations"))
						v.visit(r.getAsJsonObject(), alv + " - Tube " + i(t.getAsJsonObject(), "numero"));
			}
		}
		for (int aerid : idList(st, "_aeriens")) {
			for (int nid : idList(aeriens.get(aerid), "_nappes")) {
				JsonObject d = nappeDetails.get(i(nappes.get(nid), "_detail"));
				if (d == null)
					continue;
				String nap = where + " : Aérien " + i(aeriens.get(aerid), "numero") + " - Nappe " + i(d, "nappes_nom");
				for (JsonElement r : arr(d, "reservations"))
					v.visit(r.getAsJsonObject(), nap);
			}
		}
	}

	/** Support "reservations" (display only): one block per project cable. */
	JsonArray reservationSummary(int sid) {
		Map<Integer, JsonArray> byCable = new LinkedHashMap<>();
		Set<String> done = new HashSet<>();
		forEachReservation(sid, (res, label) -> {
			if (!done.add(s(res, "id")))
				return;
			JsonObject t = new JsonObject();
			t.addProperty("texte", label + (i(res, "annule") == 1 ? " (annulée)" : ""));
			byCable.computeIfAbsent(i(res, "projets_cables"), k -> new JsonArray()).add(t);
		});
		JsonArray out = new JsonArray();
		for (Map.Entry<Integer, JsonArray> e : byCable.entrySet()) {
			JsonObject c = projetCable(e.getKey());
			JsonObject g = new JsonObject();
			g.addProperty("nom", c == null ? "Câble " + e.getKey()
					: s(c, "numero") + " (" + s(c, "de") + " → " + s(c, "vers") + ")");
			g.add("reservations", e.getValue());
			out.add(g);
		}
		return out;
	}

	JsonObject critLight(JsonObject c) {
		JsonObject o = new JsonObject();
		for (String part : CRIT_LIGHT.split(" ")) {
			String k = part.substring(0, part.indexOf(':'));
			o.add(k, c.has(k) ? c.get(k) : def(part));
		}
		return o;
	}

	JsonObject crit(int cid) {
		JsonObject c = crits.get(cid);
		if (c == null)
			return null;
		JsonObject o = strip(c);
		fill(o, CRIT_LIGHT);
		fill(o, CRIT);
		return o;
	}

	/** The most recently modified masque or aerien of another support sharing a project. */
	JsonObject lastUpdate(int sid, boolean aerien) {
		JsonObject st = supports.get(sid);
		JsonObject best = null;
		if (st == null)
			return null;
		List<Integer> pj = idList(st, "projets");
		for (JsonObject x : (aerien ? aeriens : masques).values()) {
			int other = i(x, "_support");
			JsonObject os = supports.get(other);
			if (other == sid || os == null || idList(os, "projets").stream().noneMatch(pj::contains))
				continue;
			if (best == null || s(x, "modifier").compareTo(s(best, "modifier")) > 0
					|| (s(x, "modifier").equals(s(best, "modifier")) && i(x, "id") > i(best, "id")))
				best = x;
		}
		return best;
	}

	/** Nearest held address (a plain stand-in for an address service). */
	JsonObject nearestAddress(double lat, double lng) {
		JsonObject best = null;
		double bestDist = Double.MAX_VALUE;
		double k = Math.cos(Math.toRadians(lat));
		for (JsonElement e : adresses) {
			JsonObject a = e.getAsJsonObject();
			double dy = d(a, "lat") - lat, dx = (d(a, "lng") - lng) * k;
			double dist = dx * dx + dy * dy;
			if (dist < bestDist) {
				bestDist = dist;
				best = a;
			}
		}
		if (best == null)
			return null;
		JsonObject o = new JsonObject();
		o.addProperty("num_voie", s(best, "num_voie"));
		o.addProperty("type_voie", i(best, "type_voie"));
		o.addProperty("voie", s(best, "voie"));
		o.addProperty("ville", i(best, "ville"));
		return o;
	}

	// ---------------------------------------------------------------- JSON helpers

	static JsonArray arr(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static JsonObject obj(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
	}

	static int i(JsonObject o, String k) {
		return (int) d(o, k);
	}

	static double d(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || !e.isJsonPrimitive())
			return 0;
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean())
			return p.getAsBoolean() ? 1 : 0;
		try {
			return Double.parseDouble(p.getAsString().trim());
		} catch (NumberFormatException x) {
			return 0;
		}
	}

	static List<Integer> idList(JsonObject o, String k) {
		return idList(arr(o, k));
	}

	static List<Integer> idList(JsonArray a) {
		List<Integer> out = new ArrayList<>();
		for (JsonElement e : a)
			if (e.isJsonPrimitive())
				out.add((int) Double.parseDouble(e.getAsString()));
		return out;
	}

	static JsonArray ints(Iterable<Integer> values) {
		JsonArray a = new JsonArray();
		for (int v : values)
			a.add(v);
		return a;
	}

	/** Copies every key but the listed ones (children converted elsewhere). */
	static void copyScalars(JsonObject from, JsonObject to, String... except) {
		Set<String> skip = new HashSet<>(List.of(except));
		for (Map.Entry<String, JsonElement> e : from.entrySet())
			if (!skip.contains(e.getKey()) && !e.getValue().isJsonNull())
				to.add(e.getKey(), e.getValue().deepCopy());
	}

	/** A copy without internal "_" keys and without the listed ones. */
	static JsonObject strip(JsonObject from, String... except) {
		Set<String> skip = new HashSet<>(List.of(except));
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : from.entrySet())
			if (!e.getKey().startsWith("_") && !skip.contains(e.getKey()))
				o.add(e.getKey(), e.getValue().deepCopy());
		return o;
	}

	static void fill(JsonObject o, String spec) {
		for (String part : spec.split(" ")) {
			String k = part.substring(0, part.indexOf(':'));
			if (!o.has(k))
				o.add(k, def(part));
		}
	}

	private static JsonPrimitive def(String part) {
		switch (part.charAt(part.length() - 1)) {
			case 'i': return new JsonPrimitive(0);
			case 'd': return new JsonPrimitive(0.0);
			default: return new JsonPrimitive("");
		}
	}

	/** Lower case without accents, for the street search. */
	static String plain(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}
}
