/*
 * Stores get(owner.deviceQueryIndex) of the device at owner.deviceIndex into owner.deviceResult;
 * taskDone follows the store, so the result is set first.
 */
package com.velritix.basiccore;

final class StoreIndexedResultTask implements Runnable {
    final Run owner;

    StoreIndexedResultTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.deviceResult.set(Run.devices[owner.deviceIndex].get(owner.deviceQueryIndex));
        owner.taskDone();
    }
}
