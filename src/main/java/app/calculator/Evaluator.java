package app.calculator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates the arithmetic expression typed on a calculator: decimal numbers, the binary operators
 * + - * / by precedence and associativity, a leading or bracketed unary minus, and brackets. An
 * operator can be replaced by its symbol through addOperator; the dialogs put in a division that
 * rounds to their own precision. Any malformed expression throws an IllegalArgumentException, and
 * an operator's own arithmetic error (such as a division by zero) is thrown as it is.
 */
public class Evaluator {

    /**
     * A binary operator written as one character. precedence orders operators (higher binds
     * tighter); a left-associative one groups "a op b op c" as "(a op b) op c".
     */
    public abstract class Operator {
        private final String symbol;
        private final int precedence;
        private final boolean leftAssoc;

        public Operator(String symbol, int precedence, boolean leftAssoc) {
            this.symbol = symbol;
            this.precedence = precedence;
            this.leftAssoc = leftAssoc;
        }

        public abstract BigDecimal apply(BigDecimal leftValue, BigDecimal rightValue);
    }

    private static final String UNARY_MINUS = "u-";
    private static final int UNARY_PRECEDENCE = 60;

    private final String expression;
    private final Map<String, Operator> operators = new HashMap<>();
    /** Precision 0 means exact results, as in MathContext. */
    private MathContext mathContext = MathContext.DECIMAL64;

    public Evaluator(String expression) {
        this.expression = expression;
        addOperator(new Operator("+", 20, true) {
            @Override
            public BigDecimal apply(BigDecimal leftValue, BigDecimal rightValue) {
                return leftValue.add(rightValue, mathContext);
            }
        });
        addOperator(new Operator("-", 20, true) {
            @Override
            public BigDecimal apply(BigDecimal leftValue, BigDecimal rightValue) {
                return leftValue.subtract(rightValue, mathContext);
            }
        });
        addOperator(new Operator("*", 30, true) {
            @Override
            public BigDecimal apply(BigDecimal leftValue, BigDecimal rightValue) {
                return leftValue.multiply(rightValue, mathContext);
            }
        });
        addOperator(new Operator("/", 30, true) {
            @Override
            public BigDecimal apply(BigDecimal leftValue, BigDecimal rightValue) {
                return leftValue.divide(rightValue, mathContext);
            }
        });
    }

    public Evaluator setPrecision(int precision) {
        this.mathContext = new MathContext(precision);
        return this;
    }

    /** Puts the operator in, replacing any operator with the same symbol. */
    public Operator addOperator(Operator operator) {
        operators.put(operator.symbol, operator);
        return operator;
    }

    /**
     * Reads the expression once, left to right, keeping numbers and pending operators on two
     * stacks; an operator is applied as soon as a following one does not bind tighter.
     */
    public BigDecimal evaluate() {
        Deque<BigDecimal> values = new ArrayDeque<>();
        Deque<String> pending = new ArrayDeque<>();
        // True where a number (or an opening bracket or unary minus) must come next.
        boolean expectOperand = true;
        int i = 0;
        while (i < expression.length()) {
            char c = expression.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c) || c == '.') {
                if (!expectOperand)
                    throw new IllegalArgumentException("Missing operator at " + i);
                int start = i;
                while (i < expression.length() && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.'))
                    i++;
                values.push(new BigDecimal(expression.substring(start, i)));
                expectOperand = false;
            } else if (c == '(') {
                if (!expectOperand)
                    throw new IllegalArgumentException("Missing operator at " + i);
                pending.push("(");
                i++;
            } else if (c == ')') {
                if (expectOperand)
                    throw new IllegalArgumentException("Missing operand at " + i);
                while (!pending.isEmpty() && !pending.peek().equals("("))
                    applyTop(pending.pop(), values);
                if (pending.isEmpty())
                    throw new IllegalArgumentException("Unmatched ) at " + i);
                pending.pop();
                i++;
            } else if (expectOperand && c == '-') {
                pending.push(UNARY_MINUS);
                i++;
            } else {
                String symbol = String.valueOf(c);
                Operator operator = operators.get(symbol);
                if (operator == null)
                    throw new IllegalArgumentException("Unknown symbol " + symbol + " at " + i);
                if (expectOperand)
                    throw new IllegalArgumentException("Missing operand before " + symbol + " at " + i);
                while (!pending.isEmpty() && !pending.peek().equals("(")
                        && (precedence(pending.peek()) > operator.precedence
                        || (precedence(pending.peek()) == operator.precedence && operator.leftAssoc)))
                    applyTop(pending.pop(), values);
                pending.push(symbol);
                expectOperand = true;
                i++;
            }
        }
        if (expectOperand)
            throw new IllegalArgumentException("Expression ends without an operand");
        while (!pending.isEmpty()) {
            String top = pending.pop();
            if (top.equals("("))
                throw new IllegalArgumentException("Unmatched (");
            applyTop(top, values);
        }
        return values.pop().round(mathContext).stripTrailingZeros();
    }

    private int precedence(String symbol) {
        return symbol.equals(UNARY_MINUS) ? UNARY_PRECEDENCE : operators.get(symbol).precedence;
    }

    private void applyTop(String symbol, Deque<BigDecimal> values) {
        if (symbol.equals(UNARY_MINUS)) {
            values.push(values.pop().negate());
            return;
        }
        BigDecimal right = values.pop();
        BigDecimal left = values.pop();
        values.push(operators.get(symbol).apply(left, right));
    }
}
