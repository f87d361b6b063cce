/*
 * Checks ExpressionCalculator, which takes an expression of names joined by && and || with
 * brackets and a map from name to Boolean, and gives one boolean; each case is evaluated with a
 * true and b, c false.
 */
package com.growingio.android.sdk.gtouch.rule.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExpressionCalculatorTest {

    private static boolean eval(String expression) {
        Map<String, Boolean> values = new HashMap<>();
        values.put("a", true);
        values.put("b", false);
        values.put("c", false);
        return new ExpressionCalculator(expression, values).eval();
    }

    @Test
    public void andOrRunLeftToRightAndBracketsGroupFirst() {
        // With a true and b, c false, "a || b && c" must be false: read left to right it is (true
        // || false) && false, so && has no precedence over ||, while the bracketed a || (b && c)
        // gives true; d is not in the map, so "a && d" is false.
        String[] expressions = {"a && b", "a || b", "a || b && c", "a || (b && c)", "(a || b) && c",
                "b || (a && (c || a))", "a && d"};
        boolean[] expected = {false, true, false, true, false, true, false};
        for (int i = 0; i < expressions.length; i++) {
            assertEquals(expressions[i], expected[i], eval(expressions[i]));
        }
    }

    @Test
    public void emptyOrMalformedExpressionIsFalse() {
        // A trailing operator or an unmatched closing bracket must give false rather than throw,
        // as must the empty string.
        for (String expression : new String[]{"", "a&&", "a||b)"}) {
            assertFalse(expression, eval(expression));
        }
        // A name absent from the map, here a against an empty map, also gives false.
        assertFalse(new ExpressionCalculator("a", Collections.<String, Boolean>emptyMap()).eval());
    }
}
