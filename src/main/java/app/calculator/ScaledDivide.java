package app.calculator;

import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Division operator for the Expression that rounds each quotient to the dialog's precision in
 * significant digits. Passing 0 would mean unlimited precision.
 */
class ScaledDivide extends Expression.Operator {
  final CalculatorDialog dialog;

  ScaledDivide(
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
    // Reads precision at evaluation time. A non-terminating quotient such as 1/3 rounds, for
    // example to 0.3333333333 at 10 digits. A zero divisor throws ArithmeticException.
    return leftValue.divide(rightValue, new MathContext(dialog.precision));
  }
}
