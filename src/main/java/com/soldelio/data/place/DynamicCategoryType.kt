/*
 * Parcels store these by name, so renaming a constant breaks reading.
 */
package com.soldelio.data.place

enum class DynamicCategoryType {
    institution,
    place
}
