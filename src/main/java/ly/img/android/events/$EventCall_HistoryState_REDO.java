package ly.img.android.events;

/**
 * The callbacks of the event "HistoryState.REDO": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_HistoryState_REDO {
  interface MainThread<T> {
    void onRedo(T target, boolean forced);
  }
}
