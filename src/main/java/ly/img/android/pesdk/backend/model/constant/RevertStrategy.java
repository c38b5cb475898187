/*
 * How a settings value is saved for undo and put back (ImglySettings, Settings.dumpValue).
 */
package ly.img.android.pesdk.backend.model.constant;

public enum RevertStrategy {
    /** Not saved and never reverted. */
    NONE,
    /** An immutable value, saved and put back as it is. */
    PRIMITIVE,
    /** A Cloneable value, saved and put back as clones. */
    CLONE_REVERT,
    /** A list of settings, saved with the values of each entry. */
    SETTINGS_LIST_REVERT,
    /** A ValueHolder, whose held value is saved and put back. */
    REVERTIBLE_INTERFACE
}
