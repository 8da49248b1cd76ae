// Stand-in for the device's visualizer capture (stubs/device, see README): a Robolectric shadow that
// gives Visualizer the capture size range and rate a device reports. Robolectric's ShadowVisualizer
// does the rest: tests hand it a source and trigger the captures.
package audiodevice;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {

	@Implementation
	protected static int[] getCaptureSizeRange() {
		// Fixed, whereas on a device this range comes from its audio effect implementation.
		return new int[] {128, 1024};
	}

	/** In milliHertz: 20 captures a second at the most. */
	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}
}
