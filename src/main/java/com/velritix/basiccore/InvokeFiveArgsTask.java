/*
 * Invokes the device at owner.deviceIndex with owner's five argument fields as they are at run
 * time, without calling taskDone.
 */
package com.velritix.basiccore;

final class InvokeFiveArgsTask implements Runnable {
    final Run owner;

    InvokeFiveArgsTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.devices[owner.deviceIndex].invoke(owner.deviceFirstArg, owner.deviceSecondArg, owner.deviceThirdArg, owner.deviceFourthArg, owner.deviceFifthArg);
    }
}
