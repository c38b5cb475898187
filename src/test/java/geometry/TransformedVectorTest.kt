/*
 * Checks how TransformedVector maps between source and destination coordinates through a
 * TransformMatrix, in both directions and on one axis at a time. Also checks that recycling a
 * TransformSource returns its matrices and rects to their pools reset. Finally checks that
 * RelativeRect converts into a FloatRect with an offset origin and that RectAnchor's top and
 * bottom are each other's opposite.
 */
package geometry

import ly.img.android.pesdk.backend.model.constant.RectAnchor
import ly.img.android.pesdk.utils.TransformedVector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransformedVectorTest {
    @Test
    fun pointMapsFromSourceToScreenAndBack() {
        // Quarter turn, then double size, then shift: source (5, 5) lands on (0, 30).
        val matrix = TransformMatrix.obtain().apply {
            setRotate(90f)
            postScale(2f, 2f)
            postTranslate(10f, 20f)
        }
        val vector = TransformedVector.obtain()
        vector.setTransformation(matrix, 100.0, 100.0)
        vector.setSourceDetailed(5f, 5f, 3f, 3f, 30f)

        assertEquals(0f, vector.destinationX, 1e-4f)
        assertEquals(30f, vector.destinationY, 1e-4f)
        // The source radius of 3 doubles with the matrix's scale to 6, and the rotation of 30 plus
        // the quarter turn gives 120.
        assertEquals(6f, vector.destinationRadius, 1e-4f)
        assertEquals(120f, vector.destinationRotationRaw, 1e-3f)

        // Back from (-20, 40): removing the shift gives (-30, 20), halving gives (-15, 10), and
        // undoing the quarter turn gives source (10, 15).
        vector.setDestinationPosition(-20f, 40f)
        assertEquals(10f, vector.sourceX, 1e-4f)
        assertEquals(15f, vector.sourceY, 1e-4f)

        val point = floatArrayOf(-20f, 40f)
        // The inverted matrix sends the same point to the same source, so the vector's back
        // mapping agrees with the matrix inverse.
        matrix.obtainInverted().mapPoints(point)
        assertEquals(10f, point[0], 1e-4f)
        assertEquals(15f, point[1], 1e-4f)
        vector.recycle()
        matrix.recycle()
    }

    @Test
    fun sourceRecyclesWhatWasObtainedForItAndThePoolResetsIt() {
        // A matrix and a rect obtained with the source as argument are recycled together with it.
        val source = TransformSource.obtain()
        val matrix = TransformMatrix.obtain(source).apply { setScale(3f, 3f) }
        val rect = FloatRect.obtain(source).apply { set(1f, 2f, 3f, 4f) }
        source.recycle()

        // The next obtain hands back the same pooled instances, reset: the matrix to identity and
        // the rect to empty.
        val again = TransformMatrix.obtain()
        assertSame(matrix, again)
        assertTrue(again.isIdentity)
        val rectAgain = FloatRect.obtain()
        assertSame(rect, rectAgain)
        assertTrue(rectAgain.isEmpty)
    }

    @Test
    fun aPositionSetOnOneAxisKeepsTheOtherAsMappedFromTheLastSetSide() {
        // With a scale of 2, source (5, 5) maps to destination (10, 10).
        val matrix = TransformMatrix.obtain().apply { setScale(2f, 2f) }
        val vector = TransformedVector.obtain()
        vector.setTransformation(matrix, 100.0, 100.0)
        vector.setSource(5f, 5f)
        // Setting only destination x to 20 leaves destination y at 10 and source y at 5.
        vector.setDestination(positionX = 20f)
        assertEquals(10f, vector.destinationY, 1e-4f)
        assertEquals(5f, vector.sourceY, 1e-4f)

        vector.setDestinationPosition(20f, 30f)
        // With NaN passed for everything but x, source y stays as mapped from the destination set
        // before: 30 / 2 = 15.
        vector.setSourceNormalized(0.2, Double.NaN, Double.NaN, Double.NaN, Float.NaN)
        assertEquals(15f, vector.sourceY, 1e-4f)
        vector.recycle()
        matrix.recycle()
    }

    @Test
    fun aRectInABaseWithAnOffsetOriginAndEdgeAnchorsOpposite() {
        // The fractions 0 to 0.5 of a base spanning 100 to 300 across and 200 to 400 down become
        // 100 to 200 and 200 to 300.
        val rect = RelativeRect(0.0, 0.0, 0.5, 0.5, 1.0).toFloatRect(100, 200, 300, 400)
        assertEquals(FloatRect.obtain(100f, 200f, 200f, 300f), rect)
        assertEquals(RectAnchor.BOTTOM, RectAnchor.TOP.opposite)
        assertEquals(RectAnchor.TOP, RectAnchor.BOTTOM.opposite)
    }
}
