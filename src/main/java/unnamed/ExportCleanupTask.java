/*
 * A Runnable that removes one export id from the handler's exports and deletes the file it mapped
 * to.
 */
package unnamed;

import java.io.File;

/** Kind 5: the delayed cleanup of one export, which forgets and deletes it as releaseExport does. */
public final class ExportCleanupTask implements Runnable {
    public final VoiceSessionHandler handler;
    public final String exportId;
    public final int kind;

    public ExportCleanupTask(VoiceSessionHandler handler, String exportId, int kind) {
        this.handler = handler;
        this.exportId = exportId;
        this.kind = kind;
    }

    @Override
    public void run() {
        // An export already released, or cleared with its account, is no longer among the exports.
        File file = (File) handler.exports.remove(exportId);
        if (file != null) {
            file.delete();
        }
    }
}
