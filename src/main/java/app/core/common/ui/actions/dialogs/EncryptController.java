/*
 * Asks for a password in a masked text dialog and sends it with the action. The constructor that
 * takes an action and a title lets DecryptController reuse the same flow for decrypting.
 */
package app.core.common.ui.actions.dialogs;

import android.text.InputType;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Encrypts the items with the password entered.
 */
public class EncryptController extends InputController {
    public final String action;
    public final int title;

    public EncryptController(FileManagerActivity activity) {
        this(activity, "encrypt", R.string.dialog_encrypt);
    }

    public EncryptController(FileManagerActivity activity, String action, int title) {
        super(activity);
        this.action = action;
        this.title = title;
    }

    public void start() {
        show(title, R.string.dialog_password, "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void confirm(String password) {
        // The password is not trimmed, so only a fully empty entry is refused. A password of
        // spaces alone is sent as typed.
        if (password.isEmpty()) {
            input.setError(activity.getString(R.string.dialog_password_required));
        } else {
            send(action, dialog, "password", password);
        }
    }
}
