/*
 * Extracts owner.zipFile into owner.unzipDestination with ZipUtil. A caught exception is reported
 * as ERR_UNZIPERROR with its message, and taskDone is called after success or a caught exception.
 */
package com.velritix.basiccore;

final class UnzipTask implements Runnable {
    final Run owner;

    UnzipTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            ZipUtil.unzip(owner.zipFile, owner.unzipDestination);
        } catch (Exception e) {
            Run.reportError(ErrorCode.ERR_UNZIPERROR, e.getMessage());
        }
        owner.taskDone();
    }
}
