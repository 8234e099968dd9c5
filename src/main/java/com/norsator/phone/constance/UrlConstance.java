/*
 * Builds every server endpoint as a constant string by prefixing BASE, and all of them are fixed
 * once, when the class is first loaded. A system property set after that point has no effect, so
 * it must be in place before any code touches these constants. Most paths sit under api/, while
 * the two pages and the geocoder path sit directly under BASE.
 */
package com.norsator.phone.constance;

/**
 * 服务器地址。基地址取自系统属性 norsator.server，默认本机。
 */
public class UrlConstance {

    /**
     * BASE must end with a slash because each path is appended without one. A base lacking its
     * final slash would join the port straight onto "api/login", with no separator between host
     * and path.
     */
    public static final String BASE = System.getProperty("norsator.server", "http://localhost:8090/");

    //登录
    public static final String SEND_CODE = BASE + "api/send_code";
    public static final String LOGIN = BASE + "api/login";

    //找
    public static final String BANNER = BASE + "api/banner";
    public static final String NEARBY_ROUTES = BASE + "api/nearby_routes";
    public static final String NEARBY_CAR_GO = BASE + "api/nearby_car_go";
    public static final String ROUTES_SEARCH = BASE + "api/routes_search";
    public static final String CARGO_SEARCH = BASE + "api/cargo_search";
    /**
     * Ends with a slash, so appending an id forms a path segment: GOODS_DETAIL + 42 ends in
     * "goods_detail/42". ROUTES_DETAIL, CONSULTS_DETAILS and Support also end with a slash.
     */
    public static final String GOODS_DETAIL = BASE + "api/goods_detail/";
    public static final String ROUTES_DETAIL = BASE + "api/routes_detail/";
    public static final String DISTANCE = BASE + "api/distance";
    public static final String MYCONTACTS = BASE + "api/mycontacts";

    //订单
    public static final String ADD_TRADE = BASE + "api/add_trade";
    public static final String ORDER_STATUS = BASE + "api/order_status";
    public static final String HISTORY_ORDER = BASE + "api/history_order";
    public static final String INCOMPLETE = BASE + "api/incomplete";
    public static final String TOCOMMENT = BASE + "api/tocomment";
    public static final String COMPLAIN = BASE + "api/complain";
    public static final String MY_COMMENTS = BASE + "api/my_comments";

    //发布
    public static final String RELEASE_GOODS = BASE + "api/release_goods";
    public static final String CAN_TAKE = BASE + "api/can_take";
    public static final String RELEASE_GOODS_MESSAGE = BASE + "api/release_goods_message";
    public static final String RELEASE_CAR_MESSAGE = BASE + "api/release_car_message";

    //车辆与身份
    public static final String TRANSPORT_TYPE = BASE + "api/transport_type";
    public static final String TRANSPORT_WAY = BASE + "api/transport_way";
    public static final String TRUCKNUMS = BASE + "api/trucknums";
    public static final String MYCARS = BASE + "api/mycars";
    public static final String ADDTRUCK = BASE + "api/addtruck";
    public static final String USER_CERYIF = BASE + "api/user_certif";

    //我
    public static final String USER_INFO = BASE + "api/user_info";
    public static final String UPDATA_MESSAGE = BASE + "api/updata_message";
    public static final String UPDATE = BASE + "api/update";
    public static final String FEEDBACK = BASE + "api/feedback";

    //知道
    public static final String CONSULTS = BASE + "api/consults";
    public static final String CONSULTS_SEARCH = BASE + "api/consults_search";
    public static final String CONSULTS_DETAILS = BASE + "api/consults_details/";
    public static final String ASK = BASE + "api/ask";
    public static final String REPLY = BASE + "api/reply";
    public static final String Support = BASE + "api/support/";

    //其他
    public static final String ABOUT = BASE + "about.html";
    public static final String AGREEMENT = BASE + "agreement.html";
    /**
     * Not under api/, so it hangs directly off BASE; with the default base it resolves to
     * localhost port 8090, path "geocoder/v2/".
     */
    public static final String GEOCODING = BASE + "geocoder/v2/";
}
