/*
 * Compares ProductIdData with the library's ProductData for the same ID, null included: they must
 * be equal from both sides with equal hash codes, and unequal when the IDs differ or only one is
 * null.
 */
package com.google.android.datatransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** ProductIdData agrees with transport-api's ProductData.withProductId. */
public class ProductIdDataTest {
    @Test
    public void equalsAndHashCodeAgreeWithProductDataBothWays() {
        for (Integer id : new Integer[] {7, null}) {
            ProductData real = ProductData.withProductId(id);
            ProductIdData ours = new ProductIdData(id);
            assertEquals(ours, real);
            assertEquals(real, ours);
            assertEquals(real.hashCode(), ours.hashCode());
        }
        assertNotEquals(new ProductIdData(7), ProductData.withProductId(8));
        assertNotEquals(ProductData.withProductId(null), new ProductIdData(7));
    }
}
