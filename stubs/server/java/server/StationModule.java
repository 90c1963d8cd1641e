// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class StationModule {
    static final String DB_VERSION = "20261218000000";
    private static final String COLUMNS = "STATIONID TEXT, STORE_ACCID TEXT, STANAME TEXT, REGION_CODE TEXT, CITY TEXT,"
            + " DISTRICT TEXT, STREET TEXT, ADDRESS TEXT, LONGITUDE REAL, LATITUDE REAL, STAOWNER TEXT, PHONE TEXT,"
            + " PHOTO TEXT, STASTATUS INTEGER, LEAGUE_TYPE INTEGER, OPEN_DATE INTEGER, SERVICE_START INTEGER,"
            + " SERVICE_END INTEGER, UPDATE_DATE INTEGER, CAR_NUM INTEGER, IDLE_CAR_NUM INTEGER, STATION_SCORE REAL,"
            + " ADD_SERVICE TEXT";

    StationModule(CabsServer s) {
        s.on("station/searchStationsByKey", 0x20201, "[]", c -> {
            String key = c.need("keywords").toLowerCase(Locale.ROOT);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : s.stations.values()) {
                String text = st.optString("staname") + " " + st.optString("address") + " " + st.optString("city")
                        + " " + st.optString("district") + " " + st.optString("street");
                if (text.toLowerCase(Locale.ROOT).contains(key)) out.add(station(s, st));
            }
            return c.page(out);
        });
        s.on("station/listAroundStations", 0x20202, "[]", c -> {
            double lng = c.dbl("longitude"), lat = c.dbl("latitude");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : s.stations.values()) out.add(station(s, st));
            out.sort((a, b) -> Double.compare(distance(lat, lng, a), distance(lat, lng, b)));
            return c.page(out);
        });
        s.on("station/searchStationsByRect", 0x20203, "[]", c -> {
            String[] r = c.need("rect").split(";");
            double[] v = new double[4];
            try {
                for (int i = 0; i < 4; i++) v[i] = Double.parseDouble(r[i]);
            } catch (RuntimeException e) {
                throw new Call.Fail(Call.MISSING, "bad parameter rect");
            }
            JSONArray out = new JSONArray();
            for (JSONObject st : s.stations.values()) {
                double lng = st.getDouble("longitude"), lat = st.getDouble("latitude");
                if (lng >= v[0] && lng <= v[2] && lat >= v[1] && lat <= v[3] && hasType(s, st, c.opt("cartype"))) {
                    out.put(station(s, st));
                }
            }
            return out;
        });
        s.on("station/checkRcstationsDBVersion", 0x20204, c -> {
            if (c.opt("clientversion").compareTo(DB_VERSION) >= 0) throw Call.fail("station database is up to date");
            return Call.obj("url", buildDb(s));
        });
        s.on("rccar/searchStationCarList", 0x20206, "[]", c -> {
            String id = c.need("stationid");
            if (!s.stations.containsKey(id)) throw Call.fail("no such station");
            JSONArray out = new JSONArray();
            for (JSONObject car : s.cars.values()) {
                if (car.getString("stationid").equals(id)) out.put(car(car));
            }
            return out;
        });
    }

    static JSONObject car(JSONObject car) throws Exception {
        return Call.copy(car, "skid");
    }

    static JSONObject station(CabsServer s, JSONObject st) throws Exception {
        int all = 0, idle = 0;
        for (JSONObject car : s.cars.values()) {
            if (car.getString("stationid").equals(st.getString("stationid"))) {
                all++;
                if (car.getInt("state") == 0) idle++;
            }
        }
        return Call.copy(st).put("car_num", all).put("idle_car_num", idle);
    }

    private static boolean hasType(CabsServer s, JSONObject st, String type) {
        if (!type.matches("-?\\d+")) return true;
        for (JSONObject car : s.cars.values()) {
            if (car.optString("stationid").equals(st.optString("stationid")) && car.optString("cartype").equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static double distance(double lat, double lng, JSONObject st) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(st.optDouble("latitude"));
        double dp = p2 - p1, dl = Math.toRadians(st.optDouble("longitude") - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String buildDb(CabsServer s) throws Exception {
        String name = "stations-" + DB_VERSION + "-" + s.nextId("") + ".sqlite";
        String[] cols = COLUMNS.replaceAll(" (TEXT|REAL|INTEGER)", "").split(",\\s*");
        String marks = String.join(",", Collections.nCopies(cols.length, "?"));
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(s.file(name), null);
        try {
            db.execSQL("CREATE TABLE tb_version (VERSIONCODE TEXT)");
            db.execSQL("INSERT INTO tb_version (VERSIONCODE) VALUES (?)", new Object[]{DB_VERSION});
            db.execSQL("CREATE TABLE tb_rcstations (" + COLUMNS + ")");
            for (JSONObject st : s.stations.values()) {
                JSONObject row = station(s, st);
                Object[] args = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) args[i] = row.opt(cols[i].toLowerCase(Locale.ROOT));
                db.execSQL("INSERT INTO tb_rcstations VALUES (" + marks + ")", args);
            }
        } finally {
            db.close();
        }
        return s.fileUrl(name);
    }
}
