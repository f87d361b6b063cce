/*
 * Checks ExpressionFilter.eval, which takes a TrackEvent and RuleFilters and gives true when the
 * rule matches. The RuleFilters are built from JSON: an "expr" over symbols, and a list of
 * conditions that each name a symbol, a type, a key, an operator and a value. The type chooses
 * where the key is read: the event's variables (eventFilter), the visitor variables
 * (visitorFilter) or the login-user variables (loginUserFilter). Each symbol's result then feeds
 * the expr.
 */
package com.growingio.android.sdk.gtouch.rule.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.gtouch.data.entity.RuleFilters;
import com.growingio.android.sdk.gtouch.event.TrackEvent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionFilterTest {

    /**
     * One condition, written with unquoted names and single-quoted strings; the strings are filled
     * in with String.format.
     */
    private static final String EXPR = "{symbol:'%s',type:'%s',key:'%s',op:'%s',value:'%s'}";

    /**
     * The varargs are read five at a time as symbol, type, key, op and value, so their count must
     * be a multiple of five or the i + 4 index runs past the end. For example, filters("a", "a",
     * "eventFilter", "n", "==", "5") builds
     * {expr:'a',exprs:[{symbol:'a',type:'eventFilter',key:'n',op:'==',value:'5'}]}.
     */
    private static RuleFilters filters(String expr, String... exprs) throws JSONException {
        StringBuilder json = new StringBuilder("{expr:'").append(expr).append("',exprs:[");
        for (int i = 0; i < exprs.length; i += 5) {
            json.append(i == 0 ? "" : ",")
                    .append(String.format(EXPR, exprs[i], exprs[i + 1], exprs[i + 2], exprs[i + 3], exprs[i + 4]));
        }
        return RuleFilters.fromJson(new JSONObject(json.append("]}").toString()));
    }

    /**
     * A rule whose expr is the single symbol a, testing the event variable n with the given
     * operator and value.
     */
    private static boolean eval(TrackEvent event, String op, String value) throws JSONException {
        return ExpressionFilter.eval(event, filters("a", "a", "eventFilter", "n", op, value));
    }

    @Test
    public void eachOperatorComparesEventVariable() throws JSONException {
        TrackEvent event = new TrackEvent("buy", "custom", new JSONObject("{n:5}"), 0);
        String[][] cases = {{">", "4.5"}, {">", "5"}, {">=", "5.0"}, {"<", "5"}, {"<=", "5"}, {"=", "5"},
                {"==", "5.0"}, {"!=", "5"}, {"in", "4,5"}, {"in", "4,6"}, {"not in", "4,5"},
                {"not in", "6"}, {">", "x"}, {"~", "5"}};
        // With n = 5: ordered comparisons are numeric, so >= 5.0 holds, but == against "5.0" is
        // false while = against "5" is true. in and not in take a comma-separated list. A
        // non-numeric value with > is false, and so is the unknown operator ~.
        boolean[] expected = {true, false, true, false, true, true,
                false, false, true, false, false, true,
                false, false};
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][0] + cases[i][1], expected[i], eval(event, cases[i][0], cases[i][1]));
        }
    }

    @Test
    public void visitorAndLoginUserFiltersReadTheirOwnVariables() throws JSONException {
        // setVisitor and setPeopleVariable write to the core state that start creates, so start
        // has to come first.
        GrowingIO.start(RuntimeEnvironment.getApplication(), "p1", "growing.p1");
        GrowingIO.getInstance().setVisitor(new JSONObject("{level:'gold'}"));
        GrowingIO.getInstance().setPeopleVariable(new JSONObject("{age:30}"));
        TrackEvent event = new TrackEvent("buy", "custom", new JSONObject("{n:5}"), 0);
        // a: visitor level 'gold' == gold is true; b: login-user age 30 >= 18 is true; c: event n
        // 5 < 0 is false. So a && (b || c) is true && (true || false), which is true.
        assertTrue(ExpressionFilter.eval(event, filters("a&&(b||c)", "a", "visitorFilter", "level", "==", "gold",
                "b", "loginUserFilter", "age", ">=", "18", "c", "eventFilter", "n", "<", "0")));
        // a missing key fails the whole expression, an unknown filter type only its own symbol
        assertFalse(ExpressionFilter.eval(event, filters("a||b", "a", "visitorFilter", "age", "==", "30",
                "b", "eventFilter", "n", "==", "5")));
        assertTrue(ExpressionFilter.eval(event, filters("a||b", "a", "pageFilter", "n", "==", "5",
                "b", "eventFilter", "n", "==", "5")));
        // An event with null variables cannot match an eventFilter condition.
        assertFalse(eval(new TrackEvent("buy", "custom", null, 0), "==", "5"));
        // A rule with an empty expr and no conditions passes every event, while a null RuleFilters
        // passes none.
        assertTrue(ExpressionFilter.eval(event, filters("")));
        assertFalse(ExpressionFilter.eval(event, null));
    }
}
