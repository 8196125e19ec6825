/*
 * Collects a nickname, a positive amount and a server choice, checks them in that order, and after
 * a confirmation dialog opens the payment URL that the chosen server's Config builds.
 * onViewCreated binds the views, starts the view model's server load and observes its list. Each
 * update refills the spinner behind a placeholder entry and copies the list into a local list that
 * the click handler indexes. onActivityCreated, which the Fragment lifecycle runs after
 * onViewCreated, prefills the nickname from an INI settings file, using the context and input
 * field that onViewCreated has already set.
 */
package com.cyterel.launcher.ui.fragments.donate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.client.core.R;
import com.welrovan.core.ui.fragments.donate.Config;
import com.welrovan.core.ui.fragments.donate.DonateViewModel;
import com.welrovan.core.utils.INIFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DonateFragment extends Fragment {

    /**
     * Assigned in onViewCreated and null before it, which is why onActivityCreated can only use it
     * because it runs later.
     */
    public Context mValidContext;

    public AppCompatEditText mNicknameInput;
    public AppCompatEditText mAmountInput;
    public AppCompatSpinner mServersSpinner;
    public AppCompatButton mForPaymentButton;

    public DonateFragment() {
        super(R.layout.fragment_donate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The settings file path is fixed under the shared external storage root rather than this
        // app's own directory.
        String dataFile = Environment.getExternalStorageDirectory().toString()
                + "/Android/data/com.cyterel.game/files/SAMP/settings.ini";

        INIFile config = new INIFile(mValidContext, dataFile);

        // The field is prefilled only when the stored client name is not blank, so an empty or
        // whitespace-only value leaves the input untouched.
        if (!kotlin.text.StringsKt.isBlank(config.getStringProperty("client", "name"))) {
            mNicknameInput.setText(config.getStringProperty("client", "name"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final DonateViewModel donateViewModel = new ViewModelProvider(this).get(DonateViewModel.class);

        mValidContext = requireContext();
        final FragmentActivity activity = requireActivity();

        mNicknameInput = view.findViewById(R.id.donate_nickname_input);
        mAmountInput = view.findViewById(R.id.donate_amount_input);
        mServersSpinner = view.findViewById(R.id.donate_servers);
        mForPaymentButton = view.findViewById(R.id.donate_for_payment_button);

        /* Load the server list in the background and pass the result to the view model */
        donateViewModel.loadConfig(mValidContext);

        // Holds the servers in the same order as the spinner entries after the placeholder, so
        // spinner position n maps to index n - 1 here.
        final List<Config> servers = new ArrayList<>();

        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(mValidContext, R.layout.item_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        donateViewModel.getConfig().observe(getViewLifecycleOwner(), new Observer<List<Config>>() {
            @Override
            public void onChanged(List<Config> list) {

                // The placeholder is re-added on every update so it always sits at position 0,
                // whatever list arrives.
                adapter.clear();
                adapter.add("Выберите сервер");

                servers.clear();
                servers.addAll(list);

                // With an empty list the spinner keeps its previous adapter and the button's
                // enabled state is not changed.
                if (servers.size() > 0) {
                    for (Config config : servers) {
                        adapter.add(config.getName());
                    }

                    mForPaymentButton.setEnabled(true);
                    mServersSpinner.setAdapter(adapter);
                }
            }
        });

        mForPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                /* A nickname is either Name_Surname or a single alphanumeric word */
                String regExpForNickname = "^[A-Za-z0-9]+_[A-Za-z0-9]*$";
                String regExpForNicknameWithoutSlash = "^[A-Za-z0-9]*$";
                Matcher mPattern = Pattern.compile(regExpForNickname).matcher(String.valueOf(mNicknameInput.getText()));
                Matcher mPatternWithoutSlash = Pattern.compile(regExpForNicknameWithoutSlash).matcher(String.valueOf(mNicknameInput.getText()));

                // Example: "John_Smith" and "John_" match the first pattern, "John" matches the
                // second, and "John Smith" matches neither. The second pattern also matches empty
                // text, which is why the length check comes first.
                if (mNicknameInput.length() == 0 || (!mPattern.find() && !mPatternWithoutSlash.find())) {
                    // setGravity has no effect on text toasts from API 30 onward, so it is applied
                    // only on older versions; the same split is used for every message below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Toast.makeText(mValidContext, "Введите корректный ник-нейм", Toast.LENGTH_LONG).show();
                    } else {
                        Toast toast = Toast.makeText(mValidContext, "Введите корректный ник-нейм", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    // toIntOrNull gives null for non-numeric text or a value outside the int
                    // range, such as "abc" or "9999999999". "0" and "-5" parse but fail the lower
                    // bound, while "500" passes.
                    Integer amount = kotlin.text.StringsKt.toIntOrNull(String.valueOf(mAmountInput.getText()));
                    if (mAmountInput.length() == 0 || amount == null || amount > Integer.MAX_VALUE || amount < 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Toast.makeText(mValidContext, "Введите корректную сумму", Toast.LENGTH_LONG).show();
                        } else {
                            Toast toast = Toast.makeText(mValidContext, "Введите корректную сумму", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        /* Position 0 is the placeholder item */
                        if (mServersSpinner.getSelectedItemPosition() == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                Toast.makeText(mValidContext, "Выберите сервер", Toast.LENGTH_LONG).show();
                            } else {
                                Toast toast = Toast.makeText(mValidContext, "Выберите сервер", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            // The dialog is built only while the activity is not finishing, so it
                            // is never attached to a window that is being torn down.
                            if (!activity.isFinishing()) {
                                Context context = mValidContext;
                                // Example: with the placeholder plus servers A and B, choosing B
                                // gives position 2 and so servers.get(1).
                                Config server = servers.get(mServersSpinner.getSelectedItemPosition() - 1);
                                String nickname = String.valueOf(mNicknameInput.getText());
                                int amountValue = amount;

                                Dialog dialog = new Dialog(context);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_donate_confirmation);
                                Window window = dialog.getWindow();
                                if (window != null) {
                                    window.setDimAmount(0.85F);
                                }

                                AppCompatTextView dataText = dialog.findViewById(R.id.dialog_donate_data_text);
                                AppCompatButton acceptButton = dialog.findViewById(R.id.dialog_donate_button_accept);
                                AppCompatButton cancelButton = dialog.findViewById(R.id.dialog_donate_button_cancel);

                                // The format string receives nickname, amount and server name as
                                // its three arguments, in that order.
                                dataText.setText(context.getResources().getString(R.string.dialog_donate_text,
                                        nickname, amountValue, server.getName()));
                                // The dialog is dismissed before the viewer starts.
                                // Config.paymentUrl receives the same nickname and amount shown in
                                // the text.
                                acceptButton.setOnClickListener(accept -> {
                                    dialog.dismiss();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(server.paymentUrl(nickname, amountValue))));
                                });
                                // Cancelling only closes the dialog, and no payment page is
                                // opened.
                                cancelButton.setOnClickListener(cancel -> dialog.dismiss());
                                dialog.show();
                            }
                        }
                    }
                }
            }
        });
    }
}
