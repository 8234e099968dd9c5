/**
 * Not part of the app: the table of named places (stubs/data/places.json, /places.json on the class
 * path) that the Baidu location, map-search stand-ins and the test server's geocoder answer from.
 */
package com.norsator.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

    /** 一个地点：坐标为百度经纬度 (bd09ll) */
    public static final class Place {
        public final String name;
        public final String type;          // 加油站, 修理厂, 停车场, 旅店, 饭馆, 银行 ...
        public final double lat;
        public final double lng;
        public final String province;
        public final String city;          // 如 "杭州市"
        public final String district;
        public final String street;
        public final String streetNumber;
        public final String address;       // 完整地址

        Place(JSONObject o) {
            name = o.getString("name");
            type = o.getString("type");
            lat = o.getDoubleValue("lat");
            lng = o.getDoubleValue("lng");
            province = o.getString("province");
            city = o.getString("city");
            district = o.getString("district");
            street = o.getString("street");
            streetNumber = o.getString("streetNumber");
            address = o.getString("address");
        }
    }

    private static List<Place> places;

    private Places() {
    }

    /** All places, in the file's order (the first one is the default device position). */
    public static synchronized List<Place> all() {
        if (places == null) {
            JSONArray array = JSON.parseArray(read("/places.json"));
            List<Place> list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                list.add(new Place(array.getJSONObject(i)));
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** The place closest to the point. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : all()) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /** Great-circle distance in metres (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** "杭州" and "杭州市" name the same city. */
    public static boolean sameCity(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return trimCity(a).equals(trimCity(b));
    }

    private static String trimCity(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static String read(String resource) {
        try (InputStream in = Places.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException(resource + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
