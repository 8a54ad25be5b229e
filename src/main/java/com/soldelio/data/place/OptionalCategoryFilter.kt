/*
 * Optional tag list for a category; null tags parcel as size -1.
 */
package com.soldelio.data.place

import org.parceler.Parcel

@Parcel
class OptionalCategoryFilter(val tags: List<String>?)
