package ly.img.android.sdk.config

class Serialization
