/*
 * Acts as a Java Sound data line that moves no real audio. A read fills the buffer with silence
 * and a write only counts bytes, and both are paced by the time the line has run multiplied by the
 * format's frame rate. The position and available counts come from the same clock.
 */
package standin.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Stand-in sound device (see SilentMixerProvider): a line that, while running, captures silence
 * or consumes what is written at the format's real-time rate. Once it is stopped a capture read
 * returns what is left, and once closed -1, so that a stream over it ends.
 */
public class SilentLine extends NoControls implements TargetDataLine, SourceDataLine {
  private final DataLine.Info info;
  private AudioFormat format;
  private int bufferSize;
  private boolean open;
  private boolean running;
  /** Nanoseconds spent running before the last start, and when that start was. */
  private long runNanos;
  private long startedAt;
  /** Bytes read or written so far. */
  private long transferred;

  SilentLine(DataLine.Info info) {
    this.info = info;
  }

  public synchronized void open(AudioFormat format, int bufferSize) {
    this.format = format;
    this.bufferSize = bufferSize > 0 ? bufferSize : (int) bytes(500_000_000L);
    open = true;
    runNanos = 0;
    transferred = 0;
  }

  public void open(AudioFormat format) {
    open(format, AudioSystem.NOT_SPECIFIED);
  }

  public void open() {
    open(new AudioFormat(44100f, 16, 2, true, false));
  }

  public synchronized void close() {
    stop();
    open = false;
    notifyAll();
  }

  public boolean isOpen() {
    return open;
  }

  public synchronized void start() {
    if (open && !running) {
      running = true;
      startedAt = System.nanoTime();
    }
  }

  public synchronized void stop() {
    if (running) {
      runNanos += System.nanoTime() - startedAt;
      running = false;
      notifyAll();
    }
  }

  /** Bytes that real time has let through so far, whole frames only. */
  private synchronized long due() {
    long nanos = runNanos + (running ? System.nanoTime() - startedAt : 0);
    return bytes(nanos);
  }

  private long bytes(long nanos) {
    return format == null ? 0 : (long) (nanos / 1e9 * format.getFrameRate()) * format.getFrameSize();
  }

  private void pause() {
    try {
      wait(5);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public synchronized int read(byte[] b, int off, int len) {
    len -= len % format.getFrameSize();
    while (open && running && due() - transferred < len)
      pause();
    if (!open)
      return -1;
    int n = (int) Math.min(len, due() - transferred);
    if (n <= 0 && !running)
      return -1;
    java.util.Arrays.fill(b, off, off + n, format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED ? (byte) 0x80 : 0);
    transferred += n;
    return n;
  }

  public synchronized int write(byte[] b, int off, int len) {
    len -= len % format.getFrameSize();
    // Unlike a Java Sound SourceDataLine, which stays stopped until start is called, this line
    // starts itself on a write.
    if (!running)
      start();
    while (open && running && transferred + len - due() > bufferSize)
      pause();
    transferred += len;
    return len;
  }

  public synchronized void drain() {
    while (open && running && due() < transferred)
      pause();
  }

  public synchronized void flush() {
    transferred = Math.min(transferred, due());
  }

  public boolean isRunning() {
    return running;
  }

  public boolean isActive() {
    return running;
  }

  public AudioFormat getFormat() {
    return format;
  }

  public int getBufferSize() {
    return bufferSize;
  }

  public synchronized int available() {
    long due = due() - transferred;
    return (int) Math.max(0, info.getLineClass() == TargetDataLine.class ? due : bufferSize + due);
  }

  public int getFramePosition() {
    return (int) getLongFramePosition();
  }

  public synchronized long getLongFramePosition() {
    return format == null ? 0 : Math.min(transferred, due()) / format.getFrameSize();
  }

  public long getMicrosecondPosition() {
    return format == null ? 0 : (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
  }

  public float getLevel() {
    return AudioSystem.NOT_SPECIFIED;
  }

  public Line.Info getLineInfo() {
    return info;
  }
}
