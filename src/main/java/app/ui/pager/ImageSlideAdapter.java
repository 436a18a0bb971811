package app.ui.pager;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import c.l.b.m;

import app.auth.ui.SlideImageFragment;

public class ImageSlideAdapter extends FragmentStateAdapter {

    public ImageSlideAdapter(m fragmentActivity) {
        super(fragmentActivity);
    }

    // Number of pages: one per slide image.
    @Override
    public int c() {
        return SlideImageFragment.imageResources.size();
    }

}
