/*
 * Holds one server's reported status; topServer moves it to the front of the sorted list.
 */
package com.welrovan.core.ui.fragments.play

class Server(
    val address: String,
    val online: Boolean,
    val hostName: String,
    val playerCount: String,
    val gameMode: String,
    val api: String,
    val topServer: Boolean
) {
}
