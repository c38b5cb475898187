/*
 * Base for settings models that live in a state holder and reach their siblings through it. A
 * model keeps a weak reference to its holder, set by attach or attachToList and replaced by
 * detach, plus the Product config it was attached with; lookups such as getSettings choose a path
 * by whether the holder is a StateHandler, a SettingsList or missing. Changes are reported with
 * notifyChanged, which reaches the holding StateHandler and then this model's own callbacks unless
 * the model is frozen. Parcel support writes and reads the class name and config here, ahead of
 * any subclass fields.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.util.Log;

import java.lang.ref.WeakReference;

import ly.img.android.Event;
import ly.img.android.Product;
import ly.img.android.pesdk.utils.LockedList;
import parcel.ParcelHelper;

/**
 * States in Android are models with every information they need to work properly. <p> A settings
 * model can handle information by a SettingsList. An SettingsList contains every information and
 * all instances what it needs to work properly.
 * <p> A settings model needs to be attached to a state holder to access other settings.
 */
public abstract class SettingsBase<EventEnum extends Enum<?>> {

  /**
   * Base of {@link UnattachedSettingsException}.
   */
  @Deprecated
  public static class NotAttachedException extends RuntimeException {
    NotAttachedException() {
      super("This stateClass model must be attached to a StateHandler before you can call this action");
    }
  }

  /**
   * Is thrown when an unattached settings model tries to access an action that needs an
   * attached state holder.
   */
  public static class UnattachedSettingsException extends NotAttachedException {

  }

  /**
   * True when the current config licenses the event; resolving the config may fall back to the
   * parent holder.
   */
  protected final boolean hasEvent(Event type) {
    return getConfig().isLicensed(type);
  }

  /**
   * A LockedList of callbacks, each told the same message in list order.
   */
  private static final class CallbackList extends LockedList<SettingsCallback> {
    public void notifyCallbacks(String string) {
      for (SettingsCallback callback : this) {
        callback.onSettingChanged(string);
      }
    }
  }

  /**
   * The settingsList that contains all other settings of the SettingsModel
   */
  private WeakReference<SettingsStateHolder> settingsListRef = new WeakReference<SettingsStateHolder>(null);
  /**
   * Set by attach and attachToList and cleared by detach; lookups throw only when this is false
   * and the holder reference is empty too.
   */
  private boolean attached = false;
  protected boolean initialized = false;
  private CallbackList callbacks = new CallbackList();
  /**
   * UNKNOWN until the first attach; afterwards every attach must bring the same Product.
   */
  private Product config = Product.UNKNOWN;

  @Deprecated
  public SettingsBase(Class<? extends Enum> finisher) {
    // Empty by default!
  }

  /**
   * Storage to hold a bunch of settings. Usually states in Android are models with every
   * information they need to work properly. <p> A SettingsModel can handle information by a
   * SettingsList. An SettingsList contains every information and all instances what it needs to
   * work properly.
   */
  public SettingsBase() {
    // Empty by default!
  }

  /**
   * Add a callback to this Settings stateClass to handle with changes on the Settings stateClass.
   *
   * @param callback the callback that will be called when this Settings stateClass feel for an
   *                 callback action
   * @see SettingsCallback
   */
  public synchronized void addCallback(SettingsCallback callback) {
    // Frozen models log and ignore added callbacks, whereas removeCallback throws for them.
    if (isFrozen()) {
      Log.w("Settings", getClass().getName() + " Object is frozen and can not have an callback");
      return;
    }
    callbacks.add(callback);
  }

  /**
   * All Settings stateClass can notify a Settings stateClass ui update
   *
   * @param settingsMessage to identify which setting was changed or another message about the
   *                        change
   */
  protected void notifyChanged(String settingsMessage) {
    notifyChangedInternal(settingsMessage, false);
  }

  /**
   * All Settings stateClass can notify a Settings stateClass ui update
   *
   * @param settingsMessage to identify which setting was changed or another message about the
   *                        change
   */
  protected void notifyChangedInternal(String settingsMessage, boolean force) {
    if (isFrozen()) {
      return;
    }
    // Without a StateHandler parent nothing is sent, not even to this model's own callbacks.
    StateHandler settingsList = getSettingsList();
    if (settingsList != null) {
      // The holder is told first, with force passed through, then the local callbacks in order.
      settingsList.notifyChanged(settingsMessage, force);
      callbacks.notifyCallbacks(settingsMessage);
    }
  }

  /**
   * Get a Settings stateClass by its stateClass from the state holder this model is attached to.
   *
   * @param <StateClass> the type of the stateClass that should be retrieved
   * @param stateClass  Class of the stateClass that should be retrieved
   * @return the stateClass, must extend the <StateClass>
   */
  @SuppressWarnings("unchecked")
  public <StateClass extends SettingsBase<?>> StateClass getSettings(Class<StateClass> stateClass) {
    SettingsStateHolder holder = settingsListRef.get();
    // Branch order: no holder and never attached throws; a StateHandler answers itself; Settings
    // types go through the holder's getStateByClass; a SettingsList creates on demand; otherwise a
    // fresh unattached instance is built by reflection on each call.
    if (holder == null && !attached) {
      throw new UnattachedSettingsException();
    } else if (holder instanceof StateHandler) {
      return ((StateHandler) holder).getSettings(stateClass);
    } else if (Settings.class.isAssignableFrom(stateClass)) {
      return (StateClass) holder.getStateByClass((Class) stateClass);
    } else if (holder instanceof SettingsList) {
      return ((SettingsList) holder).getOrCreateSettings(stateClass);
    } else {
      try {
        return stateClass.newInstance();
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      } catch (InstantiationException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Get a Settings stateClass by a class reference, see {@link #getSettings(Class)}
   *
   * @param type The Type of the Settings stateClass you want, must extend SettingsBase
   * @return the stateClass
   */
  public <StateClass extends SettingsBase<?>> StateClass getSettingsByType(kotlin.reflect.KClass<StateClass> type) {
    return getSettings(kotlin.jvm.JvmClassMappingKt.getJavaClass(type));
  }

  /**
   * Checks if a Settings stateClass with this stateClass have passed to this SettingsModel
   *
   * @param stateClass The stateClass that should be checked
   * @return true if the Settings stateClass exist in this settings list
   */
  protected boolean hasSettingsType(Class<? extends Settings<?>> stateClass) {
    SettingsStateHolder holder = settingsListRef.get();
    // Only a StateHandler can answer; any other holder reports false.
    if (holder == null && !attached) {
      throw new UnattachedSettingsException();
    } else if (holder instanceof StateHandler) {
      return ((StateHandler) holder).hasSettingsType(stateClass);
    }
    return false;
  }

  /**
   * Checks if a Settings stateClass with this stateClass have passed to this SettingsModel
   *
   * @param key The stateClass that should be checked
   * @return true if the Settings stateClass exist in this settings list
   */
  protected boolean hasSetting(String key) {
    SettingsStateHolder holder = settingsListRef.get();
    if (holder == null && !attached) {
      throw new UnattachedSettingsException();
    } else if (holder instanceof StateHandler) {
      return ((StateHandler) holder).hasSetting(key);
    }
    return false;
  }

  /**
   * Check if this stateClass is attached to a StateHandler so it can access other Settings
   *
   * @return true if it is added
   */
  protected boolean isAttached() {
    // Depends only on the parent type, not on the attached flag, so a model attached to a
    // SettingsList reports false.
    return getParentRef() instanceof StateHandler;
  }

  /**
   * Bind this stateClass to the given Settings list.
   *
   * @param settingsList Settings list to be binded to
   */
  protected void attach(SettingsStateHolder settingsList) {
    Product lastConfig = config;
    Product newConfig = config = settingsList.getConfig();
    // Example: a model first attached under one Product and then given a holder with a different
    // Product throws; attaching from UNKNOWN or again under the same Product passes.
    if (lastConfig != Product.UNKNOWN && newConfig != lastConfig) {
      throw new IllegalArgumentException("Mixed Settings, found " + lastConfig + " Settings in " + config + " config");
    }
    // Only this path marks the model initialized; attachToList leaves the flag as it was.
    initialized = true;
    this.settingsListRef = new WeakReference<SettingsStateHolder>(settingsList);
    attached = true;
    onAttached();
  }

  protected void attachToList(StateHandler settingsList) {
    Product lastConfig = config;
    Product newConfig = config = settingsList.getConfig();
    if (lastConfig != Product.UNKNOWN && newConfig != lastConfig) {
      throw new IllegalArgumentException("Mixed Settings, found " + lastConfig + " Settings in " + config + " config");
    }
    this.settingsListRef = new WeakReference<SettingsStateHolder>(settingsList);
    attached = true;
    onAttached();
    // The handler is told last, after onAttached has run with the new reference in place.
    settingsList.attachSettings(this);
  }

  /**
   * Called after this model got attached to a state holder.
   */
  protected void onAttached() {
    // you can override this method with your custom function.
  }

  /**
   * Disconnect this stateClass from its StateHandler and refer to the given one instead.
   *
   * @param settingsList this SettingsModel should be binded to
   */
  protected void detach(StateHandler settingsList) {
    SettingsStateHolder holder = settingsListRef.get();
    // The model is removed from its previous handler only when that differs from the new one, so
    // detaching onto the same handler keeps its registration.
    if (holder instanceof StateHandler && holder != settingsList) {
      ((StateHandler) holder).detachSettings(this);
    }
    attached = false;
    // The new handler is referenced while attached stays false, so isAttached can still report
    // true for a non-null StateHandler.
    settingsListRef = new WeakReference<SettingsStateHolder>(settingsList);
  }

  public final Product getConfig() {
    if (config != Product.UNKNOWN) {
      return config;
    }

    // Before any attach the parent's config is used, so this needs a parent when no config has
    // been set.
    return getParentRef().getConfig();
  }

  /**
   * Check if model allow changes.
   * This can be used to allow specialized models to return false in order to prevent any changes.
   */
  public boolean isFrozen() {
    return false;
  }

  /**
   * Remove a callback from this Settings stateClass
   *
   * @param callback the callback that you want to remove
   * @see SettingsCallback
   */
  public synchronized void removeCallback(SettingsCallback callback) {
    if (isFrozen()) {
      throw new RuntimeException(getClass().getName() + " is frozen and can not have an callback");
    }
    callbacks.remove(callback);
  }

  public void writeToParcel(Parcel out, int flags) {
    // Class name first, config second; SettingsBase(Parcel) reads them in this order, so
    // subclasses must append their own fields after calling this.
    ParcelHelper.writeClassName(getClass(), out);
    out.writeSerializable(config);

    // overwrite for your convenience to save something!
  }

  protected SettingsBase(Parcel in) {
    // A null parcel skips reading and keeps the UNKNOWN config.
    if (in != null) {
      ParcelHelper.readClassName(getClass(), in);
      config = (Product) in.readSerializable();
      // overwrite for your convenience to load something!
    }
  }

  protected StateHandler getSettingsList() {
    SettingsStateHolder holder = getParentRef();
    // Returns null for a missing parent or for a holder that is not a StateHandler, such as a
    // SettingsList.
    return holder instanceof StateHandler ? (StateHandler) holder : null;
  }

  protected SettingsStateHolder getParentRef() {
    return settingsListRef.get();
  }

}
