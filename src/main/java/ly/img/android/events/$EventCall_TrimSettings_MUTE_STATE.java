package ly.img.android.events;

/**
 * The callbacks of the event "TrimSettings.MUTE_STATE": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_TrimSettings_MUTE_STATE {
  interface MainThread<T> {
    void onMuteState(T target, boolean forced);
  }
}
