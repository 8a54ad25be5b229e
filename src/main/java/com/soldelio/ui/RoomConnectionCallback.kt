/*
 * MyConnectionCallback specialised for mutable string-map bodies, with no added behaviour.
 */
package com.soldelio.ui

import com.soldelio.lib.MyConnectionCallback

class RoomConnectionCallback : MyConnectionCallback<MutableMap<String, String>>()
