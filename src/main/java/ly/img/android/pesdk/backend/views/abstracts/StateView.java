/*
 * Plain view bound to a StateHandler. The constructor resolves the handler and the display
 * density; attach registers the view after an overridable hook, and detach unregisters it before
 * another hook. The getter is final, and in the layout editor it builds a separate StateHandler
 * rather than using the shared instance.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider;

/**
 * Base view bound to the StateHandler.
 */
public abstract class StateView extends View implements StateHandlerProvider {
  /**
   * Display density factor: a 24 dp size becomes 24 * density pixels, e.g. 72 px at 3.0.
   */
  protected float density;

  private StateHandler stateHandler = null;

  public StateView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StateView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    stateHandler = this.getStateHandler();
    density = getResources().getDisplayMetrics().density;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    onAttachStateHandler(stateHandler);
    stateHandler.register(this);
  }

  /**
   * Called on attach, before this view is registered at the StateHandler.
   *
   * @param stateHandler the attached StateHandler
   */
  protected void onAttachStateHandler(StateHandler stateHandler) {

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stateHandler.unregister(this);
    onDetachStateHandler(stateHandler);
  }

  /**
   * Called on detach, after this view is unregistered from the StateHandler.
   *
   * @param stateHandler the detached StateHandler
   */
  protected void onDetachStateHandler(StateHandler stateHandler) {
  }

  @Override
  public final StateHandler getStateHandler() {
    if (stateHandler == null) {
      try {
        if (this.isInEditMode()) {
          stateHandler = new StateHandler(getContext());
        } else {
          stateHandler = StateHandler.getInstance(getContext());
        }
      } catch (StateHandler.StateHandlerException e) {
        // The failure is only printed: the field stays null, the getter returns null, and a later
        // call tries the lookup again.
        e.printStackTrace();
      }
    }
    return stateHandler;
  }

}
