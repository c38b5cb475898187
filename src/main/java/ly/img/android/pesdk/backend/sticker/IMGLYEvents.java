/*
 * Maps a state event to its handler class through StickerEventClassMap.HANDLER_CLASSES, trying the
 * event's own class and then each superclass until one is registered. init runs a StickerStateInitializer on the settings holder.
 */
package ly.img.android.pesdk.backend.sticker;

import androidx.annotation.Keep;

import stickerevents.StickerEventClassMap;

import stickerinit.StickerStateInitializer;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?> getEventHandlerClass(Object stateEvent) {
    Class<?> clazz = stateEvent.getClass();
    Class<?> eventClass = StickerEventClassMap.HANDLER_CLASSES.get(clazz);
    // Walk up the class hierarchy until a registered handler class is found.
    while (eventClass == null) {
      clazz = clazz.getSuperclass();
      eventClass = StickerEventClassMap.HANDLER_CLASSES.get(clazz);
      // Object is looked up before the loop stops, so it is the final fallback key; with no match
      // anywhere the result is null.
      if (clazz == null || clazz == Object.class) {
        break;
      }
    }
    return eventClass;
  }

  @Override
  public void init(SettingsStateHolder stateObject) {
    new StickerStateInitializer(stateObject);
  }
}
