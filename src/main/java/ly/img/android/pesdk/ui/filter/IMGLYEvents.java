/*
 * Dispatches events for the filter tool. init constructs the common and the filter event objects
 * with the settings holder and keeps no reference to them. getEventHandlerClass resolves an
 * object's handler class from the filter event type table.
 */
package ly.img.android.pesdk.ui.filter;

import androidx.annotation.Keep;

import common.CommonEvents;
import filter.FilterEvents;
import filterevents.FilterEventTypes;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void init(SettingsStateHolder settingsStateHolder) {
        new CommonEvents(settingsStateHolder);
        new FilterEvents(settingsStateHolder);
    }

    @Override
    protected Class<?> getEventHandlerClass(Object o) {
        Class<?> aClass = o.getClass();

        // An exact match on the runtime class wins; otherwise the loop checks each superclass in
        // turn and returns the first entry found.
        Class<?> eventClass = FilterEventTypes.eventTypes.get(aClass);
        // walk up the class hierarchy until an event type is registered
        while (eventClass == null) {
            aClass = aClass.getSuperclass();
            eventClass = FilterEventTypes.eventTypes.get(aClass);
            // Stopping at Object or null means an object with no registered class in its chain
            // yields null.
            if (aClass == null || aClass == Object.class) {
                break;
            }
        }
        return eventClass;
    }
}
