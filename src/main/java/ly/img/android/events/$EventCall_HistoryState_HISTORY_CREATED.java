package ly.img.android.events;

/**
 * The callbacks of the event "HistoryState.HISTORY_CREATED": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_HistoryState_HISTORY_CREATED {
  interface MainThread<T> {
    void onHistoryCreated(T target, boolean forced);
  }
}
