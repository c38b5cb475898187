/*
 * Event dispatcher for the filter package whose only logic of its own maps an event key to the
 * call class registered in FilterRegistry.classMap, trying the key's runtime class and then each
 * superclass in turn. Its init hook does nothing.
 */
package ly.img.android.pesdk.backend.filter;

import androidx.annotation.Keep;

import filterevents.FilterRegistry;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class IMGLYEvents extends ImglyEventDispatcher {
    @Keep
    public IMGLYEvents(StateHandler stateHandler) {
        super(stateHandler);
    }

    @Override
    public void init(SettingsStateHolder event) {
    }

    /**
     * Looks up the registered class for the key's class, walking up its superclasses.
     */
    @Override
    protected Class<?> getEventHandlerClass(Object key) {
        Class<?> k = key.getClass();
        Class<?> result = FilterRegistry.classMap.get(k);
        // Climbs one superclass per pass; a key of class B extends A with only A mapped returns
        // A's entry after one step.
        while (result == null) {
            k = k.getSuperclass();
            result = FilterRegistry.classMap.get(k);
            // Object itself is looked up before giving up, so a chain with no mapped class ends by
            // returning null.
            if (k == null || k == Object.class) {
                return result;
            }
        }
        return result;
    }
}
