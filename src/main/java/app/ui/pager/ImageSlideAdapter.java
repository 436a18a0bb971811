package app.ui.pager;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import androidx.fragment.app.Fragment;

import app.auth.ui.SlideImageFragment;

public class ImageSlideAdapter extends FragmentStateAdapter {

    public ImageSlideAdapter(Fragment fragment) {
        super(fragment);
    }

    // Page n shows image n + 1, so no page has index 0.
    @Override
    public Fragment createFragment(int position) {
        return new SlideImageFragment(position + 1);
    }

    // Number of pages: one per slide image.
    @Override
    public int getItemCount() {
        return SlideImageFragment.imageResources.size();
    }

}
