package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the device's equalizer: five bands, each at 0 until set, and a level range of
 * -1500..1500. The levels set are kept by Robolectric's ShadowAudioEffect.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
	@Override
	@Implementation
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
		switch (param.order(ByteOrder.nativeOrder()).getInt(0)) {
		case Equalizer.PARAM_NUM_BANDS:
			return Optional.of(shorts((short) 5));
		case Equalizer.PARAM_LEVEL_RANGE:
			return Optional.of(shorts((short) -1500, (short) 1500));
		case Equalizer.PARAM_BAND_LEVEL:
			return Optional.of(shorts((short) 0));
		default:
			return super.getDefaultParameter(param);
		}
	}

	private static ByteBuffer shorts(short... values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
		for (short value : values) {
			buffer.putShort(value);
		}
		buffer.rewind();
		return buffer;
	}
}
