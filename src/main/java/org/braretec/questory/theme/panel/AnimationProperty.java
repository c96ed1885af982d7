/*
 * Holds one property animation's settings (target name, from and to values, duration, delay,
 * easing and loop options) along with the runtime state used to play it, and converts the settings
 * to and from Gson JSON. Playback works by polling: start() stamps the clock, then each
 * getCurrentValue() call measures elapsed time, advances loop passes and flips ping-pong
 * direction, so loop state only moves while values are being read. isRunning() reads that same
 * state. reset() returns the animation to the unstarted state, where it reports the start value
 * and not running.
 */
package org.braretec.questory.theme.panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an animation definition for a panel node property.
 */
public class AnimationProperty {
	private String property;
	private float from;
	private float to;
	private int durationMs = 1000;
	private int delayMs = 0;
	private EasingFunction easing = EasingFunction.LINEAR;
	private boolean loop = false;
	private boolean pingPong = false;
	private int loopCount = -1; // -1 = infinite, 0+ = specific count

	// Runtime tracking
	private transient long startTime = -1;
	/**
	 * currentLoop counts loop passes begun since start(); with startTime (-1 while unstarted) and
	 * forward it is playback state that toJson never writes.
	 */
	private transient int currentLoop = 0;
	private transient boolean forward = true; // For ping-pong

	public enum EasingFunction {
		LINEAR,
		EASE_IN,
		EASE_OUT,
		EASE_IN_OUT,
		BOUNCE
	}

	public AnimationProperty() {
	}

	public AnimationProperty(String property, float from, float to, int durationMs) {
		this.property = property;
		this.from = from;
		this.to = to;
		this.durationMs = durationMs;
	}

	/**
	 * Start the animation.
	 */
	public void start() {
		// Wall-clock milliseconds; the delay is measured from here, so calling start() again
		// replays from the beginning.
		this.startTime = System.currentTimeMillis();
		this.currentLoop = 0;
		this.forward = true;
	}

	/**
	 * Reset the animation state.
	 */
	public void reset() {
		this.startTime = -1;
		this.currentLoop = 0;
		this.forward = true;
	}

	/**
	 * Get the current interpolated value for this animation.
	 *
	 * @return The current value between from and to
	 */
	public float getCurrentValue() {
		if (startTime < 0) {
			return from;
		}

		// Time past the delay, e.g. started 1300 ms ago with a 300 ms delay gives 1000.
		long elapsed = System.currentTimeMillis() - startTime - delayMs;
		if (elapsed < 0) {
			return from; // Still in delay period
		}

		// Linear progress before easing: with durationMs 1000 and elapsed 250 this is 0.25, which
		// from 0 to 10 with LINEAR yields 2.5.
		float progress = (float) elapsed / durationMs;

		// Handle loops
		if (progress >= 1.0f) {
			// A new pass restarts the clock at now, so the delay is waited again before each pass
			// and any time past the previous end is dropped; with loopCount 2, currentLoop goes 0
			// to 1 to 2 before the limit stops it, giving three passes in all.
			if (loop && (loopCount < 0 || currentLoop < loopCount)) {
				currentLoop++;
				startTime = System.currentTimeMillis();
				if (pingPong) {
					// Direction flips only here, so pingPong changes nothing unless loop is also
					// set.
					forward = !forward;
				}
				progress = 0.0f;
			} else {
				// Clamped at 1 so a finished animation holds its end value, or the start value
				// when it ends on a reversed ping-pong pass.
				progress = 1.0f;
			}
		}

		// Apply easing
		float easedProgress = applyEasing(progress);

		// Handle ping-pong
		if (pingPong && !forward) {
			// A reversed pass runs from to back to from along the same easing curve.
			return to + (from - to) * easedProgress;
		}

		return from + (to - from) * easedProgress;
	}

	/**
	 * Check if the animation is currently running.
	 *
	 * @return true if animation is active
	 */
	public boolean isRunning() {
		// currentLoop only advances inside getCurrentValue, so for counted loops this answer
		// depends on values being polled.
		if (startTime < 0) {
			return false;
		}
		// With loop off, or on the last pass of a counted loop, running means the delay plus one
		// duration has not yet passed.
		if (!loop || (loopCount >= 0 && currentLoop >= loopCount)) {
			long elapsed = System.currentTimeMillis() - startTime - delayMs;
			return elapsed < durationMs;
		}
		// Looping animations with passes still to come report running, so an infinite loop reports
		// running until reset().
		return true;
	}

	/**
	 * Maps linear progress t in [0, 1] to eased progress; each curve gives 0 at t = 0 and 1 at t =
	 * 1, e.g. at t = 0.5 EASE_IN gives 0.25 and EASE_OUT gives 0.75.
	 */
	private float applyEasing(float t) {
		return switch (easing) {
			case LINEAR -> t;
			case EASE_IN -> t * t;
			case EASE_OUT -> 1.0f - (1.0f - t) * (1.0f - t);
			// Both halves meet at t = 0.5, each giving 0.5.
			case EASE_IN_OUT -> t < 0.5f
				? 2.0f * t * t
				: 1.0f - (float) Math.pow(-2.0f * t + 2.0f, 2) / 2.0f;
			case BOUNCE -> {
				// Four parabolic arcs split at t = 1/d1, 2/d1 and 2.5/d1; the last arc reaches
				// exactly 1 at t = 1, since 7.5625 × (0.125/2.75)² + 0.984375 = 1.
				float n1 = 7.5625f;
				float d1 = 2.75f;
				if (t < 1.0f / d1) {
					yield n1 * t * t;
				} else if (t < 2.0f / d1) {
					// The compound assignment shifts t before the second operand reads it, so this
					// squares the shifted t.
					yield n1 * (t -= 1.5f / d1) * t + 0.75f;
				} else if (t < 2.5 / d1) {
					yield n1 * (t -= 2.25f / d1) * t + 0.9375f;
				} else {
					yield n1 * (t -= 2.625f / d1) * t + 0.984375f;
				}
			}
		};
	}

	/**
	 * Writes from, to and duration always and every other setting only when it differs from its
	 * default, which fromJson restores for missing keys.
	 */
	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		if (property != null) {
			json.addProperty("property", property);
		}
		json.addProperty("from", from);
		json.addProperty("to", to);
		json.addProperty("duration", durationMs);
		if (delayMs > 0) {
			json.addProperty("delay", delayMs);
		}
		if (easing != EasingFunction.LINEAR) {
			// Lower-cased name, e.g. EASE_IN_OUT becomes ease_in_out; fromJson upper-cases it
			// back.
			json.addProperty("easing", easing.name().toLowerCase());
		}
		if (loop) {
			json.addProperty("loop", true);
		}
		if (pingPong) {
			json.addProperty("pingPong", true);
		}
		if (loopCount >= 0) {
			json.addProperty("loopCount", loopCount);
		}
		return json;
	}

	/**
	 * Starts from a default instance so each absent key keeps its default; the result is
	 * unstarted.
	 */
	public static AnimationProperty fromJson(JsonObject json) {
		AnimationProperty anim = new AnimationProperty();
		if (json.has("property")) {
			anim.property = json.get("property").getAsString();
		}
		if (json.has("from")) {
			anim.from = json.get("from").getAsFloat();
		}
		if (json.has("to")) {
			anim.to = json.get("to").getAsFloat();
		}
		if (json.has("duration")) {
			anim.durationMs = json.get("duration").getAsInt();
		}
		if (json.has("delay")) {
			anim.delayMs = json.get("delay").getAsInt();
		}
		if (json.has("easing")) {
			try {
				anim.easing = EasingFunction.valueOf(json.get("easing").getAsString().toUpperCase());
			} catch (IllegalArgumentException e) {
				// An unrecognised easing name falls back to LINEAR instead of failing the whole
				// parse.
				anim.easing = EasingFunction.LINEAR;
			}
		}
		if (json.has("loop")) {
			anim.loop = json.get("loop").getAsBoolean();
		}
		if (json.has("pingPong")) {
			anim.pingPong = json.get("pingPong").getAsBoolean();
		}
		if (json.has("loopCount")) {
			anim.loopCount = json.get("loopCount").getAsInt();
		}
		return anim;
	}

	public static List<AnimationProperty> listFromJson(JsonArray arr) {
		List<AnimationProperty> list = new ArrayList<>();
		// Elements that are not JSON objects are skipped, so the list can be shorter than the
		// array.
		for (JsonElement el : arr) {
			if (el.isJsonObject()) {
				list.add(fromJson(el.getAsJsonObject()));
			}
		}
		return list;
	}

	public static JsonArray listToJson(List<AnimationProperty> animations) {
		JsonArray arr = new JsonArray();
		for (AnimationProperty anim : animations) {
			arr.add(anim.toJson());
		}
		return arr;
	}

	// Getters and setters
	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public float getFrom() {
		return from;
	}

	public void setFrom(float from) {
		this.from = from;
	}

	public float getTo() {
		return to;
	}

	public void setTo(float to) {
		this.to = to;
	}

	public int getDurationMs() {
		return durationMs;
	}

	public void setDurationMs(int durationMs) {
		this.durationMs = durationMs;
	}

	public int getDelayMs() {
		return delayMs;
	}

	public void setDelayMs(int delayMs) {
		this.delayMs = delayMs;
	}

	public EasingFunction getEasing() {
		return easing;
	}

	public void setEasing(EasingFunction easing) {
		this.easing = easing;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	public boolean isPingPong() {
		return pingPong;
	}

	public void setPingPong(boolean pingPong) {
		this.pingPong = pingPong;
	}

	public int getLoopCount() {
		return loopCount;
	}

	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}
}
