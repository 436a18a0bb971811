package app.ui.pager;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import c.l.b.m;

import app.auth.ui.SlideImageFragment;

public class ImageSlideAdapter extends FragmentStateAdapter {

    public ImageSlideAdapter(m fragmentActivity) {
        super(fragmentActivity);
    }

    // Page n shows image n + 1, so no page has index 0.
    @Override
    public m l(int position) {
        return new SlideImageFragment(position + 1);
    }

    // Number of pages: one per slide image.
    @Override
    public int c() {
        return SlideImageFragment.imageResources.size();
    }

}
