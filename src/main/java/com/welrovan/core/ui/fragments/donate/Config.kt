package com.welrovan.core.ui.fragments.donate

/**
 * One donate server: the name shown in the list and the code sent to the payment page.
 */
class Config(val name: String, val code: String)
