/*
 * Prompts for an archive name and then compresses into it. The name starts as the single item's
 * name, or "archive", plus the extension from user preferences (".zip" when unset). On confirm the
 * extension is added if missing, the name is checked, and compress is sent.
 */
package app.core.common.ui.actions.dialogs;

import android.content.Context;
import android.text.InputType;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Compresses the items into an archive of the entered name (given the user's archive extension)
 * in the current folder.
 */
public class CompressController extends InputController {
    public final String extension;

    public CompressController(FileManagerActivity activity) {
        super(activity);
        extension = activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE)
                .getString("compress_extension", ".zip");
    }

    public void start() {
        String name = files.size() == 1 ? files.get(0).name : "archive";
        show(R.string.dialog_compress, R.string.dialog_archive_name, name + extension, InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void confirm(String text) {
        String name = text.trim();
        // Example with ".zip": "photos" becomes "photos.zip" and "photos.zip" stays as it is. An
        // empty name stays empty, so checkName rejects it.
        if (!name.isEmpty() && !name.endsWith(extension)) {
            name += extension;
        }
        if (checkName(input, name)) {
            send("compress", dialog, "name", name);
        }
    }
}
