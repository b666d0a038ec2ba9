/*
 * Stores what length() returns for the channel at owner.channelIndex into owner.channelResult,
 * then signals owner.taskDone.
 */
package com.velritix.basiccore;

final class StoreLengthTask implements Runnable {
    final Run owner;

    StoreLengthTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.channelResult.set(Run.channels[owner.channelIndex].length());
        owner.taskDone();
    }
}
