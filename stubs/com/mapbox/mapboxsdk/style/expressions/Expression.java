// Stand-in for the Mapbox Maps SDK 9 (com.mapbox.mapboxsdk), whose renderer is native code built for phones: a style expression, kept as its operator and arguments.
package com.mapbox.mapboxsdk.style.expressions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Expression {
    private final String operator;
    private final Expression[] arguments;

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression literal(String value) {
        return new ExpressionLiteral(value);
    }

    public static Expression literal(Number value) {
        return new ExpressionLiteral(value);
    }

    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    public static Expression eq(Expression compareOne, Expression compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    public static Expression neq(Expression compareOne, Expression compareTwo) {
        return new Expression("!=", compareOne, compareTwo);
    }

    public static Expression neq(Expression compareOne, String compareTwo) {
        return neq(compareOne, literal(compareTwo));
    }

    public static Expression gte(Expression compareOne, Number compareTwo) {
        return new Expression(">=", compareOne, literal(compareTwo));
    }

    public static Expression lt(Expression compareOne, Number compareTwo) {
        return new Expression("<", compareOne, literal(compareTwo));
    }

    public static Expression all(Expression... input) {
        return new Expression("all", input);
    }

    public static Expression any(Expression... input) {
        return new Expression("any", input);
    }

    public static Expression in(Expression needle, Expression haystack) {
        return new Expression("in", needle, haystack);
    }

    public String getOperator() {
        return operator;
    }

    /** The expression as the style JSON writes it: [operator, arguments...]; a null argument stays null. */
    public Object[] toArray() {
        List<Object> array = new ArrayList<>();
        array.add(operator);
        for (Expression argument : arguments) {
            array.add(argument == null ? null
                    : argument instanceof ExpressionLiteral ? ((ExpressionLiteral) argument).toValue()
                    : argument.toArray());
        }
        return array.toArray();
    }

    @Override
    public String toString() {
        // Unlike the SDK, whose toString quotes the operator and string values as style JSON does,
        // this gives Arrays.deepToString output with them unquoted, e.g. eq(get("kind"),
        // literal("bus")) prints [==, [get, kind], bus].
        return Arrays.deepToString(toArray());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Expression && Arrays.deepEquals(toArray(), ((Expression) o).toArray());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(toArray());
    }

    public static class ExpressionLiteral extends Expression {
        private final Object literal;

        public ExpressionLiteral(Object object) {
            super("literal");
            this.literal = object;
        }

        public Object toValue() {
            return literal;
        }

        @Override
        public Object[] toArray() {
            return new Object[] {"literal", literal};
        }

        @Override
        public String toString() {
            return literal instanceof String ? "\"" + literal + "\"" : String.valueOf(literal);
        }
    }
}
