package app.core.common.ui.actions.dialogs;

import android.view.View;

/**
 * Hides the list of the items to delete, swapping the clicked button for the one that shows it.
 */
public final class HideDetailsClickListener implements View.OnClickListener {
    public final View list;
    public final View showButton;

    public HideDetailsClickListener(View list, View showButton) {
        this.list = list;
        this.showButton = showButton;
    }

    @Override
    public void onClick(View v) {
        list.setVisibility(View.GONE);
        showButton.setVisibility(View.VISIBLE);
        v.setVisibility(View.GONE);
    }
}
