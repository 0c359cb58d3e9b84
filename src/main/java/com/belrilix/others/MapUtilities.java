package com.belrilix.others;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map helpers for ExploreActivity.
 */
public class MapUtilities {

    /**
     * Turns a Directions API response into one list per route. Each list starts with two entries
     * that are not points ("distance" and "duration" of the route's first leg, which the drawing
     * code skips), followed by the decoded points as maps with keys "lat" and "lng".
     */
    public static class PathParser {

        public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
            List<List<HashMap<String, String>>> routes = new ArrayList<>();
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONObject jLeg = jLegs.getJSONObject(j);
                    if (j == 0) {
                        HashMap<String, String> distance = new HashMap<>();
                        distance.put("distance", jLeg.getJSONObject("distance").getString("text"));
                        path.add(distance);
                        HashMap<String, String> duration = new HashMap<>();
                        duration.put("duration", jLeg.getJSONObject("duration").getString("text"));
                        path.add(duration);
                    }
                    JSONArray jSteps = jLeg.getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        for (double[] point : decodePoly(polyline)) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(point[0]));
                            hm.put("lng", Double.toString(point[1]));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
            return routes;
        }

        /**
         * Encoded polyline algorithm: each value is a signed delta in 1e-5 degrees, sent in 5-bit
         * chunks (low chunk first) with 0x20 marking that more chunks follow, each chunk plus 63.
         */
        private List<double[]> decodePoly(String encoded) {
            List<double[]> poly = new ArrayList<>();
            int index = 0;
            int len = encoded.length();
            int lat = 0;
            int lng = 0;
            while (index < len) {
                int[] next = decodeValue(encoded, index);
                lat += next[0];
                next = decodeValue(encoded, next[1]);
                lng += next[0];
                index = next[1];
                poly.add(new double[]{lat / 1E5, lng / 1E5});
            }
            return poly;
        }

        /**
         * Returns the delta that starts at index and the index after it.
         */
        private int[] decodeValue(String encoded, int index) {
            int result = 0;
            int shift = 0;
            int b;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int delta = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            return new int[]{delta, index};
        }
    }

    /**
     * Key type of ExploreActivity's marker map.
     */
    public static class CustomMarker {
    }
}
