package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in sound device for machines without one, offered to Java Sound through its own service
 * interface (registered in META-INF/services). Java Sound asks the JDK's own providers first, so
 * a real device, where one exists, stays the one used.
 */
public class SilentMixerProvider extends MixerProvider {
  private static final SilentMixer MIXER = new SilentMixer();

  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] {MIXER.getMixerInfo()};
  }

  public Mixer getMixer(Mixer.Info info) {
    if (info == null || info.equals(MIXER.getMixerInfo()))
      return MIXER;
    throw new IllegalArgumentException("not this provider's mixer: " + info);
  }
}
