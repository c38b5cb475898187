/*
 * Lists two scale modes, FIT and CENTER, for callers to choose from.
 */
package app.util

enum class ScaleType {
	FIT,
	CENTER,
}
