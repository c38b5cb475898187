package ly.img.android.events;

/**
 * The callbacks of the event "FrameSettings.FRAME_CONFIG": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_FrameSettings_FRAME_CONFIG {
  interface Synchrony<T> {
    void onFrameConfig(T target, boolean forced);
  }
}
