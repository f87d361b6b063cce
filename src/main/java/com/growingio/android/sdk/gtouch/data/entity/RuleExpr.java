/*
 * One condition inside a rule's filters, made of a symbol, a filter type, a key, an operator and a
 * value, parsed from JSON by fromJson. The class also declares operator strings and filter type
 * names as constants. fromJson checks symbol, type, key and op in that order and rejects the
 * expression if any of them is empty. It rewrites a lone "=" operator to the "==" constant, so
 * both spellings end in the same stored value.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ruleExpr类
 */
public class RuleExpr {

    private static final String TAG = "RuleExpr";

    /*关系运算符*/
    public static final String OPERATOR_EQUAL = "==";
    public static final String OPERATOR_NOT_EQUAL = "!=";
    /**
     * fromJson does not check op against these constants. Any non-empty operator string is kept as
     * read, except "=", which becomes OPERATOR_EQUAL.
     */
    public static final String OPERATOR_CONTAINS = "in";
    public static final String OPERATOR_NOT_CONTAINS = "not in";
    public static final String OPERATOR_GREATER = ">";
    public static final String OPERATOR_GREATER_EQUAL = ">=";
    public static final String OPERATOR_LESS = "<";
    public static final String OPERATOR_LESS_EQUAL = "<=";

    /*filter 类型*/
    public static final String FILTER_TYPE_EVENT = "eventFilter";
    /**
     * fromJson likewise accepts any non-empty type, not only these three names.
     */
    public static final String FILTER_TYPE_VISITOR = "visitorFilter";
    public static final String FILTER_TYPE_LOGIN_USER = "loginUserFilter";

    /**
     * SOURCE retention means the compiler discards these annotations, so they are not present in
     * the class file or at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperatorType {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterType {

    }

    private String symbol;
    private String type;
    private String key;
    private String op;
    private String value;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    /**
     * Returns null for a null object or for any empty required string. "value" is read last and is
     * not checked, so it may be empty. A missing key anywhere throws a JSONException, which is
     * logged and makes the result null. Example:
     * {"symbol":"a","type":"eventFilter","key":"k","op":"=","value":"1"} yields op "==" and value
     * "1".
     */
    public static RuleExpr fromJson(JSONObject json) {
        RuleExpr ruleExpr = null;
        try {
            if (json != null) {
                ruleExpr = new RuleExpr();
                ruleExpr.setSymbol(json.getString("symbol"));
                if (TextUtils.isEmpty(ruleExpr.getSymbol())) {
                    ruleExpr = null;
                } else {
                    ruleExpr.setType(json.getString("type"));
                    if (TextUtils.isEmpty(ruleExpr.getType())) {
                        ruleExpr = null;
                    } else {
                        ruleExpr.setKey(json.getString("key"));
                        if (TextUtils.isEmpty(ruleExpr.getKey())) {
                            ruleExpr = null;
                        } else {
                            ruleExpr.setOp(json.getString("op"));
                            if (TextUtils.isEmpty(ruleExpr.getOp())) {
                                ruleExpr = null;
                            } else {
                                if ("=".equals(ruleExpr.getOp())) {
                                    ruleExpr.setOp(OPERATOR_EQUAL);
                                }
                                ruleExpr.setValue(json.getString("value"));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
            ruleExpr = null;
        }

        return ruleExpr;
    }

    @Override
    public String toString() {
        return "RuleExpr{" +
                "symbol='" + symbol + '\'' +
                ", type='" + type + '\'' +
                ", key='" + key + '\'' +
                ", op='" + op + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
