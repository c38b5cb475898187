/*
 * Enumerates two axis choices, horizontal or vertical.
 */
package ly.img.android.pesdk.backend.frame;

public enum InsideAxis {
    HorizontalInside, VerticalInside,
}
