/*
 * Division operator registered by listenerEqualApply that rounds each quotient to the dialog's
 * precision in significant digits, read at evaluation time; a zero divisor throws
 * ArithmeticException, which listenerEqualApply reports with a toast.
 */
package app.calculator;

import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.math.MathContext;

class ScaledDivideApply extends Expression.Operator {
  final CalculatorDialog dialog;

  ScaledDivideApply(
      CalculatorDialog owner,
      Expression expression,
      final String symbol,
      final int precedence,
      final boolean left) {
    expression.super(symbol, precedence, left);
    dialog = owner;
  }

  @Override
  public BigDecimal eval(final BigDecimal leftValue, final BigDecimal rightValue) {
    return leftValue.divide(rightValue, new MathContext(dialog.precision));
  }
}
