/*
 * Runs target's handler for a single control while the GUI is active and a program runs, with
 * target.parts giving the parameter slot and target.number passed to owner.enterHandler.
 * Afterwards a pending error stops the program; otherwise the program resumes.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.ui.Control;

final class PostNodeTask implements Runnable {
    final Run owner;
    final Control node;
    final ArrayVariable target;

    PostNodeTask(Run owner, Control node, ArrayVariable target) {
        this.owner = owner;
        this.node = node;
        this.target = target;
    }

    @Override
    public final void run() {
        // A null input, an inactive GUI or a stopped program makes the task a no-op.
        if (!owner.guiActive() || node == null || target == null || Run.variableScopes == null || !Run.programRunning) {
            return;
        }
        VariableStore vs;
        try {
            vs = Run.variableScopes.newScope();
        } catch (OutOfMemoryError err) {
            Run.reportError(ErrorCode.ERR_OUTOFMEMORY);
            return;
        }
        // Bind the control to the handler's parameter, then run the handler.
        CharNode v0 = target.parts;
        if (v0 != null && v0.type == 1003) {
            vs.setVariable(v0.index, new ReferenceVariable(15, node));
            CharNode v1 = v0.next;
            // Entered only when the list is exactly one parameter of type 1003, bound as reference
            // kind 15; otherwise nothing runs.
            if (v1 == null) {
                owner.enterHandler(vs, target.number);
                Run.runHandler();
                if (Run.errorPending()) {
                    owner.showError(Run.errorNumber, Run.errorLine, Run.errorText);
                    owner.stopProgram();
                } else
                    Run.resumeProgram();
            }
        }
    }
}
