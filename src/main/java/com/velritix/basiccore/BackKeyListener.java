/*
 * Handles keys on a dialog owned by Run. On Back key-down, a running program is broken, a loaded
 * idle program is stopped and the owner finished, and dialog 4 is shown when no program is loaded.
 */
package com.velritix.basiccore;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final Run owner;

    BackKeyListener(Run owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && !owner.backKeyConsumed()) {
                if (Run.currentProgram != null) {
                    if (Run.programRunning)
                        owner.breakProgram();
                    else {
                        owner.stopProgram();
                        owner.finish();
                    }
                } else owner.showDialog(4);
            }
            // Every Back event is consumed, key-up included, so the dialog never handles Back
            // itself.
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu is consumed only when no program is loaded; otherwise it falls through to false
            // for default handling.
            if (Run.currentProgram == null) {
                owner.showDialog(4);
                return true;
            }
        }
        return false;
    }
}
