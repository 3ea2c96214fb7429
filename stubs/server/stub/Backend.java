/* Stand-in for the app's back ends: the stub server's state and routes, seeded from stubs/seed.json. */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** State and routes of the stub server: everything is computed from the seed and what the requests did. */
final class Backend {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final String API = "https://api.orderapp.example";
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final List<String> STATES = List.of("pending_approval", "pending_payment", "pending_authorization",
			"pending_preparation", "pending_delivery", "closed", "rejected", "payment_failed");
	private static final Map<String, String> ALERTS = Map.of("pending_preparation", "Your order #%s is being prepared.",
			"pending_delivery", "Your order #%s is ready. Pickup code: %s", "closed", "Thanks! Your order #%s is complete.",
			"rejected", "Your order #%s was rejected: %3$s", "payment_failed", "The payment for your order #%s failed.");
	private static final Map<String, String> STRIPE_BRANDS = Map.of("visa", "Visa", "mastercard", "MasterCard",
			"amex", "American Express", "discover", "Discover", "jcb", "JCB", "diners", "Diners Club", "unknown", "Unknown");

	/** One user and what belongs to them. */
	static final class Account {
		final JsonObject user;
		JsonObject checkin;
		JsonObject cart;
		Integer points;
		final List<JsonObject> addresses = new ArrayList<>();
		final List<JsonObject> cards = new ArrayList<>();
		final Map<String, JsonObject> creditCards = new HashMap<>();
		final Set<String> cvvs = new HashSet<>();
		final List<String> devices = new ArrayList<>();

		Account(JsonObject user) {
			this.user = user;
		}
	}

	static final class Res {
		final int status;
		final byte[] body;
		final String type;

		Res(int status, byte[] body, String type) {
			this.status = status;
			this.body = body;
			this.type = type;
		}
	}

	/** An error answer, thrown from anywhere in a handler. */
	static final class Fail extends RuntimeException {
		final int status;
		final JsonElement body;

		Fail(int status, JsonElement body) {
			super(body.toString(), null, false, false);
			this.status = status;
			this.body = body;
		}
	}

	/** A request: method, path segments matched by is(), query and body (JSON or form) as one JSON object. */
	static final class Req {
		final String method;
		final String[] path;
		final JsonObject q = new JsonObject();
		final JsonObject body;
		final String[] p = new String[2];

		Req(String method, String path, String query, String body) {
			this.method = method;
			this.path = path.replaceAll("/+$", "").split("/");
			form(q, query);
			this.body = body.trim().startsWith("{") ? GSON.fromJson(body, JsonObject.class) : form(new JsonObject(), body);
		}

		boolean is(String m, String pattern) {
			String[] parts = pattern.split("/");
			if (!method.equals(m) || parts.length != path.length) {
				return false;
			}
			for (int i = 0, k = 0; i < parts.length; i++) {
				if (parts[i].equals("*")) {
					p[k++] = path[i];
				} else if (!parts[i].equals(path[i])) {
					return false;
				}
			}
			return true;
		}

		JsonObject obj(String key) {
			JsonElement e = body.get(key);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
		}

		/** A query parameter, else a field of the body. */
		String arg(String key) {
			String s = str(q, key);
			return s != null ? s : str(body, key);
		}

		/** A field of an object in the body, e.g. {"item":{"count":..}}. */
		String in(String wrapper, String key) {
			return str(obj(wrapper), key);
		}

		private static JsonObject form(JsonObject into, String text) {
			if (text != null && !text.isEmpty()) {
				for (String pair : text.split("&")) {
					String[] kv = pair.split("=", 2);
					into.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
			return into;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final JsonObject seed;
	private final JsonObject merchant;
	private final Map<String, JsonObject> venues = new LinkedHashMap<>();
	private final Map<String, JsonObject> categories = new HashMap<>();
	private final Map<String, JsonObject> items = new HashMap<>();
	private final Map<String, JsonObject> groups = new HashMap<>();
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, JsonObject> verifications = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, JsonObject> orders = new LinkedHashMap<>();
	private final Map<String, JsonObject> paymentMethods = new HashMap<>();
	private final Map<String, String> cardCodes = new HashMap<>();
	/** Card tokens (api.stripe.com) and card-entry nonces (connect.squareup.com), each good for one credit-card call. */
	private final Map<String, JsonObject> stripeTokens = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private int ids = 1000;

	Backend(File seedFile) throws IOException {
		seed = GSON.fromJson(Files.readString(seedFile.toPath()), JsonObject.class);
		merchant = seed.getAsJsonObject("merchant");
		for (JsonElement e : seed.getAsJsonArray("venues")) {
			JsonObject v = seed.getAsJsonObject("venue_defaults").deepCopy();
			e.getAsJsonObject().entrySet().forEach(f -> v.add(f.getKey(), f.getValue()));
			venues.put(str(v, "id"), v);
		}
		for (Map.Entry<String, JsonElement> menu : seed.getAsJsonObject("menus").entrySet()) {
			JsonObject m = menu.getValue().getAsJsonObject();
			m.getAsJsonObject("addon_groups").entrySet().forEach(g -> groups.put(g.getKey(), tag(g.getValue(), menu.getKey())));
			indexCategories(m.getAsJsonArray("categories"), menu.getKey());
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject s = e.getAsJsonObject();
			Account a = account(s.getAsJsonObject("user").get("phone").getAsString());
			s.getAsJsonObject("user").entrySet().forEach(f -> a.user.add(f.getKey(), f.getValue()));
			s.getAsJsonArray("addresses").forEach(x -> a.addresses.add(address(x.getAsJsonObject())));
			a.points = s.has("reward_points") ? s.get("reward_points").getAsInt() : null;
			if (s.has("credit_card")) {
				a.creditCards.put(str(merchant, "id"), s.getAsJsonObject("credit_card"));
			}
			for (JsonElement c : s.has("cards") ? s.getAsJsonArray("cards") : new JsonArray()) {
				JsonObject card = c.getAsJsonObject().deepCopy();
				cardCodes.put(str(card, "uuid"), str(card, "cvv"));
				card.remove("cvv");
				a.cards.add(card);
			}
		}
	}

	private void indexCategories(JsonArray list, String menu) {
		for (JsonElement e : list) {
			JsonObject c = tag(e, menu);
			categories.put(str(c, "id"), c);
			c.getAsJsonArray("items").forEach(i -> items.put(str(i.getAsJsonObject(), "id"), tag(i, menu)));
			if (c.has("subcategories")) {
				indexCategories(c.getAsJsonArray("subcategories"), menu);
			}
		}
	}

	private static JsonObject tag(JsonElement e, String menu) {
		e.getAsJsonObject().addProperty("menu", menu);
		return e.getAsJsonObject();
	}

	// ---- entry points ----

	synchronized Res handle(String method, String host, String path, String query, String auth, String body) {
		Req r = new Req(method, path, query, body);
		try {
			switch (host) {
				case "core.spreedly.com":
					return spreedly(r);
				case "api.stripe.com":
					return stripe(r, auth);
				case "connect.squareup.com":
					return cardNonce(r);
				case "billing.orderapp.example":
					return billing(r, signedIn(auth));
				case "api.orderapp.example":
					return api(r, auth);
				default:
					throw fail(404, "Not found");
			}
		} catch (Fail f) {
			return json(f.status, f.body);
		}
	}

	synchronized byte[] image(String path) {
		return images.computeIfAbsent(path, StubServer::png);
	}

	synchronized String lastCode(String phone) {
		return codes.get(phone(phone));
	}

	synchronized String token(String phone) {
		return newToken(account(phone(phone)));
	}

	synchronized void checkOut(String phone) {
		Account a = known(phone);
		a.checkin = null;
		a.cart = null;
	}

	synchronized JsonObject user(String phone) {
		Account a = find(phone(phone));
		return a == null ? null : a.user;
	}

	synchronized JsonObject cart(String phone) {
		return cartJson(known(phone));
	}

	synchronized List<JsonObject> orders(String phone) {
		return ordersOf(known(phone), false);
	}

	synchronized List<JsonObject> cards(String phone) {
		return known(phone).cards;
	}

	synchronized JsonObject creditCard(String phone) {
		return known(phone).creditCards.get(str(merchant, "id"));
	}

	synchronized List<JsonObject> addresses(String phone) {
		return known(phone).addresses;
	}

	synchronized List<String> devices(String phone) {
		return known(phone).devices;
	}

	synchronized Map<String, String> setOrderState(String id, String state, String reason) {
		JsonObject o = orders.get(id);
		String from = String.valueOf(str(o, "state"));
		if (o == null || !STATES.contains(state) || from.equals("closed") || from.equals("rejected") || from.equals("payment_failed")) {
			throw new IllegalStateException("order " + id + " cannot go from " + from + " to " + state);
		}
		o.addProperty("state", state);
		o.addProperty("updated_at", STAMP.format(Instant.now()));
		if (state.equals("rejected")) {
			o.addProperty("rejection_reason", reason);
		}
		Account a = accounts.get(o.get("user_id").getAsInt() - 1);
		if (state.equals("closed") && a.points != null) {
			a.points += o.get("subtotal_amount").getAsInt() / 100 * merchant.getAsJsonObject("reward_program").get("points_per_dollar").getAsInt();
		}
		String alert = String.format(ALERTS.getOrDefault(state, "Your order #%s was received."), id, str(o, "pickup_code"), reason);
		return Map.of("info", obj("order", obj("id", o.get("id"))).toString(), "alert", alert, "title", str(merchant, "name"));
	}

	// ---- api.orderapp.example ----

	private Res api(Req r, String auth) {
		if (r.is("GET", "/users/v1/configuration")) {
			return ok(obj("configuration", obj("stripe_publishable_key", seed.get("stripe_publishable_key"))));
		}
		if (r.is("POST", "/identity/phone_verifications") || r.is("POST", "/identity/phone_verifications/start")) {
			return sendCode(r);
		}
		if (r.is("POST", "/identity/phone_verifications/sign_up")) {
			return checkCode(r, null);
		}
		if (r.is("POST", "/identity/phone_verifications/verify")) {
			return checkCode(r, auth == null ? null : tokens.get(auth));
		}
		Account a = signedIn(auth);
		if (r.is("POST", "/identity/token.json")) {
			return ok(obj("token", obj("key", newToken(a))));
		}
		if (r.is("GET", "/identity/user.json")) {
			return ok(obj("user", a.user));
		}
		if (r.is("PUT", "/identity/user.json")) {
			return updateUser(a, r.obj("user"));
		}
		if (r.is("POST", "/users/v1/devices")) {
			String device = r.in("device", "token");
			if (!blank(device) && !a.devices.contains(device)) {
				a.devices.add(device);
			}
			return json(201, obj("device", obj("token", device, "platform", "android")));
		}
		if (r.is("GET", "/users/v1/venues")) {
			return venueList(a, r);
		}
		if (r.is("GET", "/users/v1/venues/*")) {
			return ok(obj("venue", venueJson(venue(r.p[0]), a, null)));
		}
		if (r.is("GET", "/users/v1/venues/*/menu/categories")) {
			JsonObject v = venue(r.p[0]);
			return ok(obj("categories", categoryList(v, seed.getAsJsonObject("menus").getAsJsonObject(str(v, "menu")).getAsJsonArray("categories"))));
		}
		if (r.is("GET", "/users/v1/venues/*/categories/*/items")) {
			return itemList(venue(r.p[0]), r.p[1]);
		}
		if (r.is("GET", "/users/v1/venues/*/addon_groups/*/addons")) {
			return addonList(venue(r.p[0]), r.p[1]);
		}
		if (r.is("POST", "/users/v1/check-ins")) {
			return checkIn(a, venue(require(r.in("check_in", "venue_id"), "venue_id")));
		}
		if (r.is("GET", "/users/v1/check-ins/current")) {
			if (a.checkin == null) {
				throw fail(404, "You are not checked in");
			}
			return ok(obj("check_in", checkinJson(a)));
		}
		if (r.is("DELETE", "/users/v1/check-ins/current")) {
			a.checkin = null;
			a.cart = null;
			return ok(obj("message", "Checked out"));
		}
		if (r.is("GET", "/users/v1/orders/current")) {
			return ok(cartJson(a));
		}
		if (r.is("POST", "/users/v1/orders/current/items")) {
			if (a.cart == null) {
				// the app tells an expired cart by a 2xx answer without an item
				return ok(obj("errors", array(List.of(obj("message", "Your cart has expired, please check in again")))));
			}
			return addItem(a, require(r.in("item", "menu_item_id"), "menu_item_id"), r.in("item", "count"));
		}
		if (r.is("POST", "/users/v1/orders/current/items/*/addons")) {
			return addAddon(a, r.p[0], require(r.in("addon", "menu_addon_id"), "menu_addon_id"));
		}
		if (r.is("DELETE", "/users/v1/orders/current/items/*")) {
			JsonObject cart = openCart(a);
			if (!cart.getAsJsonArray("items").remove(line(cart, r.p[0]))) {
				throw fail(404, "Item not found");
			}
			recalc(a);
			return ok(cartJson(a));
		}
		if (r.is("POST", "/users/v1/orders/current/promotion_code")) {
			return applyPromo(a, require(r.arg("code"), "code"));
		}
		if (r.is("POST", "/users/v1/orders/discount")) {
			return membershipDiscount(a, require(r.in("discount", "amount"), "amount"));
		}
		if (r.is("POST", "/users/v1/orders/rewards/redeem")) {
			return redeem(a);
		}
		if (r.is("DELETE", "/users/v1/orders/rewards/reset")) {
			if (a.cart != null) {
				a.cart.add("user_reward", null);
				recalc(a);
			}
			return ok(obj("reward", JsonNull.INSTANCE));
		}
		if (r.is("POST", "/users/v1/orders")) {
			JsonObject o = r.obj("order");
			return placeOrder(a, o == null ? new JsonObject() : o);
		}
		if (r.is("GET", "/users/v1/orders")) {
			return ok(obj("orders", array(ordersOf(a, "open".equals(r.arg("state"))))));
		}
		if (r.is("GET", "/users/v1/orders/*")) {
			JsonObject o = orders.get(r.p[0]);
			if (o == null || o.get("user_id").getAsInt() != a.user.get("id").getAsInt()) {
				throw fail(404, "Order not found");
			}
			return ok(obj("order", o));
		}
		if (r.is("GET", "/users/v1/addresses")) {
			return ok(obj("user_addresses", array(a.addresses)));
		}
		if (r.is("POST", "/users/v1/addresses")) {
			return addAddress(a, r.obj("user_address"));
		}
		if (r.is("DELETE", "/users/v1/addresses/*")) {
			if (!a.addresses.removeIf(x -> str(x, "id").equals(r.p[0]))) {
				throw fail(404, "Address not found");
			}
			return ok(obj("message", "Address deleted"));
		}
		if (r.is(r.method, "/users/v1/credit-card")) {
			return creditCard(a, r);
		}
		if (r.is("GET", "/users/v1/reward-programs/*") || r.is("POST", "/users/v1/reward-programs/*/enroll")) {
			if (!r.p[0].equals(str(merchant, "id"))) {
				throw fail(404, "Reward program not found");
			}
			if (r.method.equals("POST") && a.points == null) {
				a.points = 0;
			}
			return ok(rewardsJson(a));
		}
		throw fail(404, "Not found");
	}

	// ---- sign-in and users ----

	private Res sendCode(Req r) {
		String phone = phone(r.arg("phone_number") != null ? r.arg("phone_number") : r.arg("full_phone"));
		if (phone == null) {
			throw fail(422, "Please enter a valid 10-digit phone number");
		}
		String uuid = UUID.randomUUID().toString();
		String code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
		verifications.put(uuid, obj("phone", phone, "code", code, "attempts", 0));
		codes.put(phone, code);
		System.out.println("SMS to +1" + phone + ": " + code);
		return ok(obj("uuid", uuid, "message", "We sent a code to +1" + phone));
	}

	private Res checkCode(Req r, Account current) {
		JsonObject v = verifications.get(String.valueOf(r.arg("uuid")));
		if (v == null) {
			throw fail(404, "This code has expired, please ask for a new one");
		}
		String phone = str(v, "phone");
		if (r.arg("phone_number") != null && !phone.equals(phone(r.arg("phone_number")))) {
			throw fail(422, "The phone number does not match the code");
		}
		if (!str(v, "code").equals(r.arg("verification_code"))) {
			int attempts = v.get("attempts").getAsInt() + 1;
			v.addProperty("attempts", attempts);
			if (attempts >= 5) {
				verifications.remove(r.arg("uuid"));
			}
			throw fail(422, "The code you entered is not valid");
		}
		verifications.remove(r.arg("uuid"));
		if (current != null) {
			Account owner = find(phone);
			if (owner != null && owner != current) {
				throw fail(422, "This phone number belongs to another account");
			}
			current.user.addProperty("phone", phone);
			current.user.addProperty("phone_verified", true);
			return ok(obj("user", current.user));
		}
		Account a = account(phone);
		a.user.addProperty("phone_verified", true);
		return ok(obj("token", obj("key", newToken(a)), "user", a.user));
	}

	private Res updateUser(Account a, JsonObject u) {
		if (u == null) {
			throw errors(422, "user", "can't be blank");
		}
		for (String name : new String[]{"first_name", "last_name", "alternate_phone"}) {
			if (!blank(str(u, name))) {
				a.user.addProperty(name, str(u, name).trim());
			}
		}
		if (!blank(str(u, "phone"))) {
			String phone = phone(str(u, "phone"));
			if (phone == null) {
				throw errors(422, "phone", "is not a valid phone number");
			}
			Account owner = find(phone);
			if (owner != null && owner != a) {
				throw errors(422, "phone", "has already been taken");
			}
			if (!phone.equals(str(a.user, "phone"))) {
				a.user.addProperty("phone", phone);
				a.user.addProperty("phone_verified", false);
			}
		}
		if (!blank(str(u, "avatar"))) {
			byte[] jpeg;
			try {
				jpeg = Base64.getMimeDecoder().decode(str(u, "avatar"));
			} catch (IllegalArgumentException e) {
				jpeg = new byte[0];
			}
			if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
				throw errors(422, "avatar", "is not a JPEG image");
			}
			String path = "/images/avatars/" + a.user.get("id") + "-" + ++ids + ".jpg";
			images.put(path, jpeg);
			a.user.add("avatar", obj("original_url", API + path));
		}
		String bn = str(u, "bn_member_number");
		if (bn != null && !bn.isEmpty() && !bn.matches(str(seed, "membership_rule"))) {
			JsonObject shown = a.user.deepCopy();
			shown.addProperty("bn_member_is_valid", false);
			return ok(obj("user", shown));
		}
		if (bn != null) {
			a.user.addProperty("bn_member_number", bn.isEmpty() ? null : bn);
			a.user.addProperty("bn_member_is_valid", !bn.isEmpty());
		}
		return ok(obj("user", a.user));
	}

	private Account signedIn(String auth) {
		Account a = auth == null ? null : tokens.get(auth.trim());
		if (a == null) {
			throw fail(401, "Please sign in");
		}
		return a;
	}

	private String newToken(Account a) {
		String key = new java.math.BigInteger(160, random).toString(16);
		tokens.put(key, a);
		return key;
	}

	private Account find(String phone) {
		for (Account a : accounts) {
			if (a.user.get("phone").getAsString().equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private Account known(String phone) {
		Account a = find(phone(phone));
		if (a == null) {
			throw new IllegalArgumentException("no user with phone " + phone);
		}
		return a;
	}

	/** The account with this phone, made if none has it yet. */
	private Account account(String phone) {
		Account a = find(phone);
		if (a == null) {
			a = new Account(obj("id", accounts.size() + 1, "first_name", null, "last_name", null, "email", null,
					"phone", phone, "phone_verified", true, "alternate_phone", null, "bn_member_number", null,
					"bn_member_is_valid", false, "avatar", obj("original_url", "/avatars/original/missing.png"),
					"authentication_profiles", new JsonArray(), "registration_method", "phone"));
			accounts.add(a);
		}
		return a;
	}

	/** Ten digits, a leading country code 1 dropped; null when the text is no such number. */
	static String phone(String text) {
		String d = text == null ? "" : text.replaceAll("\\D", "");
		d = d.length() == 11 && d.startsWith("1") ? d.substring(1) : d;
		return d.length() == 10 ? d : null;
	}

	// ---- venues and menus ----

	private JsonObject venue(String id) {
		JsonObject v = venues.get(id);
		if (v == null) {
			throw fail(404, "Venue not found");
		}
		return v;
	}

	private Res venueList(Account a, Req r) {
		String merchantId = r.arg("merchant_id");
		String search = r.arg("search");
		double[] at = null;
		try {
			at = new double[]{Double.parseDouble(r.arg("latitude")), Double.parseDouble(r.arg("longitude"))};
		} catch (RuntimeException ignored) {
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject v : venues.values()) {
			if ((blank(merchantId) || merchantId.equals("-1") || merchantId.equals(str(v, "merchant_id")))
					&& (blank(search) || (str(v, "name") + " " + str(v, "address")).toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US)))) {
				found.add(venueJson(v, a, at));
			}
		}
		if (at != null) {
			found.sort((x, y) -> Double.compare(x.get("distance_km").getAsDouble(), y.get("distance_km").getAsDouble()));
		}
		int perPage = Math.max(1, integer(r.arg("per_page"), 15));
		int page = Math.max(1, integer(r.arg("page"), 1));
		int pages = Math.max(1, (found.size() + perPage - 1) / perPage);
		List<JsonObject> slice = found.subList(Math.min(found.size(), (page - 1) * perPage), Math.min(found.size(), page * perPage));
		return ok(obj("venues", array(slice), "pagination", obj("current_page", page, "next_page", page < pages ? page + 1 : null,
				"total_pages", pages, "total_count", found.size(), "per_page", perPage)));
	}

	/** The venue as served: seed fields plus what is computed for now, the user and where they are. */
	private JsonObject venueJson(JsonObject v, Account a, double[] at) {
		JsonObject o = v.deepCopy();
		String id = str(v, "id");
		JsonArray hours = v.getAsJsonArray("hours");
		o.add("today_opening_times", obj("day", LocalDate.now().getDayOfWeek().name().toLowerCase(Locale.US),
				"times", array(List.of(obj("start_time", hours.get(0), "end_time", hours.get(1))))));
		o.addProperty("is_open", isOpen(v));
		o.addProperty("joined_tree", tree(v));
		o.add("urls", obj("menu", API + "/users/v1/venues/" + id + "/menu", "self", API + "/users/v1/venues/" + id));
		o.add("cover_photo", obj("original_url", API + "/images/venues/" + id + "-cover.png"));
		o.add("list_view_photo", obj("original_url", API + "/images/venues/" + id + ".png"));
		if (at != null) {
			double km = km(at[0], at[1], v);
			o.addProperty("distance_km", Math.round(km * 100) / 100.0);
			o.addProperty("distance", Math.round(km / 1.609344 * 100) / 100.0);
		} else {
			o.add("distance_km", null);
			o.add("distance", null);
		}
		JsonArray deliverable = new JsonArray();
		if (a != null && modes(v).contains("delivery")) {
			for (JsonObject x : a.addresses) {
				if (inRange(v, x)) {
					JsonObject d = x.deepCopy();
					d.addProperty("delivery_fee", String.valueOf(v.get("delivery_fee").getAsInt()));
					deliverable.add(d);
				}
			}
		}
		o.add("available_delivery_addresses", deliverable);
		return o;
	}

	private static String tree(JsonObject v) {
		return str(v, "merchant_id") + "-" + str(v, "id");
	}

	private static boolean isOpen(JsonObject v) {
		LocalTime now = LocalTime.now();
		JsonArray hours = v.getAsJsonArray("hours");
		return !v.get("closed").getAsBoolean() && !now.isBefore(LocalTime.parse(hours.get(0).getAsString()))
				&& !now.isAfter(LocalTime.parse(hours.get(1).getAsString()));
	}

	private static List<String> modes(JsonObject v) {
		List<String> modes = new ArrayList<>();
		v.getAsJsonArray("fulfillment_modes").forEach(m -> modes.add(m.getAsString()));
		return modes;
	}

	private static double km(double lat, double lng, JsonObject v) {
		double la1 = Math.toRadians(lat);
		double la2 = Math.toRadians(v.get("latitude").getAsDouble());
		double dLat = la2 - la1;
		double dLng = Math.toRadians(v.get("longitude").getAsDouble() - lng);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	private static boolean inRange(JsonObject v, JsonObject address) {
		return km(address.get("latitude").getAsDouble(), address.get("longitude").getAsDouble(), v) <= v.get("delivery_radius_km").getAsDouble();
	}

	private JsonArray categoryList(JsonObject v, JsonArray list) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			JsonObject c = e.getAsJsonObject();
			String id = str(c, "id");
			out.add(obj("id", id, "name", c.get("name"),
					"list_view_photo", obj("original_url", API + "/images/categories/" + id + ".png"),
					"urls", obj("items", API + "/users/v1/venues/" + str(v, "id") + "/categories/" + id + "/items"),
					"subcategories", categoryList(v, c.has("subcategories") ? c.getAsJsonArray("subcategories") : new JsonArray())));
		}
		return out;
	}

	private Res itemList(JsonObject v, String categoryId) {
		JsonObject c = categories.get(categoryId);
		if (c == null || !str(c, "menu").equals(str(v, "menu"))) {
			throw fail(404, "Category not found");
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("items")) {
			JsonObject i = e.getAsJsonObject();
			String id = str(i, "id");
			String photo = i.has("photo") && !i.get("photo").getAsBoolean() ? "/list_view_photos/original/missing.png"
					: API + "/images/items/" + id + ".png";
			JsonArray addonGroups = new JsonArray();
			for (JsonElement g : i.getAsJsonArray("addon_groups")) {
				JsonObject group = groups.get(g.getAsString());
				addonGroups.add(obj("id", g, "display_name", group.get("display_name"), "min_selections", group.get("min_selections"),
						"max_selections", group.get("max_selections"), "exclusivity", group.get("exclusivity"),
						"urls", obj("addons", API + "/users/v1/venues/" + str(v, "id") + "/addon_groups/" + g.getAsString() + "/addons")));
			}
			out.add(obj("id", id, "name", i.get("name"), "description", i.get("description"), "price", price(v, i),
					"standard_price", i.get("price"), "happy_hour_price", i.has("happy_hour_price") ? i.get("happy_hour_price") : i.get("price"),
					"out_of_stock", flag(i, "out_of_stock"), "calories", i.get("calories"), "featured", flag(i, "featured"),
					"list_view_photo", obj("original_url", photo), "images", photo.startsWith("/") ? new JsonObject() : obj("cover", photo),
					"addon_groups", addonGroups));
		}
		return ok(obj("items", out));
	}

	private Res addonList(JsonObject v, String groupId) {
		JsonObject g = groups.get(groupId);
		if (g == null || !str(g, "menu").equals(str(v, "menu"))) {
			throw fail(404, "Add-on group not found");
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : g.getAsJsonArray("addons")) {
			JsonObject x = e.getAsJsonObject();
			out.add(obj("id", x.get("id"), "name", x.get("name"), "price", x.get("price"), "out_of_stock", flag(x, "out_of_stock"),
					"calories", x.get("calories"), "urls", obj("self", API + "/users/v1/venues/" + str(v, "id") + "/addon_groups/" + groupId + "/addons/" + str(x, "id"))));
		}
		return ok(obj("addons", out));
	}

	/** The item's price at the venue: its happy-hour price while the venue has happy hour. */
	private static int price(JsonObject v, JsonObject item) {
		return (v.get("happy_hour").getAsBoolean() && item.has("happy_hour_price") ? item.get("happy_hour_price") : item.get("price")).getAsInt();
	}

	// ---- check-ins and the cart ----

	private Res checkIn(Account a, JsonObject v) {
		if (!isOpen(v)) {
			throw fail(422, str(v, "name") + " is closed");
		}
		if (a.checkin == null || !str(a.checkin, "venue_id").equals(str(v, "id"))) {
			String id = String.valueOf(++ids);
			a.checkin = obj("id", id, "venue_id", str(v, "id"), "created_at", STAMP.format(Instant.now()));
			a.cart = obj("id", id, "venue_id", str(v, "id"), "items", new JsonArray(), "promotion_code", null,
					"user_reward", null, "membership_percent", 0);
			recalc(a);
		}
		return json(201, obj("check_in", checkinJson(a)));
	}

	private JsonObject checkinJson(Account a) {
		JsonObject c = a.checkin.deepCopy();
		c.add("venue", venueJson(venues.get(str(c, "venue_id")), a, null));
		return c;
	}

	private JsonObject openCart(Account a) {
		if (a.cart == null) {
			throw fail(422, "Your cart has expired, please check in again");
		}
		return a.cart;
	}

	private JsonObject cartJson(Account a) {
		return a == null || a.cart == null ? obj("items", new JsonArray(), "subtotal_amount", 0, "tax_amount", 0,
				"discount_amount", 0, "total_amount", 0) : a.cart;
	}

	private static JsonObject line(JsonObject cart, String id) {
		for (JsonElement e : cart.getAsJsonArray("items")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw fail(404, "Item not found");
	}

	private Res addItem(Account a, String itemId, String countText) {
		JsonObject cart = openCart(a);
		JsonObject v = venues.get(str(cart, "venue_id"));
		JsonObject item = items.get(itemId);
		if (item == null || !str(item, "menu").equals(str(v, "menu"))) {
			throw fail(404, "This item is not on the menu of " + str(v, "name"));
		}
		if (flag(item, "out_of_stock")) {
			throw fail(422, str(item, "name") + " is out of stock");
		}
		int count = integer(countText, 1);
		if (count < 1 || count > 99) {
			throw errors(422, "count", "must be between 1 and 99");
		}
		JsonObject line = obj("id", String.valueOf(++ids), "menu_item", obj("id", itemId, "name", item.get("name"),
				"description", item.get("description"), "price", price(v, item)), "count", count, "addons", new JsonArray());
		cart.getAsJsonArray("items").add(line);
		recalc(a);
		return json(201, obj("item", line));
	}

	private Res addAddon(Account a, String lineId, String addonId) {
		JsonObject line = line(openCart(a), lineId);
		JsonObject item = items.get(str(line.getAsJsonObject("menu_item"), "id"));
		for (JsonElement g : item.getAsJsonArray("addon_groups")) {
			JsonObject group = groups.get(g.getAsString());
			JsonObject addon = addonOf(group, addonId);
			if (addon == null) {
				continue;
			}
			if (flag(addon, "out_of_stock")) {
				throw fail(422, str(addon, "name") + " is out of stock");
			}
			for (JsonElement x : line.getAsJsonArray("addons")) {
				if (str(x.getAsJsonObject().getAsJsonObject("menu_addon"), "id").equals(addonId)) {
					throw fail(422, str(addon, "name") + " is already on this item");
				}
			}
			int max = group.get("max_selections").getAsInt();
			if (max > 0 && chosen(line, group) >= max) {
				throw fail(422, "You can choose at most " + max + " " + str(group, "display_name"));
			}
			line.getAsJsonArray("addons").add(obj("id", String.valueOf(++ids),
					"menu_addon", obj("id", addonId, "name", addon.get("name"), "price", addon.get("price"))));
			recalc(a);
			return json(201, obj("item", line));
		}
		throw fail(422, "This add-on is not an option of " + str(item, "name"));
	}

	private static JsonObject addonOf(JsonObject group, String id) {
		for (JsonElement e : group.getAsJsonArray("addons")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** How many of the line's add-ons belong to the group. */
	private static int chosen(JsonObject line, JsonObject group) {
		int n = 0;
		for (JsonElement x : line.getAsJsonArray("addons")) {
			n += addonOf(group, str(x.getAsJsonObject().getAsJsonObject("menu_addon"), "id")) != null ? 1 : 0;
		}
		return n;
	}

	private Res applyPromo(Account a, String code) {
		JsonObject cart = openCart(a);
		for (JsonElement e : seed.getAsJsonArray("promotions")) {
			JsonObject p = e.getAsJsonObject();
			if (str(p, "code").equalsIgnoreCase(code.trim())) {
				cart.add("promotion_code", obj("code", p.get("code"), "description", p.get("description"), "current_discount_amount", 0));
				recalc(a);
				return ok(cart);
			}
		}
		throw errors(422, "code", "is not a valid promotion code");
	}

	private Res membershipDiscount(Account a, String amount) {
		JsonObject cart = openCart(a);
		if (!a.user.get("bn_member_is_valid").getAsBoolean()) {
			throw fail(422, "No valid membership on file");
		}
		int percent = seed.get("membership_percent").getAsInt();
		double expected = cart.get("subtotal_amount").getAsInt() * percent / 100.0;
		double sent;
		try {
			sent = Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			sent = -1;
		}
		if (cart.getAsJsonArray("items").size() == 0 || Math.abs(sent - expected) > 1) {
			throw fail(422, "The discount does not match your order");
		}
		cart.addProperty("membership_percent", percent);
		recalc(a);
		return ok(cart);
	}

	private Res redeem(Account a) {
		JsonObject cart = openCart(a);
		JsonObject reward = merchant.getAsJsonObject("reward_program").getAsJsonArray("rewards").get(0).getAsJsonObject();
		int required = reward.get("points_required").getAsInt();
		if (a.points == null || a.points < required) {
			throw fail(422, "You need " + required + " points for a reward");
		}
		if (cart.getAsJsonArray("items").size() == 0 || !cart.get("user_reward").isJsonNull()) {
			throw fail(422, "A reward cannot be applied to this order");
		}
		cart.add("user_reward", reward.deepCopy());
		recalc(a);
		return ok(obj("reward", reward));
	}

	/** Line and cart amounts in cents: prices, tax, then the discounts spread over the lines. */
	private void recalc(Account a) {
		JsonObject cart = a.cart;
		JsonObject v = venues.get(str(cart, "venue_id"));
		JsonArray lines = cart.getAsJsonArray("items");
		int subtotal = 0;
		int tax = 0;
		for (JsonElement e : lines) {
			JsonObject line = e.getAsJsonObject();
			int unit = price(v, items.get(str(line.getAsJsonObject("menu_item"), "id")));
			for (JsonElement x : line.getAsJsonArray("addons")) {
				unit += x.getAsJsonObject().getAsJsonObject("menu_addon").get("price").getAsInt();
			}
			int s = unit * line.get("count").getAsInt();
			int t = (int) Math.round(s * v.get("tax_rate").getAsDouble() / 100);
			line.addProperty("unit_price", unit);
			line.addProperty("subtotal_amount", s);
			line.addProperty("tax_amount", t);
			subtotal += s;
			tax += t;
		}
		int discount = 0;
		if (!cart.get("promotion_code").isJsonNull()) {
			JsonObject promo = cart.getAsJsonObject("promotion_code");
			for (JsonElement e : seed.getAsJsonArray("promotions")) {
				JsonObject p = e.getAsJsonObject();
				if (str(p, "code").equals(str(promo, "code"))) {
					int d = p.has("percent") ? (int) Math.round(subtotal * p.get("percent").getAsDouble() / 100) : p.get("amount").getAsInt();
					promo.addProperty("current_discount_amount", Math.min(d, subtotal));
					discount += Math.min(d, subtotal);
				}
			}
		}
		discount += (int) Math.round(subtotal * cart.get("membership_percent").getAsDouble() / 100);
		if (!cart.get("user_reward").isJsonNull()) {
			discount += cart.getAsJsonObject("user_reward").get("amount").getAsInt();
		}
		discount = Math.min(discount, subtotal);
		int left = discount;
		for (int i = 0; i < lines.size(); i++) {
			JsonObject line = lines.get(i).getAsJsonObject();
			int share = i == lines.size() - 1 ? left : (int) ((long) discount * line.get("subtotal_amount").getAsInt() / subtotal);
			line.addProperty("discount_amount", share);
			left -= share;
		}
		cart.addProperty("subtotal_amount", subtotal);
		cart.addProperty("tax_amount", tax);
		cart.addProperty("discount_amount", discount);
		cart.addProperty("total_amount", subtotal + tax - discount);
	}

	// ---- orders ----

	private Res placeOrder(Account a, JsonObject o) {
		JsonObject cart = a.cart;
		if (cart == null || cart.getAsJsonArray("items").size() == 0) {
			throw errors(422, "order", "Your cart is empty");
		}
		JsonObject v = venues.get(str(cart, "venue_id"));
		if (!isOpen(v)) {
			throw errors(422, "venue", str(v, "name") + " is closed");
		}
		String mode = str(o, "fulfillment_mode");
		if (!modes(v).contains(mode)) {
			throw errors(422, "fulfillment_mode", "is not offered at " + str(v, "name"));
		}
		int fee = 0;
		JsonElement address = JsonNull.INSTANCE;
		if (mode.equals("delivery")) {
			JsonObject x = null;
			for (JsonObject d : a.addresses) {
				x = str(d, "id").equals(str(o, "delivery_address_id")) ? d : x;
			}
			if (x == null || !inRange(v, x)) {
				throw errors(422, "delivery_address_id", "is not an address " + str(v, "name") + " delivers to");
			}
			address = x;
			fee = v.get("delivery_fee").getAsInt();
		}
		if (mode.equals("curbside") && blank(str(o, "curbside_instructions"))) {
			throw errors(422, "curbside_instructions", "Please describe your vehicle");
		}
		JsonObject details = o.has("fulfillment_details") && o.get("fulfillment_details").isJsonObject() ? o.getAsJsonObject("fulfillment_details") : new JsonObject();
		if (mode.equals("dine_in") && (!details.has("dine_in") || blank(str(details.getAsJsonObject("dine_in"), "table")))) {
			throw errors(422, "table", "Please enter your table number");
		}
		int tip = o.has("tip") && !o.get("tip").isJsonNull() ? o.get("tip").getAsInt() : 0;
		if (tip < 0 || tip > 0 && !v.get("tipping_enabled").getAsBoolean()) {
			throw errors(422, "tip", "is not accepted");
		}
		String card = String.valueOf(str(o, "stripe_token"));
		JsonObject payment = null;
		if (v.get("use_payment_service").getAsBoolean()) {
			for (JsonObject c : a.cards) {
				payment = str(c, "uuid").equals(card) ? c : payment;
			}
			if (payment != null && !a.cvvs.contains(card + "|" + tree(v))) {
				throw errors(422, "stripe_token", "The card's security code is needed");
			}
		} else {
			JsonObject c = a.creditCards.get(str(v, "merchant_id"));
			payment = c != null && str(c, "token").equals(card) ? c : null;
		}
		if (payment == null) {
			throw errors(422, "stripe_token", "Please add a payment method");
		}
		for (JsonElement e : cart.getAsJsonArray("items")) {
			JsonObject line = e.getAsJsonObject();
			JsonObject item = items.get(str(line.getAsJsonObject("menu_item"), "id"));
			for (JsonElement g : item.getAsJsonArray("addon_groups")) {
				JsonObject group = groups.get(g.getAsString());
				if (chosen(line, group) < group.get("min_selections").getAsInt()) {
					throw errors(422, "items", str(item, "name") + " needs " + group.get("min_selections") + " " + str(group, "display_name"));
				}
			}
		}
		if (!cart.get("user_reward").isJsonNull()) {
			a.points -= cart.getAsJsonObject("user_reward").get("points_required").getAsInt();
		}
		String id = String.valueOf(++ids);
		String now = STAMP.format(Instant.now());
		int total = cart.get("total_amount").getAsInt() + fee + tip;
		JsonObject order = obj("id", Integer.parseInt(id), "user_id", a.user.get("id"), "state", "pending_approval",
				"pickup_code", String.format(Locale.US, "%04d", random.nextInt(10000)), "rejection_reason", null,
				"created_at", now, "updated_at", now, "venue", venueJson(v, a, null), "items", cart.get("items").deepCopy(),
				"fulfillment_mode", mode, "fulfillment_details", details, "delivery_address", address,
				"curbside_instructions", mode.equals("curbside") ? o.get("curbside_instructions") : null,
				"promotion_code", cart.get("promotion_code"), "user_reward", cart.get("user_reward"),
				"subtotal_amount", cart.get("subtotal_amount"), "tax_amount", cart.get("tax_amount"),
				"discount_amount", cart.get("discount_amount"), "delivery_fee", fee, "tip_amount", tip,
				"total", total, "total_amount", total, "payment", obj("last_four", payment.has("last4") ? payment.get("last4") : payment.get("last_four"),
						"card_type", payment.has("type") ? payment.get("type") : payment.get("card_type")));
		orders.put(id, order);
		cart.add("items", new JsonArray());
		cart.add("promotion_code", null);
		cart.add("user_reward", null);
		cart.addProperty("membership_percent", 0);
		recalc(a);
		return json(201, obj("order", order));
	}

	/** The user's orders, newest first; open ones are those still pending. */
	private List<JsonObject> ordersOf(Account a, boolean open) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : orders.values()) {
			if (o.get("user_id").getAsInt() == a.user.get("id").getAsInt() && (!open || str(o, "state").startsWith("pending_"))) {
				out.add(0, o);
			}
		}
		return out;
	}

	// ---- addresses, cards, rewards ----

	private Res addAddress(Account a, JsonObject x) {
		if (x == null || blank(str(x, "address_line1")) || !x.has("latitude") || !x.has("longitude")) {
			throw errors(422, "user_address", "needs a street and a location");
		}
		String venueId = str(x, "check_deliveryfor_venue_id");
		if (venueId != null) {
			JsonObject v = venue(venueId);
			if (!modes(v).contains("delivery") || !inRange(v, x)) {
				throw errors(422, "user_address", "is outside the delivery area of " + str(v, "name"));
			}
		}
		JsonObject saved = address(x);
		a.addresses.add(saved);
		return json(201, obj("user_address", saved));
	}

	private JsonObject address(JsonObject x) {
		JsonObject saved = obj("id", String.valueOf(++ids), "display_name", blank(str(x, "display_name")) ? "Home" : str(x, "display_name"));
		for (String k : new String[]{"address_line1", "address_line2", "address_city", "address_state", "address_zip",
				"address_country", "latitude", "longitude", "business_name", "delivery_instructions"}) {
			saved.add(k, x.has(k) ? x.get(k) : new JsonPrimitive(""));
		}
		return saved;
	}

	/** The card token a user keeps per merchant on the api host. */
	private Res creditCard(Account a, Req r) {
		String merchantId = r.arg("merchant_id");
		if (!str(merchant, "id").equals(merchantId)) {
			throw fail(404, "Unknown merchant " + merchantId);
		}
		JsonObject card = a.creditCards.get(merchantId);
		if (r.method.equals("POST")) {
			String token = String.valueOf(r.arg("token"));
			JsonObject t = stripeTokens.get(token);
			if (t != null && t.get("used").getAsBoolean()) {
				throw errors(422, "token", "has already been used");
			}
			if (t == null) {
				throw errors(422, "token", "is not a valid card token");
			}
			JsonObject c = obj("last4", t.getAsJsonObject("card").get("last4"), "type", t.get("brand_key"), "name", t.getAsJsonObject("card").get("name"));
			t.addProperty("used", true);
			c.addProperty("id", String.valueOf(++ids));
			c.addProperty("token", token);
			a.creditCards.put(merchantId, c);
			return json(201, obj("stripe_credit_card", c));
		}
		if (card == null) {
			throw fail(404, "No card on file");
		}
		if (r.method.equals("DELETE")) {
			a.creditCards.remove(merchantId);
			return ok(obj("stripe_credit_card", null));
		}
		return ok(obj("stripe_credit_card", card));
	}

	private JsonObject rewardsJson(Account a) {
		JsonObject program = merchant.getAsJsonObject("reward_program");
		return obj("reward_program", obj("enrolled", a.points != null, "current_points", a.points == null ? 0 : a.points,
				"merchant_reward_program", obj("point_name_singular", program.get("point_name_singular"),
						"point_name_plural", program.get("point_name_plural"), "rewards", program.get("rewards"))));
	}

	// ---- billing.orderapp.example (the payment service) ----

	private Res billing(Req r, Account a) {
		if (r.is("GET", "/v1/config")) {
			return ok(obj("status", "success", "code", 200, "data", obj("spreedly_environment_key", seed.get("spreedly_environment_key"))));
		}
		if (r.is("GET", "/v1/cards")) {
			return ok(obj("status", "success", "code", 200, "data", obj("cards", array(a.cards))));
		}
		if (r.is("POST", "/v1/cards")) {
			JsonObject c = r.obj("card");
			JsonObject pm = c == null ? null : paymentMethods.remove(String.valueOf(str(c, "token")));
			if (pm == null) {
				throw billingError(422, "The payment method token is not valid");
			}
			JsonObject card = obj("uuid", UUID.randomUUID().toString(), "token", c.get("token"),
					"display_name", blank(str(c, "display_name")) ? str(pm, "full_name") : str(c, "display_name"),
					"last_four", pm.get("last_four_digits"), "card_type", pm.get("card_type"));
			a.cards.add(card);
			cardCodes.put(str(card, "uuid"), str(pm, "verification_value"));
			return json(201, obj("status", "success", "code", 201, "data", obj("card", card)));
		}
		JsonObject card = null;
		if (r.is("DELETE", "/v1/cards/*") || r.is("GET", "/v1/cards/*/cvv") || r.is("PUT", "/v1/cards/*/cvv")) {
			for (JsonObject c : a.cards) {
				card = str(c, "uuid").equals(r.p[0]) ? c : card;
			}
			if (card == null) {
				throw billingError(r.method.equals("DELETE") ? 404 : 422, "Card not found");
			}
		}
		String cvvKey = r.p[0] + "|" + r.arg("tree");
		if (r.is("DELETE", "/v1/cards/*")) {
			a.cards.remove(card);
			return ok(obj("status", "success", "code", 200, "data", obj("cards", array(a.cards))));
		}
		if (r.is("GET", "/v1/cards/*/cvv")) {
			if (!a.cvvs.contains(cvvKey)) {
				throw billingError(404, "The card's security code is needed");
			}
			return ok(obj("status", "success", "code", 200));
		}
		if (r.is("PUT", "/v1/cards/*/cvv")) {
			JsonObject c = r.obj("card");
			String cvv = c == null ? null : str(c, "cvv");
			String known = cardCodes.get(r.p[0]);
			if (cvv == null || !cvv.matches("\\d{3,4}") || !blank(known) && !known.equals(cvv)) {
				throw billingError(422, "The security code is not valid");
			}
			a.cvvs.add(cvvKey);
			return ok(obj("status", "success", "code", 200));
		}
		throw billingError(404, "Not found");
	}

	private static Fail billingError(int status, String message) {
		return new Fail(status, obj("status", "error", "code", status, "message", message));
	}

	// ---- core.spreedly.com (tokenizing) ----

	private Res spreedly(Req r) {
		if (!r.is("POST", "/v1/payment_methods.json")) {
			throw fail(404, "Not found");
		}
		if (!String.valueOf(r.arg("environment_key")).equals(str(seed, "spreedly_environment_key"))) {
			throw new Fail(401, obj("errors", array(List.of(obj("key", "errors.environment_key_parameter_invalid",
					"message", "You must specify a valid environment_key parameter.")))));
		}
		JsonObject pm = r.obj("payment_method");
		JsonObject cc = pm == null || !pm.has("credit_card") ? new JsonObject() : pm.getAsJsonObject("credit_card");
		String number = String.valueOf(str(cc, "number")).replaceAll("[ -]", "");
		String error = !luhn(number) ? "Number is invalid" : !expiryOk(str(cc, "month"), str(cc, "year")) ? "Expiration date is invalid"
				: blank(str(cc, "first_name")) || blank(str(cc, "last_name")) ? "Name can't be blank" : null;
		String token = UUID.randomUUID().toString().replace("-", "");
		// card_type uses this server's own brand keys such as mastercard, amex and diners, unlike
		// Spreedly, which names them master, american_express and diners_club.
		JsonObject method = obj("token", token, "payment_method_type", "credit_card", "card_type", brand(number),
				"last_four_digits", number.length() > 4 ? number.substring(number.length() - 4) : number,
				"first_name", cc.get("first_name"), "last_name", cc.get("last_name"),
				"full_name", (str(cc, "first_name") + " " + str(cc, "last_name")).trim(), "month", cc.get("month"), "year", cc.get("year"),
				"email", pm == null ? null : pm.get("email"), "verification_value", cc.get("verification_value"));
		if (error == null) {
			paymentMethods.put(token, method);
		}
		JsonObject shown = method.deepCopy();
		shown.remove("verification_value");
		return json(error == null ? 201 : 422, obj("transaction", obj("token", UUID.randomUUID().toString().replace("-", ""),
				"transaction_type", "AddPaymentMethod", "succeeded", error == null, "message", error == null ? "Succeeded!" : error,
				"payment_method", shown)));
	}

	// ---- connect.squareup.com (the card-entry SDK's nonces) ----

	private Res cardNonce(Req r) {
		if (!r.is("POST", "/v2/card-nonce")) {
			throw fail(404, "Not found");
		}
		String number = String.valueOf(r.arg("number")).replaceAll("[ -]", "");
		String error = !luhn(number) ? "Card number is invalid" : !expiryOk(r.arg("exp_month"), r.arg("exp_year")) ? "Expiration date is invalid"
				: !String.valueOf(r.arg("cvv")).matches("\\d{3,4}") ? "CVV is invalid" : null;
		if (error != null) {
			// Errors carry only a category and a detail, while Square's v2 errors also give a code
			// for each error.
			return json(400, obj("errors", array(List.of(obj("category", "INVALID_REQUEST_ERROR", "detail", error)))));
		}
		String nonce = "cnon:" + UUID.randomUUID().toString().replace("-", "");
		JsonObject card = obj("brand", brand(number), "last_4", number.substring(number.length() - 4), "cardholder_name", r.arg("cardholder_name"));
		stripeTokens.put(nonce, obj("used", false, "brand_key", brand(number), "card", obj("last4", card.get("last_4"), "name", card.get("cardholder_name"))));
		return ok(obj("card_nonce", nonce, "card", card));
	}

	// ---- api.stripe.com (card tokens) ----

	private Res stripe(Req r, String auth) {
		if (!r.is("POST", "/v1/tokens")) {
			throw new Fail(404, stripeError("invalid_request_error", null, "Unrecognized request URL"));
		}
		if (!("Bearer " + str(seed, "stripe_publishable_key")).equals(auth)) {
			throw new Fail(401, stripeError("invalid_request_error", null, "Invalid API Key provided"));
		}
		String number = String.valueOf(r.arg("card[number]")).replaceAll("[ -]", "");
		if (!luhn(number)) {
			throw new Fail(402, stripeError("card_error", "incorrect_number", "Your card number is incorrect."));
		}
		if (!expiryOk(r.arg("card[exp_month]"), r.arg("card[exp_year]"))) {
			// A month outside 1 to 12 also gets invalid_expiry_year here, while Stripe reports
			// that case as invalid_expiry_month.
			throw new Fail(402, stripeError("card_error", "invalid_expiry_year", "Your card's expiration date is invalid."));
		}
		if (r.arg("card[cvc]") != null && !r.arg("card[cvc]").matches("\\d{3,4}")) {
			throw new Fail(402, stripeError("card_error", "invalid_cvc", "Your card's security code is invalid."));
		}
		String id = "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		// client_ip is always null, funding always credit, country always US and cvc_check always
		// unchecked even when no CVC was sent, where Stripe fills these in from the request and
		// the card.
		JsonObject token = obj("id", id, "object", "token", "type", "card", "client_ip", null,
				"created", Instant.now().getEpochSecond(), "livemode", false, "used", false,
				"card", obj("id", "card_" + id.substring(4), "object", "card", "brand", STRIPE_BRANDS.get(brand(number)),
						"last4", number.substring(number.length() - 4), "exp_month", integer(r.arg("card[exp_month]"), 0),
						"exp_year", year(r.arg("card[exp_year]")), "funding", "credit", "country", "US", "name", r.arg("card[name]"),
						"address_zip", r.arg("card[address_zip]"), "cvc_check", "unchecked"));
		JsonObject kept = token.deepCopy();
		kept.addProperty("brand_key", brand(number));
		stripeTokens.put(id, kept);
		return ok(token);
	}

	private static JsonObject stripeError(String type, String code, String message) {
		return obj("error", obj("type", type, "code", code, "message", message));
	}

	static boolean luhn(String number) {
		if (!number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
		}
		return sum % 10 == 0;
	}

	static String brand(String n) {
		return n.startsWith("4") ? "visa" : n.matches("(5[1-5]|2[2-7]).*") ? "mastercard" : n.matches("3[47].*") ? "amex"
				: n.matches("(6011|65|64[4-9]).*") ? "discover" : n.startsWith("35") ? "jcb" : n.matches("(30[0-5]|36|38).*") ? "diners" : "unknown";
	}

	private static boolean expiryOk(String month, String year) {
		int m = integer(month, 0);
		return m >= 1 && m <= 12 && !YearMonth.of(year(year), m).isBefore(YearMonth.now());
	}

	private static int year(String text) {
		int y = integer(text, 0);
		return y < 100 ? 2000 + y : y;
	}

	// ---- JSON helpers ----

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static boolean flag(JsonObject o, String key) {
		return o.has(key) && o.get(key).getAsBoolean();
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int integer(String s, int otherwise) {
		try {
			return (int) Double.parseDouble(s);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String require(String value, String name) {
		if (blank(value)) {
			throw errors(422, name, "can't be blank");
		}
		return value;
	}

	/** A JSON object from key, value pairs; values are JSON elements, strings, numbers, booleans or null. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
					: new JsonPrimitive(v.toString()));
		}
		return o;
	}

	static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	static Fail fail(int status, String message) {
		return new Fail(status, obj("message", message));
	}

	static Fail errors(int status, String field, String message) {
		JsonArray messages = new JsonArray();
		messages.add(message);
		return new Fail(status, obj("errors", obj(field, messages)));
	}

	static Res ok(JsonElement body) {
		return json(200, body);
	}

	static Res json(int status, JsonElement body) {
		return new Res(status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}
}
