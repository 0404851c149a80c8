/*
 * EvalEx division operator that rounds each quotient to the calculator's precision in significant
 * digits; listenerEqual installs it in place of the built-in "/".
 */
package com.welrotor.diamondcoming.isavemoneygo.Dialog;

import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.math.MathContext;

class PrecisionDivider extends Expression.Operator
{
    final Calculator outer;

    PrecisionDivider(final Calculator outer, final Expression expression, final String s, final int n, final boolean b)
    {
        // Operator is an inner class of Expression, so the superclass call needs the expression as
        // its enclosing instance.
        expression.super(s, n, b);
        this.outer = outer;
    }

    @Override
    public BigDecimal eval(BigDecimal v1, BigDecimal v2)
    {
        // At precision 10, 2/3 gives 0.6666666667.
        return v1.divide(v2, new MathContext(this.outer.precision));
    }
}
