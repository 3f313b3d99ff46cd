/*
 * Supplies the pages of a swipeable photo gallery: each position gets an inflated page with a
 * zoomable image loaded through an ImageUpdater, a progress bar, error text and the photo's
 * description. The pager creates a page through instantiateItem, which builds an Item, starts the
 * load and attaches the page. The Item itself is the key the pager holds; isViewFromObject matches
 * it back to its view and destroyItem tears it down. Tapping an image asks the GalleryController
 * to flip its actions panel.
 */
package com.midavel.android.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midavel.android.AppActivity;
import com.midavel.android.R;
import com.midavel.android.classes.ImageUpdater;
import com.midavel.android.controllers.GalleryController;
import com.midavel.android.touchimageview_gallery.TouchImageView;
import com.midavel.tools.view.BitrixProgressBar;

public class GalleryPagerAdapter extends PagerAdapter {

    private final Context context;
    private final Photo[] photos;
    private final GalleryController controller;
    private final ImageUpdater imageUpdater;

    public GalleryPagerAdapter(Context context, Photo[] photos, GalleryController controller) {
        this.context = context;
        this.photos = photos;
        this.controller = controller;
        imageUpdater = new ImageUpdater(context);
    }

    @Override
    public int getCount() {
        return photos.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes photos directly, so it must stay below getCount.
        Item item = new Item(photos[position], container);
        imageUpdater.update(item.url, item.imageView, item.progressBar, item.errorText);
        container.addView(item.page);
        // Returning the Item rather than the view lets destroyItem reach the image view later to
        // release it.
        return item;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final Item item = (Item)object;
        container.removeView(item.page);
        // Dropping the bitmap and the view references lets the decoded image be freed even while
        // the pager still holds the Item.
        item.imageView.setImageBitmap(null);
        item.imageView = null;
        item.page = null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((Item) object).page;
    }


    public int getIconResId(int index) {
        return -1;
    }

    class Item {

        final String url;
        FrameLayout page;
        TouchImageView imageView;
        final BitrixProgressBar progressBar;
        TextView errorText;

        public Item(Photo photo, ViewGroup container) {
            url = photo.url;
            // Inflated without attaching, because instantiateItem adds the page to the container
            // itself.
            page = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.image_gallery_page, container, false);
            imageView = (TouchImageView) page.findViewById(R.id.imageView);
            progressBar = (com.midavel.tools.view.BitrixProgressBar)page.findViewById(R.id.progressBar);
            errorText = (TextView) page.findViewById(R.id.errorText);
            imageView.setOnClickListener(v -> {
                controller.inverseActionsPanelVisibility();
            });

            if (progressBar != null) {
                // The context is cast here, so it must be an AppActivity whenever the layout has a
                // progress bar; the colour comes from that activity's app config.
                AppActivity appActivity = (AppActivity) context;
                appActivity.runOnUiThread(() -> progressBar.setColor(appActivity.getAppConfig().controllerSettings.progressBarColor));
            }
            TextView descriptionTextView = (TextView) page.findViewById(R.id.description);
            descriptionTextView.setText(photo.description);
        }
    }

    public static class Photo{
        public String url = "";
        public String description = "";
    }
}
