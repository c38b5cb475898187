package ly.img.android.serializer._3.type

/** A type that the settings document holds as its text (toString), read back by its parse or parseRaw. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class WriteAsString
