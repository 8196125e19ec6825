/*
 * Holds a donate server's name and code; paymentUrl puts the code, login and sum into the payment
 * page address.
 */
package com.welrovan.core.ui.fragments.donate

/**
 * One donate server: the name shown in the list and the code sent to the payment page.
 */
class Config(val name: String, val code: String) {
    fun paymentUrl(login: String, sum: Int) =
        "https://donate-portal.example/don/confirm/index.php?server=$code&login=$login&sum=$sum"
}
