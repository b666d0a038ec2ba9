/*
 * Runs target's handler for two controls while the GUI is active and a program runs, with
 * target.parts giving the parameter slots and target.number passed to owner.enterHandler.
 * Afterwards a pending error is shown and stops the program; otherwise the program resumes.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.ui.Control;

final class PostTwoNodesTask implements Runnable {
    final Run owner;
    final Control node1;
    final Control node2;
    final ArrayVariable target;

    PostTwoNodesTask(Run owner, Control node1, Control node2, ArrayVariable target) {
        this.owner = owner;
        this.node1 = node1;
        this.node2 = node2;
        this.target = target;
    }

    @Override
    public final void run() {
        // Either control missing, a null target, an inactive GUI or a stopped program makes the
        // task do nothing.
        if (!owner.guiActive() || node1 == null || node2 == null || target == null || Run.variableScopes == null || !Run.programRunning) {
            return;
        }
        VariableStore vs;
        try {
            vs = Run.variableScopes.newScope();
        } catch (OutOfMemoryError err) {
            Run.reportError(ErrorCode.ERR_OUTOFMEMORY);
            return;
        }
        // Bind both controls to the handler's parameters, then run the handler.
        CharNode v0 = target.parts;
        if (v0 != null && v0.type == 1003) {
            vs.setVariable(v0.index, new ReferenceVariable(15, node1));
            CharNode v1 = v0.next;
            if (v1 != null && v1.type == 1003) {
                vs.setVariable(v1.index, new ReferenceVariable(15, node2));
                CharNode v2 = v1.next;
                // Runs only for exactly two parameters of type 1003, with node1 bound first and
                // node2 second, both as reference kind 15; other shapes are skipped silently.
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
