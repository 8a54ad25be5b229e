/*
 * A listener that receives a whole list of T in one callback.
 */
package com.soldelio.lib.databasehelper

interface ObjectListListener<T> : ObjectListener<List<T>>
