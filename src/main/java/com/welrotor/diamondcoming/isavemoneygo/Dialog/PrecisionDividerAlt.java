/*
 * Same rounding division as PrecisionDivider, installed by listenerEqualApply when the continue
 * button evaluates the expression.
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.math.MathContext;

class PrecisionDividerAlt extends Expression.Operator
{
    final Calculator outer;

    PrecisionDividerAlt(final Calculator outer, final Expression expression, final String s, final int n, final boolean b)
    {
        // The expression serves as the enclosing instance that the inner Operator class requires.
        expression.super(s, n, b);
        this.outer = outer;
    }

    @Override
    public BigDecimal eval(BigDecimal v1, BigDecimal v2)
    {
        return v1.divide(v2, new MathContext(this.outer.precision));
    }
}
