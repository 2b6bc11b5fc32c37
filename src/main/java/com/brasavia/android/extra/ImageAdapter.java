/*
 * Supplies image views for a gallery widget from a GalleryMediaRepository. Every adapter position
 * is first folded into the repository's range by setOffCenterPosition, so item, id and view
 * lookups all use the same media index. getView builds the view from the remote URL through AQuery
 * when the media has no local image file, and from the local file URI otherwise. setAsThumbAdapter
 * switches later views to fixed 200x200 thumbnails.
 */
package com.brasavia.android.extra;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.androidquery.AQuery;

public class ImageAdapter extends BaseAdapter
{
    private final GalleryMediaRepository _galleryMediaRepository;
    private Context _context;
    /**
     * Only setAsThumbAdapter sets this; it selects the 200x200 layout and, for downloaded media,
     * the thumbnail file instead of the full image.
     */
    private boolean _isThumbAdapter = false;
    private AQuery mAquery;

    public ImageAdapter(Context localContext, GalleryMediaRepository galleryMediaRepo)
    {
        _context = localContext;
        _galleryMediaRepository = galleryMediaRepo;

        mAquery = new AQuery(localContext);
    }

    public int getCount()
    {
        // The count is the real repository size, but larger positions are still accepted by the
        // lookups because they wrap through setOffCenterPosition.
        return _galleryMediaRepository.size();
    }

    public Object getItem(int position)
    {
        return _galleryMediaRepository.media(setOffCenterPosition(position));
    }

    public long getItemId(int position)
    {

        long itemId = 1;

        try
        {
            // Long.parseLong takes a String, so the media position is held as text; when it is not
            // a number the id stays at 1, so several items can share that id.
            itemId = Long.parseLong(_galleryMediaRepository.media(setOffCenterPosition(position)).position());
        } catch (NumberFormatException e)
        {

            e.printStackTrace();
        }

        return itemId;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        GalleryMedia galleryMedia = _galleryMediaRepository.media(setOffCenterPosition(position));

        // convertView is not reused: each call allocates a new ImageView.
        ImageView imageView = new ImageView(_context);

        if (galleryMedia.imageFilePath() == null)
        // Is image NOT downloaded?
        {
            if (_isThumbAdapter)
                imageView.setLayoutParams(new Gallery.LayoutParams(200, 200)); // Thumb
                                                                               // handling
            else
                imageView.setLayoutParams(new Gallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); // Full
                                                                                                    // image
                                                                                                    // handling

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Media without a local file loads from imageRemoteUrl through AQuery, sized by the
            // same thumb or full-size rule as downloaded media.
            mAquery.id(imageView).image(galleryMedia.imageRemoteUrl());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else
        // -- image is downloaded already
        {
            if (_isThumbAdapter)
            // -- Current gallery position is a thumbail
            {
                // Thumb mode shows thumbFilePath even though this branch was chosen because
                // imageFilePath is non-null.
                imageView.setImageURI(Uri.parse(galleryMedia.thumbFilePath()));
                imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
            } else
            {
                imageView.setImageURI(Uri.parse(galleryMedia.imageFilePath()));

                imageView.setLayoutParams(new Gallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        return imageView;
    }

    int mGalleryItemBackground;

    public void setAsThumbAdapter()
    {
        _isThumbAdapter = true;
    }

    /**
     * Positions at or beyond the repository size wrap by modulo: with size 5, position 7 gives 7 %
     * 5 = 2, and position 12 also gives 2. Smaller positions, negative ones included, come back
     * unchanged.
     */
    public int setOffCenterPosition(int currentPosition)
    {

        int offCenterPosition = currentPosition;
        int galleryMediaSize = _galleryMediaRepository.size();

        if (currentPosition >= galleryMediaSize)
            offCenterPosition = currentPosition % galleryMediaSize;

        return offCenterPosition;
    }

}
