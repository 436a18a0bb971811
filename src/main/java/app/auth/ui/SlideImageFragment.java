/*
 * One page of the vertical image pager, showing a slide picture chosen by a 1-based index. The
 * constructor stores the index in the arguments bundle, and onAttach reads it back, so a recreated
 * page keeps its index. onCreateView sets the image from imageResources and makes it clickable.
 * onClick opens the about-us page in MainWebview for slide 1 and returns both pagers to their
 * first page for slide 2.
 */
package app.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import androidx.fragment.app.Fragment;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.main.MainWebview;

import java.util.Arrays;
import java.util.List;

public class SlideImageFragment extends Fragment implements View.OnClickListener {

    /**
     * Entry i-1 is shown for index i, so 1 shows main_image1 and 8 shows main_image8. The list
     * size is ImageSlideAdapter's page count.
     */
    public static final List<Integer> imageResources = Arrays.asList(
            R.drawable.main_image1,
            R.drawable.main_image2,
            R.drawable.main_image3,
            R.drawable.main_image4,
            R.drawable.main_image5,
            R.drawable.main_image6,
            R.drawable.main_image7,
            R.drawable.main_image8
    );

    public int imageIndex;

    public Context context;

    public SlideImageFragment(){}

    public SlideImageFragment(int index){
        this.imageIndex = index;
        // Kept in the arguments, which a fragment recreated with the empty constructor gets back
        Bundle arguments = new Bundle();
        arguments.putInt("imageIndex", index);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // This requires an arguments bundle, which only the index constructor sets; the stored
        // index overrides the field.
        imageIndex = getArguments().getInt("imageIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imageView = rootView.findViewById(R.id.imageView);
        // An index of 0 or below shows no image, sets no click listener, and sends the vertical
        // pager to its first page.
        if(imageIndex < 1){
            ViewPager2 verticalPager = getActivity().findViewById(R.id.verticalViewPager);
            verticalPager.setCurrentItem(0);
        }
        else {
            // ImageSlideAdapter passes position + 1, giving 1 to 8, which stays within the eight
            // entries.
            int resId = imageResources.get(imageIndex-1);
            imageView.setImageResource(resId);
            imageView.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v){
        Activity activity = getActivity();
        ViewPager  horizontalViewPager = activity.findViewById(R.id.horizontalViewPager);
        ViewPager2 verticalViewPager = activity.findViewById(R.id.verticalViewPager);
        // Only slides 1 and 2 react; taps on slides 3 to 8 do nothing.
        switch (imageIndex){
            case 1:
                Intent aboutUs = new Intent(context, MainWebview.class);
                aboutUs.putExtra("url",getString(R.string.about_us));
                startActivity(aboutUs);
                break;
            case 2:
                verticalViewPager.setCurrentItem(0);
                horizontalViewPager.setCurrentItem(0);
                break;
        }
    }
}
