/*
 * Tests which popup DefaultShowRuler picks for one fixed buy/custom event. Each case builds popup
 * JSON, parses it with TouchEventConfig.fromJson and hands the result to a fresh ruler through
 * pick. setUp pins server time to mNow, so every start and end window is measured against the same
 * instant. Popups must match the event, lie inside their window, pass their filter and not be
 * clicked, shown out or cooling. Survivors are ranked by priority, then by newest updateAt.
 */
package com.growingio.android.sdk.gtouch.rule;

import static org.junit.Assert.assertEquals;

import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.event.TrackEvent;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DefaultShowRulerTest {

    /**
     * Template filter: a popup passes only if event attribute n is greater than the formatted
     * value.
     */
    private static final String FILTERS = "{expr:'a',exprs:[{symbol:'a',type:'eventFilter',key:'n',op:'>',value:'%d'}]}";
    private final long mNow = System.currentTimeMillis();
    /**
     * Matches every popup built below by action and type; n is 5 for the filter checks.
     */
    private final TrackEvent mEvent = new TrackEvent("buy", "custom", json("{n:5}"), 0);

    @Before
    public void setUp() throws Exception {
        // The preview flag is static, so it is forced to false here so that no value left by
        // another test carries over.
        Field previewMode = DataHelper.class.getDeclaredField("sIsPreviewMode");
        previewMode.setAccessible(true);
        previewMode.setBoolean(null, false);
        GrowingIO.start(RuntimeEnvironment.getApplication(), "p1", "growing.p1");
        DataHelper.init(RuntimeEnvironment.getApplication());
        TimeUtil.setServerCurrentTime(mNow);
    }

    private static JSONObject json(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a popup whose window runs one minute either side of mNow and whose filters are empty,
     * so only the arguments decide whether it is picked.
     */
    private JSONObject popup(int id, int priority, long updateAt, int limit, long triggerCd) throws JSONException {
        JSONObject rule = new JSONObject().put("action", "buy").put("type", "custom")
                .put("startAt", mNow - 60000).put("endAt", mNow + 60000).put("triggerCd", triggerCd)
                .put("limit", limit).put("filters", json("{expr:'',exprs:[]}"));
        return new JSONObject().put("id", id).put("content", "http://127.0.0.1/").put("priority", priority)
                .put("updateAt", updateAt).put("rule", rule);
    }

    private int pick(JSONObject... popups) throws JSONException {
        JSONObject config = new JSONObject().put("splashs", new JSONArray())
                .put("popupWindows", new JSONArray(Arrays.asList(popups))).put("idMappings", new JSONObject());
        DefaultShowRuler ruler = new DefaultShowRuler();
        ruler.updateTouchEventConfig(TouchEventConfig.fromJson(config.toString()));
        return ruler.getPopupWindowEvent(mEvent).getId();
    }

    @Test
    public void eventTimeAndExpressionStagesRejectBeforePriorityAndNewestUpdatePick() throws JSONException {
        JSONObject[] p = new JSONObject[10];
        for (int i = 1; i < p.length; i++) {
            // Priorities run from 9 for p[1] down to 1 for p[9], so the highest-ranked popups are
            // the ones each stage must reject.
            p[i] = popup(i, 10 - i, 100, 1, 0);
        }
        p[1].getJSONObject("rule").put("type", "system");
        p[2].getJSONObject("rule").put("action", "open");
        p[3].getJSONObject("rule").put("startAt", mNow + 3600000);
        p[4].getJSONObject("rule").put("endAt", mNow - 1);
        // Event n is 5: 5 > 5 fails for p[5], while 5 > 4 lets p[6] through.
        p[5].getJSONObject("rule").put("filters", json(String.format(FILTERS, 5)));
        p[6].getJSONObject("rule").put("filters", json(String.format(FILTERS, 4)));
        p[7].put("priority", 4).put("updateAt", 200);
        p[8].put("priority", 4).put("updateAt", 150);
        p[9].put("updateAt", 900);
        // Survivors are p[6], p[7] and p[8] at priority 4 and p[9] at 1. Priority 4 beats p[9]'s
        // newer updateAt, and p[7]'s 200 beats 150 and 100.
        assertEquals(7, pick(p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9]));
    }

    @Test
    public void eventsEqualByActionAndTypeHashAlike() {
        TrackEvent again = new TrackEvent("buy", "custom", null, 1);
        // The second event differs in attributes and last argument, yet the set holds one element.
        assertEquals(1, new HashSet<>(Arrays.asList(mEvent, again)).size());
    }

    @Test
    public void clickedShownOutAndCoolingPopupsAreSkipped() throws Exception {
        DataHelper.saveClickedEvent(1);
        for (int id = 2; id <= 4; id++) {
            DataHelper.addShowedEvent(id);
        }
        // Waits up to 5 s (500 × 10 ms) for the show of popup 4, the last one written, to become
        // visible.
        for (int i = 0; i < 500 && DataHelper.queryPopupEventState(4).getShowCount() == 0; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(2);
        // Popup 1 is clicked, 2 has used its single show, and 3 is still inside its triggerCd of
        // 3600 after its show. That leaves 4, with one of two shows used, as the pick despite its
        // lowest priority.
        assertEquals(4, pick(popup(1, 4, 0, 5, 0), popup(2, 3, 0, 1, 0), popup(3, 2, 0, 5, 3600), popup(4, 1, 0, 2, 0)));
    }
}
