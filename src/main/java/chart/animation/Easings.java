/*
 * Defines easing curves as TimeInterpolator objects that map animation progress t, normally from 0
 * to 1, to an eased fraction for ChartAnimator or any Android animator. "In" curves start slowly
 * and "Out" curves end slowly. "InOut" curves join an In-shaped first half to an Out-shaped second
 * half, and every one passes through 0.5 at t = 0.5. Each curve is a stateless anonymous class
 * held in a static final field, so one instance can serve many animators at the same time.
 */
package chart.animation;

import android.animation.TimeInterpolator;

public class Easings {

    static public final EasingFunction linear = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            return t;
        }
    };
    static public final EasingFunction quadIn = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            return t * t;
        }
    };
    static public final EasingFunction quadOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // This equals 1 - (1 - t)², so t = 0.5 gives 0.75.
            return -t * (t - 2.f);
        }
    };
    static public final EasingFunction quadInOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // Doubling t picks the half: t = 0.25 gives v = 0.5 and a result of 0.5 · 0.25 =
            // 0.125.
            float v = t * 2.f;
            if (v < 1.f) {
                return 0.5f * v * v;
            }
            // Shifting v down by 1 reuses the quadOut shape for the second half, so t = 0.75 gives
            // v = 0.5 and a result of 0.875.
            --v;
            return -0.5f * (v * (v - 2.f) - 1);
        }
    };
    static public final EasingFunction cubicIn = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            return (float) Math.pow(t, 3.0);
        }
    };
    static public final EasingFunction cubicOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // This mirrors cubicIn: t = 0.5 gives (-0.5)³ + 1 = 0.875.
            return (float) Math.pow(t - 1.f, 3.0) + 1.f;
        }
    };
    static public final EasingFunction cubicInOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            float v = t * 2.f;
            if (v < 1.f) {
                return 0.5f * (float) Math.pow(v, 3.0);
            } else {
                // On the second half, t = 0.75 gives v = 1.5, then (-0.5)³ + 2 = 1.875, which is
                // halved to 0.9375.
                return 0.5f * ((float) Math.pow(v - 2.f, 3.0) + 2.f);
            }
        }
    };
    static public final EasingFunction quartIn = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            return (float) Math.pow(t, 4.0);
        }
    };
    static public final EasingFunction quartOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // t = 0.5 gives -(0.0625 - 1) = 0.9375.
            return -((float) Math.pow(t - 1.f, 4.0) - 1.f);
        }
    };
    static public final EasingFunction quartInOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            float v = t * 2.f;
            if (v < 1.f) {
                return 0.5f * (float) Math.pow(v, 4.0);
            } else {
                // At t = 1, v = 2, so the result is -0.5 · (0 - 2) = 1.
                return (float) -0.5f * ((float) Math.pow(v - 2.f, 4.0) - 2.f);
            }
        }
    };
    static public final EasingFunction sineIn = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // This is a quarter cosine wave: t = 0 gives 0, and t = 1 gives 1 because cos(π/2) =
            // 0.
            return -(float) Math.cos(t * (Math.PI / 2)) + 1.f;
        }
    };
    static public final EasingFunction sineOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            return (float) Math.sin(t * (Math.PI / 2));
        }
    };
    static public final EasingFunction sineInOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // This is a half cosine wave, so t = 0.5 gives -0.5 · (0 - 1) = 0.5.
            return -0.5f * ((float) Math.cos(Math.PI * t) - 1);
        }
    };
    static public final EasingFunction expoIn = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // The t == 0 branch is needed because the formula gives 2^-10 ≈ 0.000977 at t = 0, not
            // exactly 0.
            return t != 0.f ? (float) Math.pow(2.0, 10.f * (t - 1.f)) : 0.f;
        }
    };
    static public final EasingFunction expoOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // The formula reaches only 1 - 2^-10 at t = 1, so the end value is forced to exactly
            // 1.
            return t != 1.f ? -(float) Math.pow(2.0, -10.f * t) + 1.f : 1.f;
        }
    };
    static public final EasingFunction expoInOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // The endpoints are pinned for the same reason as in expoIn and expoOut. In between, t
            // = 0.5 gives v = 1 and a result of 0.5 · (-1 + 2) = 0.5.
            if (t == 0) {
                return 0.f;
            } else if (t == 1.f) {
                return 1.f;
            }
            float v = t * 2.f;
            if (v < 1.f) {
                return 0.5f * (float) Math.pow(2.0, 10.f * (v - 1.f));
            } else {
                return 0.5f * (-(float) Math.pow(2.0, -10.f * (v - 1.f)) + 2);
            }
        }
    };
    static public final EasingFunction circIn = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // This traces a quarter circle that reaches 1 at t = 1. For |t| > 1, Math.sqrt gets a
            // negative value and returns NaN.
            return -((float) Math.sqrt(1.f - t * t) - 1.f);
        }
    };
    static public final EasingFunction circOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            return (float) Math.sqrt(1 - (t - 1.f) * (t - 1.f));
        }
    };
    static public final EasingFunction circInOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            float v = t * 2.f;
            if (v < 1.f) {
                return -0.5f * ((float) Math.sqrt(1.f - v * v) - 1.f);
            } else {
                return 0.5f * ((float) Math.sqrt(1.f - (v - 2.f) * (v - 2.f)) + 1.f);
            }
        }
    };
    static public final EasingFunction elasticIn = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            if (t == 0) {
                return 0.0f;
            } else if (t == 1.f) {
                return 1.0f;
            } else {
                // p is the oscillation period in units of t. q = (π/2) · p / (2π) = p / 4 = 0.075
                // shifts the sine by a quarter period, and s = 1 leaves v unscaled.
                float p = .3f;
                float q = (float) Math.asin(1.0f) * (p / (2.f * (float) Math.PI));
                float s = 1.f;
                float v = t - 1.f;
                // As t nears 1, v nears 0, the sine argument nears -π/2 and the result nears -(1 ·
                // -1) = 1, which matches the pinned end. Toward t = 0 the 2^(10v) factor shrinks
                // the swings.
                return -((float) Math.pow(2.0, 10.f * v) * (float) Math.sin((v * s - q) * (2.f * (float) Math.PI) / p));
            }
        }
    };
    static public final EasingFunction elasticOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            if (t == 0) {
                return 0.0f;
            } else if (t == 1.0f) {
                return 1.0f;
            } else {
                float p = .3f;
                float q = (float) Math.asin(1.0f) * (p /  (2.f * (float) Math.PI));
                float s = 1.f;
                // At t = 0 this formula gives 1 · sin(-π/2) + 1 = 0. The swings then decay by
                // 2^(-10t) and settle at 1.
                return (float) Math.pow(2.0, -10.f * t) * (float) Math.sin((t * s - q) * (2.f * (float) Math.PI) / p) + 1.f;
            }
        }
    };
    static public final EasingFunction elasticInOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            if (t == 0) {
                return 0.0f;
            } else if (t * 2.f == 2.0f) {
                return 1.0f;
            } else {
                float s;
                // The period is widened by 1.5 to 0.45, so q = 0.1125. Both branches tend to 0.5
                // as v approaches 1, so the curve is continuous at the midpoint.
                float p = (float) (.3f * 1.5f);
                float q = (float) Math.asin(1.0f) * (p / (2.f * (float) Math.PI));
                s = 1.f;
                float v = t * 2.f;
                if (v < 1.f) {
                    float i = v - 1.f;
                    return -0.5f * (float) Math.pow(2.0, 10.f * i) * (float) Math.sin((i * s - q) * (2.f * (float) Math.PI) / p);
                } else {
                    float i = v - 1.f;
                    return 0.5f * (float) Math.pow(2.0, -10.f * i) * (float) Math.sin((i * s - q) * (2.f * (float) Math.PI) / p) + 1.f;
                }
            }
        }
    };
    static public final EasingFunction backIn = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // The constant 1.70158 sets how far the curve dips below 0: t = 0.5 gives 0.25 ·
            // (1.35079 - 1.70158) ≈ -0.088, while t = 1 gives 1.
            return t * t * ((1.70158f + 1.f) * t - 1.70158f);
        }
    };
    static public final EasingFunction backOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            float v = t - 1.f;
            // This mirrors backIn and overshoots above 1 before settling: t = 0.5 gives v = -0.5
            // and a result of ≈ 1.088.
            return v * v * ((1.70158f + 1.f) * v + 1.70158f) + 1.f;
        }
    };
    static public final EasingFunction backInOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // The overshoot constant is scaled by 1.525 to ≈ 2.595 for the two half-length curves.
            // Both branches give 0.5 at v = 1.
            float s = 1.70158f * 1.525f;
            float v = t * 2;
            if (v < 1.f) {
                return 0.5f * (v * v * ((s + 1.f) * v - s));
            } else {
                float i = v - 2;
                return 0.5f * (i * i * ((s + 1.f) * i + s) + 2.f);
            }
        }
    };
    static public final EasingFunction bounceIn = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // This reflects bounceOut in both time and value. bounceOut is declared below, but it
            // is only read when this method runs, after class initialization has set it.
            return 1.f - bounceOut.getInterpolation(1.f - t);
        }
    };
    static public final EasingFunction bounceOut = new EasingFunction()
    {
        @Override
        public float getInterpolation(float t)
        {
            // Because 2.75² = 7.5625, the first parabola reaches 1 at t = 1/2.75 ≈ 0.364. Each
            // later, narrower parabola touches 1 at both of its edges and dips to 0.75, 0.9375 and
            // 0.984375 at its centre, giving shrinking bounces.
            if (t < (1.f / 2.75f)) {
                return 7.5625f * t * t;
            } else if (t < (2.f / 2.75f)) {
                float v = t - (1.5f / 2.75f);
                return 7.5625f * v * v + 0.75f;
            } else if (t < (2.5f / 2.75f)) {
                float v = t - (2.25f / 2.75f);
                return 7.5625f * v * v + 0.9375f;
            } else {
                float v = t - (2.625f / 2.75f);
                return 7.5625f * v * v + 0.984375f;
            }
        }
    };
    static public final EasingFunction bounceInOut = new EasingFunction()
    {

        @Override
        public float getInterpolation(float t)
        {
            if (t < 0.5f) {
                // t = 0.25 maps to bounceIn(0.5) · 0.5. The second half lifts a halved bounceOut
                // by 0.5, so both halves meet at 0.5.
                return bounceIn.getInterpolation(t * 2.f) * 0.5f;
            } else {
                return bounceOut.getInterpolation(t * 2.f - 1.0f) * 0.5f + 0.5f;
            }
        }
    };


    /**
     * Extending TimeInterpolator lets every curve be passed to setInterpolator, as ChartAnimator
     * does.
     */
    public interface EasingFunction extends TimeInterpolator
    {
        @Override
        float getInterpolation(float input);
    }

}
