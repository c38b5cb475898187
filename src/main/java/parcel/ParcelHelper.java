package parcel;

import android.os.Parcel;

/**
 * The class name that heads a parcelled settings model (SettingsBase.writeToParcel).
 */
public final class ParcelHelper {
  private ParcelHelper() {
  }

  public static void writeClassName(Class<?> type, Parcel parcel) {
    parcel.writeString(type.getName());
  }

  /**
   * Reads past the class name; the type is the one that CREATOR builds.
   */
  public static String readClassName(Class<?> type, Parcel parcel) {
    return parcel.readString();
  }
}
