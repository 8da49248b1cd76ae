/*
 * Test helpers that drive Robolectric's paused main looper: idle runs queued and due tasks, until
 * polls a condition on the real clock while draining the looper between polls, press clicks a
 * dialog button and then drains, and field reads a private field by reflection.
 */
package com.zenmevia.thagyanahlann;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests and the start run do as the host: its clocks (the main looper's and the wall clock's), dialog presses and a look at private fields. */
final class Host {

	/** Runs what the main looper holds and what falls due on its clock within ms. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits, up to 20 s, for work on other threads (timers, downloads) that posts to the main looper. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// The deadline is on the wall clock, not the looper's, because the awaited work runs on
		// real threads that advance only with real time.
		long end = System.currentTimeMillis() + 20000;
		idle(0);
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			// Draining after each sleep lets results those threads posted reach the main thread
			// before the condition is checked again.
			idle(0);
		}
	}

	/** Dialog buttons answer through the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(0);
	}

	static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
