/*
 * Delivers a pair of ints to Run.intPairHandler while a program is running, using a fresh variable
 * scope; afterwards a pending error is shown and stops the program, otherwise the program resumes.
 */
package com.velritix.basiccore;

final class ConfirmPairTask implements Runnable {
    final Run owner;
    final int firstValue;
    final int secondValue;

    ConfirmPairTask(Run owner, int firstValue, int secondValue) {
        this.owner = owner;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        if (Run.intPairHandler == null || Run.variableScopes == null || !Run.programRunning) {
            return;
        }
        VariableStore vs;
        try {
            // An OutOfMemoryError here is reported through Run and the handler is skipped.
            vs = Run.variableScopes.newScope();
        } catch (OutOfMemoryError err) {
            Run.reportError(ErrorCode.ERR_OUTOFMEMORY);
            return;
        }
        // Bind the values to the handler's parameters, then run the handler.
        CharNode v = Run.intPairHandler.parts;
        if (v != null && v.type == 1003) {
            vs.setVariable(v.index, new DoubleVariable(false, firstValue));
            CharNode v2 = v.next;
            if (v2 != null && v2.type == 1003) {
                vs.setVariable(v2.index, new DoubleVariable(false, secondValue));
                CharNode v3 = v2.next;
                // The handler is entered only when its parameter list holds exactly two entries of
                // type 1003; any other shape leaves it unrun, with no error raised.
                if (v3 == null) {
                    owner.enterHandler(vs, Run.intPairHandler.number);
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
