/*
 * Runs Run.pendingHandler in a fresh variable scope while a program is running, then either shows
 * the error the handler left and stops the program, or resumes the program when no error is
 * pending.
 */
package com.velritix.basiccore;

final class ApplyPendingTask implements Runnable {
    final Run owner;

    ApplyPendingTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only a handler without parameters is run here.
        if (Run.pendingHandler == null || Run.variableScopes == null || !Run.programRunning
                || Run.pendingHandler.parts != null) {
            return;
        }
        VariableStore vs;
        try {
            // An OutOfMemoryError here is reported through Run and the handler is not entered.
            vs = Run.variableScopes.newScope();
        } catch (OutOfMemoryError err) {
            Run.reportError(ErrorCode.ERR_OUTOFMEMORY);
            return;
        }
        owner.enterHandler(vs, Run.pendingHandler.number);
        Run.runHandler();
        if (Run.errorPending()) {
            owner.showError(Run.errorNumber, Run.errorLine, Run.errorText);
            owner.stopProgram();
        } else
            Run.resumeProgram();
    }
}
