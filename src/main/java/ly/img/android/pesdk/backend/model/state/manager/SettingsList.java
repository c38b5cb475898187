/*
 * Holds one instance per settings key class, creating each lazily by reflection, attaching it to
 * this list and initializing it on first request; getState, getStateByClass and the SettingsBase
 * lookups all end in getOrCreateSettings. Parceling works in two stages: the settings are
 * marshalled into a separate Parcel whose bytes go to a temp dump file, while the outer parcel
 * carries only the config, the dump file and the names of collected temp files. Those files and
 * the dump are deleted by release(), which acts once the reference count reaches zero, called from
 * close() or, as a fallback, from finalize().
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.AppContext;
import ly.img.android.Event;
import ly.img.android.Product;
import ly.img.android.SdkStringKeys;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.utils.DebugUtils;
import ly.img.android.pesdk.utils.ParcelFileUtils;

/**
 * This class is a storage for {@link SettingsBase}s and binds them together.
 * <p>You can access a settings model with {@link #getOrCreateSettings(Class)} or with
 * {@link #getState(kotlin.reflect.KClass)} by a class reference.
 */
public class SettingsList implements Parcelable, SettingsStateHolder, Closeable {
  //<editor-fold desc="Constants and Fields" defaultState="collapsed">

  /**
   * This class defines which Events should be handle in a SettingsList or SettingsModel
   */
  public static final Class<? extends ImglyEventDispatcher> eventsClass = findEventsClass();
  /**
   * Static and fair, so parcel writes, parcel reads and the temp file cleanup in release() are
   * serialized across all instances, not per list.
   */
  protected static final Lock lock = new ReentrantLock(true);
  /**
   * Set this variable to true to get the creator stack trace for further review. Or leak checking
   */
  public static boolean debugCreatorStackTrace = false;
  /**
   * File paths read back from a parcel; release() deletes them.
   */
  protected final HashSet<String> tempFiles = new HashSet<String>();

  /**
   * Keyed by the class StateHandler.getKeyClass returns, while the stored value is an instance of
   * the class getImplementationClass returns for this config.
   */
  protected Map<Class<? extends SettingsBase<?>>, SettingsBase<?>> settingsMap;

  private boolean keepTempFiles;

  /**
   * Starts at 1, so the first release() frees the files unless the count was raised before.
   */
  private final AtomicInteger refCount = new AtomicInteger(1);
  private final Product config;
  private boolean released = false;
  private File dumpFile = null;
  public String creatorStackTrace = "Set SettingsList.DEBUG_SETTINGS_LIST_CREATOR = true, to get a creator StackTrace.";

  //</editor-fold>

  /**
   * Simple constructor to create a empty list.
   */
  @Deprecated
  public SettingsList() {
    this(Product.PESDK);
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends ImglyEventDispatcher> findEventsClass() {
    // Candidates are tried in order, the package name from the SDK string resource and then the
    // application's package; the first one with an IMGLYEvents class wins and each miss only
    // prints its stack trace.
    String[] possibleClassNames = {
        AppContext.getContext().getString(SdkStringKeys.PACKAGE_NAME),
        AppContext.getContext().getPackageName()};

    for (String packageName : possibleClassNames) {
      String className = packageName + ".IMGLYEvents";
      try {
        return (Class<? extends ImglyEventDispatcher>) Class.forName(className);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }

    // Thrown while the static eventsClass field initializes when neither package has the class, so
    // loading SettingsList itself fails.
    throw new RuntimeException("Could not find class \"" + possibleClassNames[0] + ".PESDKEvents\" \n" +
        "Please add \"proguardFiles getDefaultProguardFile('proguard-android.txt'), 'proguard-rules.pro'\"" +
        " to your build config and try again.\n" +
        "If this is not working add \"-keep " + possibleClassNames[0] + ".PESDKEvents\" to your proguard rules");
  }

  @Override
  public <StateClass extends Settings<?>> StateClass getStateByClass(Class<StateClass> stateClass) {
    return getOrCreateSettings(stateClass);
  }

  /**
   * Sets whether temporary files are collected when this list is written to a parcel.
   *
   * @param keepTempFiles if true the temporary files are collected
   */
  public void setKeepTempFiles(boolean keepTempFiles) {
    this.keepTempFiles = keepTempFiles;
  }

  /**
   * Get licensed of the free status of this license of type of export.
   *
   * @return true if licensed
   */
  @Override
  public boolean isLicensed(Event type) {
    return config.isLicensed(type);
  }

  /**
   * From this AssetConfig all the extern assets referenced.
   *
   * @return the AssetConfig of this Session
   */
  public AssetConfig getAssetConfig() {
    return getStateByClass(AssetConfig.class);
  }

  protected SettingsList(Product config) {
    // Captures where this list was built only when debugCreatorStackTrace is set; finalize() logs
    // it for lists that were never released.
    this.creatorStackTrace = debugCreatorStackTrace ?
        DebugUtils.getStackTraceString() :
        creatorStackTrace;
    this.config = config;
    // A concurrent map here, whereas the parcel constructor installs a plain HashMap.
    this.settingsMap = new ConcurrentHashMap<Class<? extends SettingsBase<?>>, SettingsBase<?>>();

    try {
      // The events object is built with a null StateHandler and registers this list; reflection
      // failures are printed and leave the list without that registration.
      ImglyEventDispatcher events = eventsClass.getConstructor(StateHandler.class).newInstance((StateHandler) null);
      events.register(this);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }
  }

  /**
   * Simple constructor of this object. A SettingsMap is directly given.
   *
   * @param settingsMap HashMap containing Settings that should be in the new list too. Can't be
   *                    null!
   */
  protected SettingsList(Product config, Map<Class<? extends SettingsBase<?>>, SettingsBase<?>> settingsMap) {
    this.creatorStackTrace = debugCreatorStackTrace ?
        DebugUtils.getStackTraceString() :
        creatorStackTrace;
    this.config = config;
    // The given map is used as is, not copied, so later changes through either reference are
    // shared; unlike the other constructor no events object is registered.
    this.settingsMap = settingsMap;
  }

  @Override
  public void close() {
    release();
  }

  @Override
  protected void finalize() throws Throwable {

    // Fallback for lists nobody released: logs the creator trace and deletes the files.
    if (!released) {
      Log.e("IMGLY", "Unreleased SettingsList detected. You need to call SettingsList.release() to release the junk files.\n" +
          creatorStackTrace);

      release();
    }
    super.finalize();
  }

  /**
   * This method creates a new stateClass if no one exist and return it, otherwise it will return
   * the one that already exist.
   *
   * @param settingsClass generic SettingsModel
   * @return a SettingsClass
   */
  @Override
  public synchronized <StateClass extends SettingsBase<?>> StateClass getState(kotlin.reflect.KClass<StateClass> settingsClass) {
    return getOrCreateSettings(kotlin.jvm.JvmClassMappingKt.getJavaClass(settingsClass));
  }

  public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
    @Override
    public SettingsList createFromParcel(Parcel p) {
      return new SettingsList(p);
    }

    @Override
    public SettingsList[] newArray(int size) {
      return new SettingsList[size];
    }
  };

  /**
   * Whether temporary files are collected when this list is written to a parcel.
   *
   * @return true if the temporary files are collected
   */
  public boolean isKeepTempFiles() {
    return keepTempFiles;
  }

  /**
   * Releases this SettingsList once it is no longer referenced: removes all temporary files and
   * the dump file.
   */
  public void release() {
    // Calls after the final release are no-ops; calls that leave the count above zero only
    // decrement it.
    if (released) {
      return;
    }
    if (refCount.decrementAndGet() > 0) {
      return;
    }
    released = true;

    // Held while deleting so the temp file set is not touched by a concurrent parcel read or
    // write.
    lock.lock();
    try {
      ParcelFileUtils.deleteFiles(tempFiles);
      tempFiles.clear();
    } finally {
      lock.unlock();
    }

    try {
      if (dumpFile != null) {
        // The dump file is only set on lists created from a parcel, so lists built directly skip
        // this.
        dumpFile.delete();
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  @SuppressWarnings("unchecked")
  public synchronized <StateClass extends SettingsBase<?>> StateClass getOrCreateSettings(Class<StateClass> stateClass) {
    // The instance is created from the implementation class for this config but stored under the
    // key class.
    Class<? extends SettingsBase<?>> implClass = StateHandler.getImplementationClass(config, stateClass);
    Class<? extends SettingsBase<?>> key = StateHandler.getKeyClass(stateClass);
    SettingsBase<?> settingsModel = settingsMap.get(key);
    if (settingsModel == null) {
      try {
        final Constructor<? extends SettingsBase<?>> stateConstructor;
        try {
          // Only a public no-argument constructor is accepted; its absence becomes a
          // RuntimeException that the outer catch wraps again.
          stateConstructor = implClass.getConstructor();
        } catch (Exception exception) {
          // No constructor for state found
          throw new RuntimeException("StateClass: \"" + implClass + "\" has no default constructor");
        }
        settingsModel = stateConstructor.newInstance();
        // Stored before attach and initialize, so a nested lookup of the same key during
        // initialize, allowed because the monitor is reentrant, finds this instance instead of
        // building a second one.
        settingsMap.put(key, settingsModel);
        settingsModel.attach(this);

        if (settingsModel instanceof Settings) {
          ((Settings<?>)settingsModel).initialize();
        }
      } catch (Exception e) {
        // Reflection, attach and initialize failures all surface as this unchecked exception.
        throw new RuntimeException("Error while instance settings class", e);
      }
    }
    return (StateClass) settingsModel;
  }

  /**
   * The same as getOrCreateSettings.
   */
  public <StateClass extends SettingsBase<?>> StateClass getSettingsModel(Class<StateClass> stateClass) {
    return getOrCreateSettings(stateClass);
  }

  @Override
  public Product getConfig() {
    return config;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The static lock makes the global temp file collector set below belong to this write alone.
    lock.lock();
    final Parcel settingsParcel = Parcel.obtain();
    HashSet<String> tempFiles = new HashSet<String>();
    if (keepTempFiles) {
      // While set, files reported to ParcelFileUtils during writing are gathered into this local
      // set and written out later as names.
      ParcelFileUtils.setTempFileCollector(tempFiles);
    }

    try {
      out.writeSerializable(config);

      settingsParcel.writeInt(settingsMap.size());
      for (Map.Entry<Class<? extends SettingsBase<?>>, SettingsBase<?>> entry : settingsMap.entrySet()) {
        // Only entries whose value is a Settings and whose key is non-null are written, each as
        // key class then parcelable.
        if (entry.getValue() instanceof Settings && entry.getKey() != null) {
          settingsParcel.writeSerializable(entry.getKey());
          settingsParcel.writeParcelable((Settings<?>)entry.getValue(), flags);
        }
      }

      byte[] byteArray = settingsParcel.marshall();

      try {
        // Only the file reference travels in the outer parcel; on an IOException, which is printed,
        // an unreadable file keeps the layout, and the reading constructor starts an empty list.
        File dumpFile = File.createTempFile("settingsFile", "dump");
        dumpFile.deleteOnExit();
        OutputStream stream = new BufferedOutputStream(new FileOutputStream(dumpFile));
        stream.write(byteArray);
        stream.close();
        out.writeSerializable(dumpFile);
        // The order config, dump file, keep flag, count and names must match the reading
        // constructor exactly.
        out.writeInt(keepTempFiles ? 1 : 0);
        out.writeInt(tempFiles.size());
        for (String tmp : tempFiles) {
          out.writeString(tmp);
        }
      } catch (IOException e) {
        e.printStackTrace();
        out.writeSerializable(new File(""));
        out.writeInt(keepTempFiles ? 1 : 0);
        out.writeInt(0);
      }

    } finally {
      // Cleared in finally so later parcel writes elsewhere are not collected into this set.
      ParcelFileUtils.setTempFileCollector(null);
      lock.unlock();
      settingsParcel.recycle();
    }
  }

  @SuppressWarnings("unchecked")
  protected SettingsList(Parcel in) {
    creatorStackTrace = debugCreatorStackTrace ?
        DebugUtils.getStackTraceString() :
        creatorStackTrace;

    config = (Product)in.readSerializable();
    final Parcel settingsParcel = Parcel.obtain();
    FileInputStream inputStream = null;
    lock.lock();
    try {
      // Kept in the field so release() deletes this list's dump file.
      File dumpFile = this.dumpFile = (File)in.readSerializable();
      keepTempFiles = in.readInt() == 1;
      int tmpLen = in.readInt();
      for (int i = 0; i < tmpLen; i++) {
        tempFiles.add(in.readString());
      }

      inputStream = new FileInputStream(dumpFile);
      int nRead;
      byte[] data = new byte[16384];
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      // Reads the whole dump file into memory in 16 KB chunks before unmarshalling it.
      while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
        buffer.write(data, 0, nRead);
      }

      buffer.flush();

      byte[] byteArray = buffer.toByteArray();
      settingsParcel.unmarshall(byteArray, 0, byteArray.length);
      // Unmarshalling leaves the position at the end, so it is rewound to read the stored count
      // first.
      settingsParcel.setDataPosition(0);
      int length = settingsParcel.readInt();
      Map<Class<? extends SettingsBase<?>>, SettingsBase<?>> settingsMap
          = new HashMap<Class<? extends SettingsBase<?>>, SettingsBase<?>>(length);
      for (int i = 0; i < length; i++) {
        Class<SettingsBase<?>> key = (Class<SettingsBase<?>>)settingsParcel.readSerializable();
        // Null keys are skipped, matching the writer, which never writes a null key.
        if (key != null) {
          SettingsBase<?> sm =
              (Settings<?>) settingsParcel.readParcelable(key.getClassLoader());
          settingsMap.put(key, sm);
        }
      }

      this.settingsMap = new HashMap<Class<? extends SettingsBase<?>>, SettingsBase<?>>(settingsMap);

      // Every model is attached before any is initialized, so initialize code can already fetch
      // the other restored settings through this list.
      for (SettingsBase<?> sm : settingsMap.values()) {
        sm.attach(this);
      }

      for (SettingsBase<?> sm : settingsMap.values()) {
        if (sm instanceof Settings) {
          ((Settings<?>)sm).initialize();
        }
      }
      inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();

      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException ignore) {
      }
      // On an IO failure the list starts empty instead of failing construction; the dump file and
      // temp names read so far are still kept for release().
      this.settingsMap = new HashMap<Class<? extends SettingsBase<?>>, SettingsBase<?>>();
      settingsParcel.recycle();
    } finally {
      lock.unlock();
    }
  }
}
