/**
 * Not part of the app: the state of the replacement of the app's server (written from the app's
 * callers, since the real server can't be had). Everything lives in memory and starts from the
 * seed file stubs/data/seed.json (/seed.json on the class path); each Store is a fresh copy.
 */
package com.norsator.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsator.stubs.Places;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

final class Store {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /** What the store finds by id. */
    static class Item {
        int id;
    }

    static final class User extends Item {
        String mobile;
        String name = "";
        String sex = "";        // "M" / "F" as the app sends it, "" unknown
        String head = "";       // file name in files, "" none
        String certif = "N";    // Y 已认证, W 等待审核, N 未认证
        String idName = "";
        String idPic = "";
        String facePic = "";
        String drivPic = "";
        long created;
    }

    /** One login: the user and the role ("0" 货主, "1" 车主) it was made under. */
    static final class Session {
        User user;
        String userType;
    }

    /** A place as the app sends it: "province,city,district,street,number", with its point. */
    static final class Addr {
        String province = "", city = "", district = "", street = "", number = "";
        double lat = Double.NaN, lng = Double.NaN;

        static Addr parse(String joined) {
            Addr a = new Addr();
            if (joined == null) {
                return a;
            }
            String[] p = joined.split(",", -1);
            a.province = part(p, 0);
            a.city = part(p, 1);
            a.district = part(p, 2);
            a.street = part(p, 3);
            a.number = part(p, 4);
            return a;
        }

        static Addr of(Places.Place p) {
            Addr a = new Addr();
            a.province = p.province;
            a.city = p.city;
            a.district = p.district;
            a.street = p.street;
            a.number = p.streetNumber;
            a.lat = p.lat;
            a.lng = p.lng;
            return a;
        }

        private static String part(String[] p, int i) {
            return i < p.length && p[i] != null && !p[i].equals("null") ? p[i].trim() : "";
        }

        boolean isEmpty() {
            return detail().isEmpty();
        }

        /** 完整地址 */
        String detail() {
            // 直辖市的省和市同名, 只写一次
            return province + (city.equals(province) ? "" : city) + district + street + number;
        }

        /** 列表里显示的短名: 市+区 */
        String shortName() {
            String s = city + district;
            return s.isEmpty() ? detail() : s;
        }
    }

    static final class Truck extends Item {
        User owner;
        String type;            // transport type value
        String num;
        String bear;
        String capacity;
        String licencePic = "";
        List<String> pics = new ArrayList<String>();
    }

    static final class Cargo extends Item {
        User owner;
        Addr start;
        Addr dest;
        String startDate;
        String noonType;        // 1 上午, 2 下午, 3 晚上, 4 不限
        String cargoType;
        String transportType;   // transport type value
        String volume;
        String weight;
        String remark;
        long created;
    }

    static final class Route extends Item {
        User owner;
        Truck truck;
        Addr start;
        Addr station1;
        Addr station2;
        Addr station3;          // 目的地
        String startDate;
        String noonType;
        String fee;
        String remark;
        long created;
    }

    static final class Trade extends Item {
        User cargoOwner;
        User vehicleOwner;
        Cargo cargo;            // set when a vehicle owner offered on cargo
        Route route;            // set when a cargo owner booked a route
        Truck truck;
        String fee = "";
        String cargoType = "";
        String consignerName = "";
        String consignerMobile = "";
        Addr start;
        Addr dest;
        String startDate = "";
        String noonType = "";
        int status;
        User cancelledBy;
        long created;

        boolean hasParty(User u) {
            return cargoOwner == u || vehicleOwner == u;
        }

        User other(User u) {
            return cargoOwner == u ? vehicleOwner : cargoOwner;
        }
    }

    static final class Rating {
        Trade trade;
        User from;
        User to;
        String evaluateType;    // 1 好评, 2 差评
        long created;
    }

    static final class Follow {
        User follower;
        User target;
        String userType;        // as MyFriendsAdapter shows it: 1 货主, 2 车主
    }

    static final class Question extends Item {
        User user;
        String content;
        List<String> pics = new ArrayList<String>();
        List<Answer> answers = new ArrayList<Answer>();
        long created;
    }

    static final class Answer extends Item {
        User user;
        String content;
        long created;
        Map<User, String> votes = new LinkedHashMap<User, String>();   // 1 支持, 2 反对

        int count(String type) {
            int n = 0;
            for (String v : votes.values()) {
                if (v.equals(type)) {
                    n++;
                }
            }
            return n;
        }
    }

    static final class Banner {
        String id;
        String title;
        String pic;
        String text;
    }

    /** A complaint or a piece of feedback. */
    static final class Note {
        User user;
        Trade trade;
        String text;
        long created;
    }

    static final class FileData {
        final byte[] bytes;
        final String type;

        FileData(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    final List<User> users = new ArrayList<User>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, String> outbox = new HashMap<String, String>();
    final List<JSONObject> transportTypes = new ArrayList<JSONObject>();
    final List<Banner> banners = new ArrayList<Banner>();
    final List<Truck> trucks = new ArrayList<Truck>();
    final List<Cargo> cargo = new ArrayList<Cargo>();
    final List<Route> routes = new ArrayList<Route>();
    final List<Trade> trades = new ArrayList<Trade>();
    final List<Rating> ratings = new ArrayList<Rating>();
    final List<Follow> follows = new ArrayList<Follow>();
    final List<Question> questions = new ArrayList<Question>();
    final List<Note> complaints = new ArrayList<Note>();
    final List<Note> feedback = new ArrayList<Note>();
    final Map<String, FileData> files = new HashMap<String, FileData>();
    final Random random = new Random();
    String version;
    JSONObject pages;
    private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
    private int nextFile = 1;

    /** The next id of a kind of thing (user, truck, cargo, route, trade, question, answer), from 1. */
    int newId(String kind) {
        Integer last = lastIds.get(kind);
        int id = last == null ? 1 : last + 1;
        lastIds.put(kind, id);
        return id;
    }

    /** Keeps an uploaded file and returns the name it is served under (files/NAME). */
    String saveFile(byte[] bytes, String fileName, String contentType) {
        String ext = "";
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            ext = fileName.substring(dot).toLowerCase();
        } else if (contentType != null && contentType.contains("png")) {
            ext = ".png";
        } else {
            ext = ".jpg";
        }
        String name = "up" + (nextFile++) + ext;
        files.put(name, new FileData(bytes, typeOf(name)));
        return name;
    }

    static String typeOf(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String mobile) {
        User u = new User();
        u.id = newId("user");
        u.mobile = mobile;
        u.created = System.currentTimeMillis();
        users.add(u);
        return u;
    }

    String newToken(User user, String userType) {
        String token;
        do {
            token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        } while (sessions.containsKey(token));
        addSession(token, user, userType);
        return token;
    }

    void addSession(String token, User user, String userType) {
        Session s = new Session();
        s.user = user;
        s.userType = userType;
        sessions.put(token, s);
    }

    String transportLabel(String value) {
        for (JSONObject t : transportTypes) {
            if (t.getString("value").equals(value)) {
                return t.getString("transportType");
            }
        }
        return value == null ? "" : value;
    }

    Truck truck(int id) {
        return byId(trucks, id);
    }

    Cargo cargo(int id) {
        return byId(cargo, id);
    }

    Route route(int id) {
        return byId(routes, id);
    }

    Trade trade(int id) {
        return byId(trades, id);
    }

    Question question(int id) {
        return byId(questions, id);
    }

    private static <T extends Item> T byId(List<T> items, int id) {
        for (T item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    Answer answer(int id) {
        for (Question q : questions) {
            for (Answer a : q.answers) {
                if (a.id == id) {
                    return a;
                }
            }
        }
        return null;
    }

    Follow follow(User follower, User target) {
        for (Follow f : follows) {
            if (f.follower == follower && f.target == target) {
                return f;
            }
        }
        return null;
    }

    Rating rating(Trade trade, User from) {
        for (Rating r : ratings) {
            if (r.trade == trade && r.from == from) {
                return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- seed

    static Store load() {
        Store s = new Store();
        s.seed(JSON.parseObject(read("/seed.json")));
        return s;
    }

    private void seed(JSONObject seed) {
        version = seed.getString("version");
        pages = seed.getJSONObject("pages");
        for (Object o : seed.getJSONArray("pictures")) {
            JSONObject p = (JSONObject) o;
            int color = Integer.parseInt(p.getString("color").substring(1), 16);
            files.put(p.getString("name"), new FileData(png(p.getIntValue("width"), p.getIntValue("height"), color), "image/png"));
        }
        for (Object o : seed.getJSONArray("transportTypes")) {
            transportTypes.add((JSONObject) o);
        }
        for (Object o : seed.getJSONArray("banners")) {
            JSONObject b = (JSONObject) o;
            Banner banner = new Banner();
            banner.id = b.getString("id");
            banner.title = b.getString("title");
            banner.pic = b.getString("pic");
            banner.text = b.getString("text");
            banners.add(banner);
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = newUser(j.getString("mobile"));
            u.name = j.getString("name");
            u.sex = j.getString("sex");
            u.head = j.getString("head");
            u.certif = j.getString("certif");
            u.idName = j.getString("idName");
            u.idPic = j.getString("idPic");
            u.facePic = j.getString("facePic");
            u.drivPic = j.getString("drivPic");
            u.created = time(j.getString("createDate"));
            addSession(j.getString("token"), u, j.getString("userType"));
        }
        for (Object o : seed.getJSONArray("trucks")) {
            JSONObject j = (JSONObject) o;
            Truck t = new Truck();
            t.id = newId("truck");
            t.owner = userByMobile(j.getString("owner"));
            t.type = j.getString("type");
            t.num = j.getString("num");
            t.bear = j.getString("bear");
            t.capacity = j.getString("capacity");
            t.licencePic = j.getString("licencePic");
            t.pics.addAll(j.getJSONArray("pics").toJavaList(String.class));
            trucks.add(t);
        }
        for (Object o : seed.getJSONArray("cargo")) {
            JSONObject j = (JSONObject) o;
            Cargo c = new Cargo();
            c.id = newId("cargo");
            c.owner = userByMobile(j.getString("owner"));
            c.start = place(j.getString("from"));
            c.dest = place(j.getString("to"));
            c.startDate = j.getString("startDate");
            c.noonType = j.getString("noonType");
            c.cargoType = j.getString("cargoType");
            c.transportType = j.getString("transportType");
            c.volume = j.getString("volume");
            c.weight = j.getString("weight");
            c.remark = j.getString("remark");
            c.created = time(j.getString("createDate"));
            cargo.add(c);
        }
        for (Object o : seed.getJSONArray("routes")) {
            JSONObject j = (JSONObject) o;
            Route r = new Route();
            r.id = newId("route");
            r.owner = userByMobile(j.getString("owner"));
            for (Truck t : trucks) {
                if (t.num.equals(j.getString("truck"))) {
                    r.truck = t;
                }
            }
            r.start = place(j.getString("from"));
            r.station1 = place(j.getString("station1"));
            r.station2 = place(j.getString("station2"));
            r.station3 = place(j.getString("to"));
            r.startDate = j.getString("startDate");
            r.noonType = j.getString("noonType");
            r.fee = j.getString("fee");
            r.remark = j.getString("remark");
            r.created = time(j.getString("createDate"));
            routes.add(r);
        }
        for (Object o : seed.getJSONArray("trades")) {
            // 货主订了一条线路的订单
            JSONObject j = (JSONObject) o;
            Route r = routes.get(j.getIntValue("route"));
            Trade t = new Trade();
            t.id = newId("trade");
            t.cargoOwner = userByMobile(j.getString("cargoOwner"));
            t.vehicleOwner = r.owner;
            t.route = r;
            t.truck = r.truck;
            t.fee = j.getString("fee");
            t.cargoType = j.getString("cargoType");
            t.consignerName = t.cargoOwner.name;
            t.consignerMobile = t.cargoOwner.mobile;
            t.start = r.start;
            t.dest = r.station3;
            t.startDate = r.startDate;
            t.noonType = r.noonType;
            t.status = j.getIntValue("status");
            t.created = time(j.getString("createDate"));
            trades.add(t);
            for (Object ro : j.getJSONArray("ratings")) {
                JSONObject rj = (JSONObject) ro;
                Rating rating = new Rating();
                rating.trade = t;
                rating.from = userByMobile(rj.getString("from"));
                rating.to = t.other(rating.from);
                rating.evaluateType = rj.getString("evaluateType");
                rating.created = time(rj.getString("createDate"));
                ratings.add(rating);
            }
        }
        for (Object o : seed.getJSONArray("questions")) {
            JSONObject j = (JSONObject) o;
            Question q = new Question();
            q.id = newId("question");
            q.user = userByMobile(j.getString("user"));
            q.content = j.getString("content");
            q.pics.addAll(j.getJSONArray("pics").toJavaList(String.class));
            q.created = time(j.getString("createDate"));
            for (Object ao : j.getJSONArray("answers")) {
                JSONObject aj = (JSONObject) ao;
                Answer a = new Answer();
                a.id = newId("answer");
                a.user = userByMobile(aj.getString("user"));
                a.content = aj.getString("content");
                a.created = time(aj.getString("createDate"));
                JSONObject votes = aj.getJSONObject("votes");
                for (String mobile : votes.keySet()) {
                    a.votes.put(userByMobile(mobile), votes.getString(mobile));
                }
                q.answers.add(a);
            }
            questions.add(q);
        }
    }

    /** A place of the places table by name; "" is an empty place (an unused station). */
    private static Addr place(String name) {
        if (name == null || name.isEmpty()) {
            return new Addr();
        }
        for (Places.Place p : Places.all()) {
            if (p.name.equals(name)) {
                return Addr.of(p);
            }
        }
        throw new IllegalStateException("seed.json: no place named " + name);
    }

    static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("seed.json: bad date " + text);
        }
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    static String read(String resource) {
        InputStream in = Store.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException(resource + " is not on the class path");
        }
        try {
            return new String(readAll(in), UTF8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** A one-colour PNG, for the seed's pictures (banners, heads, photos). */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9));
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                z.write(row);
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
