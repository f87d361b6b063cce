/*
 * Decides whether a tracked event passes a rule's filters. Each rule expression is evaluated
 * against event, visitor or login-user variables to fill a symbol-to-boolean map, and
 * ExpressionCalculator combines the map with the rule's logical expression. An empty expression
 * passes everything. Any exception along the way, including a null filter object, makes the event
 * fail.
 */
package com.growingio.android.sdk.gtouch.rule.filter;

import android.text.TextUtils;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.gtouch.data.entity.RuleExpr;
import com.growingio.android.sdk.gtouch.data.entity.RuleFilters;
import com.growingio.android.sdk.gtouch.event.TrackEvent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逻辑表达式计算
 */
public class ExpressionFilter {

    private static final String TAG = "ExpressionFilter";

    public static boolean eval(TrackEvent event, RuleFilters ruleFilters) {
        try {
            if (TextUtils.isEmpty(ruleFilters.getExpr())) {
                return true;
            }

            HashMap<String, Boolean> symbolValues = new HashMap<>();
            List<RuleExpr> ruleExprs = ruleFilters.getExprs();
            // If two expressions share a symbol, the later one overwrites the earlier value in the
            // map.
            for (RuleExpr ruleExpr : ruleExprs) {
                symbolValues.put(ruleExpr.getSymbol(), ruleExprFilter(event, ruleExpr));
            }
            // Expressions whose symbol is not referenced in the string are still evaluated, and
            // their failures also fall into the catch below.
            return new ExpressionCalculator(ruleFilters.getExpr(), symbolValues).eval();
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    private static boolean ruleExprFilter(
            TrackEvent event,
            RuleExpr ruleExpr
    ) throws JSONException {

        String type = ruleExpr.getType();

        Object value = null;
        // The expression type selects the variable source. An unknown type leaves value null, so
        // that expression is false.
        if (RuleExpr.FILTER_TYPE_EVENT.equals(type)) {
            if (event.getVariables() == null) {
                return false;
            }
            value = event.getVariables().get(ruleExpr.getKey());
        } else if (RuleExpr.FILTER_TYPE_VISITOR.equals(type)) {
            JSONObject visitorVariables = CoreInitialize.coreAppState().getVisitorVariable();
            if (visitorVariables == null) {
                return false;
            }
            // org.json's get throws JSONException for a missing key. The exception escapes to
            // eval, which then fails the whole filter instead of only this expression.
            value = visitorVariables.get(ruleExpr.getKey());
        } else if (RuleExpr.FILTER_TYPE_LOGIN_USER.equals(type)) {
            JSONObject peopleVariables = CoreInitialize.coreAppState().getPeopleVariable();
            if (peopleVariables == null) {
                return false;
            }
            value = peopleVariables.get(ruleExpr.getKey());
        }

        if (value == null) {
            return false;
        }

        return compare(value, ruleExpr.getOp(), ruleExpr.getValue());
    }


    private static boolean compare(Object value, String operator, String range) {
        if (RuleExpr.OPERATOR_GREATER.equals(operator)) {
            // Ordering operators compare both sides as doubles. A non-numeric value or range
            // throws NumberFormatException, which eval turns into false for the whole filter.
            Double valueDouble = Double.parseDouble(value.toString());
            Double rangeDouble = Double.parseDouble(range);
            return valueDouble > rangeDouble;
        } else if (RuleExpr.OPERATOR_GREATER_EQUAL.equals(operator)) {
            Double valueDouble = Double.parseDouble(value.toString());
            Double rangeDouble = Double.parseDouble(range);
            return valueDouble >= rangeDouble;
        } else if (RuleExpr.OPERATOR_EQUAL.equals(operator)) {
            // Equality compares string forms exactly, so a value of 1.0 does not equal a range of
            // "1".
            return value.toString().equals(range);
        } else if (RuleExpr.OPERATOR_NOT_EQUAL.equals(operator)) {
            return !value.toString().equals(range);
        } else if (RuleExpr.OPERATOR_LESS.equals(operator)) {
            Double valueDouble = Double.parseDouble(value.toString());
            Double rangeDouble = Double.parseDouble(range);
            return valueDouble < rangeDouble;
        } else if (RuleExpr.OPERATOR_LESS_EQUAL.equals(operator)) {
            Double valueDouble = Double.parseDouble(value.toString());
            Double rangeDouble = Double.parseDouble(range);
            return valueDouble <= rangeDouble;
        } else if (RuleExpr.OPERATOR_CONTAINS.equals(operator)) {
            String valueStr = value.toString();
            // Here contains means membership in a comma-separated list, not a substring test. For
            // example, value "b" with range "a,b,c" matches, but "a, b" does not match "b" because
            // the element keeps its space.
            String[] eles = range.split(",");
            for (String ele : eles) {
                if (valueStr.equals(ele)) {
                    return true;
                }
            }
            return false;
        } else if (RuleExpr.OPERATOR_NOT_CONTAINS.equals(operator)) {
            String valueStr = value.toString();
            String[] eles = range.split(",");
            for (String ele : eles) {
                if (valueStr.equals(ele)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
