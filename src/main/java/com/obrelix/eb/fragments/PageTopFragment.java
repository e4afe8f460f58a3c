/*
 * Builds one upper page of a paged layout from a Page record, looked up by number in DataStore.
 * onCreateView picks a left- or right-header layout, and onViewCreated fills headers, the fact box
 * and decorators from the record's resource ids. Images load only after the first global layout
 * pass, because their target width comes from measured views. Each loaded image is scaled to the
 * container width and may get transparent click regions laid over it by setViewsForRessource and
 * getClickableArea. Pages named Page1 and Page2 get extra video content that opens URLs through
 * ACTION_VIEW intents and logs each tap with Tracker.
 */
package com.obrelix.eb.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrelix.eb.R;
import com.obrelix.eb.adapter.VideoGridAdapter;
import com.obrelix.eb.customviews.ScrollViewExt;
import com.obrelix.eb.model.DataStore;
import com.obrelix.eb.model.Page;
import com.obrelix.eb.model.YoutubeVideo;
import com.obrelix.eb.util.ImageLoader;
import com.obrelix.eb.util.Tracker;

import java.util.ArrayList;

public class PageTopFragment extends Fragment {

    /**
     * Log tag, used by the debug output in the Page2 video grid click handler.
     */
    private static final String TAG = PageTopFragment.class.getSimpleName();

    /**
     * Scroll view from the inflated layout, looked up in onViewCreated.
     */
    private ScrollViewExt scrollView;
    /**
     * Record for this fragment's page number; it is null until onCreateView resolves it, and
     * onViewCreated and its deferred listeners read it afterwards, so onCreateView must run first.
     */
    private Page page;

    /**
     * Create a new instance of PageTopFragment, initialized to
     * show the page with the given number.
     */
    public static PageTopFragment newInstance(int page) {
        PageTopFragment f = new PageTopFragment();

        // Supply the page number as an argument.
        Bundle args = new Bundle();
        // The number is kept in the arguments bundle under the "number" key, so onCreateView can
        // read it back, including when the framework recreates the fragment from its arguments.
        args.putInt("number", page);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is non-null only if the fragment was built through newInstance or given
        // arguments some other way.
        final int number = getArguments().getInt("number");
        page = DataStore.getInstance(getActivity()).getPageWithNumber(number);
        View v;
        // headerLeft chooses between the left-header layout and the right-header layout; only the
        // left one can get the inset below.
        if (page.headerLeft) {
            v = inflater.inflate(R.layout.fragment_page_top, null);

            // Inset the small header texts on narrower screens
            Configuration config = getResources().getConfiguration();
            // Only the page whose title is headerPage2 gets the inset, and only when the smallest
            // screen width is under 800dp; for example, a 600dp device qualifies and an 800dp
            // device does not.
            if(page.titleResource == R.string.headerPage2 && config.smallestScreenWidthDp < 800) {
                int marginLeft = getResources().getDimensionPixelSize(R.dimen.page2_textbox_margin_left);

                TextView headerSmallTop = (TextView) v.findViewById(R.id.header_small_top_left);
                // The cast requires both small header views to sit directly in a LinearLayout; the
                // top, right and bottom margins are kept and only the left margin is replaced.
                LinearLayout.LayoutParams paramSmall = (LinearLayout.LayoutParams) headerSmallTop.getLayoutParams();
                paramSmall.setMargins(marginLeft, paramSmall.topMargin, paramSmall.rightMargin, paramSmall.bottomMargin);

                TextView headerSmallBottom = (TextView) v.findViewById(R.id.header_small_bottom_left);
                paramSmall = (LinearLayout.LayoutParams) headerSmallBottom.getLayoutParams();
                paramSmall.setMargins(marginLeft, paramSmall.topMargin, paramSmall.rightMargin, paramSmall.bottomMargin);
            }
        } else
            v = inflater.inflate(R.layout.fragment_page_top_right, null);

        v.setTag(number);
        return v;
    }



    @Override
    public void onViewCreated(View container, Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        scrollView = (ScrollViewExt) container.findViewById(R.id.content_scrollview);

        final ImageView backgroundImage = (ImageView) container.findViewById(R.id.backgroundImage);

        TextView headerSmallTop = (TextView) container.findViewById(R.id.header_small_top_left);
        TextView headerSmallBottom = (TextView) container.findViewById(R.id.header_small_bottom_left);
        final TextView headerTop = (TextView) container.findViewById(R.id.header_top);
        TextView headerPlus = (TextView) container.findViewById(R.id.header_plus_text);
        final TextView headerBottom = (TextView) container.findViewById(R.id.header_bottom);


        LinearLayout boxLayout = (LinearLayout) container.findViewById(R.id.box_layout);
        TextView boxNumber = (TextView) container.findViewById(R.id.box_number);
        TextView boxNumberText = (TextView) container.findViewById(R.id.box_number_text);
        View dividerNumberText = container.findViewById(R.id.box_divider_number_text);
        TextView boxTitle = (TextView) container.findViewById(R.id.box_title);
        TextView boxText = (TextView) container.findViewById(R.id.box_text);

        // show either the fact box or the divider
        if(page.factNumberResource == 0) {
            boxLayout.setVisibility(View.GONE);
            dividerNumberText.setVisibility(View.VISIBLE);
        } else  {
            boxLayout.setVisibility(View.VISIBLE);
            dividerNumberText.setVisibility(View.GONE);
            // Fact number and caption are resource ids, so setText(int) resolves them from string
            // resources.
            boxNumber.setText(page.factNumberResource);
            boxNumberText.setText(page.factTextResource);
        }

        // A resource id of zero means the page has no such text; the view is then set to GONE so
        // it takes no space, otherwise it is filled.
        if(page.headerSmallTopResource == 0)
            headerSmallTop.setVisibility(View.GONE);
        else
            headerSmallTop.setText(page.headerSmallTopResource);

        if(page.headerSmallBottomResource == 0)
            headerSmallBottom.setVisibility(View.GONE);
        else
            headerSmallBottom.setText(page.headerSmallBottomResource);


        // A non-null boxText string takes precedence over boxTextResource.
        boxTitle.setText(page.boxTitleResource);
        if(page.boxText != null)
            boxText.setText(page.boxText);
        else
            boxText.setText(page.boxTextResource);

        // The observer is taken from the background image and gets the layout listener registered
        // further down.
        final ViewTreeObserver viewTreeObserver = backgroundImage.getViewTreeObserver();

        // A top header string with a line break is split over header_top and header_top_two, each
        // with the page's size and colour; "Line A\nLine B" puts "Line A" in the first view and
        // "Line B" in the second. Text after a second break is not shown, and the break must be
        // followed by text, because split drops trailing empty parts.
        String textTop = getActivity().getResources().getString(page.headerTopResource);
        if(textTop.contains("\n")) {
            String[] textsTwo = textTop.split("\n");
            headerTop.setText(textsTwo[0]);

            TextView headerTopTwo = (TextView) container.findViewById(R.id.header_top_two);
            headerTopTwo.setText(textsTwo[1]);
            headerTopTwo.setVisibility(View.VISIBLE);
            headerTopTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, page.headerTextSize);

            if(page.headerTopColorResource != 0)
                headerTopTwo.setTextColor(getResources().getColor(page.headerTopColorResource));

        } else
            headerTop.setText(page.headerTopResource);

        // Same two-line split as the top header, using header_bottom and header_bottom_two.
        String textBottom = getActivity().getResources().getString(page.headerBottomResource);
        if(textBottom.contains("\n")) {
            String[] textsTwo = textBottom.split("\n");
            headerBottom.setText(textsTwo[0]);

            TextView headerBottomTwo = (TextView) container.findViewById(R.id.header_bottom_two);
            headerBottomTwo.setText(textsTwo[1]);
            headerBottomTwo.setVisibility(View.VISIBLE);
            headerBottomTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, page.headerTextSize);

            if(page.headerBottomColorResource != 0)
                headerBottomTwo.setTextColor(getResources().getColor(page.headerBottomColorResource));

        } else
            headerBottom.setText(page.headerBottomResource);

        // All three main header views use the page's headerTextSize, in scaled pixels.
        headerTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, page.headerTextSize);
        headerBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, page.headerTextSize);
        headerPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP, page.headerTextSize);

        if(page.headerTopColorResource != 0)
            headerTop.setTextColor(getResources().getColor(page.headerTopColorResource));

        // headerPlus first takes the bottom colour; on right-header pages that have a top colour,
        // the check further down overrides it with the top colour.
        if(page.headerBottomColorResource != 0) {
            headerBottom.setTextColor(getResources().getColor(page.headerBottomColorResource));
            headerPlus.setTextColor(getResources().getColor(page.headerBottomColorResource));
        }

        if (page.factBoxColorResource != 0) {
            boxLayout.setBackgroundColor(getResources().getColor(page.factBoxColorResource));
        }

        if(!page.headerLeft && page.headerTopColorResource != 0)
            headerPlus.setTextColor(getResources().getColor(page.headerTopColorResource));

        // Finals captured by the layout listener, which runs after this method returns.
        final RelativeLayout imageButtonContainer = (RelativeLayout) container.findViewById(R.id.page_content_image_button_container);
        final LinearLayout imageContainer = (LinearLayout) container.findViewById(R.id.page_content_image_container);
        final ArrayList<Integer> imagePages = page.imagePages;
        // Measured widths exist only after layout, so all image loading waits for the first global
        // layout callback.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the loading runs once;
                // removeOnGlobalLayoutListener exists from API 16, and older versions use the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The fragment may already be detached when layout finishes; getActivity() is then
                // null and nothing is loaded.
                if(getActivity() == null) {
                    return;
                }

                // The background is decoded for the measured width of its own ImageView.
                ImageLoader.loadImage(getActivity(), page.backgroundResource, backgroundImage.getMeasuredWidth(), new ImageLoader.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap) {
                        backgroundImage.setImageBitmap(bitmap);
                    }
                });

                // Each page image gets a new ImageView, which is appended to imageContainer only
                // when its load callback fires.
                for(final int imageResource : imagePages) {
                    final ImageView imageView = new ImageView(getActivity());

                    ImageLoader.loadImage(getActivity(), imageResource, imageContainer.getMeasuredWidth(), new ImageLoader.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap) {
                            int imageWidth = bitmap.getWidth();
                            int imageHeight = bitmap.getHeight();

                            // Height follows the bitmap's aspect ratio at the container width; a
                            // 1000x500 bitmap in a 720px container gives a ratio of 0.5 and a
                            // 720x360 view.
                            float ratio = (float) imageHeight / (float) imageWidth;

                            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(imageContainer.getMeasuredWidth(), (int) (imageContainer.getMeasuredWidth() * ratio));
                            imageView.setLayoutParams(param);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView.setImageBitmap(bitmap);

                            // Click regions get the same scaled width and height as the shown
                            // image, so their percent positions match it.
                            setViewsForRessource(imageButtonContainer, imageResource, imageContainer.getMeasuredWidth(), (int) (imageContainer.getMeasuredWidth() * ratio));

                            imageContainer.addView(imageView);
                        }
                    });
                }
            }
        });

        // Without headerPlusText, headerPlus keeps the text from the layout.
        if (page.headerPlusText != null) {
            headerPlus.setText(page.headerPlusText);
        }

        // Page1 gets a video_view block whose two buttons read a URL from string resources, log it
        // as a "video" event and then open it with ACTION_VIEW.
        if (page.name.equals("Page1")) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout content = (LinearLayout) inflater.inflate(R.layout.video_view, null);

            View videoButton1 = content.findViewById(R.id.button_video_one);
            videoButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getActivity().getString(R.string.video1_customize);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));

                    Tracker.getInstance().trackEvent("video", url);

                    startActivity(i);
                }
            });
            View videoButton2 = content.findViewById(R.id.button_video_two);
            videoButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getActivity().getString(R.string.video1_customize);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));

                    Tracker.getInstance().trackEvent("video", url);

                    startActivity(i);
                }
            });

            // The video block goes into the same RelativeLayout that later receives the image
            // click regions.
            imageButtonContainer.addView(content);
        }

        final ImageView decoratorWhite = (ImageView) container.findViewById(R.id.decorator_white);
        final ImageView decoratorBlack = (ImageView) container.findViewById(R.id.decorator_black);

        // Exactly one of the two arrow decorators is visible, chosen by isArrowWhite.
        if(page.isArrowWhite) {
            decoratorWhite.setVisibility(View.VISIBLE);
            decoratorBlack.setVisibility(View.GONE);
        } else {
            decoratorWhite.setVisibility(View.GONE);
            decoratorBlack.setVisibility(View.VISIBLE);
        }

        // Page2 gets a grid of YouTube videos plus a repositioned bottom header.
        if (page.name.equals("Page2")) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout content = (LinearLayout) inflater.inflate(R.layout.video_grid_view, null);

            // The same list backs the adapter and the click handler, so a grid position is also
            // the list index.
            final ArrayList<YoutubeVideo> youtubeVideos = DataStore.getInstance(getActivity()).getYoutubeVideos();
            GridView videoGrid = (GridView) content.findViewById(R.id.video_grid_view);
            VideoGridAdapter videoGridAdapter = new VideoGridAdapter(getActivity(), R.layout.video_grid_item, youtubeVideos);
            videoGrid.setAdapter(videoGridAdapter);
            videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d(TAG, youtubeVideos.toString());
                    // A null entry at the tapped position is ignored; otherwise its URL is logged,
                    // tracked and opened.
                    YoutubeVideo video = youtubeVideos.get(i);
                    if(video != null) {
                        String url = video.getVideoUrl();
                        Log.d(TAG, url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));

                        Tracker.getInstance().trackEvent("video", url);

                        startActivity(intent);
                    }
                }
            });

            imageButtonContainer.addView(content);


            // The pixel dimension is divided by density to get dp, truncated to an int, then
            // turned back into pixels; 150px at density 1.5 gives 100dp and 150px, while 151px
            // gives 100.67, which truncates to 100dp and becomes 150px again.
            float height = (getActivity().getResources().getDimension(R.dimen.applyDontKnowTheExpirationDateHeight) / getActivity().getResources().getDisplayMetrics().density);
            int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) height, getResources().getDisplayMetrics());
            // A right margin of 60dp; at density 2 this is 120px.
            int marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            // New params replace headerBottom's existing ones: full width, wrapped height and a
            // top offset of heightInPx.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, heightInPx, marginInPx, 0);
            headerBottom.setLayoutParams(param);
        }
    }

    @Override
    public void onResume() {
        // Only calls through to the superclass.
        super.onResume();
    }

    private void setViewsForRessource(RelativeLayout container, final int imageResource, final int imageWidth, final int imageHeight) {
        // Click regions are added only for the page3 background image; any other resource adds
        // nothing.
        if (imageResource == R.drawable.page3_background_image) {
            /**
             * Page3
             */

            int bubbleDistance = 4;
            // Bubble rows start at these percents of image height, and each row spans five percent
            // downwards; horizontally the bubbles run from 4 to 40 percent of the width.
            int firstButtonTopPercent = 12;
            int secondButtonTopPercent = 34;
            int thirdButtonTopPercent = 52;
            int fourthButtonTopPercent = 69;
            int fifthButtonTopPercent = 87;


            // Passing imageHeight as viewHeight shifts every area down by one full image height
            // inside the RelativeLayout.
            container.addView(getClickableArea(imageWidth, imageHeight, imageHeight, bubbleDistance, 40, firstButtonTopPercent, firstButtonTopPercent + 5, "https://www.vendor.example/group/competencies/level-and-pressure"));
            container.addView(getClickableArea(imageWidth, imageHeight, imageHeight, bubbleDistance, 40, secondButtonTopPercent, secondButtonTopPercent + 5, "https://www.vendor.example/group/competencies/flow"));
            container.addView(getClickableArea(imageWidth, imageHeight, imageHeight, bubbleDistance, 40, thirdButtonTopPercent, thirdButtonTopPercent + 5, "https://www.vendor.example/group/competencies/analysis"));
            container.addView(getClickableArea(imageWidth, imageHeight, imageHeight, bubbleDistance, 40, fourthButtonTopPercent, fourthButtonTopPercent + 5, "https://www.vendor.example/group/competencies/temperature"));
            container.addView(getClickableArea(imageWidth, imageHeight, imageHeight, bubbleDistance, 40, fifthButtonTopPercent, fifthButtonTopPercent + 5, "https://www.vendor.example/group/competencies/process-solutions"));

            // Region areas run from 50 to 90 percent of the width; the first is five percent tall
            // and the others four percent.
            int regionDistance = 50;
            int firstRegionTopPercent = 11;
            int secondRegionTopPercent = 24;
            int thirdRegionTopPercent = 30;
            int fourthRegionTopPercent = 48;

            container.addView(getClickableArea(imageWidth, imageHeight, imageHeight, regionDistance, 90, firstRegionTopPercent, firstRegionTopPercent + 5, "https://de.vendor.example"));
            container.addView(getClickableArea(imageWidth, imageHeight, imageHeight, regionDistance, 90, secondRegionTopPercent, secondRegionTopPercent + 4, "https://ch.vendor.example"));
            container.addView(getClickableArea(imageWidth, imageHeight, imageHeight, regionDistance, 90, thirdRegionTopPercent, thirdRegionTopPercent + 4, "https://at.vendor.example "));
            container.addView(getClickableArea(imageWidth, imageHeight, imageHeight, regionDistance, 90, fourthRegionTopPercent, fourthRegionTopPercent + 4, "https://infoserve.vendor.example "));

        }

    }

    // Creates a clickable area whose bounds are given in percent of the image size
    private View getClickableArea(final int imageWidth, final int imageHeight, final int viewHeight, int startLeftPercent, int endLeftPercent, int startTopPercent, int stopTopPercent, final String url) {
        // A plain View draws nothing and serves only as a click target.
        View clickableLayout = new View(getActivity());
        // Integer division truncates one percent; a 720px width gives 7px per percent, so 100
        // percent covers 700px, and any side under 100px gives 0 and a zero-size area.
        int onePercentWidth = imageWidth / 100;
        int left = onePercentWidth * startLeftPercent;
        int onePercentHeight = imageHeight / 100;
        int top = onePercentHeight * startTopPercent;
        // Size is the span between start and end percent; for a 720x1000 image with 4 to 40 and 12
        // to 17, left is 28 and width is 252, while top is 120 and height is 50.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(endLeftPercent * onePercentWidth - left, stopTopPercent * onePercentHeight - top);
        // The top margin adds viewHeight to the percent offset, so in that example the area starts
        // at 1000 + 120 = 1120px.
        param.setMargins(left, viewHeight + top, 0, 0);
        clickableLayout.setLayoutParams(param);
        clickableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is parsed only when tapped and opened through the hosting activity with
                // ACTION_VIEW; unlike the video buttons, these taps are not tracked.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));

                getActivity().startActivity(i);
            }
        });

        return clickableLayout;
    }
}
