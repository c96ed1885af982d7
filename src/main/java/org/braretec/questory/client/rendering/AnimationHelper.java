/*
 * Time-based animation values for client rendering. Every result is recomputed from
 * System.currentTimeMillis() on each call, so nothing needs ticking: sine-driven pulses, waves,
 * bounces and scrolls, easing curves over a 0..1 input, and elapsed-time progress. The nested
 * helpers combine these into preset speeds and alpha ranges. Transition and AnimationState are the
 * only stateful parts and advance only when getValue or getProgress is called.
 */
package org.braretec.questory.client.rendering;

public class AnimationHelper {

    public static int getPulsingAlpha(int minAlpha, int maxAlpha, double speed) {
        // Sine of scaled milliseconds, mapped from -1..1 into 0..1, so one full pulse takes
        // 2π/speed ms; for speed 0.003 that is about 2094 ms. With min 140, max 240 and sine 0 the
        // result is 190.
        double time = System.currentTimeMillis() * speed;
        double sine = Math.sin(time);
        double normalized = (sine + 1.0) / 2.0;
        return (int) (minAlpha + (maxAlpha - minAlpha) * normalized);
    }

    public static int getPulsingColor(int baseColor) {
        int alpha = getPulsingAlpha(140, 240, 0.003);
        // Keeps the RGB bits and replaces only the alpha byte; base 0xFF112233 with alpha 190
        // becomes 0xBE112233.
        return (baseColor & 0x00FFFFFF) | (alpha << 24);
    }

    public static float getWaveAnimation(double speed) {
        return (float) ((Math.sin(System.currentTimeMillis() * speed) + 1.0) / 2.0);
    }

    public static float getScrollingOffset(double speed, float length) {
        double time = System.currentTimeMillis() * speed;
        // Fraction of the current cycle, in 0 up to but not including 1; a cycle lasts
        // length/speed ms.
        return (float) ((time % length) / length);
    }

    public static float getBounceAnimation(double speed, float amplitude) {
        // The absolute value folds the negative half of the sine, so the result stays in
        // 0..amplitude and repeats every π/speed ms.
        return (float) (Math.abs(Math.sin(System.currentTimeMillis() * speed)) * amplitude);
    }

    public static float getRotationAngle(double speed) {
        // Degrees in 0..360; at speed 0.002 a full turn takes 180000 ms.
        return (float) ((System.currentTimeMillis() * speed) % 360.0);
    }

    public static float smoothStep(float t) {
        // Cubic ease that is flat at both ends; 0.25 maps to 0.15625.
        return t * t * (3.0f - 2.0f * t);
    }

    public static float easeIn(float t) {
        return t * t;
    }

    public static float easeOut(float t) {
        // Mirror of easeIn; 0.5 maps to 0.75.
        return 1.0f - (1.0f - t) * (1.0f - t);
    }

    public static float elastic(float t) {
        // Damped oscillation that gives 0 at t=0 (sine term -1) and exactly 1 at t=1 (sine term
        // 0); values between overshoot 1.
        return (float) (Math.sin(-13.0 * Math.PI / 2.0 * (t + 1.0)) * Math.pow(2.0, -10.0 * t) + 1.0);
    }

    public static float getTimedProgress(long startTime, long duration) {
        long elapsed = System.currentTimeMillis() - startTime;
        // Clamps to 1 once the duration is reached, so a zero duration gives 1 immediately; 500 ms
        // elapsed of 2000 gives 0.25.
        if (elapsed >= duration) {
            return 1.0f;
        }
        return (float) elapsed / (float) duration;
    }

    public static boolean isAnimationComplete(long startTime, long duration) {
        return (System.currentTimeMillis() - startTime) >= duration;
    }

    public static class DependencyLineAnimation {
        private static final double DEFAULT_SPEED = 0.001;

        public static float getLineOffset(boolean selected, double customSpeed) {
            // A customSpeed of zero or less falls back to the default.
            double speed = customSpeed > 0 ? customSpeed : DEFAULT_SPEED;
            if (!selected) {
                // Unselected lines scroll at half speed.
                speed *= 0.5;
            }
            // Offset cycles through 0..16.
            return (float) ((System.currentTimeMillis() * speed) % 16);
        }

        public static int getLineAlpha(boolean completed, boolean selected) {
            // Completed outranks selected, so a completed selected line is solid rather than
            // pulsing.
            if (completed) {
                return 255;
            } else if (selected) {
                return getPulsingAlpha(180, 255, 0.002);
            } else {
                return 150;
            }
        }

        public static int getAnimatedLineColor(int baseColor, boolean completed, boolean selected) {
            int alpha = getLineAlpha(completed, selected);
            return (baseColor & 0x00FFFFFF) | (alpha << 24);
        }
    }

    public static class QuestButtonAnimation {
        public static int getOutlineColor(boolean selected, boolean hovered) {
            if (selected || hovered) {
                return getPulsingColor(0xFFFFFFFF);
            }
            return 0xFFFFFFFF;
        }

        public static float getHoverScale(boolean hovered, float maxScale) {
            if (!hovered) {
                return 1.0f;
            }
            float progress = getWaveAnimation(0.005);
            // Only half of the extra scale is ever reached; maxScale 1.2 swings between 1.0 and
            // 1.1.
            return 1.0f + (maxScale - 1.0f) * progress * 0.5f;
        }

        public static float getNotificationBounce() {
            return getBounceAnimation(0.004, 3.0f);
        }
    }

    public static class RewardAnimation {
        public static float getSpinAnimation() {
            return getRotationAngle(0.002);
        }

        public static int getGlowAlpha() {
            return getPulsingAlpha(100, 200, 0.004);
        }

        public static float getSparkleOffset(int index) {
            // Each index is shifted by π/4, so indices 0 and 8 move in step; the offset ranges
            // over ±5.
            double phase = index * Math.PI / 4.0;
            return (float) (Math.sin(System.currentTimeMillis() * 0.003 + phase) * 5.0);
        }
    }

    public static class Transition {
        private float startValue;
        private float targetValue;
        private float currentValue;
        private long startTime;
        private long duration;
        private boolean active;

        public Transition(float startValue, long duration) {
            this.startValue = startValue;
            this.currentValue = startValue;
            this.targetValue = startValue;
            this.duration = duration;
            this.active = false;
        }

        public void setTarget(float target) {
            // Repeating the current target is ignored so a transition in progress is not
            // restarted. A new target starts from currentValue, the last value getValue computed,
            // so getValue should be called every frame for the start point to be current.
            if (target != this.targetValue) {
                this.startValue = this.currentValue;
                this.targetValue = target;
                this.startTime = System.currentTimeMillis();
                this.active = true;
            }
        }

        public float getValue() {
            if (!active) {
                return currentValue;
            }

            float progress = getTimedProgress(startTime, duration);
            if (progress >= 1.0f) {
                currentValue = targetValue;
                active = false;
                return currentValue;
            }

            progress = smoothStep(progress);
            // Going from 0 to 10, a quarter of the duration in gives smoothStep 0.15625 and a
            // value of 1.5625.
            currentValue = startValue + (targetValue - startValue) * progress;
            return currentValue;
        }

        public boolean isComplete() {
            return !active;
        }
    }

    public static class AnimationState {
        private long startTime;
        private long duration;
        private boolean running;
        private boolean loop;

        public AnimationState(long duration, boolean loop) {
            this.duration = duration;
            this.loop = loop;
            this.running = false;
        }

        public void start() {
            this.startTime = System.currentTimeMillis();
            this.running = true;
        }

        public void stop() {
            this.running = false;
        }

        public void reset() {
            // Restarts the clock without changing running, so a stopped animation stays stopped.
            this.startTime = System.currentTimeMillis();
        }

        public float getProgress() {
            if (!running) {
                return 0.0f;
            }

            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed >= duration) {
                if (loop) {
                    // Looping moves startTime forward so the overshoot is kept. With duration 1000
                    // and 1300 ms elapsed, startTime becomes now-300 and the progress is 0.3.
                    startTime = System.currentTimeMillis() - (elapsed - duration);
                    elapsed = elapsed % duration;
                } else {
                    // A non-looping animation reports 1 once and then stops; later calls return 0
                    // because running is false.
                    running = false;
                    return 1.0f;
                }
            }

            return (float) elapsed / (float) duration;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isComplete() {
            // A looping animation never counts as complete, even after stop().
            return !running && !loop;
        }
    }
}
