package com.alrovel.pulp.gameplay.ai.math;

public abstract class UtilityCurve {
    /**
     * Implementations should map [0,1] into [0,1], though Linear can leave that range.
     */
    public abstract float apply(float t);                 ///< Maps [0,1] to [0,1]
    public float apply(float t, float min, float max) {   ///< Maps [0,1] to [min,max]
        // Scales the unit curve into [min,max]. For example, apply(t) = 0.5 with min 2 and max 6
        // gives 4.
        return min + ((max - min) * apply(t));
    }

    //UtilityCurves can return values outside the range of [0,1] if the range of y = mx + c is outside [0,1]
    public static class Linear extends UtilityCurve {
        public Linear() {
            this(1,0);
        }

        public Linear(float gradient, float intercept) {
            this.gradient = gradient;
            this.intercept = intercept;
        }
        @Override public float apply(float t) { return gradient * t + intercept; }

        private float gradient;
        private float intercept;
    }

    public static class Inverse extends UtilityCurve {
        @Override public float apply(float t) { return 1 - t; }
    }

    public static class Exponential extends UtilityCurve {
        public Exponential(float value, float power) {  // value of one very close to one is linear, bigger or less than that is more exponential
            this.value = value;
            this.power = power;
            // min is the raw value at t = 0, so the curve starts at 0. Requires value^power != 1,
            // otherwise 1 - min is zero.
            min = (float) Math.pow(value, -power);
            scale = 1 / (1 - min);
        }

        public float apply(float t) {
            // The lower half rises from 0 to 0.5 and the upper half mirrors it about (0.5, 0.5).
            // With value 2 and power 1, min is 0.5 and scale is 2, so t = 0.25 gives about 0.207
            // and t = 0.75 gives about 0.793.
            if (t<= 0.5f) {
                return ((float) Math.pow(value, power * (2*t - 1)) - min) * scale / 2;
            }
            return (2 - ((float) Math.pow(value, -power * (2*t - 1)) - min) * scale) / 2;
        }

        final float value, power;
        final float min, scale;
    }

    public static class Sigmoid extends UtilityCurve {
        public Sigmoid(float multiplier) {
            this.multiplier = multiplier;
        }

        public float apply(float t) {
            // At t = 0 this is 0.5 whatever the multiplier.
            return 1 / (1 + (float)Math.exp(multiplier * t));
        }

        private float multiplier;
    }
}
