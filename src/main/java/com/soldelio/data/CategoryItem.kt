/*
 * Category wrapper ordered by name with case-sensitive String.compareTo.
 */
package com.soldelio.data

import java.io.Serializable

class CategoryItem(private val categoryName: String) : Comparable<CategoryItem>, Serializable {

  override fun compareTo(other: CategoryItem): Int {
    return this.categoryName.compareTo(other.categoryName)
  }

}
