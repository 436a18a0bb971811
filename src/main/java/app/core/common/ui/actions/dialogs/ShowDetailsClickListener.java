package app.core.common.ui.actions.dialogs;

import android.view.View;

/**
 * Shows the list of the items to delete, swapping the clicked button for the one that hides it.
 */
public final class ShowDetailsClickListener implements View.OnClickListener {
    public final View list;
    public final View hideButton;

    public ShowDetailsClickListener(View list, View hideButton) {
        this.list = list;
        this.hideButton = hideButton;
    }

    @Override
    public void onClick(View v) {
        list.setVisibility(View.VISIBLE);
        hideButton.setVisibility(View.VISIBLE);
        v.setVisibility(View.GONE);
    }
}
