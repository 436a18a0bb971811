package app.core.common.ui.actions.dialogs;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Moves the items into the folder path entered, on the drive chosen.
 */
public class MoveController extends CopyController {

    public MoveController(FileManagerActivity activity) {
        super(activity, "move", R.string.dialog_move);
    }
}
