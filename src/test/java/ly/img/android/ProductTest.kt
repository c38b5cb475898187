/*
 * Asserts that isLicensed is false for every pairing of each Product with each Event.
 */
package ly.img.android

import org.junit.Assert.assertFalse
import org.junit.Test

class ProductTest {
    @Test
    fun licenceRefusesEveryFeatureOfEveryProduct() {
        for (product in Product.values()) {
            for (event in Event.values()) {
                assertFalse("$product $event", product.isLicensed(event))
            }
        }
    }
}
