/*
 * Runs the touchHandler of one control while the GUI is active and a program is running, in a
 * fresh variable scope; a pending error afterwards is shown and stops the program, otherwise the
 * program resumes. The handler is read from the control when the task runs, not when it is built.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.ui.Control;

final class PostFourValuesTask implements Runnable {
    final Run owner;
    final Control node;
    final int value1;
    final int value2;
    final double value3;
    final double value4;

    PostFourValuesTask(Run owner, Control node, int value1, int value2, double value3, double value4) {
        this.owner = owner;
        this.node = node;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    @Override
    public final void run() {
        // Any missing piece, an inactive GUI or a stopped program makes the task a silent no-op.
        if (!owner.guiActive() || node == null || node.touchHandler == null || Run.variableScopes == null || !Run.programRunning) {
            return;
        }
        VariableStore vs;
        try {
            // An OutOfMemoryError is reported through Run and the handler is skipped.
            vs = Run.variableScopes.newScope();
        } catch (OutOfMemoryError err) {
            Run.reportError(ErrorCode.ERR_OUTOFMEMORY);
            return;
        }
        // Bind the control and the four values to the handler's parameters, then run the handler.
        CharNode v0 = node.touchHandler.parts;
        if (v0 != null && v0.type == 1003) {
            vs.setVariable(v0.index, new ReferenceVariable(15, node));
            CharNode v1 = v0.next;
            if (v1 != null && v1.type == 1003) {
                vs.setVariable(v1.index, new DoubleVariable(false, value1));
                CharNode v2 = v1.next;
                if (v2 != null && v2.type == 1003) {
                    vs.setVariable(v2.index, new DoubleVariable(false, value2));
                    CharNode v3 = v2.next;
                    if (v3 != null && v3.type == 1003) {
                        vs.setVariable(v3.index, new DoubleVariable(false, value3));
                        CharNode v4 = v3.next;
                        if (v4 != null && v4.type == 1003) {
                            vs.setVariable(v4.index, new DoubleVariable(false, value4));
                            CharNode v5 = v4.next;
                            // Runs only when the parameter list is exactly five entries of type
                            // 1003: the first is bound to the control as reference kind 15, and
                            // the rest to value1 through value4 in order. A list of four or six
                            // entries leaves the handler unrun.
                            if (v5 == null) {
                                owner.enterHandler(vs, node.touchHandler.number);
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
        }
    }
}
