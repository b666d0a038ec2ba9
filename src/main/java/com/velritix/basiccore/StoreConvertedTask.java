/*
 * Stores what the channel at owner.channelIndex returns from convert(owner.channelArgument) into
 * owner.channelResult, then signals owner.taskDone.
 */
package com.velritix.basiccore;

final class StoreConvertedTask implements Runnable {
    final Run owner;

    StoreConvertedTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.channelResult.set(Run.channels[owner.channelIndex].convert(owner.channelArgument));
        owner.taskDone();
    }
}
