/*
 * Shows a donation form that collects a nickname, an amount and a server, then opens the chosen
 * server's payment link through an ACTION_VIEW intent. The server list comes from
 * DonateViewModel's config LiveData, which onViewCreated both loads and observes. Each emission
 * rebuilds the spinner with a placeholder at index 0, and the click handler relies on that offset.
 * onActivityCreated runs after onViewCreated, so it can use the context and nickname field set
 * there to prefill the nickname from a settings INI file.
 */
package com.welrovan.core.ui.fragments.donate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.client.core.R
import com.welrovan.core.utils.INIFile

import java.util.regex.Pattern

class DonateFragment : Fragment(R.layout.fragment_donate) {
    private lateinit var mNicknameInput: AppCompatEditText
    private lateinit var mAmountInput: AppCompatEditText
    private lateinit var mServersSpinner: AppCompatSpinner
    private lateinit var mForPaymentButton: AppCompatButton
    /**
     * Set in onViewCreated and read later by the click handler and onActivityCreated, both of
     * which run after it.
     */
    private lateinit var mValidContext: Context

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(this).get(DonateViewModel::class.java)
        mValidContext = requireContext()
        requireActivity()

        mNicknameInput = view.findViewById(R.id.donate_nickname_input)
        mAmountInput = view.findViewById(R.id.donate_amount_input)
        mServersSpinner = view.findViewById(R.id.donate_servers)
        mForPaymentButton = view.findViewById(R.id.donate_for_payment_button)
        viewModel.loadConfig(mValidContext)

        // Holds the same servers as the adapter minus the placeholder, so adapter position p maps
        // to serversArray[p - 1].
        val serversArray = ArrayList<Config>()
        val mServersAdapter = ArrayAdapter<String>(mValidContext, R.layout.item_spinner)
        mServersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Each emission replaces both lists; an empty list skips attaching the adapter and
        // enabling the button.
        viewModel.config.observe(viewLifecycleOwner) { servers ->
            mServersAdapter.clear()
            mServersAdapter.add("Выберите сервер")
            serversArray.clear()
            serversArray.addAll(servers)
            if (serversArray.size > 0) {
                for(items in serversArray) { mServersAdapter.add(items.name) }
                mForPaymentButton.isEnabled = true
                mServersSpinner.adapter = mServersAdapter
            }
        }

        mForPaymentButton.setOnClickListener {
            // Accepts letters and digits joined by one underscore with an optional tail, e.g.
            // "Ivan_Petrov" or "Ivan_", while the second pattern accepts plain letters and digits
            // such as "ivan42"; "ivan.p" fails both and shows the error toast.
            val patternNick = Pattern.compile("^[A-Za-z0-9]+_[A-Za-z0-9]*$")
            val matcherNick = patternNick.matcher(mNicknameInput.text.toString())
            val patternUid = Pattern.compile("^[A-Za-z0-9]*$")
            val matcherUid = patternUid.matcher(mNicknameInput.text.toString())
            if (mNicknameInput.length() == 0 || (!matcherNick.find() && !matcherUid.find())) {
                // From Android 11 (API R) setGravity is ignored for text toasts, so only older
                // versions get a centered toast; the same split repeats for each error below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Toast.makeText(
                        mValidContext,
                        "Введите корректный ник-нейм",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    val toastError =
                        Toast.makeText(
                            mValidContext,
                            "Введите корректный ник-нейм",
                            Toast.LENGTH_LONG
                        )
                    toastError.setGravity(
                        Gravity.CENTER,
                        0, 0
                    )
                    toastError.show()
                }
            } else {
                // toIntOrNull yields null for non-numbers and for values outside Int range, e.g.
                // "3000000000", so those are rejected along with anything below 1 such as "0".
                val valueAmount = mAmountInput.text.toString().toIntOrNull()
                if (mAmountInput.length() == 0 || valueAmount == null || valueAmount > Integer.MAX_VALUE || valueAmount < 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Toast.makeText(
                            mValidContext,
                            "Введите корректную сумму",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val toastError =
                            Toast.makeText(
                                mValidContext,
                                "Введите корректную сумму",
                                Toast.LENGTH_LONG
                            )
                        toastError.setGravity(
                            Gravity.CENTER,
                            0, 0
                        )
                        toastError.show()
                    }
                } else {
                    // Position 0 is the placeholder added in the observer, so it means no server
                    // was chosen.
                    if (mServersSpinner.selectedItemPosition == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Toast.makeText(
                                mValidContext,
                                "Выберите сервер",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            val toastError =
                                Toast.makeText(
                                    mValidContext,
                                    "Выберите сервер",
                                    Toast.LENGTH_LONG
                                )
                            toastError.setGravity(
                                Gravity.CENTER,
                                0, 0
                            )
                            toastError.show()
                        }
                    } else {
                        // The first spinner entry is the placeholder, so servers are shifted by one
                        val openPage = Intent(Intent.ACTION_VIEW)
                        // With servers [A, B] the adapter holds [placeholder, A, B]; choosing
                        // position 2 reads serversArray[1], which is B, and its paymentUrl builds
                        // the link from the nickname and amount.
                        openPage.data =
                            Uri.parse(serversArray[mServersSpinner.selectedItemPosition - 1].paymentUrl(mNicknameInput.text.toString(), valueAmount))
                        startActivity(openPage)
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Reads the nickname from the client section of a settings file under external storage; a
        // blank value leaves the field as it is.
        val path = "${Environment.getExternalStorageDirectory()}/CyteRel/SAMP/settings.ini"
        val configFile = INIFile(mValidContext, path)
        val mNickname = configFile.getStringProperty("client", "name")

        if (mNickname.isNotBlank()) {
            mNicknameInput.setText(configFile.getStringProperty("client", "name"))
        }
    }
}
