/*
 * Turns a text into a randomised multi-line design layout. layout normalises whitespace, splits
 * the words into a random number of lines with random word counts and merges short lines. It then
 * builds one prepared Line per entry, using a font from fontsProperty, and wraps everything in a
 * DesignTextLayout. Every random property is registered with the shared listeners set, and
 * dispatchUpdate drives that set with the current time. Fonts and the asset config are resolved
 * lazily through the bound state handler, so bindStateHandler must be called before layout.
 */
package app.textlayout

import android.os.Parcel
import app.line.Line
import app.line.SimpleLine
import app.lineattributes.LineAttributes
import app.model.Asset
import app.model.FontAsset
import app.particles.ParticleRenderer
import app.property.RandomItem
import app.property.PropertyListener
import app.property.PropertyRegistry
import app.property.PseudoRandom
import app.text.Words
import app.util.AssetUtils
import app.util.maxFloat
import app.util.minInt
import geometry.FloatRect
import kotlin.math.ceil
import kotlin.math.sqrt
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import text.design.TextLayout as DesignTextLayout

abstract class TextLayout : Asset {

    private var layoutHint: ParticleRenderer? = null

    /**
     * Reading this before bindStateHandler throws, and that also guards the lazy assetConfig and
     * fonts, which both depend on it.
     */
    protected var stateHandler: StateHandler? = null
        get() = field
                ?: throw RuntimeException("You have to call bindStateHandler before you can render the layout")
        private set
    private var lineSpacing: Float = 0f
    protected var fontIdentifiers: List<String> = emptyList()
        private set

    /**
     * Resolved once on first use and then cached, so later changes to fontIdentifiers are not
     * picked up.
     */
    protected open val fonts: Array<FontAsset> by lazy {
        Array(fontIdentifiers.size) {
            AssetUtils.getAsset(assetConfig, FontAsset::class,
                    fontIdentifiers[it])
        }
    }

    /**
     * Declared before the registered properties below because initialisers run in declaration
     * order; every register call receives this set, including those made by subclasses.
     */
    protected val listeners = hashSetOf<PropertyListener>()

    val fontsProperty: RandomItem<FontAsset> = PropertyRegistry.register(RandomItem { fonts.asList() }, listeners)

    private val offsetRandom = PropertyRegistry.register(PseudoRandom(), listeners)

    private val indexRandom = PropertyRegistry.register(PseudoRandom(), listeners)

    protected val padding: FloatRect = FloatRect.permanent(0f, 0f, 0f, 0f)

    protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        stateHandler!!.getStateModel(AssetConfig::class.java)
    }

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }

    constructor(parcel: Parcel) : super(parcel) {
        this.fontIdentifiers = parcel.createStringArrayList()!!
    }

    /**
     * Every line starts with one word, and each remaining word is added to a line picked by
     * indexRandom. Example: 5 words on 3 lines start as [1, 1, 1], and two more increments give,
     * say, [2, 1, 2]. Zero words on zero lines yield an empty array.
     */
    private fun distributeWordsPerLine(lineCount: Int, wordCount: Int): IntArray {
        if (lineCount == 0 && wordCount > 0) {
            throw IllegalArgumentException("zero lines by more then zero words")
        }

        val result = IntArray(lineCount) { 1 }
        var pos = lineCount
        while (pos < wordCount) {
            result[indexRandom.nextInt(lineCount)]++
            pos++
        }
        return result
    }

    private fun splitIntoLines(text: String): ArrayList<Words> {
        val words = Words()
        words.splitWords(text)

        return groupWordsByLines(words, distributeWordsPerLine(computeLineCount(words), words.size))
    }

    private fun groupWordsByLines(words: Words, wordsPerLine: IntArray): ArrayList<Words> {
        val result = ArrayList<Words>()
        var lastPos = 0
        for (wordsPerLine in wordsPerLine) {
            val currentPos = lastPos + wordsPerLine
            // Clamped so that a count array summing past the word total cannot push the end index
            // beyond the list.
            val rangeEnd = minInt(currentPos, words.size)
            val line = words.subList(lastPos, rangeEnd)
            result += Words(line)
            lastPos = currentPos
        }
        return result
    }

    private fun computeLineCount(words: Words): Int {

        val idealLineCount = computeIdealLineCount(words)
        // Texts with fewer than four words keep the ideal count, and longer ones may get extra
        // lines. Example: 9 words give ideal ceil(sqrt(9)) = 3 and an offset range of 0..max(1.2,
        // 1).toInt() = 0..1. That yields 3 or 4 lines, which are then capped by maxWordsPerLine (9
        // here).
        val maxLineCount = if (words.size >= 4) {
            val offsetFactor = 0.4f
            val offset = offsetRandom.nextInt(0..maxFloat(idealLineCount * offsetFactor, 1f).toInt())
            idealLineCount + offset
        } else idealLineCount
        val maxLinesForMinimumWords = maxWordsPerLine(words)

        return minInt(maxLineCount, maxLinesForMinimumWords)
    }

    protected open fun maxWordsPerLine(words: Words) = words.size

    /**
     * Square root rounded up; for example, 10 words give ceil(3.16) = 4 lines.
     */
    protected open fun computeIdealLineCount(words: Words): Int = ceil(sqrt(words.size.toDouble())).toInt()

    protected open fun normalizeWhitespace(inputText: String): String {
        return inputText.replace('\n', ' ').replace('\t', ' ')
    }

    // Merges each line shorter than three into its shorter neighbour until none is left.
    private fun balanceLines(text: String): ArrayList<Words> {
        val lines = splitIntoLines(text)

        @Suppress("KotlinConstantConditions")
        do {
            val firstIndex = lines.indexOfFirst {
                it.length < 3
            }
            // A tie, or a missing previous line, sends the short line to the front of the
            // following line; a missing next line sends it to the end of the previous one.
            // Example: lines of length 2, 5 and 4 leave two lines, with the first merged into the
            // second.
            if (firstIndex > -1) {
                val previous = lines.getOrNull(firstIndex - 1)
                val next = lines.getOrNull(firstIndex + 1)

                val prevCount = previous?.length ?: Integer.MAX_VALUE
                val nextCount = next?.length ?: Integer.MAX_VALUE
                if (prevCount < nextCount) {
                    previous?.addAll(lines.removeAt(firstIndex))
                } else {
                    next?.addAll(0, lines.removeAt(firstIndex))
                }
            }
        } while (firstIndex > -1 && lines.size > 1)
        return lines
    }

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    protected open fun getLineFont(i: Int, words: Words): FontAsset {
        return fontsProperty.get()
    }

    protected open fun postProcessLines(inputLines: ArrayList<Words>): ArrayList<Words> = inputLines

    protected open fun createLine(words: Words, index: Int,
                                  scaleFactor: Float, attributes: LineAttributes): Line {

        return SimpleLine(words, scaleFactor, attributes)
    }

    protected open fun createLineLayouts(lines: ArrayList<Words>, scaleFactor: Float): MutableList<Line> {
        // Each entry yields a Line that is prepared immediately, so callers receive only prepared
        // lines; the index goes to both getLineFont and createLine.
        return lines.mapIndexedTo(ArrayList()) { index, words ->
            val font = getLineFont(index, lines[index])
            createLine(words, index, scaleFactor, LineAttributes(font)).apply {
                prepare()
            }
        }
    }

    protected fun setLineSpacing(lineSpacing: Float) {
        this.lineSpacing = lineSpacing
    }

    fun dispatchUpdate(currentTime: Long) {
        // Forwards the time to every listener in the shared set, including those added by
        // subclasses.
        listeners.forEach { it.onUpdate(currentTime) }
    }

    open fun layout(text: String, scaleFactor: Float): DesignTextLayout {
        val normalizedText = normalizeWhitespace(text)
        val lines = balanceLines(normalizedText)
        val processedLines = postProcessLines(lines)

        // The lines receive the scale factor minus both horizontal paddings scaled by it; for
        // example, scale 100 with left and right padding 0.1 gives 80.
        val layoutLines = createLineLayouts(processedLines, scaleFactor - padding.left * scaleFactor - padding.right * scaleFactor)

        // The result stores the normalised text, not the raw input.
        return DesignTextLayout(normalizedText, processedLines, padding,
                lineSpacing, layoutLines, background, scaleFactor)

    }

    protected open val background: ParticleRenderer?
        get() = layoutHint

    override fun getAssetClass(): Class<out Asset> = TextLayout::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written after the base fields, in the order the parcel constructor reads them back.
        super.writeToParcel(dest, flags)
        dest.writeStringList(fontIdentifiers)
    }

    companion object {
    }
}
