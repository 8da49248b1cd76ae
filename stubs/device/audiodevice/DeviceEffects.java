// Stand-in for the device's audio effects (stubs/device, see README): Robolectric shadows that give
// Equalizer, BassBoost and Virtualizer plain fixed capabilities. Robolectric's ShadowAudioEffect keeps
// every parameter that is set; these answer what a device reports for a parameter not set yet.
// Keys and values are in native byte order, as AudioEffect writes them.
package audiodevice;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class DeviceEffects {
	/** Equalizer.getProperties reads this hidden parameter. */
	private static final int PARAM_PROPERTIES = 9;

	/** Five bands of -15..15 dB and four presets; using a preset sets the band levels it names. */
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		static final short MIN_LEVEL = -1500, MAX_LEVEL = 1500;
		static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
		static final String[] PRESETS = {"Flat", "Bass", "Vocal", "Treble"};
		static final short[][] PRESET_LEVELS = {
				{0, 0, 0, 0, 0}, {600, 300, 0, 0, 0}, {-300, 0, 600, 300, 0}, {0, 0, 0, 300, 600}};

		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
			ByteBuffer value = capability(key);
			return value == null ? super.getDefaultParameter(key) : Optional.of(value.flip());
		}

		private ByteBuffer capability(ByteBuffer key) {
			// A band or preset index outside these tables throws ArrayIndexOutOfBoundsException
			// here, where Equalizer on a device throws IllegalArgumentException for a bad value.
			int index = key.limit() >= 8 ? integer(key, 4) : 0;
			switch (integer(key, 0)) {
				case Equalizer.PARAM_NUM_BANDS:
					return value(2).putShort((short) CENTER_FREQS.length);
				case Equalizer.PARAM_LEVEL_RANGE:
					return value(4).putShort(MIN_LEVEL).putShort(MAX_LEVEL);
				case Equalizer.PARAM_BAND_LEVEL:
				case Equalizer.PARAM_CURRENT_PRESET:
					return value(2).putShort((short) 0);
				case Equalizer.PARAM_CENTER_FREQ:
					return value(4).putInt(CENTER_FREQS[index]);
				case Equalizer.PARAM_BAND_FREQ_RANGE:
					int low = index == 0 ? 0 : (CENTER_FREQS[index - 1] + CENTER_FREQS[index]) / 2;
					// Band edges are fixed midpoints between center frequencies, from 0 up to
					// 20000000 milliHertz; band 1, for example, spans (60000+230000)/2 = 145000 to
					// (230000+910000)/2 = 570000.
					int high = index == CENTER_FREQS.length - 1 ? 20000000 : (CENTER_FREQS[index] + CENTER_FREQS[index + 1]) / 2;
					return value(8).putInt(low).putInt(high);
				case Equalizer.PARAM_GET_NUM_OF_PRESETS:
					return value(2).putShort((short) PRESETS.length);
				case Equalizer.PARAM_GET_PRESET_NAME:
					byte[] name = PRESETS[index].getBytes(StandardCharsets.ISO_8859_1);
					return value(name.length).put(name);
				case PARAM_PROPERTIES:
					// Built from the preset and band levels stored now, so getProperties shows
					// earlier sets.
					ByteBuffer settings = value(4 + 2 * CENTER_FREQS.length)
							.putShort(read(Equalizer.PARAM_CURRENT_PRESET)).putShort((short) CENTER_FREQS.length);
					for (int band = 0; band < CENTER_FREQS.length; band++) {
						settings.putShort(read(Equalizer.PARAM_BAND_LEVEL, band));
					}
					return settings;
			}
			return null;
		}

		@Override
		protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
			int status = super.native_setParameter(psize, param, vsize, value);
			if (status == 0 && integer(ByteBuffer.wrap(param), 0) == Equalizer.PARAM_CURRENT_PRESET) {
				// The preset number is not range-checked here: outside 0..3 it throws
				// ArrayIndexOutOfBoundsException.
				short[] levels = PRESET_LEVELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
				for (int band = 0; band < levels.length; band++) {
					byte[] level = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(levels[band]).array();
					super.native_setParameter(8, key(Equalizer.PARAM_BAND_LEVEL, band), 2, level);
				}
			}
			return status;
		}

		/** A short parameter as the effect holds it now. */
		private short read(int... param) {
			byte[] value = new byte[4];
			native_getParameter(4 * param.length, key(param), 2, value);
			return ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
		}
	}

	/** Strength 0..1000 supported, starting at 0. */
	@Implements(BassBoost.class)
	public static class DeviceBassBoost extends ShadowAudioEffect {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
			return strength(key);
		}
	}

	/** Strength 0..1000 supported, starting at 0. */
	@Implements(Virtualizer.class)
	public static class DeviceVirtualizer extends ShadowAudioEffect {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
			return strength(key);
		}
	}

	/** BassBoost and Virtualizer number these two parameters alike. */
	static Optional<ByteBuffer> strength(ByteBuffer key) {
		switch (integer(key, 0)) {
			case BassBoost.PARAM_STRENGTH_SUPPORTED:
				return Optional.of(value(4).putInt(1).flip());
			case BassBoost.PARAM_STRENGTH:
				return Optional.of(value(2).putShort((short) 0).flip());
		}
		return Optional.empty();
	}

	static int integer(ByteBuffer buffer, int offset) {
		return buffer.duplicate().order(ByteOrder.nativeOrder()).getInt(offset);
	}

	static ByteBuffer value(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
	}

	static byte[] key(int... param) {
		ByteBuffer key = value(4 * param.length);
		for (int p : param) {
			key.putInt(p);
		}
		return key.array();
	}
}
