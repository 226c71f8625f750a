/*
 * Shows a dialog that lists the kinds of call enabled by the Global flags (normal, callback and
 * IDD). It reports the Global action code of the tapped entry to ActionSelected and then closes.
 * Cancel closes it without any report.
 */
package com.jallalio.maxisdialer_free.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CallActionDialog extends DialogFragment {

    /**
     * Global action codes in the order their labels appear in the dialog; filled in
     * onCreateDialog.
     */
    List<Integer> actions = new ArrayList<>();

    ProcessPhoneNumber processPhoneNumber = new ProcessPhoneNumber();

    private String calledNumber = "";

    public void setCalledNumber(String calledNumber) {
        this.calledNumber = calledNumber;
    }

    /**
     * Must be set before the user taps an item, because the item click calls it directly.
     */
    private ActionSelected actionSelected;

    public void setActionSelected(ActionSelected actionSelected) {
        this.actionSelected = actionSelected;
    }

    /**
     * The argument is one of Global.NORMAL_CALL (1), CALL_BACK (2) or IDD_CALL (4).
     */
    public interface ActionSelected {

        void OnActionSelected(int action);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose your action");

        // Cancel only closes the dialog; the listener is not called.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });


        // With all three flags on, the items are Call, Call Roam 120 and Call IDD 132, mapped to
        // 1, 2 and 4. With every flag off, only Cancel is shown.
        List<CharSequence> labels = new ArrayList<>();

        // Labels and actions are appended in the same order, so a tapped index maps to its action.
        // Keep each pair together.
        if (Global.IS_NORMAL_CALL > 0) {
            labels.add("Call");
            actions.add(Global.NORMAL_CALL);
        }

        if (Global.IS_CALL_BACK > 0) {
            labels.add("Call Roam 120");
            actions.add(Global.CALL_BACK);
        }

        if (Global.IS_IDD_CALL > 0) {
            labels.add("Call IDD 132");
            actions.add(Global.IDD_CALL);
        }


        // Converts the labels to the array type that setItems takes.
        CharSequence[] items = new CharSequence[labels.size()];
        items = labels.toArray(items);

        // Report the action that matches the tapped item, then close
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index. For example, with callback off, index 1 is "Call IDD
                // 132" and reports IDD_CALL (4).
                actionSelected.OnActionSelected(actions.get(which));
                dismiss();
            }
        });

        return builder.create();
    }
}
