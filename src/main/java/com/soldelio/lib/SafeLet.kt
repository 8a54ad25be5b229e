package com.soldelio.lib

/**
 * Runs the block with the values when none of them is null, and returns its result; otherwise
 * returns null.
 */
inline fun <T1 : Any, T2 : Any, R> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R): R? =
    if (p1 != null && p2 != null) block(p1, p2) else null

inline fun <T1 : Any, T2 : Any, T3 : Any, R> safeLet(p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R): R? =
    if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null

@JvmName("safeLetOn")
inline fun <T1 : Any, T2 : Any, R> T1?.safeLet(p2: T2?, block: (T1, T2) -> R): R? =
    safeLet(this, p2, block)

@JvmName("safeLetOn")
inline fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, R> T1?.safeLet(
    p2: T2?, p3: T3?, p4: T4?, block: (T1, T2, T3, T4) -> R
): R? = if (this != null && p2 != null && p3 != null && p4 != null) block(this, p2, p3, p4) else null
