/*
 * Holds a filter's match expression string and the list of RuleExpr conditions it combines, both
 * built from JSON by fromJson. Only the conditions that parse are kept, so the list can be shorter
 * than the JSON array, or empty.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import com.growingio.android.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleFilters {

    private static final String TAG = "RuleFilters";

    /*filters里的表达式匹配方式，"a&&" 与 "a||" 统一为 a*/
    private String expr;
    private List<RuleExpr> exprs;

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public List<RuleExpr> getExprs() {
        return exprs;
    }

    public void setExprs(List<RuleExpr> exprs) {
        this.exprs = exprs;
    }

    /**
     * Returns null for a null object, and also when "expr" or "exprs" is missing or an array
     * element is not an object, since each of these throws a JSONException. An empty "expr" string
     * is kept as it is.
     */
    public static RuleFilters fromJson(JSONObject json) {
        RuleFilters ruleFilters = null;
        try {
            if (json != null) {
                ruleFilters = new RuleFilters();
                ruleFilters.setExpr(json.getString("expr"));
                if ("a&&".equals(ruleFilters.getExpr()) || "a||".equals(ruleFilters.getExpr())) {
                    ruleFilters.setExpr("a");
                }
                ruleFilters.setExprs(new ArrayList<RuleExpr>());
                JSONArray jsonArray = json.getJSONArray("exprs");
                // Elements for which RuleExpr.fromJson returns null are skipped rather than
                // failing the whole filter. For example, three exprs where one has an empty op
                // leave a list of two.
                for (int i = 0; i < jsonArray.length(); i++) {
                    RuleExpr ruleExpr = RuleExpr.fromJson(jsonArray.getJSONObject(i));
                    if (ruleExpr != null) {
                        ruleFilters.getExprs().add(ruleExpr);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
            ruleFilters = null;
        }
        return ruleFilters;
    }

    @Override
    public String toString() {
        return "RuleFilters{" +
                "expr='" + expr + '\'' +
                ", exprs=" + exprs +
                '}';
    }
}
