package ly.img.android.events;

/**
 * The callbacks of the event "VideoState.VIDEO_START": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_VideoState_VIDEO_START {
  interface MainThread<T> {
    void onVideoStart(T target, boolean forced);
  }
}
