/*
 * Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search), an outside SDK that no
 * package registry serves and whose online search cannot run here. Written from the app's calls
 * only: it really searches the small list of places in pois.txt beside it.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * POI 检索。按关键字 (名称或地址包含它)、城市、到中心点的距离检索 pois.txt 中的地点,
 * 按页返回, 结果在主线程交给监听。
 */
public class PoiSearch {

    private static final double EARTH_RADIUS = 6378137d; // 米
    private static List<PoiInfo> places;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** 释放检索: 之后的结果不再交给监听 */
    public void destroy() {
        listener = null;
    }

    /**
     * 周边检索: 半径内包含关键字的地点, 由近到远。
     */
    public boolean searchNearby(final PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (option.location != null) {
            // Unlike the Baidu SDK, which sends the search to its online service, this stub only
            // matches the places read once from the pois.txt resource.
            for (PoiInfo poi : places()) {
                if (matches(poi, option.keyword)
                        && distance(option.location, poi.location) <= option.radius) {
                    found.add(poi);
                }
            }
            found.sort(Comparator.comparingDouble(poi -> distance(option.location, poi.location)));
        }
        deliver(found, option.pageNum, option.pageCapacity);
        return true;
    }

    /**
     * 城市内检索: 该城市中包含关键字的地点。
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (PoiInfo poi : places()) {
            if (sameCity(poi.city, option.city) && matches(poi, option.keyword)) {
                found.add(poi);
            }
        }
        deliver(found, option.pageNum, option.pageCapacity);
        return true;
    }

    private void deliver(List<PoiInfo> found, int pageNum, int pageCapacity) {
        final PoiResult result;
        if (found.isEmpty()) {
            result = new PoiResult(null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int from = Math.min(Math.max(pageNum, 0) * pageCapacity, found.size());
            int to = Math.min(from + pageCapacity, found.size());
            result = new PoiResult(new ArrayList<PoiInfo>(found.subList(from, to)));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }

    private static boolean matches(PoiInfo poi, String keyword) {
        return keyword != null && (poi.name.contains(keyword) || poi.address.contains(keyword));
    }

    /** "北京" 和 "北京市" 是同一个城市 */
    private static boolean sameCity(String a, String b) {
        return a != null && b != null && cityName(a).equals(cityName(b));
    }

    private static String cityName(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** 两点间的球面距离 (米) */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1d, Math.sqrt(h)));
    }

    /**
     * pois.txt: 每行一个地点, 以 Tab 分隔: 名称, 地址, 城市, 纬度, 经度 (bd09ll); # 开头为注释。
     */
    private static synchronized List<PoiInfo> places() {
        if (places == null) {
            List<PoiInfo> list = new ArrayList<PoiInfo>();
            try (InputStream in = PoiSearch.class.getResourceAsStream("pois.txt")) {
                if (in == null) {
                    throw new IllegalStateException("pois.txt is not on the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    PoiInfo poi = new PoiInfo();
                    poi.name = f[0].trim();
                    poi.address = f[1].trim();
                    poi.city = f[2].trim();
                    poi.location = new LatLng(Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()));
                    list.add(poi);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read pois.txt", e);
            }
            places = list;
        }
        return places;
    }
}
