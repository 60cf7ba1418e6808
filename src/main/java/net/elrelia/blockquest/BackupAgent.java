/*
 * Registers the game's SQLite file "jsb.sqlite" for Android backup under the key
 * "blockbros.userdata", and logs whether the file exists when the agent starts. The relative path
 * climbs from the files directory into the databases directory.
 */
package net.elrelia.blockquest;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.util.Log;

import java.io.File;

public class BackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        File dbPath = getDatabasePath("jsb.sqlite");
        // The helper is registered whether or not the file exists yet.
        if (dbPath.exists()) Log.w("Backup", "Back up start at " + dbPath.getAbsolutePath());
        else                 Log.w("Backup", "File does not exist at " + dbPath.getAbsolutePath());

        // FileBackupHelper reads its file names relative to the files directory.
        FileBackupHelper userDataHelper = new FileBackupHelper(this, "../databases/" + dbPath.getName());
        addHelper("blockbros.userdata", userDataHelper);
    }
}
