package app.core.common.ui.actions.dialogs;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Decrypts the items with the password entered.
 */
public class DecryptController extends EncryptController {

    public DecryptController(FileManagerActivity activity) {
        super(activity, "decrypt", R.string.dialog_decrypt);
    }
}
