/**
 * Not part of the app: the endpoints of the replacement of the app's server, written from the
 * app's callers. Replies are {"code": ..., "data": ...} whose keys are the property names of the
 * beans the callers parse them into (com.norsator.phone.beans). Every api/ path but send_code and
 * login needs a known token, else {"code":"FAIL_AUTH"}; a failure is {"code":"FAIL"|"NACK","msg":...}
 * (never a string data: the beans read data as an object). Lists are 10 a page, "next" "0" on the last.
 * noonType is answered as its label (上午/下午/晚上/不限) and sex as 男/女, which the app shows as they come.
 */
package com.norsator.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsator.server.Server.Reply;
import com.norsator.server.Server.Req;
import com.norsator.server.Server.Upload;
import com.norsator.server.Store.Addr;
import com.norsator.server.Store.Answer;
import com.norsator.server.Store.Banner;
import com.norsator.server.Store.Cargo;
import com.norsator.server.Store.Follow;
import com.norsator.server.Store.Note;
import com.norsator.server.Store.Question;
import com.norsator.server.Store.Rating;
import com.norsator.server.Store.Route;
import com.norsator.server.Store.Session;
import com.norsator.server.Store.Trade;
import com.norsator.server.Store.Truck;
import com.norsator.server.Store.User;
import com.norsator.stubs.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Api {

    private static final int PAGE_SIZE = 10;

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    Reply handle(Req req) {
        synchronized (store) {
            String p = req.path;
            if (p.startsWith("/api/")) {
                return api(req, p.substring("/api/".length()));
            }
            if (p.equals("/about.html")) {
                return page(store.pages.getJSONObject("about"));
            }
            if (p.equals("/agreement.html")) {
                return page(store.pages.getJSONObject("agreement"));
            }
            if (p.equals("/geocoder/v2/") || p.equals("/geocoder/v2")) {
                return geocoder(req);
            }
            if (p.startsWith("/files/")) {
                Store.FileData f = store.files.get(p.substring("/files/".length()));
                return f == null ? Reply.text(404, "no such file") : new Reply(200, f.type, f.bytes);
            }
            if (p.startsWith("/banner/") && p.endsWith(".html")) {
                return bannerPage(p.substring("/banner/".length(), p.length() - ".html".length()));
            }
            if (p.startsWith("/share/") && p.endsWith(".html")) {
                return sharePage(p.substring("/share/".length(), p.length() - ".html".length()));
            }
            if (p.equals("/outbox")) {
                // 短信网关的替身: 最近发给这个号码的验证码
                String code = store.outbox.get(req.get("mobile"));
                return code == null ? Reply.text(404, "") : Reply.text(200, code);
            }
            if (p.equals("/operator/approve")) {
                // 运营人员审核通过身份认证: GET /operator/approve?mobile=...
                User u = store.userByMobile(req.get("mobile"));
                if (u == null) {
                    return Reply.text(404, "no such user");
                }
                u.certif = "Y";
                return Reply.text(200, "approved " + u.mobile);
            }
            if (p.equals("/operator/release") && req.method.equals("POST")) {
                // 运营人员发布新版本: multipart 的 version 和安装包 package
                if (req.get("version").isEmpty() || req.file("package") == null) {
                    return Reply.text(400, "version and package needed");
                }
                store.version = req.get("version");
                store.files.put("norsator-" + store.version + ".apk",
                        new Store.FileData(req.file("package").bytes, "application/vnd.android.package-archive"));
                return Reply.text(200, "released " + store.version);
            }
            return Reply.text(404, "not found");
        }
    }

    private Reply api(Req req, String name) {
        if (name.equals("send_code") && req.method.equals("POST")) {
            return sendCode(req);
        }
        if (name.equals("login") && req.method.equals("POST")) {
            return login(req);
        }
        Session s = store.sessions.get(req.get("token"));
        if (s == null) {
            return Reply.json(obj("code", "FAIL_AUTH"));
        }
        String id = "";
        int slash = name.indexOf('/');
        if (slash >= 0) {
            id = name.substring(slash + 1);
            name = name.substring(0, slash + 1);
        }
        String key = req.method + " " + name;
        if (key.equals("GET banner")) return banner(req);
        if (key.equals("GET nearby_routes")) return routes(req, null);
        if (key.equals("GET nearby_car_go")) return cargo(req, null);
        if (key.equals("GET routes_search")) return routes(req, req.get("keyword"));
        if (key.equals("GET cargo_search")) return cargo(req, req.get("keyword"));
        if (key.equals("GET goods_detail/")) return goodsDetail(req, s, id);
        if (key.equals("GET routes_detail/")) return routesDetail(req, s, id);
        if (key.equals("GET distance")) return distance(req);
        if (key.equals("POST mycontacts")) return follow(req, s);
        if (key.equals("GET mycontacts")) return contacts(req, s);
        if (key.equals("POST add_trade")) return addTrade(req, s);
        if (key.equals("POST order_status")) return orderStatus(req, s);
        if (key.equals("GET history_order")) return historyOrder(req, s);
        if (key.equals("GET incomplete")) return incomplete(s);
        if (key.equals("POST tocomment")) return toComment(req, s);
        if (key.equals("POST complain")) return complain(req, s);
        if (key.equals("GET my_comments")) return myComments(req, s);
        if (key.equals("POST release_goods")) return releaseGoods(req, s);
        if (key.equals("POST can_take")) return canTake(req, s);
        if (key.equals("GET release_goods_message")) return myCargo(req, s);
        if (key.equals("GET release_car_message")) return myRoutes(req, s);
        if (key.equals("GET transport_type") || key.equals("GET transport_way")) return transportTypes();
        if (key.equals("GET trucknums")) return truckNums(s);
        if (key.equals("GET mycars")) return myCars(req, s);
        if (key.equals("POST addtruck")) return addTruck(req, s);
        if (key.equals("POST user_certif")) return certify(req, s);
        if (key.equals("GET user_certif")) return identity(req, s);
        if (key.equals("GET user_info")) return userInfo(req, s);
        if (key.equals("POST updata_message")) return updateProfile(req, s);
        if (key.equals("GET update")) return checkVersion(req);
        if (key.equals("POST feedback")) return feedback(req, s);
        if (key.equals("GET consults")) return consults(req, null);
        if (key.equals("GET consults_search")) return consults(req, req.get("keyword"));
        if (key.equals("GET consults_details/")) return consultDetail(req, s, id);
        if (key.equals("POST ask")) return ask(req, s);
        if (key.equals("POST reply")) return reply(req, s);
        if (key.equals("POST support/")) return support(req, s, id);
        return Reply.text(404, "not found");
    }

    // ---------------------------------------------------------------- 登录

    private Reply sendCode(Req req) {
        String mobile = req.get("mobile").trim();
        if (mobile.isEmpty()) {
            return fail("请输入手机号");
        }
        String code = String.valueOf(100000 + store.random.nextInt(900000));
        store.outbox.put(mobile, code);
        System.out.println("[outbox] 验证码 " + mobile + ": " + code);
        return ok();
    }

    private Reply login(Req req) {
        String mobile = req.get("mobile").trim();
        String userType = req.get("user_type");
        String code = store.outbox.get(mobile);
        if (code == null || !code.equals(req.get("code").trim())) {
            return fail("验证码错误");
        }
        if (!userType.equals("0") && !userType.equals("1")) {
            return fail("请选择身份");
        }
        store.outbox.remove(mobile);
        User u = store.userByMobile(mobile);
        if (u == null) {
            u = store.newUser(mobile);
        }
        String token = store.newToken(u, userType);
        return ok(obj("token", token, "user_type", userType, "certif", u.certif, "name", u.name,
                "mobile", u.mobile, "sex", sexLabel(u.sex), "head", url(req, u.head)));
    }

    // ---------------------------------------------------------------- 找

    private Reply banner(Req req) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Banner b : store.banners) {
            list.add(obj("id", b.id, "picUrl", url(req, b.pic), "title", b.title,
                    "url", req.base + "banner/" + b.id + ".html"));
        }
        return ok(list);
    }

    /** Nearby routes (keyword null) or routes whose destination holds the keyword, nearest first. */
    private Reply routes(Req req, String keyword) {
        double lat = number(req.get("latitude"));
        double lng = number(req.get("longitude"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return fail("没有位置");
        }
        List<Route> found = new ArrayList<Route>();
        for (Route r : store.routes) {
            if (keyword == null || contains(keyword, r.station3)) {
                found.add(r);
            }
        }
        double[] d = new double[found.size()];
        sortByDistance(found, lat, lng, d);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < found.size(); i++) {
            Route r = found.get(i);
            list.add(obj("routeId", r.id, "name", name(r.owner), "avatar", url(req, r.owner.head),
                    "certif", r.owner.certif, "createDate", Store.date(r.created),
                    "transportType", store.transportLabel(r.truck.type),
                    "startPlace", r.start.shortName(), "destination", r.station3.shortName(),
                    "startTime", r.startDate, "noonType", noon(r.noonType), "fee", r.fee,
                    "bear", r.truck.bear, "volume", r.truck.capacity, "distance", distanceText(d[i])));
        }
        return ok(page(list, req));
    }

    /** Nearby cargo (keyword null) or cargo whose destination holds the keyword, nearest first. */
    private Reply cargo(Req req, String keyword) {
        double lat = number(req.get("latitude"));
        double lng = number(req.get("longitude"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return fail("没有位置");
        }
        List<Cargo> found = new ArrayList<Cargo>();
        for (Cargo c : store.cargo) {
            if (keyword == null || contains(keyword, c.dest)) {
                found.add(c);
            }
        }
        double[] d = new double[found.size()];
        sortByDistance(found, lat, lng, d);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < found.size(); i++) {
            Cargo c = found.get(i);
            list.add(obj("cargoId", c.id, "cargoOwnerName", name(c.owner), "avatar", url(req, c.owner.head),
                    "certif", c.owner.certif, "createDate", Store.date(c.created),
                    "transportType", store.transportLabel(c.transportType),
                    "startPlace", c.start.shortName(), "destination", c.dest.shortName(),
                    "startTime", c.startDate, "noonType", noon(c.noonType),
                    "volume", c.volume, "weight", c.weight, "distance", distanceText(d[i])));
        }
        return ok(page(list, req));
    }

    private Reply goodsDetail(Req req, Session s, String id) {
        Cargo c = store.cargo(integer(id));
        if (c == null) {
            return fail("没有这个货源");
        }
        JSONObject data = publisher(req, s, c.owner);
        data.put("shareUrl", req.base + "share/cargo/" + c.id + ".html");
        data.put("startPlaceDetail", c.start.detail());
        data.put("destinationDetail", c.dest.detail());
        data.put("startTime", c.startDate);
        data.put("noonType", noon(c.noonType));
        data.put("transportType", store.transportLabel(c.transportType));
        data.put("cargoType", c.cargoType);
        data.put("weight", c.weight);
        data.put("volume", c.volume);
        data.put("remark", c.remark);
        return ok(data);
    }

    private Reply routesDetail(Req req, Session s, String id) {
        Route r = store.route(integer(id));
        if (r == null) {
            return fail("没有这条线路");
        }
        JSONObject data = publisher(req, s, r.owner);
        data.put("shareUrl", req.base + "share/route/" + r.id + ".html");
        data.put("startPlace", stop(r.start));
        data.put("startPlaceDetail", r.start.detail());
        data.put("station1", stop(r.station1));
        data.put("station1Detail", r.station1.detail());
        data.put("station2", stop(r.station2));
        data.put("station2Detail", r.station2.detail());
        data.put("station3", stop(r.station3));
        data.put("station3Detail", r.station3.detail());
        // 车辆没有定位上报, 当前所在站就是出发地
        data.put("location", stop(r.start));
        data.put("destLatitude", String.valueOf(r.station3.lat));
        data.put("destLongitude", String.valueOf(r.station3.lng));
        data.put("startTime", r.startDate);
        data.put("noonType", noon(r.noonType));
        data.put("fee", r.fee);
        data.put("truckNum", r.truck.num);
        data.put("bear", r.truck.bear);
        data.put("volume", r.truck.capacity);
        data.put("remark", r.remark);
        List<String> pics = new ArrayList<String>();
        for (String pic : r.truck.pics) {
            pics.add(url(req, pic));
        }
        data.put("truckPic", pics);
        return ok(data);
    }

    /** The publisher's card on a detail page. */
    private JSONObject publisher(Req req, Session s, User owner) {
        return obj("name", name(owner), "avatar", url(req, owner.head), "mobile", owner.mobile,
                "starNum", String.valueOf(stars(owner)), "outNum", String.valueOf(outNum(owner)),
                "days", String.valueOf(days(owner)),
                "attention", store.follow(s.user, owner) != null ? "1" : "0");
    }

    private Reply distance(Req req) {
        double lat = number(req.get("nowLatitude"));
        double lng = number(req.get("nowLongitude"));
        Addr start = null;
        if (req.get("type").equals("C")) {
            Cargo c = store.cargo(integer(req.get("id")));
            start = c == null ? null : c.start;
        } else if (req.get("type").equals("R")) {
            Route r = store.route(integer(req.get("id")));
            start = r == null ? null : r.start;
        }
        if (start == null || Double.isNaN(lat) || Double.isNaN(lng)) {
            return fail("无法计算距离");
        }
        return ok(obj("distance", distanceText(Places.distance(lat, lng, start.lat, start.lng))));
    }

    /** 关注/取消关注 the publisher of cargoId or routeId. */
    private Reply follow(Req req, Session s) {
        User target;
        String userType;
        if (!req.get("cargoId").isEmpty()) {
            Cargo c = store.cargo(integer(req.get("cargoId")));
            target = c == null ? null : c.owner;
            userType = "1";
        } else {
            Route r = store.route(integer(req.get("routeId")));
            target = r == null ? null : r.owner;
            userType = "2";
        }
        if (target == null) {
            return fail("没有这条信息");
        }
        if (target == s.user) {
            return fail("不能关注自己");
        }
        Follow f = store.follow(s.user, target);
        if (f != null) {
            store.follows.remove(f);
            return ok(obj("result", "取消关注成功"));
        }
        f = new Follow();
        f.follower = s.user;
        f.target = target;
        f.userType = userType;
        store.follows.add(f);
        return ok(obj("result", "关注成功"));
    }

    private Reply contacts(Req req, Session s) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Follow f : store.follows) {
            if (f.follower == s.user) {
                list.add(obj("avatar", url(req, f.target.head), "name", name(f.target),
                        "mobile", f.target.mobile, "userType", f.userType));
            }
        }
        Collections.reverse(list);
        return ok(page(list, req));
    }

    // ---------------------------------------------------------------- 订单

    private Reply addTrade(Req req, Session s) {
        Trade t = new Trade();
        t.fee = req.get("fee");
        if (!req.get("cargoId").isEmpty()) {
            // 车主对货源报价: 等货主发货
            Cargo c = store.cargo(integer(req.get("cargoId")));
            if (c == null) {
                return fail("没有这个货源");
            }
            if (!req.get("truckId").isEmpty()) {
                t.truck = store.truck(integer(req.get("truckId")));
                if (t.truck == null || t.truck.owner != s.user) {
                    return fail("没有这辆车");
                }
            }
            t.cargo = c;
            t.cargoOwner = c.owner;
            t.vehicleOwner = s.user;
            t.cargoType = c.cargoType;
            t.consignerName = c.owner.name;
            t.consignerMobile = c.owner.mobile;
            t.start = c.start;
            t.dest = c.dest;
            t.startDate = c.startDate;
            t.noonType = c.noonType;
            t.status = 0;
        } else {
            // 货主订车主的线路: 等车主确认
            Route r = store.route(integer(req.get("routeId")));
            if (r == null) {
                return fail("没有这条线路");
            }
            t.route = r;
            t.truck = r.truck;
            t.cargoOwner = s.user;
            t.vehicleOwner = r.owner;
            t.cargoType = req.get("cargoType");
            t.consignerName = req.get("consignerName");
            t.consignerMobile = req.get("consignerMobile");
            t.start = Addr.parse(req.get("startPlace"));
            t.dest = Addr.parse(req.get("destination"));
            if (t.start.isEmpty()) {
                t.start = r.start;
            }
            if (t.dest.isEmpty()) {
                t.dest = r.station3;
            }
            t.startDate = r.startDate;
            t.noonType = r.noonType;
            t.status = 1;
        }
        if (t.cargoOwner == t.vehicleOwner) {
            return fail("不能和自己下单");
        }
        t.id = store.newId("trade");
        t.created = System.currentTimeMillis();
        store.trades.add(t);
        return ok();
    }

    /** The trade's status becomes the sent value plus one (cancel's "7" gives 8, 取消申请中). */
    private Reply orderStatus(Req req, Session s) {
        Trade t = store.trade(integer(req.get("tradeId")));
        if (t == null || !t.hasParty(s.user)) {
            return nack("不是你的订单");
        }
        int status = integer(req.get("status"));
        if (status < 0 || status > 8) {
            return fail("状态不对");
        }
        t.status = status + 1;
        if (status == 7) {
            t.cancelledBy = s.user;
        }
        return ok();
    }

    /** The caller's trades in the role of the login, newest first. */
    private Reply historyOrder(Req req, Session s) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Trade t : myTrades(s)) {
            User other = t.other(s.user);
            String name = name(other);
            String mobile = other.mobile;
            if (other == t.cargoOwner && !t.consignerMobile.isEmpty()) {
                // 货主下单时填的托运人
                name = t.consignerName.isEmpty() ? name : t.consignerName;
                mobile = t.consignerMobile;
            }
            Rating mine = store.rating(t, s.user);
            list.add(obj("tradeId", t.id, "startPlace", t.start.shortName(), "destination", t.dest.shortName(),
                    "startTime", t.startDate, "noonType", noon(t.noonType), "name", name, "mobile", mobile,
                    "fee", t.fee, "status", String.valueOf(t.status),
                    "evaluateType", mine == null ? "0" : mine.evaluateType));
        }
        Collections.reverse(list);
        JSONObject data = page(list, req);
        data.put("count", list.size());
        return ok(data);
    }

    private Reply incomplete(Session s) {
        int n = 0;
        for (Trade t : myTrades(s)) {
            if (t.status < 7) {
                n++;
            }
        }
        return ok(obj("count", String.valueOf(n)));
    }

    private List<Trade> myTrades(Session s) {
        List<Trade> list = new ArrayList<Trade>();
        for (Trade t : store.trades) {
            if (s.userType.equals("1") ? t.vehicleOwner == s.user : t.cargoOwner == s.user) {
                list.add(t);
            }
        }
        return list;
    }

    /** Rates the other party of a finished trade, once. */
    private Reply toComment(Req req, Session s) {
        Trade t = store.trade(integer(req.get("tradeId")));
        if (t == null || !t.hasParty(s.user)) {
            return nack("不是你的订单");
        }
        String type = req.get("evaluateType");
        if (!type.equals("1") && !type.equals("2")) {
            return fail("请选择好评或差评");
        }
        if (t.status != 7) {
            return fail("订单还没完成");
        }
        if (store.rating(t, s.user) != null) {
            return fail("已评价");
        }
        Rating r = new Rating();
        r.trade = t;
        r.from = s.user;
        r.to = t.other(s.user);
        r.evaluateType = type;
        r.created = System.currentTimeMillis();
        store.ratings.add(r);
        return ok();
    }

    private Reply complain(Req req, Session s) {
        Trade t = store.trade(integer(req.get("tradeId")));
        if (t == null || !t.hasParty(s.user)) {
            return nack("不是你的订单");
        }
        if (req.get("complaint").trim().isEmpty()) {
            return fail("请输入投诉内容");
        }
        Note n = new Note();
        n.user = s.user;
        n.trade = t;
        n.text = req.get("complaint");
        n.created = System.currentTimeMillis();
        store.complaints.add(n);
        return ok();
    }

    /** Ratings the caller received, good ("1") or bad ("2"), newest first. */
    private Reply myComments(Req req, Session s) {
        String type = req.get("evaluateType");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Rating r : store.ratings) {
            if (r.to == s.user && r.evaluateType.equals(type)) {
                list.add(obj("startPlace", r.trade.start.shortName(), "destination", r.trade.dest.shortName(),
                        "startTime", r.trade.startDate, "noonType", noon(r.trade.noonType)));
            }
        }
        Collections.reverse(list);
        return ok(page(list, req));
    }

    // ---------------------------------------------------------------- 发布

    private Reply releaseGoods(Req req, Session s) {
        Cargo c = new Cargo();
        c.start = place(req.get("startPlace"), req.get("latitude"), req.get("longitude"));
        c.dest = place(req.get("destination"), req.get("destLatitude"), req.get("destLongitude"));
        if (c.start == null) {
            return fail("请选择出发地");
        }
        if (c.dest == null) {
            return fail("请选择目的地");
        }
        c.id = store.newId("cargo");
        c.owner = s.user;
        c.startDate = req.get("startDate");
        c.noonType = req.get("noonType");
        c.cargoType = req.get("cargoType");
        c.transportType = req.get("transportType");
        c.volume = req.get("volume");
        c.weight = req.get("weight");
        c.remark = req.get("remark");
        c.created = System.currentTimeMillis();
        store.cargo.add(c);
        return ok();
    }

    private Reply canTake(Req req, Session s) {
        Route r = new Route();
        r.start = place(req.get("startPlace"), req.get("latitude"), req.get("longitude"));
        r.station3 = place(req.get("station3"), req.get("destLatitude"), req.get("destLongitude"));
        if (r.start == null) {
            return fail("请选择出发地");
        }
        if (r.station3 == null) {
            return fail("请选择目的地");
        }
        r.truck = store.truck(integer(req.get("truckId")));
        if (r.truck == null || r.truck.owner != s.user) {
            return fail("请选择车辆");
        }
        r.id = store.newId("route");
        r.owner = s.user;
        r.station1 = Addr.parse(req.get("station1"));
        r.station2 = Addr.parse(req.get("station2"));
        r.startDate = req.get("startDate");
        r.noonType = req.get("noonType");
        r.fee = req.get("fee").isEmpty() ? "面议" : req.get("fee");
        r.remark = req.get("remark");
        r.created = System.currentTimeMillis();
        store.routes.add(r);
        return ok();
    }

    /** A place sent as "province,city,district,street,number" with its point; null if either is missing. */
    private static Addr place(String joined, String lat, String lng) {
        Addr a = Addr.parse(joined);
        a.lat = number(lat);
        a.lng = number(lng);
        return a.isEmpty() || Double.isNaN(a.lat) || Double.isNaN(a.lng) ? null : a;
    }

    private Reply myCargo(Req req, Session s) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Cargo c : store.cargo) {
            if (c.owner == s.user) {
                list.add(obj("startPlace", c.start.shortName(), "destination", c.dest.shortName(),
                        "startTime", c.startDate, "noonType", noon(c.noonType), "cargoType", c.cargoType));
            }
        }
        Collections.reverse(list);
        return ok(page(list, req));
    }

    private Reply myRoutes(Req req, Session s) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Route r : store.routes) {
            if (r.owner == s.user) {
                list.add(obj("startPlace", r.start.shortName(), "destination", r.station3.shortName(),
                        "startDate", r.startDate, "noonType", noon(r.noonType), "num", r.truck.num));
            }
        }
        Collections.reverse(list);
        return ok(page(list, req));
    }

    // ---------------------------------------------------------------- 车辆与身份

    private Reply transportTypes() {
        return ok(store.transportTypes);
    }

    private Reply truckNums(Session s) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Truck t : store.trucks) {
            if (t.owner == s.user) {
                list.add(obj("truckId", String.valueOf(t.id), "licNum", t.num, "type", store.transportLabel(t.type)));
            }
        }
        return ok(list);
    }

    private Reply myCars(Req req, Session s) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Truck t : store.trucks) {
            if (t.owner == s.user) {
                list.add(obj("truckId", String.valueOf(t.id), "transportType", store.transportLabel(t.type),
                        "num", t.num, "bear", t.bear, "capacity", t.capacity));
            }
        }
        return ok(page(list, req));
    }

    private Reply addTruck(Req req, Session s) {
        if (req.get("type").isEmpty() || req.get("num").trim().isEmpty()) {
            return fail("请填写车型和车牌");
        }
        Truck t = new Truck();
        t.id = store.newId("truck");
        t.owner = s.user;
        t.type = req.get("type");
        t.num = req.get("num").trim();
        t.bear = req.get("bear");
        t.capacity = req.get("capacity");
        t.licencePic = save(req.file("drivingLicensePic"));
        for (Upload u : req.files("pics")) {
            t.pics.add(save(u));
        }
        store.trucks.add(t);
        return ok();
    }

    /** 身份认证: keeps the photos and waits for the operator (certif "W"). */
    private Reply certify(Req req, Session s) {
        if (req.get("idName").trim().isEmpty() || req.file("idPic") == null || req.file("facePic") == null) {
            return fail("请填写姓名并上传照片");
        }
        User u = s.user;
        u.idName = req.get("idName").trim();
        u.idPic = save(req.file("idPic"));
        u.facePic = save(req.file("facePic"));
        u.drivPic = save(req.file("drivPic"));
        u.certif = "W";
        return ok();
    }

    private Reply identity(Req req, Session s) {
        User u = s.user;
        return ok(obj("idName", u.idName, "facePic", url(req, u.facePic), "idPic", url(req, u.idPic),
                "drivPic", url(req, u.drivPic)));
    }

    // ---------------------------------------------------------------- 我

    private Reply userInfo(Req req, Session s) {
        User u = s.user;
        return ok(obj("name", u.name, "mobile", u.mobile, "sex", sexLabel(u.sex), "userAvatar", url(req, u.head),
                "certif", u.certif, "outNum", String.valueOf(outNum(u)), "days", String.valueOf(days(u)),
                "needUpgrade", newer(req.get("v")) ? "1" : "0"));
    }

    /** Changes the head picture, name, mobile or sex, whichever is sent. */
    private Reply updateProfile(Req req, Session s) {
        User u = s.user;
        String mobile = req.get("mobile").trim();
        if (!mobile.isEmpty() && !mobile.equals(u.mobile) && store.userByMobile(mobile) != null) {
            return fail("手机号已被使用");
        }
        if (req.file("picture") != null) {
            u.head = save(req.file("picture"));
        }
        if (req.params.containsKey("name")) {
            u.name = req.get("name").trim();
        }
        if (!mobile.isEmpty()) {
            u.mobile = mobile;
        }
        if (req.params.containsKey("sex")) {
            u.sex = req.get("sex");
        }
        return ok();
    }

    private Reply checkVersion(Req req) {
        boolean newer = newer(req.get("currVersion"));
        return ok(obj("needUpgrade", newer ? "1" : "0",
                "packageUrl", newer ? req.base + "files/norsator-" + store.version + ".apk" : ""));
    }

    /** Whether the server's current version is above the app's ("1.0" style, compared part by part). */
    private boolean newer(String appVersion) {
        String[] server = store.version.split("\\.");
        String[] app = appVersion.split("\\.");
        for (int i = 0; i < Math.max(server.length, app.length); i++) {
            int a = i < server.length ? integer(server[i]) : 0;
            int b = i < app.length ? integer(app[i]) : 0;
            if (a < 0 || b < 0) {
                return false;   // 不是数字的版本号
            }
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private Reply feedback(Req req, Session s) {
        if (req.get("content").trim().isEmpty()) {
            return fail("请输入内容");
        }
        Note n = new Note();
        n.user = s.user;
        n.text = req.get("content");
        n.created = System.currentTimeMillis();
        store.feedback.add(n);
        return ok();
    }

    // ---------------------------------------------------------------- 知道

    private Reply consults(Req req, String keyword) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Question q : store.questions) {
            if (keyword == null || q.content.contains(keyword)) {
                list.add(obj("id", q.id, "avatar", url(req, q.user.head), "name", name(q.user),
                        "createDate", Store.date(q.created), "replyNum", String.valueOf(q.answers.size()),
                        "content", q.content, "picUrls", picUrls(req, q)));
            }
        }
        Collections.reverse(list);
        return ok(page(list, req));
    }

    private Reply consultDetail(Req req, Session s, String id) {
        Question q = store.question(integer(id));
        if (q == null) {
            return nack("没有这个问题");
        }
        List<JSONObject> answers = new ArrayList<JSONObject>();
        for (Answer a : q.answers) {
            String mine = a.votes.get(s.user);
            answers.add(obj("answerId", String.valueOf(a.id), "answerAvatar", url(req, a.user.head),
                    "answerName", name(a.user), "answerTime", Store.date(a.created), "answerContent", a.content,
                    "supportNum", String.valueOf(a.count("1")), "opposeNum", String.valueOf(a.count("2")),
                    "viewpointType", mine == null ? "0" : mine));
        }
        return ok(obj("avatar", url(req, q.user.head), "name", name(q.user), "createDate", Store.date(q.created),
                "content", q.content, "picUrls", picUrls(req, q), "answerList", answers));
    }

    private JSONArray picUrls(Req req, Question q) {
        JSONArray pics = new JSONArray();
        for (String pic : q.pics) {
            pics.add(obj("pic", url(req, pic)));
        }
        return pics;
    }

    /** 提问, with up to 3 pictures. */
    private Reply ask(Req req, Session s) {
        if (req.get("content").trim().isEmpty()) {
            return fail("请输入问题");
        }
        Question q = new Question();
        q.id = store.newId("question");
        q.user = s.user;
        q.content = req.get("content");
        for (Upload u : req.files("pics")) {
            if (q.pics.size() < 3) {
                q.pics.add(save(u));
            }
        }
        q.created = System.currentTimeMillis();
        store.questions.add(q);
        return ok();
    }

    private Reply reply(Req req, Session s) {
        Question q = store.question(integer(req.get("id")));
        if (q == null) {
            return nack("没有这个问题");
        }
        if (req.get("content").trim().isEmpty()) {
            return fail("请输入回答");
        }
        Answer a = new Answer();
        a.id = store.newId("answer");
        a.user = s.user;
        a.content = req.get("content");
        a.created = System.currentTimeMillis();
        q.answers.add(a);
        return ok();
    }

    /** support/1 支持, support/2 反对: one vote per user and answer; answers the new count. */
    private Reply support(Req req, Session s, String choice) {
        Answer a = store.answer(integer(req.get("consultAnswerId")));
        if (a == null) {
            return nack("没有这个回答");
        }
        if (!choice.equals("1") && !choice.equals("2")) {
            return fail("只能支持或反对");
        }
        if (a.votes.containsKey(s.user)) {
            return fail("已经投过了");
        }
        a.votes.put(s.user, choice);
        return ok(obj("num", String.valueOf(a.count(choice))));
    }

    // ---------------------------------------------------------------- 其他

    /**
     * The Baidu geocoder v2 from the places table: location=lat,lng gives the nearest place's
     * address and the places near the point as pois; address=a city or a place name gives its point.
     */
    private Reply geocoder(Req req) {
        String location = req.get("location");
        // Baidu's geocoder requires an ak key and refuses calls without one; neither branch here
        // reads a key.
        if (!location.isEmpty()) {
            String[] ll = location.split(",");
            double lat = ll.length == 2 ? number(ll[0]) : Double.NaN;
            double lng = ll.length == 2 ? number(ll[1]) : Double.NaN;
            if (Double.isNaN(lat) || Double.isNaN(lng)) {
                return Reply.json(obj("status", 2, "msg", "Parameter Invalid"));
            }
            final Places.Place nearest = Places.nearest(lat, lng);
            List<Places.Place> near = new ArrayList<Places.Place>();
            for (Places.Place p : Places.all()) {
                if (p == nearest || Places.distance(lat, lng, p.lat, p.lng) <= 3000) {
                    near.add(p);
                }
            }
            sortPlaces(near, lat, lng);
            JSONArray pois = new JSONArray();
            if (!req.get("pois").isEmpty() && !req.get("pois").equals("0")) {
                for (Places.Place p : near.subList(0, Math.min(near.size(), 10))) {
                    // Each poi gets only name and addr; Baidu's pois also carry the point,
                    // distance, uid and more.
                    pois.add(obj("name", p.name, "addr", p.address));
                }
            }
            // The reverse result here lacks fields Baidu also returns, such as business, cityCode
            // and sematic_description.
            return Reply.json(obj("status", 0, "result", obj(
                    "location", obj("lng", lng, "lat", lat),
                    "formatted_address", nearest.address,
                    "addressComponent", obj("province", nearest.province, "city", nearest.city,
                            "district", nearest.district, "street", nearest.street,
                            "street_number", nearest.streetNumber),
                    "pois", pois)));
        }
        String address = req.get("address").trim();
        Places.Place found = null;
        for (Places.Place p : Places.all()) {
            if (found == null && !address.isEmpty()
                    && (Places.sameCity(p.city, address) || p.name.equals(address) || p.address.equals(address))) {
                found = p;
            }
        }
        if (found == null) {
            return Reply.json(obj("status", 1, "msg", "无相关结果"));
        }
        // Only the point is returned; Baidu's forward result also has precise, confidence and
        // level.
        return Reply.json(obj("status", 0, "result", obj("location", obj("lng", found.lng, "lat", found.lat))));
    }

    private Reply page(JSONObject page) {
        StringBuilder body = new StringBuilder();
        for (Object line : page.getJSONArray("text")) {
            body.append("<p>").append(escape(line.toString())).append("</p>\n");
        }
        return html(page.getString("title"), body.toString());
    }

    private Reply bannerPage(String id) {
        for (Banner b : store.banners) {
            if (b.id.equals(id)) {
                return html(b.title, "<p>" + escape(b.text) + "</p>\n");
            }
        }
        return Reply.text(404, "not found");
    }

    /** The page a shared cargo or route links to. */
    private Reply sharePage(String which) {
        String[] kind = which.split("/");
        if (kind.length == 2 && kind[0].equals("cargo")) {
            Cargo c = store.cargo(integer(kind[1]));
            if (c != null) {
                return html("货源: " + c.start.shortName() + " → " + c.dest.shortName(),
                        line("出发地", c.start.detail()) + line("目的地", c.dest.detail())
                                + line("装货时间", c.startDate + " " + noon(c.noonType))
                                + line("货物", c.cargoType) + line("运输方式", store.transportLabel(c.transportType))
                                + line("重量", c.weight) + line("体积", c.volume) + line("备注", c.remark)
                                + line("发货人", name(c.owner)));
            }
        } else if (kind.length == 2 && kind[0].equals("route")) {
            Route r = store.route(integer(kind[1]));
            if (r != null) {
                return html("车源: " + r.start.shortName() + " → " + r.station3.shortName(),
                        line("出发地", r.start.detail()) + line("途经", r.station1.detail())
                                + line("途经", r.station2.detail()) + line("目的地", r.station3.detail())
                                + line("出发时间", r.startDate + " " + noon(r.noonType)) + line("运费", r.fee)
                                + line("车辆", store.transportLabel(r.truck.type) + " " + r.truck.num)
                                + line("备注", r.remark) + line("车主", name(r.owner)));
            }
        }
        return Reply.text(404, "not found");
    }

    private static String line(String label, String value) {
        return value == null || value.isEmpty() ? "" : "<p>" + label + ": " + escape(value) + "</p>\n";
    }

    private static Reply html(String title, String body) {
        return Reply.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>\n"
                + "<body><h3>" + escape(title) + "</h3>\n" + body + "</body></html>\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private String save(Upload u) {
        return u == null ? "" : store.saveFile(u.bytes, u.fileName, u.type);
    }

    /** A stored file's URL as the client reaches this server; "" for none. */
    private static String url(Req req, String file) {
        return file == null || file.isEmpty() ? "" : req.base + "files/" + file;
    }

    private static String name(User u) {
        return u.name.isEmpty() ? u.mobile : u.name;
    }

    private static String sexLabel(String sex) {
        return sex.equals("M") ? "男" : sex.equals("F") ? "女" : sex;
    }

    private static String noon(String code) {
        if (code == null) {
            return "";
        }
        return code.equals("1") ? "上午" : code.equals("2") ? "下午" : code.equals("3") ? "晚上" : code.equals("4") ? "不限" : code;
    }

    /** 星级: the share of good ratings received, 0..5; 5 with none yet. */
    private int stars(User u) {
        int good = 0;
        int all = 0;
        for (Rating r : store.ratings) {
            if (r.to == u) {
                all++;
                if (r.evaluateType.equals("1")) {
                    good++;
                }
            }
        }
        return all == 0 ? 5 : Math.round(5f * good / all);
    }

    /** 违约次数: the trades the user asked to cancel. */
    private int outNum(User u) {
        int n = 0;
        for (Trade t : store.trades) {
            if (t.cancelledBy == u) {
                n++;
            }
        }
        return n;
    }

    /** Days since joining. */
    private static long days(User u) {
        return Math.max(0, (System.currentTimeMillis() - u.created) / (24L * 3600 * 1000));
    }

    private static String stop(Addr a) {
        return a.isEmpty() ? "" : a.shortName();
    }

    private static boolean contains(String keyword, Addr... places) {
        keyword = keyword.trim();
        for (Addr a : places) {
            if (!a.isEmpty() && (a.detail().contains(keyword) || keyword.isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /** Sorts cargo or routes by the distance from the point to their start, filling d. */
    private static <T> void sortByDistance(List<T> items, final double lat, final double lng, double[] d) {
        final List<Double> dist = new ArrayList<Double>();
        final List<T> copy = new ArrayList<T>(items);
        for (T item : copy) {
            Addr start = item instanceof Cargo ? ((Cargo) item).start : ((Route) item).start;
            dist.add(Places.distance(lat, lng, start.lat, start.lng));
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < copy.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(dist.get(a), dist.get(b));
            }
        });
        items.clear();
        for (int i = 0; i < order.size(); i++) {
            items.add(copy.get(order.get(i)));
            d[i] = dist.get(order.get(i));
        }
    }

    private static void sortPlaces(List<Places.Place> places, final double lat, final double lng) {
        Collections.sort(places, new Comparator<Places.Place>() {
            @Override
            public int compare(Places.Place a, Places.Place b) {
                return Double.compare(Places.distance(lat, lng, a.lat, a.lng), Places.distance(lat, lng, b.lat, b.lng));
            }
        });
    }

    static String distanceText(double metres) {
        if (metres < 1000) {
            return Math.round(metres) + "m";
        }
        return String.format(Locale.US, "%.1fkm", metres / 1000);
    }

    /** One page of a list: {"next": "0"|"1", "dataList": [...]}; page counts from 1. */
    private static JSONObject page(List<JSONObject> all, Req req) {
        int page = Math.max(1, integer(req.get("page")));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        return obj("next", to < all.size() ? "1" : "0", "dataList", new ArrayList<JSONObject>(all.subList(from, to)));
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static Reply ok() {
        return Reply.json(obj("code", "SUCCESS"));
    }

    private static Reply ok(Object data) {
        return Reply.json(obj("code", "SUCCESS", "data", data));
    }

    private static Reply fail(String msg) {
        return Reply.json(obj("code", "FAIL", "msg", msg));
    }

    private static Reply nack(String msg) {
        return Reply.json(obj("code", "NACK", "msg", msg));
    }
}
