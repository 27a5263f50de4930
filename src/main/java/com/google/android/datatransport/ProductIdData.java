package com.google.android.datatransport;

import androidx.annotation.Nullable;

/**
 * Immutable ProductData that holds a nullable product id, with equality and hashing based only on
 * that id.
 */
final class ProductIdData extends ProductData {
  private final Integer productId;

  ProductIdData(@Nullable Integer productId) {
    this.productId = productId;
  }

  @Override
  @Nullable
  public Integer getProductId() {
    return this.productId;
  }

  @Override
  public String toString() {
    return "ProductData{productId=" + this.productId + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ProductData) {
      Integer thatProductId = ((ProductData)o).getProductId();
      return this.productId == null ? thatProductId == null : this.productId.equals(thatProductId);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // A null id hashes to 1000003; id 5 gives 1000003 ^ 5 = 1000006.
    int h = 1000003;
    h ^= this.productId == null ? 0 : this.productId.hashCode();
    return h;
  }
}
