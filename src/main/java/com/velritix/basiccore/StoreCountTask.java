/*
 * Stores what count() returns for the device at owner.deviceIndex into owner.deviceResult, then
 * signals owner.taskDone.
 */
package com.velritix.basiccore;

final class StoreCountTask implements Runnable {
    final Run owner;

    StoreCountTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.deviceResult.set(Run.devices[owner.deviceIndex].count());
        owner.taskDone();
    }
}
