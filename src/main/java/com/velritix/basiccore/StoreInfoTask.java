/*
 * Stores what info() returns for the channel at owner.channelIndex into owner.channelResult, then
 * signals owner.taskDone.
 */
package com.velritix.basiccore;

final class StoreInfoTask implements Runnable {
    final Run owner;

    StoreInfoTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.channelResult.set(Run.channels[owner.channelIndex].info());
        owner.taskDone();
    }
}
