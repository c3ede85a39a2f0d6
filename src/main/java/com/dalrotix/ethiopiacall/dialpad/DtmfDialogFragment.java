/*
 * Shows a twelve-key dialpad in a dialog and sends each pressed key as a DTMF digit on a SIP call.
 * The call is known only by the id that newInstance stores in the fragment arguments. It is looked
 * up again on every press, so the fragment holds no reference to the call object.
 */
package com.dalrotix.ethiopiacall.dialpad;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import org.pjsip.pjsua2.Call;

/** A keypad that sends each digit pressed as DTMF on the call. */
public class DtmfDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Use this factory rather than the constructor, because onClick reads "callId" from the
     * arguments it sets.
     */
    public static DtmfDialogFragment newInstance(int callId) {
        DtmfDialogFragment fragment = new DtmfDialogFragment();
        Bundle args = new Bundle();
        args.putInt("callId", callId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout keypad = new GridLayout(getActivity());
        // Three columns lay the twelve keys out in the usual phone grid: 1 2 3, 4 5 6, 7 8 9, * 0
        // #.
        keypad.setColumnCount(3);
        for (char key : "123456789*0#".toCharArray()) {
            Button button = new Button(getActivity());
            button.setText(String.valueOf(key));
            button.setOnClickListener(this);
            keypad.addView(button);
        }
        return new AlertDialog.Builder(getActivity()).setView(keypad).create();
    }

    @Override
    public void onClick(View v) {
        // When no call has this id any more, lookup gives null and the press does nothing; errors
        // from the SIP stack are only logged.
        Call call = Call.lookup(getArguments().getInt("callId"));
        try {
            if (call != null) {
                // The button's own label is the digit sent, so the key shown and the tone sent
                // always match.
                call.dialDtmf(((Button) v).getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
