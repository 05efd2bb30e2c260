/*
 * Implements a Java Sound mixer offering linear PCM playback and capture lines of any rate and
 * channel count, handing out a new SilentLine for each getLine request that matches either line
 * description.
 */
package standin.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Stand-in sound device (see SilentMixerProvider): a mixer whose capture lines deliver silence and
 * whose playback lines consume what they are given, each at the format's real-time rate.
 */
public class SilentMixer extends NoControls implements Mixer {
  private static final Mixer.Info INFO = new Mixer.Info("Silent stand-in", "stand-in",
      "A sound device that records silence and plays to nowhere", "1.0") { };

  /** Linear PCM of any rate and channel count. */
  private static final AudioFormat[] FORMATS = {
    new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
        AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
    new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
        AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true),
    new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 8,
        AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
    new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED, 8,
        AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
  };

  private static final DataLine.Info[] SOURCE = {new DataLine.Info(SourceDataLine.class, FORMATS,
      AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED)};

  private static final DataLine.Info[] TARGET = {new DataLine.Info(TargetDataLine.class, FORMATS,
      AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED)};

  public Mixer.Info getMixerInfo() {
    return INFO;
  }

  public Line.Info[] getSourceLineInfo() {
    return SOURCE.clone();
  }

  public Line.Info[] getTargetLineInfo() {
    return TARGET.clone();
  }

  public Line.Info[] getSourceLineInfo(Line.Info info) {
    return info.matches(SOURCE[0]) ? getSourceLineInfo() : new Line.Info[0];
  }

  public Line.Info[] getTargetLineInfo(Line.Info info) {
    return info.matches(TARGET[0]) ? getTargetLineInfo() : new Line.Info[0];
  }

  public boolean isLineSupported(Line.Info info) {
    return info.matches(SOURCE[0]) || info.matches(TARGET[0]);
  }

  public Line getLine(Line.Info info) throws LineUnavailableException {
    if (info.matches(SOURCE[0]))
      return new SilentLine(SOURCE[0]);
    if (info.matches(TARGET[0]))
      return new SilentLine(TARGET[0]);
    throw new IllegalArgumentException("unsupported line: " + info);
  }

  public int getMaxLines(Line.Info info) {
    return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
  }

  /**
   * Returns no lines even after getLine, unlike Java Sound mixers, which list the source lines
   * currently open on them.
   */
  public Line[] getSourceLines() {
    return new Line[0];
  }

  public Line[] getTargetLines() {
    return new Line[0];
  }

  public void synchronize(Line[] lines, boolean maintainSync) {
    throw new IllegalArgumentException("no synchronization");
  }

  public void unsynchronize(Line[] lines) {
  }

  public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
    return false;
  }

  public Line.Info getLineInfo() {
    return new Line.Info(Mixer.class);
  }

  public void open() {
  }

  public void close() {
  }

  public boolean isOpen() {
    return true;
  }
}
