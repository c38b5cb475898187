package res

/** The views of the text tools' layouts. */
object ResourceIds {
    @JvmField
    val optionsList = R.id.optionsList

    @JvmField
    val quickOptionList = R.id.quickOptionList
}
