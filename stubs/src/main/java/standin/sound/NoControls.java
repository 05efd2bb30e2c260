package standin.sound;

import javax.sound.sampled.Control;
import javax.sound.sampled.LineListener;

/**
 * Stand-in sound device (see SilentMixerProvider): what its mixer and lines share, no controls
 * and no line events.
 */
abstract class NoControls {
  public Control[] getControls() {
    return new Control[0];
  }

  public boolean isControlSupported(Control.Type control) {
    return false;
  }

  public Control getControl(Control.Type control) {
    throw new IllegalArgumentException("no controls");
  }

  public void addLineListener(LineListener listener) {
  }

  public void removeLineListener(LineListener listener) {
  }
}
