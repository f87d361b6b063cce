/*
 * Evaluates an infix boolean expression of symbols joined by && and || with parentheses, using a
 * map from symbol to value. calculate tokenizes the string and turns it into postfix order with an
 * operator stack. It then reverses the output so the first token sits on top, and postfixExp folds
 * it with a Boolean stack. eval wraps this so any exception, such as from malformed input, yields
 * false.
 */
package com.growingio.android.sdk.gtouch.rule.filter;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import java.util.Map;
import java.util.Stack;

/**
 * 逻辑表达式计算
 */
class ExpressionCalculator {

    private static final String TAG = "ExpressionCalculator";
    private static final String AND = "&&";
    private static final String OR = "||";
    private static final String RIGHT_PARENTHESES = ")";
    private static final String LEFT_PARENTHESES = "(";

    private final String mExpression;
    private final Map<String, Boolean> mSymbolValues;

    ExpressionCalculator(String expression, Map<String, Boolean> symbolValues) {
        this.mExpression = expression;
        this.mSymbolValues = symbolValues;
    }

    /**
     * 计算
     *
     * @return 计算结果
     */
    boolean eval() {
        try {
            return calculate();
        } catch (Exception e) {
            Logger.e(TAG, "Expression is ERROR! expression is " + mExpression);
            return false;
        }
    }

    boolean calculate() {

        // 判空
        if (TextUtils.isEmpty(mExpression) || mSymbolValues == null || mSymbolValues.isEmpty()) {
            return false;
        }

        // 定义存放符号和运算符的栈
        // result是存放目标串数字和符号的栈
        // opStack是用来存放中转的符号和运算符的
        Stack<String> result = new Stack<String>();
        Stack<String> opStack = new Stack<String>();

        // 字符串处理
        // (x || x) && (x && c) 加上空格，然后分割成 (x , || , x) && (x , && , c)
        String[] expressionSplit = mExpression
                .replace(" ", "")
                .replace(OR, " " + OR + " ")
                .replace(AND, " " + AND + " ")
                .replace(LEFT_PARENTHESES, " " + LEFT_PARENTHESES + " ")
                .replace(RIGHT_PARENTHESES, " " + RIGHT_PARENTHESES + " ")
                .split(" ");

        // 遍历进行处理
        for (String s : expressionSplit) {
            if (AND.equals(s) || OR.equals(s)) {

                // 如果是符号,判断符号栈内是否为空,空则添加到栈顶
                if (opStack.empty()) opStack.push(s);
                else {

                    // && 与 || 优先级相同，按从左到右计算：
                    // 将符号栈中直到 ( 为止的运算符依次弹出到结果栈
                    while (!(opStack.empty()) && !LEFT_PARENTHESES.equals(opStack.peek())) {
                        result.push(opStack.pop());
                    }
                    // 最后把当前运算符加入到 opStack 中
                    opStack.push(s);
                }
            } else if (LEFT_PARENTHESES.equals(s)) {

                // 如果遇到(符号,那么直接将(入栈
                // 例：' x && (c || d)' 这种情况
                opStack.push(s);

            } else if (RIGHT_PARENTHESES.equals(s)) {

                // 如果遇到)符号，将符号栈中的运算符弹出到结果栈，直到找到(才停止
                while (!LEFT_PARENTHESES.equals(opStack.peek())) {
                    // With no matching "(" the stack runs empty and peek throws, which eval turns
                    // into false.
                    result.push(opStack.pop());
                }
                // 循环结束后,将最后“(”弹出即可
                opStack.pop();

            } else {

                // 当为空的时候，不加入栈中
                // as: (x , || , x)
                // 这个时候s = x ,是个符号信息，那么直接入栈
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                result.push(s);
            }
        }

        // 将符号栈中剩余的运算符压入结果栈
        while (!(opStack.empty())) {
            result.push(opStack.pop());
        }

        // 转变成正序
        while (!(result.empty())) {
            // Reversing moves the first postfix token to the top. For "(a||b)&&c" the pop order
            // becomes a, b, ||, c, &&.
            opStack.push(result.pop());
        }

        return postfixExp(opStack);
    }

    /**
     * 后缀表达式方法
     *
     * @param stack 后缀表达式栈，栈顶为表达式的第一个元素
     * @return 后缀表达式结果
     */
    private boolean postfixExp(Stack<String> stack) {
        // 定义一个栈
        Stack<Boolean> result = new Stack<>();

        // Tracing a=false, b=true, c=true: false||true pushes true, then true&&true returns true.
        // Operand order does not matter because both operators are commutative.
        while (!stack.isEmpty()) {
            String s = stack.pop();

            // 获取栈顶的两个符号
            if (AND.equals(s)) {
                Boolean val1 = result.pop();
                Boolean val2 = result.pop();
                result.push(val1 && val2);
            } else if (OR.equals(s)) {
                Boolean val1 = result.pop();
                Boolean val2 = result.pop();
                result.push(val1 || val2);
            } else {
                result.push(getSymbolValue(s));
            }
        }
        // 返回出结果
        return result.pop();
    }

    /**
     * A symbol missing from the map counts as false.
     */
    private Boolean getSymbolValue(String Symbol) {
        Boolean value = mSymbolValues.get(Symbol);
        if (value == null) {
            value = false;
        }
        return value;
    }
}
