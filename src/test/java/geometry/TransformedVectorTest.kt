package geometry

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
        assertEquals(6f, vector.destinationRadius, 1e-4f)
        assertEquals(120f, vector.destinationRotationRaw, 1e-3f)

        vector.setDestinationPosition(-20f, 40f)
        assertEquals(10f, vector.sourceX, 1e-4f)
        assertEquals(15f, vector.sourceY, 1e-4f)

        val point = floatArrayOf(-20f, 40f)
        matrix.obtainInverted().mapPoints(point)
        assertEquals(10f, point[0], 1e-4f)
        assertEquals(15f, point[1], 1e-4f)
        vector.recycle()
        matrix.recycle()
    }

    @Test
    fun sourceRecyclesWhatWasObtainedForItAndThePoolResetsIt() {
        val source = TransformSource.obtain()
        val matrix = TransformMatrix.obtain(source).apply { setScale(3f, 3f) }
        val rect = FloatRect.obtain(source).apply { set(1f, 2f, 3f, 4f) }
        source.recycle()

        val again = TransformMatrix.obtain()
        assertSame(matrix, again)
        assertTrue(again.isIdentity)
        val rectAgain = FloatRect.obtain()
        assertSame(rect, rectAgain)
        assertTrue(rectAgain.isEmpty)
    }
}
