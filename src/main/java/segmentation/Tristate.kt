/*
 * Three-valued flag whose UNKNOWN state sits apart from YES and NO.
 */
package segmentation

enum class Tristate { UNKNOWN, YES, NO }
