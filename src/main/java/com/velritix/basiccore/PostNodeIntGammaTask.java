/*
 * Runs target's handler for a control and an int while the GUI is active and a program runs, with
 * target.parts giving the parameter slots and target.number passed to owner.enterHandler.
 * Afterwards a pending error is shown and stops the program; otherwise the program resumes.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.ui.Control;

final class PostNodeIntGammaTask implements Runnable {
    final Run owner;
    final Control node;
    final ArrayVariable target;
    final int value;

    PostNodeIntGammaTask(Run owner, Control node, ArrayVariable target, int value) {
        this.owner = owner;
        this.node = node;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // Any null input, an inactive GUI or a stopped program makes the task do nothing.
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
        // Bind the control and the value to the handler's parameters, then run the handler.
        CharNode v0 = target.parts;
        if (v0 != null && v0.type == 1003) {
            vs.setVariable(v0.index, new ReferenceVariable(15, node));
            CharNode v1 = v0.next;
            if (v1 != null && v1.type == 1003) {
                vs.setVariable(v1.index, new DoubleVariable(false, value));
                CharNode v2 = v1.next;
                // Runs only for exactly two parameters of type 1003, with the control bound as
                // reference kind 15 and then the int; other shapes are skipped without an error.
                if (v2 == null) {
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
}
