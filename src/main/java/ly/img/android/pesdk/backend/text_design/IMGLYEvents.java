/*
 * Maps a state event to its handler class through TextDesignEventClassMap.HANDLER_CLASSES, trying
 * the event's class and then each superclass until one is registered. init runs
 * TextDesignStateInitializer and then TextDesignSettingsInitializer on the same holder.
 */
package ly.img.android.pesdk.backend.text_design;

import androidx.annotation.Keep;

import textdesigninit.TextDesignStateInitializer;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import textdesignsettings.TextDesignSettingsInitializer;

import textdesignevents.TextDesignEventClassMap;

public class IMGLYEvents extends ImglyEventDispatcher {
  @Keep
  public IMGLYEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?> getEventHandlerClass(Object stateEvent) {
    Class<?> clazz = stateEvent.getClass();
    Class<?> eventClass = TextDesignEventClassMap.HANDLER_CLASSES.get(clazz);
    // Walk up the class hierarchy until a registered handler class is found.
    while (eventClass == null) {
      clazz = clazz.getSuperclass();
      eventClass = TextDesignEventClassMap.HANDLER_CLASSES.get(clazz);
      // Object is looked up before the loop stops, so it is the final fallback; with no match null
      // is returned.
      if (clazz == null || clazz == Object.class) {
        break;
      }
    }
    return eventClass;
  }

  @Override
  public void init(SettingsStateHolder stateObject) {
    // Only the constructors run and neither instance is kept; the state initializer is built
    // before the settings one.
    new TextDesignStateInitializer(stateObject);
    new TextDesignSettingsInitializer(stateObject);
  }
}
