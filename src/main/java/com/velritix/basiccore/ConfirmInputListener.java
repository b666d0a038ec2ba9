/*
 * Stores the text typed in Run.inputField into Run.pendingInput, clears the input state, removes
 * dialog 1 and lets the program continue.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;

final class ConfirmInputListener implements DialogInterface.OnClickListener {
    final Run owner;

    ConfirmInputListener(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface di, int whichButton) {
        String val = Run.inputField.getText().toString();
        // Kinds 1002 and 1005 take the raw text, while 1003 and 1004 take it trimmed and parsed as
        // a number; any other kind stores nothing.
        switch (Run.pendingInput.target.kind) {
        case 1002:
        case 1005:
            Run.pendingInput.setString(val);
            break;
        case 1003:
        case 1004:
            Run.pendingInput.setNumber(Run.parseNumber(val.trim()));
            break;
        }
        Run.resetInputState();
        Run.resetInputPrompt();
        Run.resetInputField();
        Run.resetInputTarget();
        Run.resetInputMode();
        owner.removeDialog(1);
        owner.continueAfterInput();
    }
}
