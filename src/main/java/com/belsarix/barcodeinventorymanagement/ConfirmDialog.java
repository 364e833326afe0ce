/*
 * Shows a modal confirmation dialog built from the confirmdlg layout. The OK button passes the
 * request code given at construction to the listener and closes the dialog; Cancel only closes it.
 * The request code lets one listener tell apart several kinds of confirmation.
 */
package com.belsarix.barcodeinventorymanagement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog extends Dialog implements View.OnClickListener
{
    public interface ConfirmListener
    {
        public void onConfirmed(int requestCode);
    }

    private ConfirmListener listener = null;
    private int requestCode = 0;
    private String message;

    public ConfirmDialog(Context context, ConfirmListener lsn, int requestCode, String message)
    {
        super(context, R.style.AboutDialog);
        this.listener = lsn;
        this.requestCode = requestCode;
        // A null message becomes an empty string, so onCreate always passes text to setText.
        if(message != null)
            this.message = message;
        else
            this.message = "";
    }

    private Button findCancelButton()
    {
        return findViewById(R.id.cancelBtn);
    }

    private Button findOkButton()
    {
        return findViewById(R.id.okBtn);
    }

    private TextView findMessageView()
    {
        return findViewById(R.id.info_text1);
    }

    @Override
    public void onClick(View view)
    {
        if(view == null)
            return;

        try {
            // Compares view identity with the buttons looked up in the layout. A click from any
            // other view returns without dismissing the dialog.
            if (view == findOkButton()) {
                if(listener != null)
                    listener.onConfirmed(requestCode);
            }
            else if(view == findCancelButton()) {
                // Do nothing
            }
            else {
                return;
            }

            dismiss();
        }catch(Throwable t){}
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try {
            // The buttons and text view only exist after setContentView. Any failure is swallowed
            // and can leave the dialog without click handlers.
            setContentView(R.layout.confirmdlg);
            findOkButton().setOnClickListener(this);
            findCancelButton().setOnClickListener(this);
            findMessageView().setText(message);
        }catch(Throwable t){ }
    }
}
