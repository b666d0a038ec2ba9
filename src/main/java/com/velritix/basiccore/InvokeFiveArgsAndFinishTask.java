/*
 * Invokes the device at owner.deviceIndex with owner's five argument fields, read when the task
 * runs, then signals owner.taskDone.
 */
package com.velritix.basiccore;

final class InvokeFiveArgsAndFinishTask implements Runnable {
    final Run owner;

    InvokeFiveArgsAndFinishTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.devices[owner.deviceIndex].invoke(owner.deviceFirstArg, owner.deviceSecondArg, owner.deviceThirdArg, owner.deviceFourthArg, owner.deviceFifthArg);
        owner.taskDone();
    }
}
