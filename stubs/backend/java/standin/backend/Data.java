/*
 * Stand-in for the ride service's backend: its reference data (cities, routes, vehicle types,
 * fares, drivers, reasons, options, messages, ads), read from backend/data.json on the class path,
 * and the fares and distances computed from it.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {
	final JsonObject root;

	Data() {
		try (Reader r = new InputStreamReader(Data.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("backend/data.json not on the class path", e);
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				m.put((String) kv[i], kv[i + 1]);
			}
		}
		return m;
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	JsonArray arr(String key) {
		return root.getAsJsonArray(key);
	}

	JsonObject obj(String key) {
		return root.getAsJsonObject(key);
	}

	double num(String obj, String key) {
		return obj(obj).get(key).getAsDouble();
	}

	List<JsonObject> list(String key) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : arr(key)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	JsonObject city(Number id) {
		for (JsonObject c : list("cities")) {
			if (id != null && c.get("id").getAsString().equals(String.valueOf(id.longValue()))) {
				return c;
			}
		}
		return null;
	}

	/** The CityModel of a city: id, name and code as strings, status 0 open / 1 not open. */
	static Map<String, Object> cityModel(JsonObject c) {
		return map("id", c.get("id").getAsString(), "name", c.get("name").getAsString(), "code", c.get("code").getAsString(),
				"status", c.get("status").getAsInt());
	}

	static boolean open(JsonObject c) {
		return c.get("status").getAsInt() == 0;
	}

	JsonObject route(JsonObject from, JsonObject to) {
		for (JsonObject r : list("routes")) {
			String a = r.get("a").getAsString(), b = r.get("b").getAsString(), f = from.get("id").getAsString(), t = to.get("id").getAsString();
			if (a.equals(f) && b.equals(t) || a.equals(t) && b.equals(f)) {
				return r;
			}
		}
		return null;
	}

	List<JsonObject> ends(JsonObject from) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : list("cities")) {
			if (c != from && route(from, c) != null) {
				l.add(c);
			}
		}
		return l;
	}

	static double lat(JsonObject c) {
		return c.get("lat").getAsDouble();
	}

	static double lon(JsonObject c) {
		return c.get("lon").getAsDouble();
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Road distance between two city centres. */
	double roadKm(JsonObject a, JsonObject b) {
		return Math.round(km(lat(a), lon(a), lat(b), lon(b)) * root.get("roadFactor").getAsDouble());
	}

	int minutes(double km, double kmPerHour) {
		return (int) Math.round(km / kmPerHour * 60);
	}

	JsonObject type(int businessId) {
		for (JsonObject t : list("businessTypes")) {
			if (t.get("businessId").getAsInt() == businessId) {
				return t;
			}
		}
		return null;
	}

	/** The route's vehicle types as BusinessModels, priced by the route's distance. */
	List<Map<String, Object>> businesses(JsonObject from, JsonObject to) {
		List<Map<String, Object>> l = new ArrayList<>();
		JsonObject r = route(from, to);
		if (r != null) {
			for (JsonElement id : r.getAsJsonArray("types")) {
				l.add(business(type(id.getAsInt()), roadKm(from, to)));
			}
		}
		return l;
	}

	static Map<String, Object> business(JsonObject t, double km) {
		return map("businessId", t.get("businessId").getAsInt(), "businessName", t.get("businessName").getAsString(),
				"referencePrice", (double) Math.round(t.get("base").getAsDouble() + t.get("perKm").getAsDouble() * km),
				"maxCustomer", t.get("maxCustomer").getAsInt(), "businessType", t.get("businessType").getAsInt());
	}

	double busPrice(double km) {
		return Math.round(num("bus", "base") + num("bus", "perKm") * km);
	}

	/** Pickup fee: free within freeKm of the start city's centre, then perKm. */
	double pickupFee(JsonObject city, double lat, double lon) {
		double over = km(lat(city), lon(city), lat, lon) - num("pickup", "freeKm");
		return over <= 0 ? 0 : Math.round(over * num("pickup", "perKm"));
	}

	double cityFare(double km, double minutes) {
		return round(num("cityFare", "startFee") + Math.max(0, km - num("cityFare", "startKm")) * num("cityFare", "perKm")
				+ Math.max(0, minutes) * num("cityFare", "perMinute"));
	}
}
