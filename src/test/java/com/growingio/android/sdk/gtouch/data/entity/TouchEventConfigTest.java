/*
 * Feeds TouchEventConfig.fromJson a config in which each popup or splash breaks one field, and
 * checks that bad entries are dropped one at a time while the rest survive. Bad filter expressions
 * are removed without losing their popup. A broken idMappings only nulls that part, while a
 * missing popupWindows array or unparsable text nulls the whole config.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchEventConfigTest {

    private static JSONObject expr(String symbol) throws JSONException {
        return new JSONObject().put("symbol", symbol).put("type", "eventFilter").put("key", "k")
                .put("op", "=").put("value", "v");
    }

    /**
     * Builds a popup that passes every check; its filter expr 'a&&' names the single expression a.
     */
    private static JSONObject popup(int id) throws JSONException {
        JSONObject filters = new JSONObject().put("expr", "a&&").put("exprs", new JSONArray().put(expr("a")));
        JSONObject rule = new JSONObject().put("action", "open").put("type", "system").put("filters", filters)
                .put("startAt", 1).put("endAt", 2).put("triggerCd", 0).put("limit", 1);
        return new JSONObject().put("id", id).put("content", "c").put("imageUrl", "i").put("ctaUrl", "u")
                .put("updateAt", 3).put("priority", 4).put("rule", rule);
    }

    private static JSONObject rule(JSONObject popup) throws JSONException {
        return popup.getJSONObject("rule");
    }

    /**
     * Removes the key in place and returns the same object, so the edit reaches the popup that
     * holds it.
     */
    private static JSONObject without(JSONObject json, String key) {
        json.remove(key);
        return json;
    }

    @Test
    public void invalidEntriesAreDroppedOneByOne() throws JSONException {
        // Slot 0 stays empty so each popup's id equals its index; only p[1] and p[2] should
        // survive.
        JSONObject[] p = new JSONObject[10];
        for (int i = 1; i < p.length; i++) {
            p[i] = popup(i);
        }
        rule(p[2]).getJSONObject("filters").getJSONArray("exprs")
                .put(expr("")).put(expr("b").put("op", "")).put(without(expr("c"), "value"));
        p[3].put("content", "");
        p[4].put("priority", "high");
        // A non-object entry in exprs drops the whole popup, unlike the bad expressions of p[2].
        rule(p[5]).getJSONObject("filters").getJSONArray("exprs").put("x");
        without(rule(p[6]).getJSONObject("filters"), "exprs");
        without(rule(p[7]), "limit");
        rule(p[8]).put("action", "");
        rule(p[9]).put("type", "");
        JSONArray popups = new JSONArray();
        for (int i = 1; i < p.length; i++) {
            popups.put(p[i]);
        }
        // Only splash 10 is complete; an empty imageUrl, an empty ctaUrl or an empty rule each
        // drops its splash.
        JSONArray splashs = new JSONArray().put(popup(10)).put(popup(11).put("imageUrl", ""))
                .put(popup(12).put("ctaUrl", "")).put(popup(13).put("rule", new JSONObject()));
        JSONObject json = new JSONObject().put("splashs", splashs).put("popupWindows", popups)
                .put("idMappings", new JSONObject().put("bu", 1).put("bcs", 2));

        TouchEventConfig config = TouchEventConfig.fromJson(json.toString());
        assertEquals(2, config.getPopupWindows().size());
        assertEquals(1, config.getPopupWindows().get(0).getId());
        RuleFilters filters = config.getPopupWindows().get(1).getRule().getFilters();
        // The dangling '&&' is gone after parsing, leaving only the surviving symbol.
        assertEquals("a", filters.getExpr());
        assertEquals(1, filters.getExprs().size());
        assertEquals(RuleExpr.OPERATOR_EQUAL, filters.getExprs().get(0).getOp());
        assertEquals(1, config.getSplashs().size());
        assertEquals(10, config.getSplashs().get(0).getId());
        // bu maps to the device id and bcs to the app user id.
        assertEquals(1, config.getIdMappings().getMappingDeviceId());
        assertEquals(2, config.getIdMappings().getMappingAppUserId());

        // A non-numeric id gives null mappings while the config itself still parses.
        json.put("idMappings", new JSONObject().put("bu", "x"));
        assertNull(TouchEventConfig.fromJson(json.toString()).getIdMappings());
        json.remove("popupWindows");
        for (String bad : new String[]{json.toString(), "", "{"}) {
            assertNull(bad, TouchEventConfig.fromJson(bad));
        }
    }
}
