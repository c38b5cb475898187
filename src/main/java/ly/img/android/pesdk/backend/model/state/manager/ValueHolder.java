package ly.img.android.pesdk.backend.model.state.manager;

/**
 * Interface with methods to set and get a value. You can imagine this as a typesafe storage of
 * one value.
 *
 * @param <T> the type of the value this ValueHolder handles
 */
public interface ValueHolder <T> {
  /**
   * Set the value of this ValueHolder <T>
   *
   * @param value the value held from now on
   */
  void setValue(T value);

  /**
   * Get the value of this ValueHolder <T>
   *
   * @return the value held
   */
  T getValue();
}
