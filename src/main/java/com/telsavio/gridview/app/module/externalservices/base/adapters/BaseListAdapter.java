/*
 * Binds items of type T to list rows and gives each row favorite, share and go-to-location
 * buttons. Favorites are stored through DBHandler under the adapter's layoutType plus the item id,
 * so the same id under another layout type is a separate favorite. Share text comes from the
 * subclass through getShareText, and going to a location is handed to an optional callback set
 * with setGoToLocationCallback. Each getView call inflates a fresh row and reads the current
 * favorite state from the database to pick the star icon.
 */
package com.telsavio.gridview.app.module.externalservices.base.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.GoToLocationCallback;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;
import com.telsavio.gridview.app.module.externalservices.base.utils.DBHandler;

import java.util.List;

public abstract class BaseListAdapter<T extends BaseItem> extends ArrayAdapter<T> {

    /**
     * Null until set; while null the go-to-location button is hidden and its click does nothing.
     */
    private GoToLocationCallback<T> goToLocationCallback;
    /**
     * Namespace for favorite records; the empty default is replaced by the constructor argument.
     */
    private String layoutType = "";

    public BaseListAdapter(String layoutType, @NonNull Context context, int resource, @NonNull List<T> objects) {
        // The resource id is passed to ArrayAdapter, but getView inflates item_base_list
        // regardless.
        super(context, resource, objects);
        this.layoutType = layoutType;
    }

    /**
     * Button visibility is decided in getView, so rows already drawn keep their old state until
     * they are drawn again.
     */
    public void setGoToLocationCallback(GoToLocationCallback<T> goToLocationCallback) {
        this.goToLocationCallback = goToLocationCallback;
    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_base_list, parent, false);

        final T item = getItem(position);
        TextView txvTitle = view.findViewById(R.id.txv_title);
        TextView txvCategory = view.findViewById(R.id.txv_category);
        TextView txvSummary = view.findViewById(R.id.txv_summary);
        TextView txvDate = view.findViewById(R.id.txv_date);
        ImageView imgItem = view.findViewById(R.id.img_item);
        ImageView btnFavorite = view.findViewById(R.id.btn_store_favorite);
        ImageView btnShared = view.findViewById(R.id.btn_shared);
        ImageView btnGoToLocation = view.findViewById(R.id.btn_go_to_location);

        if (item != null) {
            if (txvTitle != null) {
                txvTitle.setText(item.getTitle());
            }

            if (txvCategory != null) {
                txvCategory.setText(item.getCategory());
            }

            if (txvSummary != null) {
                txvSummary.setText(item.getSummary());
            }

            if (txvDate != null) {
                txvDate.setText(item.getDate());
            }

            if (imgItem != null && item.getImage() != null) {
                if (item.getImage().size() > 0) {
                    Glide.with(view).load(item.getImage().get(0)).thumbnail(0.1f).into(imgItem);
                } else {
                    imgItem.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_not_available));
                    imgItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }

            if (btnFavorite != null) {
                btnFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the stored state, flips it, then reads it again to set the icon,
                        // so the star reflects what DBHandler actually holds; with no DBHandler
                        // instance the item counts as not favorite and nothing is written.
                        boolean isFavorite = itemIsFavorite(item);
                        if (isFavorite) {
                            deleteFavorite(item);
                        } else {
                            saveFavorite(item);
                        }

                        changeFavoriteIcon(v, itemIsFavorite(item));
                    }
                });
                btnFavorite.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press shows a toast naming the button; returning true consumes the
                        // event so the click action does not also run.
                        displayToast(R.string.btn_store_favorite);
                        return true;
                    }
                });

                // The icon is set at bind time from the stored state, before any click.
                changeFavoriteIcon(btnFavorite, itemIsFavorite(item));
            }


            if (btnShared != null) {
                btnShared.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(item);
                    }
                });
                btnShared.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        displayToast(R.string.btn_share);
                        return true;
                    }
                });
            }

            if (btnGoToLocation != null) {
                btnGoToLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (goToLocationCallback != null) {
                            goToLocationCallback.goToLocation(item);
                        }
                    }
                });
                btnGoToLocation.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        displayToast(R.string.btn_go_to_location);
                        return true;
                    }
                });

                // Hidden when both coordinates are exactly 0.0 or no callback is set; an item with
                // only one zero coordinate still shows the button.
                if ((item.getLatitude() == 0.0 && item.getLongitude() == 0.0) || goToLocationCallback == null) {
                    btnGoToLocation.setVisibility(View.GONE);
                } else {
                    btnGoToLocation.setVisibility(View.VISIBLE);
                }
            }

        }
        return view;
    }

    /**
     * Null or non-ImageView views are ignored; an empty star means not favorite, a filled star
     * means favorite.
     */
    private void changeFavoriteIcon(View v, boolean isFavorite) {
        if (v != null) {
            if (v instanceof ImageView) {
                if (!isFavorite) {
                    ((ImageView) v).setImageResource(R.drawable.ic_star_border_black_48dp);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.ic_star_black_48dp);
                }
            }
        }
    }

    /**
     * Subclasses build the plain text placed in the share intent.
     */
    protected abstract String getShareText(T item);

    /**
     * Sends an ACTION_SEND intent of type text/plain, started from the adapter's context.
     */
    protected void share(T item) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(item));
        getContext().startActivity(shareIntent);
    }

    /**
     * Stores the item's JSON with its id under layoutType; does nothing when DBHandler has no
     * instance.
     */
    private void saveFavorite(BaseItem item) {
        if (DBHandler.getInstance() != null) {
            DBHandler
                    .getInstance()
                    .putFavorite(
                            layoutType,
                            item.getId(),
                            item.getJson()
                    );
        }
    }

    private void deleteFavorite(BaseItem item) {
        if (DBHandler.getInstance() != null) {
            DBHandler
                    .getInstance()
                    .deleteFavorite(layoutType, item.getId());
        }
    }

    /**
     * False when DBHandler has no instance, which makes the click handler call saveFavorite,
     * itself a no-op in that case.
     */
    private boolean itemIsFavorite(BaseItem item) {
        return DBHandler.getInstance() != null && DBHandler.getInstance().favorited(layoutType, item.getId());
    }

    /**
     * Uses the adapter's context to show the toast, since the adapter has no activity of its own.
     */
    protected void displayToast(int stringResId) {
        Toast.makeText(getContext(), stringResId, Toast.LENGTH_SHORT).show();
    }
}
