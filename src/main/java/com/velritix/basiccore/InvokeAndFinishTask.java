/*
 * Resets the device at owner.deviceIndex in Run.devices, then signals owner.taskDone.
 */
package com.velritix.basiccore;

final class InvokeAndFinishTask implements Runnable {
    final Run owner;

    InvokeAndFinishTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Run.devices[owner.deviceIndex].reset();
        owner.taskDone();
    }
}
