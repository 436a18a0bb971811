package app.ui.pager;

import c.l.b.c0;
import c.l.b.j0;

public class SlidePagerAdapter extends j0 {

    public SlidePagerAdapter(c0 fm) {
        super(fm);
    }
}
