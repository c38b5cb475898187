package ly.img.android.serializer._3.type

/** A field of the settings document that must be present: reading a document without it fails. */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class Required
