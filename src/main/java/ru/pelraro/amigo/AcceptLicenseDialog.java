package ru.pelraro.amigo;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.AppPreferences;

/**
 * Диалоговое окно согласия с условиями использования
 */
public class AcceptLicenseDialog extends DialogFragment {

    @Bind(R.id.messasge_text)
    TextView messageTextView;
    @Bind(R.id.positive_button)
    Button positiveButton;
    @Bind(R.id.negative_button)
    Button negativeButton;

    public static AcceptLicenseDialog newInstance() {
        return new AcceptLicenseDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and outside touches cannot close the dialog. Only the two buttons can.
        setCancelable(false);
        // Called while the view is created, before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.accept_license_dialog, container, false);
        ButterKnife.bind(this, view);

        // Reads the raw license resource line by line.
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.license)));

        StringBuilder responseStrBuilder = new StringBuilder();
        try {
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr).append("\n");
        } catch (IOException e) {
            // On a read error the host activity finishes. Whatever was read so far is still shown.
            getActivity().finish();
            e.printStackTrace();
        }

        messageTextView.setText(responseStrBuilder.toString());

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The acceptance is stored before the dialog closes.
                AppPreferences.getInstance().setLicenseAccepted(true);
                dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves this dialog open and asks for confirmation in a second dialog.
                LicenseAlertDialog.newInstance().show(getFragmentManager(), "inner_dialog");
            }
        });

        return view;
    }

    /**
     * При нажатии кнопки "нет" завершает приложение
     */
    public static class LicenseAlertDialog extends DialogFragment {

        @Bind(R.id.positive_button)
        Button positiveButton;
        @Bind(R.id.negative_button)
        Button negativeButton;

        public static LicenseAlertDialog newInstance() {
            // The arguments bundle is empty.
            Bundle args = new Bundle();
            LicenseAlertDialog licenseAlertDialog = new LicenseAlertDialog();
            licenseAlertDialog.setArguments(args);

            return licenseAlertDialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            setCancelable(false);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

            View view = inflater.inflate(R.layout.license_control_dialog, container, false);
            ButterKnife.bind(this, view);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes only this confirmation, so the license dialog underneath stays.
                    dismiss();
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            return view;
        }
    }

}
