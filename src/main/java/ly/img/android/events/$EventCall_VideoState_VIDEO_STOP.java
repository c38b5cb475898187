package ly.img.android.events;

/**
 * The callbacks of the event "VideoState.VIDEO_STOP": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_VideoState_VIDEO_STOP {
  interface MainThread<T> {
    void onVideoStop(T target, boolean forced);
  }
}
