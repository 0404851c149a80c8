package app.calculator;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Division operator used by Apply. It rounds each quotient to the dialog's current precision in
 * significant digits.
 */
class ScaledDivideApply extends Evaluator.Operator {
  final CalculatorDialog dialog;

  ScaledDivideApply(
      CalculatorDialog owner,
      Evaluator evaluator,
      final String symbol,
      final int precedence,
      final boolean left) {
    evaluator.super(symbol, precedence, left);
    dialog = owner;
  }

  @Override
  public BigDecimal apply(final BigDecimal leftValue, final BigDecimal rightValue) {
    // The same rounding as ScaledDivide: a zero divisor throws ArithmeticException, which the
    // caller turns into a toast.
    return leftValue.divide(rightValue, new MathContext(dialog.precision));
  }
}
