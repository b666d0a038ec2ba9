/*
 * Calls ZipUtil.zip with owner.zipFile, the path Run.basePath + "/" + Run.currentFolder, and
 * owner.zipSources as a string array. A caught exception is reported as ERR_ZIPCREATEERROR with
 * its message, and taskDone is called after success or a caught exception.
 */
package com.velritix.basiccore;

final class ZipCreateTask implements Runnable {
    final Run owner;

    ZipCreateTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            ZipUtil.zip(owner.zipFile, Run.basePath + "/" + Run.currentFolder, owner.zipSources.toStringArray());
        } catch (Exception e) {
            Run.reportError(ErrorCode.ERR_ZIPCREATEERROR, e.getMessage());
        }
        owner.taskDone();
    }
}
